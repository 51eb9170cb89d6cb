/*
 * Builds each endpoint URL of the SDK as a final field that joins a base address from the subclass
 * with a fixed path. Some of the paths carry MessageFormat-style placeholders {0} to {4}, which
 * callers fill in order. The fields are computed once, while the object is constructed, so each
 * instance has a fixed set of URLs.
 */
package com.zalnolix.open.sdk.constants;

public abstract class HttpApi {

    public abstract String getPrefixUrl();

    /**
     * These initializers run inside HttpApi's constructor, before any subclass field is assigned.
     * So getPrefixUrl() must return its value without reading subclass instance state; the
     * anonymous subclasses in HttpConstant return literals.
     */
    public final String AUTH_INFO_URL = getPrefixUrl() + "/oauth/authorize/sdk"; //获取授权信息

    public final String LOGIN_URL = getPrefixUrl() + "/oauth/grant-sdk"; //登录

    public final String GET_OPENID_URL = getPrefixUrl() + "/oauth/token/me"; //获取OPENID

    public final String GET_TOKEN_URL = getPrefixUrl() + "/oauth/token"; //获取TOKEN

    public final String SEND_SMS_URL = getPrefixUrl() + "/v1/passport/send-sms-code"; //发送短信

    public final String CHECK_SMS_URL = getPrefixUrl() + "/v1/passport/forget-password"; //检查短信

    public final String RETRIEVE_PASS_URL = getPrefixUrl() + "/v1/passport/update-password"; //找回密码

    public final String REGISTER_URL = getPrefixUrl() + "/v1/passport/register"; //注册

    public final String GET_USERINFO_URL = getPrefixUrl() + "/user/get_user_info?access_token={0}&oauth_consumer_key={1}&openid={2}"; //获取用户信息

    /**
     * WebActivity fills this with the app id, the access token and the open id, giving for example
     * /v1/pay/to-charge?client_id=A&access_token=T&openid=O.
     */
    public final String TO_CHARGE_URL = getPrefixUrl() + "/v1/pay/to-charge?client_id={0}&access_token={1}&openid={2}"; //充值

    public final String TO_CASH_URL = getPrefixUrl() + "/v1/pay/to-cash?client_id={0}&access_token={1}&openid={2}"; //提现

    public final String PAYMENT_URL = getPrefixUrl() + "/v1/pay/order?pay_item_code={0}&amount={1}&oauth_consumer_key={2}&access_token={3}&openid={4}"; //有道具支付

    public final String PAYMENT_NONPROPS_URL = getPrefixUrl() + "/v1/pay/un-item-order?pay_name={0}&order_amount={1}&oauth_consumer_key={2}&access_token={3}&openid={4}"; //无道具支付

    public final String PAYMENT_ALIPAY_URL = getPrefixUrl() + "/v1/pay/ali-pay-order?pay_item_code={0}&amount={1}&oauth_consumer_key={2}&access_token={3}&openid={4}"; //有道具支付宝支付

    public final String REFRESH_TOKEN_URL = getPrefixUrl() + "/oauth/token/refresh?grant_type=refresh_token&client_id={0}&client_secret={1}&refresh_token={2}"; //刷新token

    public final String UPLOAD_EVENT_URL = getPrefixUrl() + "/api/v1/event"; //上传事件

    public final String PAYINFO_ALIPAY_URL = getPrefixUrl() + "/v1/pay/ali-pay-order/sdk"; //获取支付所需信息（带道具信息）

}
