package com.zalnolix.open.sdk.listener;

/**
 * 响应信息返回接口。包含了回调方法。
 */
public interface IBaseListener {
    /**
     * 操作取消时回调
     */
    public void onCancel();

    /**
     * 操作成功时回调
     */
    public void onSuccess();

    /**
     * 操作失败时回调,字符串类型为错误信息。
     */
    void onFailure(String errorMsg);
}
