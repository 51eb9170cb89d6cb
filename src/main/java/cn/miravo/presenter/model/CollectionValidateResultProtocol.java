/*
 * Holds two yes/no flags that @SerializedName maps from is_attention and is_hold; if a key is
 * missing, its flag stays false.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

public class CollectionValidateResultProtocol
{
    public void setAttention(boolean attention)
    {
        isAttention = attention;
    }

    public void setHold(boolean hold)
    {
        isHold = hold;
    }

    @SerializedName("is_attention")
    private boolean isAttention;

    @SerializedName("is_hold")
    private boolean isHold;

    public boolean isAttention()
    {
        return isAttention;
    }

    public boolean isHold()
    {
        return isHold;
    }
}
