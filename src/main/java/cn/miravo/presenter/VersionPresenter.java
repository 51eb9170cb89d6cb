/*
 * Asks the app update service whether a newer build exists and passes the parsed
 * VersionResultProtocol or a message to an IVersionView. The request identifies the app by the
 * build's VERSION_CODE and a fixed package name, sent with the session token. A reply that is not
 * a success is reported through checkFailure, using the server's errorMsg when there is one.
 */
package cn.miravo.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.miravo.BuildConfig;
import cn.miravo.presenter.view.IVersionView;
import cn.miravo.protocol.VersionResultProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 检查版本更新
 */
public class VersionPresenter extends BasePresenter {
    private IVersionView versionView;

    public VersionPresenter(IVersionView versionView) {
        this.versionView = versionView;
    }

    /**
     * The version actually sent is BuildConfig.VERSION_CODE; the curVersionName argument is not
     * part of the request.
     */
    public void checkVersion(final Context context, final String sessionToken, String curVersionName) {
        if (versionView != null) {
            if (!NetWorkUtils.isConnected(context)) {
                versionView.checkFailure(NETWORK_FAILURE);
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            // The version code is sent as text, for example a build with VERSION_CODE 12 sends
            // "12".
            params.put("version_code", String.valueOf(BuildConfig.VERSION_CODE));
            params.put("package_name", "cn.miravo");
            // Because this listener is MiravoHttpResponse, an expired session on the update check
            // reaches the view as loginInvalid.
            ZalnolixHttpClient.post(context, "https://api.open.appportal.example/appstore/app-update", sessionToken, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (versionView != null) {
                        versionView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (versionView != null) {
                        versionView.checkFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (versionView != null) {
                        if (statusCode == 200) {
                            VersionResultProtocol protocol = null;
                            try {
                                // Unlike the other presenters, a parse exception is not passed to
                                // uploadTestin; protocol just stays null.
                                protocol = GsonUtils.getGson().fromJson(responseString, VersionResultProtocol.class);
                            } catch (Exception e) {
                                // 解析失败时按数据解析出错处理
                            }
                            if (protocol != null) {
                                if (protocol.success) {
                                    versionView.checkSuccess(protocol);
                                } else if (!TextUtils.isEmpty(protocol.errorMsg)) {
                                    versionView.checkFailure(protocol.errorMsg);
                                } else {
                                    // A failed check with an empty or null errorMsg is taken to
                                    // mean no newer version, so the view gets the up-to-date
                                    // message through checkFailure rather than checkSuccess.
                                    versionView.checkFailure("已经是最新版本!");
                                }
                            } else {
                                versionView.checkFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            versionView.checkFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }

}
