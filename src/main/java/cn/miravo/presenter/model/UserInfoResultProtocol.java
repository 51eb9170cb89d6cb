/*
 * Maps the user info response onto camelCase fields; @SerializedName gives the JSON key where it
 * differs, such as lock_money, and revokes is read from the delegates key.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfoResultProtocol {

    @SerializedName("account")
    public String userAccount; // 用户账号

    @SerializedName("name")
    public String userName;    // 用户姓名

    @SerializedName("id")
    public int userId;         // 用户id

    @SerializedName("photo")
    public String userPhoto;   // 用户头像

    public double available;   // 可用金额

    public double balances;    // 余额

    @SerializedName("lock_money")
    public double lockMoney;   // 冻结资金

    /**
     * totalMoney is a String while the other money fields are doubles, so parse it before adding
     * it to them.
     */
    @SerializedName("total_money")
    public String totalMoney; // 总资产

    @SerializedName("total_market_value")
    public double totalMarketValue;   // 总市值

    @SerializedName("profit_and_loss")
    public double profitAndLoss; // 盈亏

    @SerializedName("profit_and_loss_ratio")
    public double profitAndLossRatio; // 盈亏ratio

    public int state;       // 实名认证状态

    public String stateName; // 实名认证状态名字

    public List<HoldItemProtocol> holds; // 持仓列表

    @SerializedName("delegates")
    public List<RevokeItemProtocol> revokes; // 撤单列表
}
