/*
 * Wraps a login, payment and analytics SDK for one Android app. It starts authorization and
 * payment through ZalnolixApi, fetches user info and refreshes tokens over HTTP, and uploads event
 * payloads on worker threads. The SharedPreferences file opened in the constructor is the shared
 * store: login writes the token, openid and expiry there, and later requests read them back,
 * falling back to "none". HTTP callbacks and upload threads put their results in fields such as
 * mError and jsonUserInfo, then post a message to mHandler, which calls the stored listener.
 * onResume and onPause calls let the handler total foreground time and let the launch logic count
 * daily streaks.
 */
package com.zalnolix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.open.sdk.ZalnolixApi;
import com.zalnolix.open.sdk.constants.HttpConstant;
import com.zalnolix.open.sdk.listener.AuthListener;
import com.zalnolix.open.sdk.listener.PaymentListener;
import com.zalnolix.open.sdk.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

class ZalnolixUtil {
    
    private Context mContext;
    
    /**
     * Static, so every instance shares it. It is set true in onResume and false when the pause
     * timeout fires, and in this class it is read only for a log line.
     */
    private static boolean mMonitoring = false;
    /**
     * Foreground milliseconds summed by onPause since the last pause timeout; the timeout adds
     * them to the persisted "activetime" total and resets this to 0.
     */
    private long mActiveTime = 0;
    private long mStartTime;
    private long mEndTime;
    /**
     * Epoch milliseconds of the last launch that changed the streak, 0 until the first one,
     * mirrored in the "lastlauncheventtime" preference.
     */
    private long mLastLaunchEventTime;
    /**
     * Count of consecutive days with a launch, mirrored in "continueday" and sent as the value of
     * the launch event.
     */
    private long mContinueDay;
    
    /**
     * Status of the latest failure, written by HTTP callbacks and the upload thread just before
     * they post an error message, and read by the handler when it builds the UError; a newer
     * failure overwrites one not yet handled.
     */
    private int mError = 0;
    private String mResult = "";
    /**
     * Parsed user-info reply, handed from the HTTP callback to the MSG_GET_USER_INFO_DONE case.
     */
    private JSONObject jsonUserInfo;
    /** Event payloads not yet taken by their upload thread: each send queues one and starts one thread. */
    private final Queue<JSONObject> jsonRequests = new ConcurrentLinkedQueue<JSONObject>();
    
    private IPayInfoListener mPayInfoListener;
    /**
     * Each slot holds only the listener of the most recent call of its kind, and a new call
     * replaces it; the handler sets the user-info, token and event slots back to null once it has
     * reported.
     */
    private UListener mLoginListener, mPaymentListener, mEventUploadListener, mGetUserInfoListener, mTokenRefreshListener;
    private SharedPreferences mPref;
    
    private static final String TAG = "zalnolixUtil";
    private static final boolean DEBUG = false;
    public static final int TIME_OUT = 10 * 1000;
    
    private static final int MSG_SHOW_ERROR = 1;
    private static final int MSG_GET_USER_INFO_DONE = 2;
    private static final int MSG_TOKEN_REFRESH_DONE = 3;
    private static final int MSG_SEND_EVENT_DONE = 4;
    private static final int MSG_GET_USER_INFO_ERROR = 5;
    private static final int MSG_TOKEN_REFRESH_ERROR = 6;
    private static final int MSG_SEND_EVENT_ERROR = 7;
    private static final int MSG_ONPAUSE_TIMEOUT = 8;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a thread with a Looper, and every listener call made from here runs on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_ERROR:
                    // Reports to one listener only, checked in the order user info, token refresh,
                    // event upload; just the first non-null one is told and cleared.
                    try {
                        if (mGetUserInfoListener != null) {
                            mGetUserInfoListener.onError(new UError("errorcode=" + mError, "get_user_info_fail", ""));
                            mGetUserInfoListener = null;
                        } else if (mTokenRefreshListener != null) {
                            mTokenRefreshListener.onError(new UError("errorcode=" + mError, "token_refresh_fail", ""));
                            mTokenRefreshListener = null;
                        } else if (mEventUploadListener != null) {
                            mEventUploadListener.onError(new UError("errorcode=" + mError, "event_upload_fail", ""));
                            mEventUploadListener = null;
                        }
                    } catch (Exception e) {
                        Debug.Loge(TAG, "MSG_SHOW_ERROR Exception = " + e);
                        e.printStackTrace();
                    }
                    break;

                case MSG_GET_USER_INFO_ERROR:
                    try {
                        if (mGetUserInfoListener != null) {
                            mGetUserInfoListener.onError(new UError("errorcode=" + mError, "get_user_info_fail", ""));
                            mGetUserInfoListener = null;
                        }
                    } catch (Exception e) {
                        mGetUserInfoListener = null;
                        Debug.Loge(TAG, "MSG_GET_USER_INFO_DONE Exception = " + e);
                        e.printStackTrace();
                    }
                    break;

                case MSG_TOKEN_REFRESH_ERROR:
                    try {
                        if (mTokenRefreshListener != null) {
                            mTokenRefreshListener.onError(new UError("errorcode=" + mError, "token_refresh_fail", ""));
                            mTokenRefreshListener = null;
                        }
                    } catch (Exception e) {
                        mTokenRefreshListener = null;
                        Debug.Loge(TAG, "MSG_TOKEN_REFRESH_ERROR Exception = " + e);
                        e.printStackTrace();
                    }
                    break;

                case MSG_SEND_EVENT_ERROR:
                    try {
                        if (mEventUploadListener != null) {
                            mEventUploadListener.onError(new UError("errorcode=" + mError, "event_upload_fail", ""));
                            mEventUploadListener = null;
                        }
                    } catch (Exception e) {
                        mEventUploadListener = null;
                        Debug.Loge(TAG, "MSG_SEND_EVENT_ERROR Exception = " + e);
                        e.printStackTrace();
                    }
                    break;

                case MSG_GET_USER_INFO_DONE:
                    try {
                        // No null check here: a null listener throws a NullPointerException that
                        // is caught and logged, and the slot is cleared below either way.
                        mGetUserInfoListener.onComplete(jsonUserInfo);
                    } catch (Exception e) {
                        Debug.Loge(TAG, "MSG_GET_USER_INFO_DONE Exception = " + e);
                        e.printStackTrace();
                    }
                    mGetUserInfoListener = null;
                    break;

                case MSG_TOKEN_REFRESH_DONE:
                    // onTokenRefreshDone reads the new token back from preferences, so it relies
                    // on the callback having committed it before posting this message.
                    onTokenRefreshDone();
                    mTokenRefreshListener = null;
                    break;

                case MSG_SEND_EVENT_DONE:
                    // A successful upload only clears the listener; it never receives onComplete.
                    mEventUploadListener = null;
                    break;

                case MSG_ONPAUSE_TIMEOUT:
                    Debug.Logd(TAG, "handle message MSG_ONPAUSE_TIMEOUT activetime=" + mActiveTime);
                    // Adds the unsaved foreground time to the persisted running total. Example:
                    // stored 290000 ms plus 20000 ms in memory gives 310000; with lastactiveevent
                    // at 0 the gap exceeds 300000, so an "active" event with value "5" (310000 /
                    // 60000, truncated) is sent and lastactiveevent becomes 310000. The next event
                    // waits until the total passes 610000.
                    long activetime = mActiveTime + mPref.getLong("activetime", 0);
                    long lastactiveevent = mPref.getLong("lastactiveevent", 0);
                    mMonitoring = false;
                    mActiveTime = 0;
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putLong("activetime", activetime);
                    if (activetime - lastactiveevent > 5 * 60 * 1000L) {
                        // Passing a null listener also replaces any pending event-upload listener
                        // with null.
                        onDefinedEventSend("30002", "active", "" + activetime / (60 * 1000L), null);
                        editor.putLong("lastactiveevent", activetime);
                    }
                    editor.commit();
                    break;
            }

        }
    };
    
    public ZalnolixUtil(Context context) {

        this.mContext = context;
        // Loads the launch streak state so day gaps are measured across app restarts.
        mPref = mContext.getSharedPreferences("utouusdk", Context.MODE_PRIVATE);
        mLastLaunchEventTime = mPref.getLong("lastlauncheventtime", 0);
        mContinueDay = mPref.getLong("continueday", 0);

        Debug.Logd(TAG, "ZalnolixUtil create activetime=" + mPref.getLong("activetime", 0));
    }
    
    public void login(Context context, String scope, UListener listener) {
        this.mLoginListener = listener;
        // A successful authorization saves token, expiry and openid before the listener hears of
        // it, so requests started from onComplete already read the new values.
        ZalnolixApi.getInstance().toAuth(context, new AuthListener() {

            @Override
            public void onSuccess(Map<String, String> resultData) {
                String accesstoken = resultData.get("access_token");
                String expiresin = resultData.get("expires_in");
                String openid = resultData.get("openid");
                if (mPref != null) {
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putString("access_token", accesstoken);
                    editor.putString("expires_in", expiresin);
                    editor.putString("openid", openid);
                    editor.commit();
                }

                // Built by concatenation, so a missing value appears as the text null inside
                // quotes; if the text does not parse, the JSONException is only printed and the
                // listener gets no callback.
                String jsonstr = "{\"openid\":\"" + openid + "\",\"access_token\":\"" + accesstoken + "\",\"expires_in\":\"" + expiresin + "\",\"msg\":\"success\"}";
                Debug.Logd(TAG, "login success, openid = " + openid + ", expires_in = " + expiresin);
                try {
                    if (mLoginListener != null) {
                        mLoginListener.onComplete(new JSONObject(jsonstr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (mLoginListener != null) {
                    mLoginListener.onError(new UError("-1", errorMsg, errorMsg));
                }
            }

            @Override
            public void onCancel() {
                if (mLoginListener != null) {
                    mLoginListener.onCancel();
                }
            }
        });
    }

    /**
     * Same as the full overload with an empty code.
     */
    @Deprecated
    public void payment(Context context, String payItemCode, int amount, String accessToken, String openId, UListener paymentListener) {
        payment(context, payItemCode, amount, accessToken, openId, "", paymentListener);
    }

    public void payment(Context context, String payItemCode, int amount, String accessToken, String openId, String code, UListener paymentListener) {
        this.mPaymentListener = paymentListener;
        // The three SDK callbacks are forwarded to onPaymentCompleted, onPaymentError and
        // onPaymentCancelled, which report to mPaymentListener.
        ZalnolixApi.getInstance().toPayment(context, accessToken, openId, payItemCode, amount, code, new PaymentListener() {
            @Override
            public void onSuccess() {
                onPaymentCompleted(true);
            }

            @Override
            public void onFailure(String errorMsg) {
                onPaymentError("-1", "支付失败...", errorMsg);
            }

            @Override
            public void onCancel() {
                onPaymentCancelled();
            }
        });
    }

    /**
     * The SDK success path always passes true; false only arrives through a direct call.
     */
    public void onPaymentCompleted(boolean payresult) {
        // Any exception, including a NullPointerException when no payment listener was set, is
        // swallowed without logging; the error and cancel reporters below do the same.
        try {
            JSONObject jo = new JSONObject();
            jo.put("success", payresult);
            mPaymentListener.onComplete(jo);
        } catch (Exception e) {
        }
    }

    public void onPaymentError(String errorcode, String errormsg, String errordetail) {
        try {
            mPaymentListener.onError(new UError(errorcode, errormsg, errordetail));
        } catch (Exception e) {
        }
    }

    public void onPaymentCancelled() {
        try {
            mPaymentListener.onCancel();
        } catch (Exception e) {
        }
    }

    public void getUserInfo(Context context, UListener listener) {
        this.mGetUserInfoListener = listener;
        Debug.Logd(TAG, "getUserInfoTask run");

        // Credentials come only from preferences, so without a prior login the literal "none" is
        // formatted into the URL; MessageFormat receives them in the order token, appid, openid.
        String accessToken = mPref.getString("access_token", "none");
        String appid = mPref.getString("appid", "none");
        String openId = mPref.getString("openid", "none");
        String getUserInfoUrl = MessageFormat.format(HttpConstant.httpApi.GET_USERINFO_URL, accessToken, appid, openId);
        Debug.Logd(TAG, "getUserInfo openid = " + openId);
        HttpUtil.get(context, getUserInfoUrl, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Debug.Loge(TAG, "statuscode = " + statusCode);
                mError = statusCode;
                mHandler.sendEmptyMessage(MSG_GET_USER_INFO_ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only 200 counts as success. Any other 2xx status, or a 200 with a body that is
                // not JSON, is reported as an error carrying that status.
                if (statusCode == 200) {
                    Debug.Logd(TAG, "result = " + responseString);
                    try {
                        // Kept in a field so the handler can pass it to the listener on its own
                        // thread.
                        jsonUserInfo = new JSONObject(responseString);
                        mHandler.sendEmptyMessage(MSG_GET_USER_INFO_DONE);
                    } catch (JSONException e) {
                        Debug.Loge(TAG, "getTokenTask Exception = " + e);
                        mError = statusCode;
                        mHandler.sendEmptyMessage(MSG_GET_USER_INFO_ERROR);
                    }
                } else {
                    Debug.Loge(TAG, "statuscode = " + statusCode);
                    mError = statusCode;
                    mHandler.sendEmptyMessage(MSG_GET_USER_INFO_ERROR);
                }
            }
        });
    }

    public void tokenRefresh(Context context, UListener listener) {
        this.mTokenRefreshListener = listener;
        Debug.Logd(TAG, "tokenRefreshTask run");
        // Formatted into the refresh URL in the order appid, appkey, current token.
        String appid = mPref.getString("appid", "none");
        String appkey = mPref.getString("appkey", "none");
        String accessToken = mPref.getString("access_token", "none");
        String tokenRefreshUrl = MessageFormat.format(HttpConstant.httpApi.REFRESH_TOKEN_URL, appid, appkey, accessToken);
        HttpUtil.get(context, tokenRefreshUrl, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Debug.Loge(TAG, "statuscode = " + statusCode);
                mError = statusCode;
                mHandler.sendEmptyMessage(MSG_TOKEN_REFRESH_ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    mResult = responseString;

                    Debug.Logd(TAG, "token refresh result received");
                    try {
                        // Only access_token is replaced; expires_in keeps the value saved at
                        // login, and that stored value is what onTokenRefreshDone reports.
                        String refreshtoken = new JSONObject(mResult).getString("access_token");
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.remove("access_token");
                        editor.putString("access_token", refreshtoken);
                        editor.commit();
                        mHandler.sendEmptyMessage(MSG_TOKEN_REFRESH_DONE);
                    } catch (JSONException e) {
                        Debug.Loge(TAG, "getTokenTask Exception = " + e);
                        mError = statusCode;
                        mHandler.sendEmptyMessage(MSG_TOKEN_REFRESH_ERROR);
                    }
                } else {
                    Debug.Loge(TAG, "statuscode = " + statusCode);
                    mError = statusCode;
                    mHandler.sendEmptyMessage(MSG_TOKEN_REFRESH_ERROR);
                }
            }
        });
    }

    public void onTokenRefreshDone() {
        // Both values are read back from preferences rather than taken from the refresh reply.
        String accessToken = mPref.getString("access_token", "none");
        String expiresIn = mPref.getString("expires_in", "none");
        String infos = "{\"access_token\":\"" + accessToken + "\",\"expires_in\":\"" + expiresIn + "\"}";
        Debug.Logd(TAG, "token refreshed, expires_in = " + expiresIn);
        try {
            // Reached only from MSG_TOKEN_REFRESH_DONE before the slot is cleared; a null listener
            // lands in the catch block and is logged.
            mTokenRefreshListener.onComplete(new JSONObject(infos));
        } catch (Exception e) {
            Debug.Loge(TAG, "onLoginCompleted Exception = " + e);
            e.printStackTrace();
        }
    }

    public void onResume(Context context) {
        Debug.Logd(TAG, "------onResume-----is monitoring=" + mMonitoring);

        mMonitoring = true;

        // Cancels a pending pause timeout, so a pause and resume less than 2 seconds apart keep
        // mActiveTime in memory and count as one session.
        mHandler.removeMessages(MSG_ONPAUSE_TIMEOUT);
        mStartTime = System.currentTimeMillis();
        String openid = mPref.getString("openid", "none");
        // Launch streaks are tracked only once login has stored an openid.
        if (!openid.equals("none")) {
            handleLaunchEvent(mStartTime);
        }
    }

    public void onPause(Context context) {
        Debug.Logd(TAG, "------onPause-----");
        mEndTime = System.currentTimeMillis();
        // If the clock moved backwards between resume and pause, that interval is dropped instead
        // of being subtracted.
        if ((mEndTime >= mStartTime)) {
            mActiveTime += (mEndTime - mStartTime);
        } else {
            Debug.Loge(TAG, "end < start error!");
        }

        // The total is flushed 2 seconds later unless onResume cancels it first.
        mHandler.sendEmptyMessageDelayed(MSG_ONPAUSE_TIMEOUT, 2000L);
    }

    private void handleLaunchEvent(long systemTime) {
        // First tracked launch: starts a streak of 1 and still falls through to send the launch
        // event.
        if (mLastLaunchEventTime == 0) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putLong("lastlauncheventtime", systemTime);
            editor.putLong("continueday", 1L);
            editor.commit();

            mLastLaunchEventTime = systemTime;
            mContinueDay = 1L;
        } else {
            long oneday = 24 * 60 * 60 * 1000L;
            // Both times are shifted by 8 hours before truncating to whole days, so day boundaries
            // fall at midnight of a UTC+8 clock. Example: a last launch at shifted day D 23:00
            // gives a start of D 00:00; a launch at D+1 01:00 gives a 25-hour gap, gapday 1, and
            // the streak grows; at D 23:30 it is 23.5 hours, gapday 0; at D+2 00:30 it is 48.5
            // hours, gapday 2, and the streak resets.
            long lastLaunchDayStart = ((mLastLaunchEventTime + (8 * 60 * 60 * 1000)) / oneday) * oneday; // 这个是上次记录时间的0点

            long gap = systemTime + (8 * 60 * 60 * 1000) - lastLaunchDayStart; // 上次登录游戏与本次登录的时间间隔
            long gapday = gap / oneday; // 时间间隔包括的天数 在0-24这个小时之间仍视作同一天

            Debug.Logd(TAG, "------gap=" + gap + "; gapday=" + gapday);

            // A whole calendar day with no launch restarts the streak at 1, and the launch event
            // is still sent.
            if (gapday > 1) {
                // 中断
                SharedPreferences.Editor editor = mPref.edit();
                editor.putLong("lastlauncheventtime", systemTime);
                editor.putLong("continueday", 1L);
                editor.commit();

                mContinueDay = 1;
                mLastLaunchEventTime = systemTime;
            } else if (gapday == 1) {
                // 连续活跃
                mContinueDay++;
                // Time and streak are committed together so a restart resumes from a matching
                // pair.
                SharedPreferences.Editor editor = mPref.edit();
                editor.putLong("lastlauncheventtime", systemTime);
                editor.putLong("continueday", mContinueDay);
                editor.commit();

                mLastLaunchEventTime = systemTime;
            } else {
                // 同一天 不处理
                return;
            }
        }
        // Reached on a first launch, a continued streak or a reset, never for a second launch the
        // same day.
        onDefinedEventSend("30001", "launch", "" + mContinueDay, null);
    }

    public void onDefinedEventSend(String eventId, String key, String value, UListener listener) {
        // Replaces the pending upload listener, even with null.
        this.mEventUploadListener = listener;
        try {
            JSONObject datajson = new JSONObject();
            // Time is sent as a decimal string of epoch milliseconds, while app_type goes as a
            // number.
            datajson.put("time", Long.toString(System.currentTimeMillis()));
            datajson.put("value", value);
            datajson.put("event_code", eventId);
            datajson.put("app_type", 1);
            datajson.put("event_type", key);
            datajson.put("client_id", mPref.getString("appid", "none"));
            datajson.put("plan_key", "none");
            datajson.put("package_name", mContext.getPackageName());
            // Turns an escaped "\/" in the stored openid back into "/".
            datajson.put("open_id", mPref.getString("openid", "none").replace("\\/", "/"));
            datajson.put("access_token", mPref.getString("access_token", "none"));
            // Queued before the thread starts, so the thread's poll finds an element; since the
            // queue is first in, first out, a thread may upload another caller's payload.
            jsonRequests.add(datajson);
            Debug.Logd(TAG, "event_code = " + eventId + ", event_type = " + key + ", value = " + value);
            new Thread(eventTask).start();
        } catch (Exception e) {
            Debug.Loge(TAG, "onDefinedEvent Exception = " + e);
            e.printStackTrace();
        }
    }

    public void onDefinedEventSend(JSONObject eventJson, UListener listener) {
        this.mEventUploadListener = listener;
        try {
            // Adds the same identity fields as the other overload to the caller's own object,
            // overwriting keys of those names; event_code, event_type, value, app_type and
            // plan_key are left to the caller.
            eventJson.put("time", Long.toString(System.currentTimeMillis()));
            eventJson.put("client_id", mPref.getString("appid", "none"));
            eventJson.put("package_name", mContext.getPackageName());
            eventJson.put("open_id", mPref.getString("openid", "none").replace("\\/", "/"));
            eventJson.put("access_token", mPref.getString("access_token", "none"));
            jsonRequests.add(eventJson);
            Debug.Logd(TAG, "custom event queued");
            new Thread(eventTask).start();
        } catch (Exception e) {
            Debug.Loge(TAG, "onDefinedEvent Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * One thread runs this per send: it takes one payload from the queue, posts it as a single
     * form field, and turns the reply into a handler message.
     */
    Runnable eventTask = new Runnable() {
        @Override
        public void run() {
            Debug.Logd(TAG, "eventTask run");

            // A new client per run; the finally block shuts its connection manager down on every
            // path.
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpPost httpRequest = new HttpPost(HttpConstant.httpApi.UPLOAD_EVENT_URL);
                // Removes the escaped slashes that JSONObject.toString writes, then the whole JSON
                // text becomes the value of the one form field.
                String request = jsonRequests.poll().toString().replace("\\/", "/");

                ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                nvps.add(new BasicNameValuePair("utouusdk", request));
                httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                HttpResponse httpresponse = client.execute(httpRequest);

                int statusCode = httpresponse.getStatusLine().getStatusCode();
                Debug.Logd(TAG, "statusCode = " + statusCode);
                // 正常服务器返回
                if (statusCode == 200) {
                    mResult = EntityUtils.toString(httpresponse.getEntity());
                    Debug.Logd(TAG, "result = " + mResult);
                    JSONObject resultobj = new JSONObject(mResult);
                    if (resultobj.getBoolean("success"))
                        mHandler.sendEmptyMessage(MSG_SEND_EVENT_DONE);
                    else {
                        mError = resultobj.getInt("code");
                        Debug.Loge(TAG, "statuscode = " + mError);
                        mHandler.sendEmptyMessage(MSG_SEND_EVENT_ERROR);
                    }
                } else {
                    mError = statusCode;
                    Debug.Loge(TAG, "statuscode = " + mError);
                    mHandler.sendEmptyMessage(MSG_SEND_EVENT_ERROR);
                }

            } catch (Exception e) {
                Debug.Loge(TAG, "eventTask Exception = " + e);
                e.printStackTrace();
                // Any throw here, whether network, parsing or a missing "success" or "code", is
                // reported as code -1.
                mError = -1;
                mHandler.sendEmptyMessage(MSG_SEND_EVENT_ERROR);
            } finally {
                client.getConnectionManager().shutdown();
            }

        }
    };

    /**
     * The stored appid goes out as oauth_consumer_key, while token and openid come from the
     * arguments; code is sent only when non-empty.
     */
    public void payInfoAli(Context context, String payItemCode, int amount, String accessToken, String openId, String code, IPayInfoListener payInfoListener) {

        this.mPayInfoListener = payInfoListener;

        RequestParams params = new RequestParams();
        params.put("pay_item_code", payItemCode);
        params.put("amount", amount);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("oauth_consumer_key", mPref.getString("appid", "none"));
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }

        // Unlike the handler-based requests, this calls mPayInfoListener straight from the
        // response callback and never clears it.
        HttpUtil.post(context, HttpConstant.httpApi.PAYINFO_ALIPAY_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mPayInfoListener != null) {
                    mPayInfoListener.onError(new UError(String.valueOf(statusCode), "获取支付信息失败", responseString));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A 200 body must carry boolean "success" and string "msg"; on success only msg is
                // passed on, on failure msg becomes the error detail, with the body's "code" or
                // "-1".
                if (statusCode == 200) {
                    try {
                        JSONObject rObj = new JSONObject(responseString);
                        boolean success = rObj.getBoolean("success");
                        String msg = rObj.getString("msg");
                        if (success) {
                            if (mPayInfoListener != null) {
                                mPayInfoListener.onComplete(msg);
                            }
                        } else {
                            if (mPayInfoListener != null) {
                                String code = "-1";
                                if (rObj.has("code")) {
                                    code = rObj.getString("code");
                                }
                                mPayInfoListener.onError(new UError(code, "获取支付信息失败", msg));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed or incomplete JSON is reported with the HTTP status as code
                        // and the parser message as detail.
                        if (mPayInfoListener != null) {
                            mPayInfoListener.onError(new UError(String.valueOf(statusCode), "获取支付信息失败", e.getMessage()));
                        }
                    }
                } else {
                    if (mPayInfoListener != null) {
                        mPayInfoListener.onError(new UError(String.valueOf(statusCode), "获取支付信息失败", responseString));
                    }
                }
            }
        });
    }
}
