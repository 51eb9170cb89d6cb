/*
 * Fetches the account status for a session with one authenticated POST and hands the parsed
 * UserStatusResultProtocol or a failure message to an IUserStatusView. The view is checked before
 * sending and again in each callback.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IUserStatusView;
import cn.miravo.protocol.UserStatusResultProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 获取用户状态协议
 */
public class UserStatusPresenter extends BasePresenter {
    /**
     * Package-private, unlike the view fields of the other presenters, so other classes in this
     * package can reach it directly.
     */
    IUserStatusView userStatusView;

    public UserStatusPresenter(IUserStatusView userStatusView) {
        this.userStatusView = userStatusView;
    }

    /**
     * Only the session token identifies the account; no other parameter is sent.
     */
    public void getUserStatus(final Context context, final String sessionToken) {
        if (userStatusView != null) {
            if (!NetWorkUtils.isConnected(context)) {
                userStatusView.userStatusFailure(NETWORK_FAILURE);
                return;
            }

            // The body parameters are passed as null because this request has only the session
            // token to send.
            ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/myAccount/status", sessionToken, null, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (userStatusView != null) {
                        userStatusView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (userStatusView != null) {
                        userStatusView.userStatusFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (userStatusView != null) {
                        if (statusCode == 200) {
                            UserStatusResultProtocol userStatusResultProtocol = null;
                            try {
                                // The body is parsed straight into UserStatusResultProtocol rather
                                // than a BaseProtocol wrapper.
                                userStatusResultProtocol = GsonUtils.getGson().fromJson(responseString, UserStatusResultProtocol.class);
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (userStatusResultProtocol != null) {
                                // No success flag is checked here: any reply that parses to a
                                // non-null object is handed to the view, which must judge its
                                // contents itself.
                                userStatusView.userStatusSuccess(userStatusResultProtocol);
                            } else {
                                userStatusView.userStatusFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            userStatusView.userStatusFailure(RESPONSE_FAILURE);
                        }
                    }
                }

            });
        }
    }
}
