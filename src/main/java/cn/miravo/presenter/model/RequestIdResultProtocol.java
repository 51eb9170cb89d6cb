/*
 * Holds the request_id string a call returns; it is null when the key is absent.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

public class RequestIdResultProtocol
{
    @SerializedName("request_id")
    public String requestId;

}
