/*
 * Describes one delegated order that can be revoked; its public fields are mapped from snake_case
 * keys through @SerializedName. Prices arrive as Strings, while amounts and state are ints, and
 * delegate_ticks is a long kept beside the text delegate_time. Absent keys leave 0 or null.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

public class RevokeItemProtocol
{
    @SerializedName("delegate_amount")
    public int delegateAmount;

    @SerializedName("delegate_id")
    public String delegateId;

    @SerializedName("delegate_price")
    public String delegatePrice;

    @SerializedName("delegate_state")
    public int delegateState;

    @SerializedName("delegate_state_name")
    public String delegateStateName;

    @SerializedName("delegate_ticks")
    public long delegateTicks;

    @SerializedName("delegate_time")
    public String delegateTime;

    @SerializedName("delegate_type")
    public String delegateType;

    @SerializedName("delegate_type_name")
    public String delegateTypeName;

    @SerializedName("stock_code")
    public String stockCode;

    @SerializedName("trade_amount")
    public int tradeAmount;

    /**
     * Text like delegatePrice, so comparing prices needs parsing first.
     */
    @SerializedName("trade_price")
    public String tradePrice;

    /**
     * A String id, whereas the record items carry unit_id as an int.
     */
    @SerializedName("unit_id")
    public String unitId;

    @SerializedName("unit_name")
    public String unitName;

}
