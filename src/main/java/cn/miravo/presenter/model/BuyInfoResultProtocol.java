/*
 * Holds two counts for a buy: the amount available and the default amount to prefill.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

public class BuyInfoResultProtocol
{
    @SerializedName("available_buy_amount")
    public int buyAmount;
    @SerializedName("default_buy_amount")
    public int defaultBuyCount;


}
