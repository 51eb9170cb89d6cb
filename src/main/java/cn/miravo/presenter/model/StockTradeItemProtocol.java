/*
 * One trade entry: amount and time as text, price as a double.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.Expose;

public class StockTradeItemProtocol {
    @Expose
    public String amount;
    @Expose
    public double price;
    @Expose
    public String time;
}
