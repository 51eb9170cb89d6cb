/*
 * Static facade that forwards each call to AsyncHttpUtils, so both classes share one HTTP client,
 * one user agent and one retry limit. The two-argument get passes null params. The ticket-checked
 * post without a count starts at attempt 1. The remaining methods delegate with their arguments
 * unchanged.
 */
package com.zalnolix.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public class ZalnolixHttpClient {

	public static void setUserAgent(String userAgent) {
		AsyncHttpUtils.setUserAgent(userAgent);
	}
	
	/**
	 * Goes through the same limit check as AsyncHttpUtils.setRetryCount, so values above 5 become
	 * 4.
	 */
	public static void setRetryCount(int retryCount) {
		AsyncHttpUtils.setRetryCount(retryCount);
	}
	
	public static void get(Context context, String url, BaseResponseListener responseListener) {
		get(context, url, null, responseListener);
	}
	
	public static void get(Context context, String url, HashMap<String, String> params, final BaseResponseListener responseListener) {
		AsyncHttpUtils.get(context, url, params, responseListener);
	}
	
	public static void post(Context context, String url,
            HashMap<String, String> params, BaseResponseListener responseListener) {
		AsyncHttpUtils.post(context, url, params, responseListener);
	}
	
	public static void post(Context context, String url, HashMap<String, String> params, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		AsyncHttpUtils.post(context, url, params, asyncHttpResponseHandler);
	}
	
	public static void post(final Context context, final String requestUrl, final String st,
            final HashMap<String, String> params, final CheckLoginResponseListener checkLoginResponseListener) {
		post(context, requestUrl, st, params, 1, checkLoginResponseListener);
	}

	/**
	 * count is the attempt number. Passing a value at or above the retry limit makes the first
	 * failure final; for example, count 4 with the default limit of 4 reports onFailure with no
	 * retry.
	 */
	public static void post(final Context context, final String requestUrl, final String st,
            final HashMap<String, String> params, final int count,
            final CheckLoginResponseListener checkLoginResponseListener) {
		AsyncHttpUtils.post(context, requestUrl, st, params, count, checkLoginResponseListener);
	}
	
	public static void cancelRequests(Context context) {
		if (context != null) {
			AsyncHttpUtils.cancelRequests(context);
		}
	}
}
