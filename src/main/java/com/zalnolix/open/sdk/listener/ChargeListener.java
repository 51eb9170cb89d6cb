package com.zalnolix.open.sdk.listener;

/**
 * 充值回调接口。
 */
public interface ChargeListener extends IBaseListener {
}
