/*
 * Buy limits mapped by Gson: the available and default amounts, read into int fields from
 * snake_case JSON keys.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class BuyInfoResultProtocol {
    @SerializedName("available_buy_amount")
    public int buyAmount;
    @SerializedName("default_buy_amount")
    public int defaultBuyCount;
}
