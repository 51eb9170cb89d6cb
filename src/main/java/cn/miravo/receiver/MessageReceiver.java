/*
 * Receives callbacks from the push SDK and mostly just logs them: registration, unregistration,
 * tag changes and notification clicks each write a success or failure line under TPushReceiver.
 * Only pass-through text messages change app state. Their content is parsed into a PushTextData
 * command, and the cmd value decides whether the stock trading flag is stored or the saved ST or
 * TGT login ticket is cleared in preferences. MiravoHttpResponse reads those tickets back.
 */
package cn.miravo.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.miravo.constants.AppConstant;
import cn.miravo.utils.PreferenceUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zalnolix.common.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult shownotifiRlt) {
    }

    // 反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Error code 0 means success; any other code is appended to the failure text, so code 2
        // logs 反注册失败2.
        if (context != null) {
            String msg = errorCode == 0 ? "反注册成功" : "反注册失败" + errorCode;
            Log.d(LogTag, msg);
        }
    }

    // 设置tag的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context != null) {
            String text = "";
            if (errorCode == 0) {
                text = "\"" + tagName + "\"设置成功";
            } else {
                text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
            }
            Log.d(LogTag, text);
        }
    }

    // 删除tag的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context != null) {
            String text = "";
            if (errorCode == 0) {
                text = "\"" + tagName + "\"删除成功";
            } else {
                text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
            }
            Log.d(LogTag, text);
        }
    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被打开
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action types other than 0 and 2 leave text empty, so the final check logs nothing for
        // them, while the custom content is still parsed.
        if (message.getActionType() == 0) {
            // 通知被打开
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 其它信息
        String jsonStr = message.getCustomContent();
        // Custom content is optional JSON, and only its "key" entry is read and logged. Malformed
        // JSON prints a stack trace and does not stop the rest of the click handling.
        if (jsonStr != null && jsonStr.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (!jsonObject.isNull("key")) {
                    String value = jsonObject.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(text)) {
            Log.d(LogTag, text);
        }
    }

    // 注册的回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 消息透传的回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        PushTextData pushTextData = null;
        // Parse failures are swallowed and leave pushTextData null, so malformed content ends
        // handling at the next check, just like empty content.
        try {
            pushTextData = GsonUtils.getGson().fromJson(content, PushTextData.class);
        } catch (Exception e) {
        }

        if (pushTextData == null) {
            return;
        }

        String cmd = pushTextData.cmd;
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        // Commands are matched exactly and case-sensitively. User info and detail changes are
        // accepted but ignored, and an unknown command falls through with no effect.
        if (cmd.equals("change_user_info") || cmd.equals("change_user_detail")) {
            // 不做处理
        } else if (cmd.equals("change_stock_state")) {
            // For change_stock_state the payload sits under "data" as raw JSON, so it is parsed a
            // second time into StockState. A missing or unparsable payload leaves the stored flag
            // unchanged.
            JsonElement jsonElement = pushTextData.content;
            if (jsonElement == null) {
                return;
            }

            StockState stockState = null;
            try {
                stockState = GsonUtils.getGson().fromJson(jsonElement, StockState.class);
            } catch (Exception e) {
            }

            if (stockState == null) {
                return;
            }

            PreferenceUtils.setPrefBoolean(context, AppConstant.KEY_STOCK_TRADING, stockState.isTrading);
        } else if (cmd.equals("st_invalid")) {
            // Setting the stored ST or TGT to an empty string discards that login ticket, and
            // getTGT in MiravoHttpResponse then returns an empty value.
            PreferenceUtils.setPrefString(context, AppConstant.KEY_BASIC_ST, "");
        } else if (cmd.equals("tgt_invalid")) {
            PreferenceUtils.setPrefString(context, AppConstant.KEY_BASIC_TGT, "");
        }
    }

    public static final String LogTag = "TPushReceiver";

    /**
     * Envelope of a pass-through message. onTextMessage dispatches on cmd and keeps content as an
     * unparsed JsonElement, so each command can map its own data shape.
     */
    private static class PushTextData {
        @SerializedName("check_login")
        @Expose
        boolean checkLogin;
        @SerializedName("check_user")
        @Expose
        long userId;
        @SerializedName("execute_type")
        @Expose
        int executeType;
        @SerializedName("execute_time")
        @Expose
        long executeTime;
        @SerializedName("executed_tips")
        @Expose
        boolean executedTips;
        @SerializedName("executed_tips_title")
        @Expose
        String title;
        @SerializedName("executed_tips_content")
        @Expose
        String message;
        @Expose
        String cmd;
        @SerializedName("data")
        @Expose
        JsonElement content;
    }

    /**
     * Payload of change_stock_state; only isTrading is copied into preferences, under
     * KEY_STOCK_TRADING.
     */
    private static class StockState {
        @SerializedName("is_trading")
        @Expose
        boolean isTrading;
        @SerializedName("stock_state")
        @Expose
        int stockState;
    }
}
