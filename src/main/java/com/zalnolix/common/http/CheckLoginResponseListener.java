/*
 * Adds hooks that the ticket-checked POST uses to read the TGT and ST endpoint, save a new ST and
 * report a TGT failure.
 */
package com.zalnolix.common.http;

import android.content.Context;

/**
 * @explain 网络响应是否登录接口
 */
public abstract class CheckLoginResponseListener extends BaseResponseListener {
	
	public abstract String getTGT(Context context);
	
	public abstract String getStUrl(Context context);
	
	public abstract void setST(Context context, String st);
	
	public abstract void onTgtInvalid(String message);
}
