package com.zalnolix.open.sdk;

import android.app.Activity;
import android.content.Context;

import com.zalnolix.open.sdk.entity.PaymentBean;
import com.zalnolix.open.sdk.listener.AuthListener;
import com.zalnolix.open.sdk.listener.CashListener;
import com.zalnolix.open.sdk.listener.ChargeListener;
import com.zalnolix.open.sdk.listener.PaymentListener;

/**
 * 授权接口
 *
 */
public class ZalnolixApi {

    private static ZalnolixApi zalnolixApi;

    private ZalnolixApi() { }

    /**
     * 获得{@link ZalnolixApi}实例
     * @return zalnolixApi
     */
    public static synchronized ZalnolixApi getInstance() {
        if (zalnolixApi == null) {
            zalnolixApi = new ZalnolixApi();
        }
        return zalnolixApi;
    }

    /**
     * @param activity        调用者所在的{@link Activity}
     * @param authListener    授权结果监听，更多详情请查看 {@link AuthListener}
     */
    public void toAuth (Activity activity, AuthListener authListener) {
        LoginActivity.start(activity, authListener);
    }

    /**
     * @param context         调用者所在的{@link Context}
     * @param authListener    授权结果监听，更多详情请查看 {@link AuthListener}
     */
    public void toAuth (Context context, AuthListener authListener) {
        LoginActivity.start(context, authListener);
    }

    /**
     * 跳转到注册界面
     *
     * @param context        调用者所在的{@link Context}
     */
    public void toRegister (Context context) {
        RegisterActivity.start(context);
    }

    /**
     * 跳转到充值界面。注：不能用Application Context启动此界面
     *
     * @param context        调用者所在的{@link Context}
     * @param accessToken    登录后返回的令牌
     * @param openId         登录后返回的用户唯一标识符
     */
    @Deprecated
    public void toCharge (Context context, String accessToken, String openId) {
        toCharge(context, accessToken, openId, null);
    }

    /**
     * 跳转到充值界面。注：不能用Application Context启动此界面
     *
     * @param context        调用者所在的{@link Context}
     * @param accessToken    登录后返回的令牌
     * @param openId         登录后返回的用户唯一标识符
     * @param chargeListener 充值回调
     */
    public void toCharge (Context context, String accessToken, String openId, ChargeListener chargeListener) {
        WebActivity.start(context, true, openId, accessToken, chargeListener);
    }

    /**
     * 跳转到提现界面。注：不能用Application Context启动此界面
     *
     * @param context        调用者所在的{@link Context}
     * @param accessToken    登录后返回的令牌
     * @param openId         登录后返回的用户唯一标识符
     */
    @Deprecated
    public void toCash (Context context, String accessToken, String openId) {
        toCash(context, accessToken, openId, null);
    }

    /**
     * 跳转到提现界面。注：不能用Application Context启动此界面
     *
     * @param context        调用者所在的{@link Context}
     * @param accessToken    登录后返回的令牌
     * @param openId         登录后返回的用户唯一标识符
     * @param cashListener 提现回调
     */
    public void toCash (Context context, String accessToken, String openId, CashListener cashListener) {
        WebActivity.start(context, false, openId, accessToken, cashListener);
    }

    /**
     * 跳转到支付界面。注：不能用Application Context启动此界面
     *
     * @param context         调用者所在的{@link Context}
     * @param accessToken     登录后返回的令牌
     * @param openId          登录后返回的用户唯一标识符
     * @param payItemCode     支付项目的编码
     * @param amount          支付项目的数量
     * @param code            业务编码
     * @param paymentListener 支付的回调
     */
    public void toPayment (Context context, String accessToken, String openId, String payItemCode, int amount, String code, PaymentListener paymentListener) {
        PaymentBean paymentBean = new PaymentBean();
        paymentBean.setPropCode(payItemCode);
        paymentBean.setPropNumber(amount);
        paymentBean.setAccessToken(accessToken);
        paymentBean.setOpenId(openId);
        paymentBean.setCode(code);
        paymentBean.setProps(true);
        PaymentActivity.start(context, paymentBean, paymentListener);
    }

    /**
     * 跳转到支付界面。注：不能用Application Context启动此界面
     *
     * @param context         调用者所在的{@link Context}
     * @param accessToken     登录后返回的令牌
     * @param openId          登录后返回的用户唯一标识符
     * @param payName         支付的项目名称
     * @param totalAmount     支付金额
     * @param code            业务编码
     * @param paymentListener 支付的回调
     */
    public void toPaymentNonProps (Context context, String accessToken, String openId, String payName, double totalAmount, String code, PaymentListener paymentListener) {
        PaymentBean paymentBean = new PaymentBean();
        paymentBean.setAccessToken(accessToken);
        paymentBean.setOpenId(openId);
        paymentBean.setProps(false);
        paymentBean.setCode(code);
        paymentBean.setPayName(payName);
        paymentBean.setTotalAmount(totalAmount);
        PaymentActivity.start(context, paymentBean, paymentListener);
    }

    /**
     * 跳转到支付宝支付界面。注：不能用Application Context启动此界面
     *
     * @param context         调用者所在的{@link Context}
     * @param accessToken     登录后返回的令牌
     * @param openId          登录后返回的用户唯一标识符
     * @param payItemCode     支付项目的编码
     * @param amount          支付项目的数量
     * @param code            业务编码
     * @param paymentListener 支付的回调
     */
    public void toAliPayment (Context context, String accessToken, String openId, String payItemCode, int amount, String code, PaymentListener paymentListener) {
        PaymentBean paymentBean = new PaymentBean();
        paymentBean.setPropCode(payItemCode);
        paymentBean.setPropNumber(amount);
        paymentBean.setAccessToken(accessToken);
        paymentBean.setOpenId(openId);
        paymentBean.setCode(code);
        paymentBean.setProps(true);
        PaymentAliActivity.start(context, paymentBean, paymentListener);
    }

}
