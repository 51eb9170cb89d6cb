/*
 * Adapts the byte-based async HTTP handler to string callbacks and reroutes two status codes.
 * Successful bodies are decoded to text before they reach the subclass. A failure with 417 calls
 * loginAgain and one with 401 calls authAgain, and in those two cases the string onFailure is not
 * called. Every other failure body is decoded and passed on with its status and error.
 */
package com.zalnolix.open.sdk.listener;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class ValidateHttpResponseHandler extends AsyncHttpResponseHandler {
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (statusCode == 417) {
            loginAgain();
        } else if (statusCode == 401) {
            authAgain();
        } else {
            onFailure(statusCode, headers, TextHttpResponseHandler.getResponseString(responseBody, AsyncHttpResponseHandler.DEFAULT_CHARSET), error);
        }
    }

    protected abstract void loginAgain();

    protected abstract void authAgain();
}
