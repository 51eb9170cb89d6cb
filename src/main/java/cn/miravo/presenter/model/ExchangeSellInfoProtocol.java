/*
 * Holds sell-side limits for one unit: its name, a high and a low price, an available sale amount
 * and a unit id. Each value is a plain field with a getter and setter.
 */
package cn.miravo.presenter.model;

public class ExchangeSellInfoProtocol
{
    private String name;

    /**
     * The two prices are independent doubles, and nothing here checks that lowPrice does not
     * exceed highPrice.
     */
    private double highPrice;

    private double lowPrice;

    private int avilableSaleAmount;

    /**
     * A String here, while the record items hold unit_id as an int, so comparing them needs a
     * conversion.
     */
    private String unitId;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setHighPrice(double highPrice)
    {
        this.highPrice = highPrice;
    }

    public void setLowPrice(double lowPrice)
    {
        this.lowPrice = lowPrice;
    }

    public void setAvilableSaleAmount(int avilableSaleAmount)
    {
        this.avilableSaleAmount = avilableSaleAmount;
    }

    public void setUnitId(String unitId)
    {
        this.unitId = unitId;
    }

    public String getName()
    {
        return name;
    }

    public double getHighPrice()
    {
        return highPrice;
    }

    public double getLowPrice()
    {
        return lowPrice;
    }

    public int getAvilableSaleAmount()
    {
        return avilableSaleAmount;
    }

    public String getUnitId()
    {
        return unitId;
    }
}
