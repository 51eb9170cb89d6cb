/*
 * Describes one delegate entry as public fields, each tied to a snake_case JSON key by
 * @SerializedName. The Java names can change freely, but the annotation strings must stay equal to
 * the keys.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class RevokeItemProtocol {

    @SerializedName("unit_name")
    public String unitName;
    @SerializedName("delegate_state_name")
    public String delegateStateName;
    @SerializedName("delegate_id")
    public String delegateId;
    @SerializedName("delegate_time")
    public String delegateTime;
    @SerializedName("delegate_type_name")
    public String delegateTypeName;
    /**
     * Counts and state are int and the ticks are long, while prices and delegate_type stay
     * Strings, so callers must parse prices themselves.
     */
    @SerializedName("trade_amount")
    public int tradeAmount;
    @SerializedName("delegate_ticks")
    public long delegateTicks;
    @SerializedName("delegate_state")
    public int delegateState;
    @SerializedName("delegate_price")
    public String delegatePrice;
    @SerializedName("stock_code")
    public String stockCode;
    @SerializedName("unit_id")
    public String unitId;
    @SerializedName("trade_price")
    public String tradePrice;
    @SerializedName("delegate_amount")
    public int delegateAmount;
    @SerializedName("delegate_type")
    public String delegateType;

}
