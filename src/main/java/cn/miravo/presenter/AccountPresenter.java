/*
 * Loads the user info of the signed-in account for an IAccountView, first from the local cache and
 * then from the server. getUserInfo reads the account name from preferences. If that name is not
 * blank, a cached USER_INFO entry stored under it is decoded and shown at once. It then posts the
 * st value to the account endpoint, shows a parsed 200 reply and writes it back under the same
 * cache key. So the view can get userInfoSuccess twice: first the cached data, then the fresh
 * data.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.constants.AppConstant;
import cn.miravo.constants.CacheType;
import cn.miravo.presenter.view.IAccountView;
import cn.miravo.protocol.UserInfoResultProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.utils.MiravoHttpResponse;

import com.miravo.database.bean.CacheBean;
import com.miravo.database.helper.CacheHelper;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

public class AccountPresenter extends BasePresenter {

    private IAccountView accountView;

    public AccountPresenter(IAccountView view) {
        accountView = view;
    }

    /**
     * Without a view nothing happens, not even the cache read; st is passed to the post call with
     * no parameter map.
     */
    public void getUserInfo(final Context context, final String st) {
        if (accountView != null) {
            // 缓存处理
            final String account = PreferenceUtils.getPrefString(context, AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
            // A blank account skips both the cache read and the cache write, so such users only
            // ever see the network result.
            if (StringUtils.isNotBlank(account)) {
                try {
                    // The empty data id, the USER_INFO type and the account name make up the
                    // lookup key; the write after a successful reply uses the same three values,
                    // so each fresh reply replaces this entry.
                    CacheBean cacheBean = CacheHelper.getInstance().select("", CacheType.USER_INFO, account);
                    if (cacheBean != null) {
                        UserInfoResultProtocol userInfoResultProtocol = GsonUtils.getGson().fromJson(cacheBean.getContent(), UserInfoResultProtocol.class);
                        accountView.userInfoSuccess(userInfoResultProtocol);
                    }
                } catch (Exception e) {
                    // A failure while reading or decoding the cache is reported and swallowed, so
                    // the network request below still runs.
                    uploadTestin(context, "查询用户信息缓存失败...", e);
                }

            }
            // 网络连接处理
            if (!isConnected(context)) {
                // When offline, a view that already got cached data still gets NETWORK_FAILURE
                // right after it.
                accountView.userInfoFailure(NETWORK_FAILURE);
            } else {
                ZalnolixHttpClient.post(context, "https://api.app-service.example/m/myAccount/info", st, null, new MiravoHttpResponse() {

                    @Override
                    public void onTgtInvalid(String msg) {
                        if (accountView != null) {
                            accountView.loginInvalid(msg);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (accountView != null) {
                            // Any other status, e.g. 204, counts as RESPONSE_FAILURE, and the body
                            // is not parsed.
                            if (statusCode == 200) {
                                UserInfoResultProtocol userInfoResultProtocol = null;
                                try {
                                    userInfoResultProtocol = GsonUtils.getGson().fromJson(responseString, UserInfoResultProtocol.class);
                                } catch (Exception e) {
                                    uploadTestin(context, responseString, e);
                                }
                                // Gson returns null for an empty body, so both an empty body and a
                                // thrown parse error end in RESPONSE_GSON_FAILURE.
                                if (userInfoResultProtocol != null) {
                                    accountView.userInfoSuccess(userInfoResultProtocol);
                                    // 缓存处理
                                    if (StringUtils.isNotBlank(account)) {
                                        // The cache stores the object serialized again, not the
                                        // raw reply, stamped with the app version name and the
                                        // current time.
                                        CacheBean cacheBean = new CacheBean();
                                        cacheBean.setVersion(BuildConfig.VERSION_NAME);
                                        cacheBean.setLastTime(System.currentTimeMillis());
                                        cacheBean.setDataId("");
                                        cacheBean.setDataType(CacheType.USER_INFO);
                                        cacheBean.setContent(GsonUtils.getGson().toJson(userInfoResultProtocol));
                                        cacheBean.setLoginName(account);
                                        CacheHelper.getInstance().insertOrReplace(cacheBean);
                                    }
                                } else {
                                    accountView.userInfoFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                accountView.userInfoFailure(RESPONSE_FAILURE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                        if (accountView != null) {
                            // Transport errors become a message through getRequestFailure, which
                            // in the base class always yields REQUEST_FAILURE.
                            accountView.userInfoFailure(getRequestFailure(responseString, error));
                        }
                    }
                });
            }
        }
    }

}
