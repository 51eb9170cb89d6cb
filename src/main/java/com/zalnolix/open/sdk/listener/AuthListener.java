/*
 * Callbacks for an authorization flow: cancelled, succeeded with a key-value map, or failed.
 */
package com.zalnolix.open.sdk.listener;

import java.util.Map;

public interface AuthListener {
    public void onCancel();

    public void onSuccess(Map<String, String> map);

    /**
     * 失败时回调，参数为错误信息。
     */
    public void onFailure(String errorMsg);
}
