/*
 * Requests an SMS verification code: getSms signs the mobile number, device, image-code key and
 * value and imei together with a timestamp, posts them without a token, and reports the result to
 * an ISmsView. Each failure carries a code string next to its message: "404" when offline, the
 * HTTP status for transport, status or parse errors, and the server's own code when the body
 * reports failure.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.ISmsView;

import com.google.gson.JsonElement;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.open.sdk.utils.ZalnolixOpenSignUtil;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 获取验证码Presenter
 */
public class SmsPresenter extends BasePresenter {

    /**
     * Receiver of results; a null view does not stop the request, only the reporting, since the
     * null checks guard just the view calls.
     */
    private ISmsView smsView;

    public SmsPresenter(ISmsView smsView) {
        this.smsView = smsView;
    }

    /**
     * 获取短信验证码
     *
     * @param context       上下文对象
     * @param mobile        手机号
     * @param device        设备
     * @param imgVCode      图形验证码
     * @param imgVCodeKey   图形验证码标记
     * @param imei          设备标识
     */
    public void getSms(final Context context, final String mobile, final String device, final String imgVCodeKey, final String imgVCode,final String imei) {
        // The "404" sent when offline is a fixed code produced on the client, not a status
        // received from the server.
        if (!isConnected(context)) {
            if (smsView != null) {
                smsView.getSmsFailure(String.valueOf(404), NETWORK_FAILURE);
            }
        } else {
            // Read once so that the value signed and the value later sent under time are
            // identical.
            long time = System.currentTimeMillis();
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("device", device);
            params.put("imgVCodeKey", imgVCodeKey);
            params.put("imgVCode", imgVCode);
            params.put("imei",imei);
            // 签名基于以上参数和时间戳生成, 之后才加入时间戳
            params.put("sign", ZalnolixOpenSignUtil.generateCommonSign(time, params));
            params.put("time", String.valueOf(time));
            // Only onFailure and onSuccess are overridden here, so every outcome reaches the view
            // through those two.
            ZalnolixHttpClient.post(context, "https://passport.account.example/api/v3/account/send-sms", params, new BaseResponseListener() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Status and raw body are passed through untouched, without going through
                    // getRequestFailure.
                    if (smsView != null)
                        smsView.getSmsFailure(String.valueOf(statusCode), responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (smsView != null)
                        if (200 == statusCode) {
                            BaseProtocol<JsonElement> baseProtocol = null;
                            try {
                                // On a parse exception baseProtocol stays null, so the parse-error
                                // message below is shown with status "200".
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                // On success the view receives msg; the JsonElement data is never
                                // read, whatever its shape.
                                if (baseProtocol.success) {
                                    smsView.getSmsSuccess(baseProtocol.msg);
                                } else {
                                    // The server's code string is forwarded unmapped, so its
                                    // values reach the view exactly as sent.
                                    smsView.getSmsFailure(baseProtocol.code, baseProtocol.msg);
                                }
                            } else {
                                smsView.getSmsFailure(String.valueOf(statusCode), RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            smsView.getSmsFailure(String.valueOf(statusCode), RESPONSE_FAILURE);
                        }
                }
            });
        }
    }
}
