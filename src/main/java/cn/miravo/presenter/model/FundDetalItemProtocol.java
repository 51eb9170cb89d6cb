/*
 * Carries one funds-change entry: the available balance before and after, the changed amount, a
 * change name and type, state and colour hints, and several date strings. Every field is a String,
 * money values included, so a missing key yields null rather than 0, and sums or comparisons need
 * parsing first. No field has @SerializedName, so under Gson's default naming the snake_case field
 * names are the JSON keys.
 */
package cn.miravo.presenter.model;

public class FundDetalItemProtocol
{
    /**
     * Stored as given; nothing checks that after_available minus before_available equals
     * change_money.
     */
    private String after_available;

    private String before_available;

    private String change_money;

    private String change_name;

    private String change_type;

    private String code;

    /**
     * Colour text is passed through unchanged, as is state_color, and neither format is checked
     * here.
     */
    private String color;

    /**
     * The date fields are unparsed text, so sorting them as strings gives chronological order only
     * if the payload uses one fixed, zero-padded format.
     */
    private String complete_date;

    private String create_date;

    private String remark;

    private String state;

    private String state_color;

    private String state_name;

    private String trade_date;

    /**
     * Gson sets fields directly, so these setters matter only to code that builds entries by hand.
     */
    public void setAfter_available(String after_available)
    {
        this.after_available = after_available;
    }

    public void setBefore_available(String before_available)
    {
        this.before_available = before_available;
    }

    public void setChange_money(String change_money)
    {
        this.change_money = change_money;
    }

    public void setChange_name(String change_name)
    {
        this.change_name = change_name;
    }

    public void setChange_type(String change_type)
    {
        this.change_type = change_type;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setComplete_date(String complete_date)
    {
        this.complete_date = complete_date;
    }

    public void setCreate_date(String create_date)
    {
        this.create_date = create_date;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setState_color(String state_color)
    {
        this.state_color = state_color;
    }

    public void setState_name(String state_name)
    {
        this.state_name = state_name;
    }

    public void setTrade_date(String trade_date)
    {
        this.trade_date = trade_date;
    }

    public String getAfter_available()
    {
        return after_available;
    }

    public String getBefore_available()
    {
        return before_available;
    }

    public String getChange_money()
    {
        return change_money;
    }

    public String getChange_name()
    {
        return change_name;
    }

    public String getChange_type()
    {
        return change_type;
    }

    public String getCode()
    {
        return code;
    }

    public String getColor()
    {
        return color;
    }

    public String getComplete_date()
    {
        return complete_date;
    }

    public String getCreate_date()
    {
        return create_date;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getState()
    {
        return state;
    }

    public String getState_color()
    {
        return state_color;
    }

    public String getState_name()
    {
        return state_name;
    }

    public String getTrade_date()
    {
        return trade_date;
    }
}
