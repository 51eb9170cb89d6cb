/*
 * Holds two flags for a stock, mapped by Gson from is_attention and is_hold. Both stay false when
 * their keys are absent.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class CollectionValidateResultProtocol {
    @SerializedName("is_attention")
    private boolean isAttention;
    @SerializedName("is_hold")
    private boolean isHold;

    /**
     * The setters drop the "is" prefix: setAttention writes isAttention and setHold writes isHold,
     * while the getters keep the prefix.
     */
    public void setAttention(boolean attention) {
        isAttention = attention;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public boolean isHold() {
        return isHold;
    }
}
