package cn.miravo.protocol;

/**
 * One price level of a stock's order book; a negative price or amount means the level is empty.
 */
public class StockRangeItemProtocol {
    private double price;
    private int amount;

    public double getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }
}
