/*
 * Wraps one shared AsyncHttpClient, configured once in a static block with its own user agent and
 * 10-second timeouts, behind static get and post helpers. The signing variants add a signature
 * built by ZalnolixOpenSignUtil over the request parameters. They send it either as time and sign
 * parameters in the body or as three headers that also carry a user ticket. The header variant
 * resends once when the server answers 431. cancelRequests stops requests started with a given
 * context.
 */
package com.zalnolix.open.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;

public class HttpUtil {

    /**
     * Shared by every helper here, so the settings made in the static block apply to all requests.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
    static {
        String httpAgent = System.getProperty("http.agent", Build.FINGERPRINT);

        // Keeps the text from the first space on, space included: "Foo/1 (bar)" becomes " (bar)",
        // giving the agent "OPENSDK/1.0 (bar)"; with no space the whole value is appended.
        int index = httpAgent.indexOf(" ");
        if (index != -1) {
            httpAgent = httpAgent.substring(index);
        }
        asyncHttpClient.setUserAgent("OPENSDK/1.0" + httpAgent);
        // All three limits are in milliseconds: 10 * 1000 is 10 seconds.
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.setConnectTimeout(10 * 1000);
        asyncHttpClient.setResponseTimeout(10 * 1000);
    }

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        asyncHttpClient.get(context, url, params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        asyncHttpClient.post(context, url, params, responseHandler);
    }

    public static void signPost(Context context, final String url, final HashMap<String, String> params, final ResponseHandlerInterface responseHandler) {
        if(params != null) {
            // The same timestamp goes into the sign and the time parameter; the sign is computed
            // before time and sign are added, and the signer skips those keys anyway. The caller's
            // map is changed in place.
            Long time = System.currentTimeMillis();
            String sign = ZalnolixOpenSignUtil.generateCommonSign(time, params);
            params.put("time", String.valueOf(time));
            params.put("sign", sign);
        }
        asyncHttpClient.post(context, url, new RequestParams(params), responseHandler);
    }

    /**
     * params must not be null here, since building the header sign reads its keys.
     */
    public static void signPost(final Context context, final String url, final HashMap<String, String> params, final String userTicket, final ResponseHandlerInterface responseHandler) {
        Header[] headers = getHeader(params, userTicket);
        // The inner handler sits between the server and the caller's handler so a 431 can be
        // intercepted; every other outcome is forwarded unchanged.
        asyncHttpClient.post(context, url, headers, new RequestParams(params), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                responseHandler.sendSuccessMessage(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 431: resend once with freshly signed headers; the resend's answer, 431 or not, goes to the caller
                if(statusCode == 431) {
                    asyncHttpClient.post(context, url, getHeader(params, userTicket), new RequestParams(params), null, responseHandler);
                } else {
                    responseHandler.sendFailureMessage(statusCode, headers, responseBody, error);
                }
            }
        });
    }

    private static Header[] getHeader(HashMap<String, String> params, String ticket) {
        // Each call takes a new timestamp, so the resend after a 431 carries a different time and
        // sign from the first attempt.
        Long time = System.currentTimeMillis();
        String sign = ZalnolixOpenSignUtil.generateCommonSign(time, params);
        return new Header[]{new BasicHeader("zalnolix-open-client-sign", sign),
                new BasicHeader("zalnolix-open-client-time", String.valueOf(time)),
                new BasicHeader("zalnolix-open-client-ticket", ticket)};
    }



    public static void cancelRequests (Context context) {
        // Passing true lets requests that are already running be interrupted.
        asyncHttpClient.cancelRequests(context, true);
    }
}
