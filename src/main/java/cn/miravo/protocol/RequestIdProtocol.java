/*
 * Binds the JSON key request_id to the public requestId field through Gson's annotation.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class RequestIdProtocol {
    @SerializedName("request_id")
    public String requestId;

}
