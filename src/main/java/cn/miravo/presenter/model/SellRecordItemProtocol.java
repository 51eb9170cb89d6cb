/*
 * Carries one row of a sell record list; such rows are delivered in
 * ExchangeSellRecordProtocol.rows. It mirrors BuyRecordItemProtocol, except that buyer and seller
 * are int ids with separate buyer_name and seller_name strings, and it has lock_stock_id where the
 * buy row has lock_account_id. No field has @SerializedName, so under Gson's default naming the
 * field names are the JSON keys, and a rename breaks the mapping. Absent keys leave numbers at 0
 * and strings at null.
 */
package cn.miravo.presenter.model;

public class SellRecordItemProtocol
{
    private int amount;

    /**
     * An int id; under Gson a non-numeric value or one outside int range fails the parse rather
     * than being stored.
     */
    private int buyer;

    /**
     * Display text set independently of the buyer id, so the two can disagree or one can be null
     * while the other is set.
     */
    private String buyer_name;

    private String code;

    /**
     * cost_price, trade_price and profit_and_loss are separate doubles. None is computed here: a
     * row with amount 100, cost_price 2.0 and trade_price 2.5 keeps whatever profit_and_loss was
     * sent, not 50.0.
     */
    private double cost_price;

    /**
     * The long timestamp and create_time_str are filled separately, and nothing here keeps them in
     * step.
     */
    private long create_time;

    private String create_time_str;

    /**
     * A numeric code with its label in direction_str, and state pairs with state_name in the same
     * way; this class does not define either mapping.
     */
    private int direction;

    private String direction_str;

    private String id;

    private String lock_stock_id;

    private String name;

    private double profit_and_loss;

    /**
     * A text flag passed through unchanged; no values for it are defined here.
     */
    private String sell_flag;

    private int seller;

    private String seller_name;

    private int state;

    private String state_name;

    /**
     * An int count stored as given; its unit is not defined in this class.
     */
    private int stock_lock_time;

    /**
     * Text rather than a number, so any sum over rows needs parsing first.
     */
    private String total;

    private String trade_end_time_str;

    private double trade_price;

    private int unit_id;

    /**
     * A long timestamp alongside create_time; nothing here requires it to be later.
     */
    private long update_time;

    /**
     * Gson fills fields by reflection without calling setters, so checks placed in any setter here
     * would be skipped during parsing.
     */
    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public void setBuyer(int buyer)
    {
        this.buyer = buyer;
    }

    public void setBuyer_name(String buyer_name)
    {
        this.buyer_name = buyer_name;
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

    public void setLock_stock_id(String lock_stock_id)
    {
        this.lock_stock_id = lock_stock_id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProfit_and_loss(double profit_and_loss)
    {
        this.profit_and_loss = profit_and_loss;
    }

    public void setSell_flag(String sell_flag)
    {
        this.sell_flag = sell_flag;
    }

    public void setSeller(int seller)
    {
        this.seller = seller;
    }

    public void setSeller_name(String seller_name)
    {
        this.seller_name = seller_name;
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

    public int getBuyer()
    {
        return buyer;
    }

    public String getBuyer_name()
    {
        return buyer_name;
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

    public String getLock_stock_id()
    {
        return lock_stock_id;
    }

    public String getName()
    {
        return name;
    }

    public double getProfit_and_loss()
    {
        return profit_and_loss;
    }

    public String getSell_flag()
    {
        return sell_flag;
    }

    public int getSeller()
    {
        return seller;
    }

    public String getSeller_name()
    {
        return seller_name;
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
}
