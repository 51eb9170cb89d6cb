/*
 * Describes one position in a holdings list; positions are carried in HoldResultProtocol.rows. The
 * fields mix number types with text: market_value and profit_and_loss arrive as Strings, while
 * cost, price and profit_and_loss_ratio are doubles. The class has only accessors, so no value is
 * derived or checked here, and absent keys leave 0 or null.
 */
package cn.miravo.presenter.model;

public class HoldItemProtocol
{

    /**
     * amount, available_amount, delegate_amount and lock_stock are separate ints, and no relation
     * among them, such as available not exceeding amount, is enforced here.
     */
    private int amount;
    private int available_amount;
    private String code;
    private String color;
    private double cost;
    private int delegate_amount;
    private String id;
    private int lock_stock;
    /**
     * Held as text, so totalling market value across positions requires parsing each entry first.
     */
    private String market_value;
    private String name;
    private double price;
    /**
     * A String here, while profit_and_loss_ratio beside it is a double and the record items hold
     * profit_and_loss as a double; none of these is derived from another.
     */
    private String profit_and_loss;
    private double profit_and_loss_ratio;
    /**
     * A double here but a String in HomeResultProtocol.InfoEntity, so the same-named key parses
     * differently in the two classes.
     */
    private double stock_avg_bonus;

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public void setAvailable_amount(int available_amount)
    {
        this.available_amount = available_amount;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setCost(double cost)
    {
        this.cost = cost;
    }

    public void setDelegate_amount(int delegate_amount)
    {
        this.delegate_amount = delegate_amount;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLock_stock(int lock_stock)
    {
        this.lock_stock = lock_stock;
    }

    public void setMarket_value(String market_value)
    {
        this.market_value = market_value;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public void setProfit_and_loss(String profit_and_loss)
    {
        this.profit_and_loss = profit_and_loss;
    }

    public void setProfit_and_loss_ratio(double profit_and_loss_ratio)
    {
        this.profit_and_loss_ratio = profit_and_loss_ratio;
    }

    public void setStock_avg_bonus(double stock_avg_bonus)
    {
        this.stock_avg_bonus = stock_avg_bonus;
    }

    public int getAmount()
    {
        return amount;
    }

    public int getAvailable_amount()
    {
        return available_amount;
    }

    public String getCode()
    {
        return code;
    }

    public String getColor()
    {
        return color;
    }

    public double getCost()
    {
        return cost;
    }

    public int getDelegate_amount()
    {
        return delegate_amount;
    }

    public String getId()
    {
        return id;
    }

    public int getLock_stock()
    {
        return lock_stock;
    }

    public String getMarket_value()
    {
        return market_value;
    }

    public String getName()
    {
        return name;
    }

    public double getPrice()
    {
        return price;
    }

    public String getProfit_and_loss()
    {
        return profit_and_loss;
    }

    public double getProfit_and_loss_ratio()
    {
        return profit_and_loss_ratio;
    }

    public double getStock_avg_bonus()
    {
        return stock_avg_bonus;
    }
}
