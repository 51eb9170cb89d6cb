/*
 * Holds one account snapshot as Gson parses it from a JSON response. It covers cash and money
 * totals, profit figures, the held positions and pending delegate orders, and the user's identity
 * and state.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfoResultProtocol {
    public double available;

    public double balances;

    public List<HoldItemProtocol> holds;

    @SerializedName("lock_money")
    public double lockMoney;

    @SerializedName("profit_and_loss")
    public double profitAndLoss;

    @SerializedName("profit_and_loss_ratio")
    public double profitAndLossRatio;

    @SerializedName("delegates")
    public List<RevokeItemProtocol> revokes;

    @SerializedName("total_market_value")
    public double totalMarketValue;

    @SerializedName("total_money")
    public double totalMoney;

    @SerializedName("account")
    public String userAccount;

    @SerializedName("id")
    public int userId;

    @SerializedName("name")
    public String userName;

    @SerializedName("photo")
    public String userPhoto;

    /**
     * Gson only sets fields whose keys appear in the JSON, so a response without "state" keeps
     * this -1.
     */
    @SerializedName("state")
    public int state = -1;

    public String stateName;

}
