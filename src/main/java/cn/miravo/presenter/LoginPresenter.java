/*
 * Requests a login ticket for an account and password and reports the outcome to an ILoginView.
 * The form carries the credentials, fixed device and app fields, a millisecond timestamp and a
 * signature computed over the other fields. It is posted with a plain text response handler. On
 * success, the account and password go back to the view together with the parsed ticket data.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.presenter.view.ILoginView;
import cn.miravo.protocol.TgtResultProtocol;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.open.sdk.utils.ZalnolixOpenSignUtil;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter {

    private ILoginView loginView;

    public LoginPresenter(ILoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * 获取TGT
     *
     * @param context
     * @param account
     * @param password
     */
    public void getTGT(final Context context, final String account, final String password) {

        // With no view or no context, nothing is sent.
        if (null == loginView || null == context) {
            return;
        }

        if (!isConnected(context)) {
            loginView.tgtFailure(NETWORK_FAILURE);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", account);
            map.put("password", password);
            map.put("device_type", BuildConfig.DEVICE_CODE);
            map.put("device_udid", "MIRAVO_DEFAULT");
            map.put("version", BuildConfig.VERSION_NAME);
            map.put("device_token", "MIRAVO_DEFAULT");
            map.put("app_name", "miravo");
            // The signature is computed from the timestamp and the map before time and sign are
            // added. Those two keys therefore are not in the map at the moment generateCommonSign
            // reads it. Moving the puts above the call would change what is signed.
            long timestamp = System.currentTimeMillis();
            String signValue = ZalnolixOpenSignUtil.generateCommonSign(timestamp, map);
            map.put("time", String.valueOf(timestamp));
            map.put("sign", signValue);

            // Uses TextHttpResponseHandler directly, so onSuccess parses the body without checking
            // statusCode and has no tgt-invalid callback.
            ZalnolixHttpClient.post(context, "https://passport.account.example/m1/tickets", map,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            if (null != loginView) {
                                BaseProtocol<TgtResultProtocol> baseProtocol = null;
                                try {
                                    baseProtocol = GsonUtils.getGson().fromJson(responseString,
                                            new TypeToken<BaseProtocol<TgtResultProtocol>>() {
                                            }.getType());
                                } catch (Exception e) {
                                    // A parse error goes with the raw body to uploadTestin and
                                    // ends as RESPONSE_GSON_FAILURE.
                                    uploadTestin(context, responseString, e);
                                }
                                if (null != baseProtocol) {
                                    // Only the success flag is checked. data may be null and is
                                    // passed to tgtSuccess as is, along with the account and
                                    // password the caller supplied.
                                    if (baseProtocol.success) {
                                        loginView.tgtSuccess(account, password, baseProtocol.data);
                                    } else {
                                        loginView.tgtFailure(baseProtocol.msg);
                                    }
                                } else {
                                    loginView.tgtFailure(RESPONSE_GSON_FAILURE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            if (null != loginView) {
                                loginView.tgtFailure(
                                        getRequestFailure(responseString, throwable));
                            }
                        }
                    });
        }
    }

}
