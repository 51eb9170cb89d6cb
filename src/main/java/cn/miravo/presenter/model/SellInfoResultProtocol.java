/*
 * Holds the available and the default sell amount, mapped by @SerializedName from snake_case keys.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

public class SellInfoResultProtocol
{
    @SerializedName("available_sell_amount")
    public int sellAmount;

    @SerializedName("default_sell_amount")
    public int defaultSellCount;

}
