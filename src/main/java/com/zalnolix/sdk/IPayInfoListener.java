package com.zalnolix.sdk;

/**
 * @类描述：SDK 调用获取预支付信息结果回调接口
 */
public interface IPayInfoListener {
    /**
     * 成功获取预支付信息
     *
     * @param json json 字符串
     */
    void onComplete(String json);
    /**
     * 获取预支付信息失败
     *
     * @param e 异常信息
     */
    void onError(UError e);
}
