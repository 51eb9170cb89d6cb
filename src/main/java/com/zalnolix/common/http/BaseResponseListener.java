/*
 * Callback contract for the HTTP helpers: a success or a failure, each with the status, headers
 * and response body text.
 */
package com.zalnolix.common.http;

import cz.msebera.android.httpclient.Header;

/**
 * @explain 网络响应接口
 *
 */
public abstract class BaseResponseListener {

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);
	
	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
