/*
 * Maps available_sell_amount and default_sell_amount onto int fields whose Java names differ from
 * the keys.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class SellInfoResultProtocol {

    @SerializedName("available_sell_amount")
    public int sellAmount;
    @SerializedName("default_sell_amount")
    public int defaultSellCount;

}
