package com.zalnolix.open.sdk.listener;

/**
 * 支付接口。
 */
public interface PaymentListener extends IBaseListener {
}
