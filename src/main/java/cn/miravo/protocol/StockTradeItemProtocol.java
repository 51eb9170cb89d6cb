/*
 * All three fields carry @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still
 * binds them; amount stays text.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.Expose;

public class StockTradeItemProtocol {
    @Expose
    public String time;
    @Expose
    public String amount;
    @Expose
    public double price;
}
