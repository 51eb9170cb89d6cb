/*
 * Looks up a user by name with one authenticated POST and passes the parsed UserNameResultProtocol
 * or a failure message to an IUserNameView. Connectivity is checked before sending; after that,
 * the reply arrives through exactly one callback: loginInvalid, userNameFailure or
 * userNameSuccess.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IUserNameView;
import cn.miravo.protocol.UserNameResultProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 获取用户信息
 */
public class UserNamePresenter extends BasePresenter {
    /**
     * The view receiving results; when it is null, getMobile sends nothing.
     */
    private IUserNameView userNameView;

    public UserNamePresenter(IUserNameView userNameView) {
        this.userNameView = userNameView;
    }

    /**
     * The st argument is sent as the session token of the request, and userName goes in the "name"
     * field; despite the method name, the result is whatever UserNameResultProtocol holds.
     */
    public void getMobile(final Context context, final String st, String userName) {
        if (userNameView != null) {
            // Connectivity is checked through NetWorkUtils directly rather than the isConnected
            // used in StockSellPresenter.
            if (!NetWorkUtils.isConnected(context)) {
                userNameView.userNameFailure(NETWORK_FAILURE);
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("name", userName);
            ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/big-trade/get-user", st, params, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (userNameView != null) {
                        userNameView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (userNameView != null) {
                        userNameView.userNameFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (userNameView != null) {
                        // A non-200 status that still reaches onSuccess is reported as
                        // RESPONSE_FAILURE without reading the body.
                        if (statusCode == 200) {
                            BaseProtocol<UserNameResultProtocol> baseProtocol = null;
                            try {
                                // A parse exception is sent to uploadTestin and leaves
                                // baseProtocol null, giving RESPONSE_GSON_FAILURE.
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<UserNameResultProtocol>>() {
                                }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                // A reply with success set but no data is treated as a failure and
                                // shows the server's msg.
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    userNameView.userNameSuccess(baseProtocol.data);
                                } else {
                                    userNameView.userNameFailure(baseProtocol.msg);
                                }
                            } else {
                                userNameView.userNameFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            userNameView.userNameFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }

}
