/*
 * Wraps one shared loopj AsyncHttpClient, configured once in the static block, and exposes GET and
 * POST helpers that pass text responses to listener callbacks. The plain helpers wrap an optional
 * map in RequestParams and forward success and failure unchanged. The CheckLoginResponseListener
 * POST adds signed headers that carry a service ticket. It retries failed attempts up to
 * defaultRetryCount. When a 200 reply's JSON reports success not true with code 025 or 023, it
 * asks the listener for its TGT and ST endpoint, fetches a new ST, saves it through setST and
 * resends the request. Because the client and retry limit are static, setUserAgent and
 * setRetryCount affect every later request.
 */
package com.zalnolix.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.R;
import com.zalnolix.open.sdk.utils.ZalnolixOpenSignUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 网络请求工具
 */
public class AsyncHttpUtils {

	/**
	 * Passed to setMaxConnections in the static block and shared by every request this class
	 * sends.
	 */
	private static final int HTTP_MAX_CONNECTIONS = 30;
	/**
	 * 20 * 1000 milliseconds is 20 seconds, applied as the overall, response and connect timeout.
	 */
	private static final int HTTP_REQUEST_TIMEOUT = 20 * 1000;
	private static final String HTTP_ACCEPT = "text/html;charset=UTF-8,application/json";
	private static final String HTTP_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
	private static final String HTTP_CONNECTION = "close";
	
	/**
	 * Highest attempt number for the ticket-checked POST. Attempts start at 1, and a failure
	 * retries only while count is below this value, so the default of 4 allows at most 4 attempts.
	 */
	private static int defaultRetryCount = 4;
	/**
	 * This single client serves every method here, and the constructor arguments keep port 80 for
	 * http and 443 for https. Because it is static, the headers, user agent and timeouts set on it
	 * apply to all callers.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
	
	static {
		asyncHttpClient.setTimeout(HTTP_REQUEST_TIMEOUT);
		asyncHttpClient.setResponseTimeout(HTTP_REQUEST_TIMEOUT);
		asyncHttpClient.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
		asyncHttpClient.setMaxConnections(HTTP_MAX_CONNECTIONS);
		asyncHttpClient.addHeader("Accept", HTTP_ACCEPT);
		asyncHttpClient.addHeader("Content-Type", HTTP_CONTENT_TYPE);
		asyncHttpClient.addHeader("Connection", HTTP_CONNECTION);
		// The default user agent is the http.agent system property, or Build.FINGERPRINT when that
		// property is unset.
		asyncHttpClient.setUserAgent(System.getProperty("http.agent", Build.FINGERPRINT));
	}
	
	/**
	 * Changes the shared client, so every request sent after this call uses the new user agent,
	 * including requests from other callers.
	 */
	public static void setUserAgent(String userAgent) {
		asyncHttpClient.setUserAgent(userAgent);
	}
	
	/**
	 * Any value above 5 is reset to 4, so 5 stays 5 while 6 or 10 become 4. Zero and negative
	 * values are kept, and with a limit of 1 or less the first failure is reported at once.
	 */
	public static void setRetryCount(int retryCount) {
		
		defaultRetryCount = retryCount;
		
		if (defaultRetryCount > 5) {
			defaultRetryCount = 4;
		}
	}
	
	public static void get(Context context, String url, BaseResponseListener responseListener) {
		get(context, url, null, responseListener);
	}
	
	/**
	 * A null map sends no parameters, and a non-null map is wrapped in RequestParams. The Context
	 * is recorded with the request so that cancelRequests can cancel it later.
	 */
	public static void get(Context context, String url, HashMap<String, String> params, final BaseResponseListener responseListener) {
		
		RequestParams requestParams = null;
		if (params != null) {
			requestParams = new RequestParams(params);
		}
		
		asyncHttpClient.get(context, url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	responseListener.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	responseListener.onSuccess(statusCode, headers, responseString);
            }
        });
	}
	
	/**
	 * Uses the same wrapping as get, but the params go in the POST body. There are no retries, and
	 * failures go straight to the listener's onFailure.
	 */
	public static void post(Context context, String url, HashMap<String, String> params, final BaseResponseListener responseListener) {
		
		RequestParams requestParams = null;
		if (params != null) {
			requestParams = new RequestParams(params);
		}
		
		asyncHttpClient.post(context, url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	responseListener.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	responseListener.onSuccess(statusCode, headers, responseString);
            }
        });
	}
	
	/**
	 * For callers that supply their own loopj handler, which receives the library callbacks
	 * directly.
	 */
	public static void post(Context context, String url, HashMap<String, String> params, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		
		RequestParams requestParams = null;
		if (params != null) {
			requestParams = new RequestParams(params);
		}
		
		asyncHttpClient.post(context, url, requestParams, asyncHttpResponseHandler);
	}
	
	/**
	 * Starts the attempt count at 1. The ST refresh also resends through this overload, so a
	 * request resent with a new ST gets a full set of retries again.
	 */
	public static void post(final Context context, final String requestUrl, final String st,
            final HashMap<String, String> params, final CheckLoginResponseListener checkLoginResponseListener) {
		post(context, requestUrl, st, params, 1, checkLoginResponseListener);
	}

	public static void post(final Context context, final String requestUrl, final String st,
            final HashMap<String, String> params, final int count,
            final CheckLoginResponseListener checkLoginResponseListener) {
		
		// When params is null, an empty map is used only for signing, so the signature is always
		// computed over a map.
		HashMap<String, String> postParams = params != null ? params : new HashMap<String, String>();
		// The headers are rebuilt on every attempt, so each retry carries a new timestamp and
		// signature.
		Header[] requestHeaders = getPostHeaders(st, requestUrl, postParams);
		RequestParams requestParams = null;
		// A null or empty map produces no RequestParams, so the body is empty while the headers
		// still carry a signature over the empty map.
		if (params != null && params.size() > 0) {
			requestParams = new RequestParams(params);
		}
		
		asyncHttpClient.post(context, requestUrl, requestHeaders, requestParams, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	// Worked example with the default limit of 4: attempts 1, 2 and 3 each call post
            	// again with count + 1. Attempt 4 reports onFailure with its own status and body.
            	if (count < defaultRetryCount) {
                    // Retry
                    post(context, requestUrl, st, params, count + 1, checkLoginResponseListener);
                } else {
                	checkLoginResponseListener.onFailure(statusCode, headers, responseString, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	// Only a 200 reply is inspected. Any other status the library delivers as a
            	// success goes straight to onSuccess.
            	if (statusCode == 200) {
            		// 先判断是否token无效，然后根据tgt获取st后继续访问一次
            		// 1. 结果JSON报文中的"success"字段
            		boolean isSuccess = false;
                    // 2. 结果JSON报文中的"code"字段，即错误代码
            		String code = "";
	                // A body that is not JSON, or a field of the wrong type, is swallowed here. A
	                // missing success field counts as false. Either way the code falls through to
	                // the checks below with whatever was parsed.
	                try {
	                    final JSONObject resultJson = new JSONObject(responseString);
	                    if (null != resultJson) {
	                        if (resultJson.has("success")) {
	                            isSuccess = resultJson.getBoolean("success");
	                        }
	                        if (resultJson.has("code")) {
	                            code = resultJson.getString("code");
	                        }
	                    }
	                } catch (JSONException e) {
	                }
	                if (!isSuccess) {
		                // The refresh path needs a non-null context and a code equal to 025 or
		                // 023, ignoring case. Every other unsuccessful body, including one with no
		                // code, goes to onSuccess for the caller to judge.
		                if (null != context && !TextUtils.isEmpty(code)
		                        && (code.equalsIgnoreCase("025") || code.equalsIgnoreCase("023"))) {
		                    // With no TGT, no new ST can be requested. The listener gets
		                    // onTgtInvalid with the localized hint and never gets onSuccess for
		                    // this request.
		                    final String tgt = checkLoginResponseListener.getTGT(context);
		                    if (TextUtils.isEmpty(tgt)) {
		                    	checkLoginResponseListener.onTgtInvalid(context.getString(R.string.zalnolix_hint_tgtinvalid));
		                        return;
		                    }
		                    final String requestStUrl = checkLoginResponseListener.getStUrl(context);
		                	// The ST request sends the original requestUrl as its service
		                	// parameter, the same value as the cas-client-service header. It is
		                	// sent without the signed headers.
		                	RequestParams stRequestParams = new RequestParams();
		                	stRequestParams.put("service", requestUrl);
		                	// A failure or a non-200 reply from the ST endpoint ends the request
		                	// with onTgtInvalid. Nothing is reported when the context is null.
		                	asyncHttpClient.post(context, requestStUrl, stRequestParams, new TextHttpResponseHandler() {
		                		@Override
		                		public void onFailure(int statusCode, Header[] headers,
		                				String responseString, Throwable throwable) {
		                			if (null != context) {
		    	                        checkLoginResponseListener.onTgtInvalid(context.getString(R.string.zalnolix_hint_tgtinvalid));
		    	                    }
		                		}
								
								@Override
								public void onSuccess(int statusCode,
										Header[] resultStHeaders, String responseString) {
		                			if (null != context) {
		                                if (statusCode == 200) {
		                                    // The whole body of the ST reply is taken as the new
		                                    // ST and saved through setST before the original
		                                    // request is resent with it.
		                                    checkLoginResponseListener.setST(context, responseString);
		                                    post(context, requestUrl, responseString, params,
		                                            checkLoginResponseListener);
		                                } else {
		                                	checkLoginResponseListener.onTgtInvalid(context.getString(R.string.zalnolix_hint_tgtinvalid));
		                                }
		                            }
								}
		                    });
		                } else {
		                	checkLoginResponseListener.onSuccess(statusCode, headers, responseString);
		                }
	                } else {
	                	checkLoginResponseListener.onSuccess(statusCode, headers, responseString);
	                }
	            } else {
	            	checkLoginResponseListener.onSuccess(statusCode, headers, responseString);
	            }
            }
        });
	}
	
	/**
	 * Cancels every pending request started with this same Context and interrupts requests already
	 * running. A null context does nothing.
	 */
	public static void cancelRequests(Context context) {
		if (context != null) {
			asyncHttpClient.cancelRequests(context, true);
		}
	}
	
	/**
	 * 生成带签名、时间、service和st的请求头
	 * @param st
	 * @param service
	 * @param params
	 * @return
	 */
	public static Header[] getPostHeaders(String st, String service, HashMap<String, String> params) {
		// One timestamp feeds both the signature and the cas-client-time header, so the two always
		// match.
		long currentTimeMillis = System.currentTimeMillis();
		String commonSign = ZalnolixOpenSignUtil.generateCommonSign(currentTimeMillis, params);
		// Builds four headers in fixed order: sign, time, service and st.
		return new Header[] {
				new BasicHeader("cas-client-sign", commonSign),
				new BasicHeader("cas-client-time", String.valueOf(currentTimeMillis)),
				new BasicHeader("cas-client-service", service),
				new BasicHeader("cas-client-st", st)
		};
	}
}
