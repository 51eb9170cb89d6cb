/*
 * Carries one row of a buy record list; such rows arrive in ExchangeBuyRecordProtocol.rows. Every
 * field is private with a plain getter and setter, and no method validates or derives anything. No
 * field has @SerializedName, so under Gson's default naming each snake_case field name is itself
 * the JSON key, and renaming a field breaks its mapping. When a key is absent, numeric fields stay
 * 0 and String fields stay null.
 */
package cn.miravo.presenter.model;

public class BuyRecordItemProtocol
{
    /**
     * An int, so under Gson a fractional or out-of-range JSON number fails the whole parse instead
     * of being rounded or wrapped.
     */
    private int amount;

    /**
     * Kept as a String here, while SellRecordItemProtocol holds buyer as an int id with a separate
     * buyer_name.
     */
    private String buyer;

    private String code;

    private double cost_price;

    /**
     * The long timestamp and the preformatted create_time_str are set independently, and nothing
     * here keeps them consistent.
     */
    private long create_time;

    private String create_time_str;

    /**
     * A numeric code paired with the display text in direction_str; this class does not define how
     * the two correspond.
     */
    private int direction;

    private String direction_str;

    private String id;

    private String lock_account_id;

    private String name;

    /**
     * Stored as delivered and not computed from trade_price, cost_price or amount in this class,
     * so it shows whatever value the payload carried.
     */
    private double profit_and_loss;

    private String sell_flag;

    private String seller;

    /**
     * A numeric code with its label in state_name; the two are separate fields, and either may be
     * missing on its own.
     */
    private int state;

    private String state_name;

    private int stock_lock_time;

    /**
     * Kept as text, unlike the int total on ExchangeBuyRecordProtocol, so arithmetic on it needs
     * parsing first.
     */
    private String total;

    private String trade_end_time_str;

    private double trade_price;

    private int unit_id;

    private long update_time;

    /**
     * Gson fills fields by reflection and does not call setters, so logic added to any setter here
     * would not run while parsing.
     */
    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public void setBuyer(String buyer)
    {
        this.buyer = buyer;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setCost_price(double cost_price)
    {
        this.cost_price = cost_price;
    }

    public void setCreate_time(long create_time)
    {
        this.create_time = create_time;
    }

    public void setCreate_time_str(String create_time_str)
    {
        this.create_time_str = create_time_str;
    }

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    public void setDirection_str(String direction_str)
    {
        this.direction_str = direction_str;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLock_account_id(String lock_account_id)
    {
        this.lock_account_id = lock_account_id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProfit_and_loss(double profit_and_loss)
    {
        this.profit_and_loss = profit_and_loss;
    }

    public void setSeller(String seller)
    {
        this.seller = seller;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setState_name(String state_name)
    {
        this.state_name = state_name;
    }

    public void setStock_lock_time(int stock_lock_time)
    {
        this.stock_lock_time = stock_lock_time;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

    public void setTrade_end_time_str(String trade_end_time_str)
    {
        this.trade_end_time_str = trade_end_time_str;
    }

    public void setTrade_price(double trade_price)
    {
        this.trade_price = trade_price;
    }

    public void setUnit_id(int unit_id)
    {
        this.unit_id = unit_id;
    }

    public void setUpdate_time(long update_time)
    {
        this.update_time = update_time;
    }

    public int getAmount()
    {
        return amount;
    }

    public String getBuyer()
    {
        return buyer;
    }

    public String getCode()
    {
        return code;
    }

    public double getCost_price()
    {
        return cost_price;
    }

    public long getCreate_time()
    {
        return create_time;
    }

    public String getCreate_time_str()
    {
        return create_time_str;
    }

    public int getDirection()
    {
        return direction;
    }

    public String getDirection_str()
    {
        return direction_str;
    }

    public String getId()
    {
        return id;
    }

    public String getLock_account_id()
    {
        return lock_account_id;
    }

    public String getName()
    {
        return name;
    }

    public double getProfit_and_loss()
    {
        return profit_and_loss;
    }

    public String getSeller()
    {
        return seller;
    }

    public int getState()
    {
        return state;
    }

    public String getState_name()
    {
        return state_name;
    }

    public int getStock_lock_time()
    {
        return stock_lock_time;
    }

    public String getTotal()
    {
        return total;
    }

    public String getTrade_end_time_str()
    {
        return trade_end_time_str;
    }

    public double getTrade_price()
    {
        return trade_price;
    }

    public int getUnit_id()
    {
        return unit_id;
    }

    public long getUpdate_time()
    {
        return update_time;
    }

    public String getSell_flag()
    {
        return sell_flag;
    }

    public void setSell_flag(String sell_flag)
    {
        this.sell_flag = sell_flag;
    }
}
