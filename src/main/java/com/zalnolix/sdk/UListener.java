package com.zalnolix.sdk;

import org.json.JSONObject;

/**
 * @类描述：SDK 调用结果回调接口
 */
public interface UListener {
    /**
     * 成功执行
     *
     * @param values json 对象
     */
    void onComplete(JSONObject values);
    /**
     * 取消执行
     */
    void onCancel();
    /**
     * 结束执行产生异常
     *
     * @param e 异常信息
     */
    void onError(UError e);
}
