package com.zalnolix.open.sdk.listener;

/**
 * 提现回调接口。
 */
public interface CashListener extends IBaseListener {
}
