/*
 * Public entry point of the SDK: a lazily created singleton whose every method except getVersion
 * forwards to one ZalnolixUtil helper. createInstance must run before anything else, because it is
 * the only way to obtain an instance and the helper is built in the private constructor. Payment,
 * login, user info, token refresh, lifecycle and analytics calls pass their arguments through
 * unchanged. The exceptions are the short payment overload, which supplies an empty code, and the
 * named event helpers, which fix an event id and key.
 */
package com.zalnolix.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * @类描述：联运 SDK 调用类
 */
public class Zalnolix {

    /**
     * Set on the first createInstance call, then returned on every later call.
     */
    private static Zalnolix mInstance = null;
    private Context mContext;
    /**
     * Static but assigned in the private constructor, so it stays null until createInstance first
     * runs.
     */
    private static ZalnolixUtil mUtil = null;

    private Zalnolix(Context context) {
        mContext = context.getApplicationContext();
        // The helper also gets the application context, while each method passes its own per-call
        // context separately.
        mUtil = new ZalnolixUtil(mContext);
    }

    public static Zalnolix createInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (mInstance == null) {
            // Only the first context's application context is held, so an activity passed here is not kept.
            mInstance = new Zalnolix(context);
        }
        return mInstance;
    }

    /**
     * 支付
     *
     */
    public void payment(Context context, String payItemCode, int amount, String accessToken, String openId, UListener listener) {
        // Shorthand for callers without a code: the empty string is passed on as the code
        // argument.
        payment(context, payItemCode, amount, accessToken, openId, "", listener);
    }

    /**
     * 支付
     *
     */
    public void payment(Context context, String payItemCode, int amount, String accessToken, String openId, String code, UListener listener) {
        mUtil.payment(context, payItemCode, amount, accessToken, openId, code, listener);
    }

    /**
     * Unlike payment, this reports through IPayInfoListener. That listener receives a JSON string
     * on success rather than a JSONObject, and it has no cancel callback.
     */
    public void payInfoAli(Context context, String payItemCode, int amount, String accessToken, String openId, String code, IPayInfoListener payInfoListener) {
        mUtil.payInfoAli(context, payItemCode, amount, accessToken, openId, code, payInfoListener);
    }

    /**
     * This and onPaymentError only forward to the helper; nothing here inspects the flag or error
     * fields.
     */
    public void onPaymentCompleted(boolean isSuccess) {
        mUtil.onPaymentCompleted(isSuccess);
    }

    public void onPaymentError(String code, String msg, String detail) {
        mUtil.onPaymentError(code, msg, detail);
    }

    /**
     * 登录
     *
     */
    public void login(Context context, String scope, UListener listener) {
        mUtil.login(context, scope, listener);
    }

    /**
     * 获取玩家信息
     *
     */
    public void getUserInfo(Context context, UListener listener) {
        mUtil.getUserInfo(context, listener);
    }

    /**
     * 刷新token
     *
     */
    public void tokenRefresh(Context context, UListener listener) {
        mUtil.tokenRefresh(context, listener);
    }

    /**
     * Lifecycle hooks take the current context on each call, separate from the application context
     * held since construction.
     */
    public void onResume(Context context) {
        mUtil.onResume(context);
    }

    public void onPause(Context context) {
        mUtil.onPause(context);
    }

    /**
     * 自定义行为事件【APM 专属】
     *
     * @param eventId 行为编号
     * @param key 定义一个key，随便写都可以，传过来我们只是看你有这么一个key[一个视角]
     * @param value 定义一个value，value建议用json，这里要和APM统一
     */
    public void sendDefinedEvent(String eventId, String key, String value, UListener listener) {
        // Free-form event in which the caller picks both id and key, while the named helpers below
        // fix both.
        mUtil.onDefinedEventSend(eventId, key, value, listener);
    }
    /**
     * 自定义行为事件【APM 专属】
     *
     * @param eventJson 事件
     */
    public void sendDefinedEvent(JSONObject eventJson, UListener listener) {
        mUtil.onDefinedEventSend(eventJson, listener);
    }
    /**
     * 自定义行为事件->开通VIP
     *
     * @param value value（json格式）
     */
    public void sendOpenVipEvent(String value, UListener listener) {
        // Each named helper pairs a fixed numeric id with a key. For example, sendRechargeEvent
        // sends id 30004 under the key recharge with the caller's JSON value.
        mUtil.onDefinedEventSend("30003", "vip", value, listener);
    }
    /**
     * 自定义行为事件->充值
     *
     * @param value value（json格式）
     */
    public void sendRechargeEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30004", "recharge", value, listener);
    }
    /**
     * 自定义行为事件->打开书籍
     *
     * @param value value（json格式）
     */
    public void sendBookEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30005", "book", value, listener);
    }
    /**
     * 自定义行为事件->分享
     *
     * @param value value（json格式）
     */
    public void sendShareEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30006", "share", value, listener);
    }
    /**
     * 自定义行为事件->广告点击
     *
     * @param value value（json格式）
     */
    public void sendAdvertiseEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30007", "advertise", value, listener);
    }
    /**
     * 自定义行为事件->打开支付
     *
     * @param value value（json格式）
     */
    public void sendPaymentEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30008", "payment", value, listener);
    }
    /**
     * 自定义行为事件->手机号码验证
     *
     * @param value value（json格式）
     */
    public void sendPhoneNumberVerifiedEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30009", "verify_phone", value, listener);
    }
    /**
     * 自定义行为事件->游戏等级
     *
     * @param value value（json格式）
     */
    public void sendGameLevelEvent(String value, UListener listener) {
        mUtil.onDefinedEventSend("30010", "game_level", value, listener);
    }

    /**
     * Returns a fixed literal and, unlike the other methods, does not touch the helper.
     */
    public String getVersion() {
        return "v1.6.3";
    }

}
