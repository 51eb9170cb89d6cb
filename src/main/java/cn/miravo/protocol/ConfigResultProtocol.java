/*
 * Combines the Gson-mapped is_trading with public fields named after their keys; sts_state pairs
 * an int with a separate name string.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class ConfigResultProtocol {

    public boolean sts_allow_transfer_in;
    public boolean sts_allow_transfer_out;
    @SerializedName("is_trading")
    public boolean isTrading;

    public int sts_state;
    public String sts_state_name;
}
