/*
 * Bean for exchange info, used by both IExchangeBuyView and IExchangeView. It holds a name, a high
 * and a low price, an available sale amount and a unit id, each with a plain setter and getter.
 */
package cn.miravo.protocol;

public class ExchangeInfoProtocol {
    private String name;
    /**
     * Nothing checks that lowPrice is at most highPrice. Both read 0.0 until they are set.
     */
    private double  highPrice;
    private double lowPrice;
    private int avilableSaleAmount;
    /**
     * unitId is a String here, while BuyRecordItemProtocol stores unit_id as an int, so comparing
     * the two needs a conversion.
     */
    private String unitId;

    public void setName(String name) {
        this.name = name;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setAvilableSaleAmount(int avilableSaleAmount) {
        this.avilableSaleAmount = avilableSaleAmount;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public int getAvilableSaleAmount() {
        return avilableSaleAmount;
    }

    public String getUnitId() {
        return unitId;
    }
}
