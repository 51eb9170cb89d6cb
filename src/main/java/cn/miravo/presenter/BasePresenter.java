/*
 * Base class for the presenters: it holds the user-facing error strings, a Gson type for replies
 * whose payload is not read, a null-tolerant network check, and hooks that subclasses call when a
 * request or a parse fails.
 */
package cn.miravo.presenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.protocol.BaseProtocol;

import java.lang.reflect.Type;

public class BasePresenter {

    /**
     * Gson type for a BaseProtocol with an untyped JsonElement payload; subclasses use it when
     * they read only success and msg.
     */
    protected static Type dataType = new TypeToken<BaseProtocol<JsonElement>>() {
    }.getType();


    protected static final String REQUEST_FAILURE = "数据请求出错, 请稍候再试...";
    protected static final String RESPONSE_FAILURE = "数据返回出错, 请稍候再试...";
    protected static final String NETWORK_FAILURE = "未连接到网络, 请稍候再试...";
    protected static final String RESPONSE_GSON_FAILURE = "数据解析出错, 请稍候再试...";

    /**
     * Ignores both arguments and returns REQUEST_FAILURE, whatever the failure.
     */
    protected String getRequestFailure(String responseString, Throwable error) {
        return REQUEST_FAILURE;
    }

    protected void uploadTestin(Context context, String msg, Throwable e) {
    }

    protected boolean isConnected(Context context) {
        boolean result = false;
        // A null context counts as disconnected, so callers report NETWORK_FAILURE without calling
        // NetWorkUtils.
        if (context != null) {
            result = NetWorkUtils.isConnected(context);
        }
        return result;
    }

}
