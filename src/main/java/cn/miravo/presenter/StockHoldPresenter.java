/*
 * Loads one page of the user's held items for a role and an optional name filter, and reports
 * every outcome to the IStockHoldView. When offline it can answer only from the page cache, and
 * only for role "3" with a blank name; any other case is reported as NETWORK_FAILURE. When online
 * it may first show the cached page if loadCache is set, and it then always posts the page
 * request. A successful reply for role "3" with a blank name is written back to the page cache,
 * keyed by data type, page index and account name, so later offline or loadCache calls can reuse
 * it.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.constants.AppConstant;
import cn.miravo.constants.CacheType;
import cn.miravo.presenter.view.IStockHoldView;
import cn.miravo.protocol.HoldResultProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.miravo.database.bean.PageCacheBean;
import com.miravo.database.helper.PageCacheHelper;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 我的持有糖卡列表presenter
 *
 */
public class StockHoldPresenter extends BasePresenter {

    private IStockHoldView stockHoldView;

    public StockHoldPresenter(IStockHoldView stockHoldView) {
        this.stockHoldView = stockHoldView;
    }

    public void getHolds(final Context context, String st, final String roleType,
                         final int page, final int limit, final String name, boolean loadCache) {
        if (stockHoldView == null || context == null) {
            return;
        }

        // The account name, defaulting to an empty string, is the owner key for both the cache
        // read and the cache write, so cached pages are kept apart per account.
        String account = PreferenceUtils.getPrefString(context, AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
        if (!isConnected(context)) {
            // Only the unfiltered role "3" list is ever written to the cache (see the write after
            // a successful reply), so no other query has anything to fall back on offline.
            if (StringUtils.equals("3", roleType) && StringUtils.isBlank(name)) {
                PageCacheBean pageCacheBean = PageCacheHelper.getInstance()
                        .select(CacheType.STOCK_HOLDS_LIST, String.valueOf(page), account);
                if (pageCacheBean != null) {
                    try {
                        // The cached content is the JSON of the HoldResultProtocol data alone, not
                        // the response wrapper, so it parses straight into that class.
                        stockHoldView.getHoldSuccess(GsonUtils.getGson().fromJson(pageCacheBean.getContent(),
                                HoldResultProtocol.class), page);
                    } catch (Exception e) {
                        // A cache entry that cannot be parsed is uploaded with the exception and
                        // reported to the view as a network failure.
                        uploadTestin(context, "查询持有糖卡列表缓存数据失败...", e);
                        stockHoldView.getHoldFailure(NETWORK_FAILURE);
                    }
                } else {
                    stockHoldView.getHoldFailure(NETWORK_FAILURE);
                }
            } else {
                stockHoldView.getHoldFailure(NETWORK_FAILURE);
            }
            return;
        } else {
            // Unlike the offline branch, a missing entry here is silent and the request still goes
            // out, so for page 1 the view can get getHoldSuccess twice: first from the cache, then
            // from the server.
            if (loadCache && StringUtils.equals("3", roleType) && StringUtils.isBlank(name)) {
                PageCacheBean pageCacheBean = PageCacheHelper.getInstance()
                        .select(CacheType.STOCK_HOLDS_LIST, String.valueOf(page), account);
                if (pageCacheBean != null) {
                    try {
                        stockHoldView.getHoldSuccess(GsonUtils.getGson().fromJson(pageCacheBean.getContent(),
                                HoldResultProtocol.class), page);
                    } catch (Exception e) {
                        uploadTestin(context, "查询持有糖卡列表缓存数据失败...", e);
                        stockHoldView.getHoldFailure(NETWORK_FAILURE);
                    }
                }
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        params.put("role", roleType);
        params.put("name", name);
        // st is passed through to the client unchanged; this client flavour adds the onTgtInvalid
        // callback handled below.
        ZalnolixHttpClient.post(context, "https://api.cardapp.example/m/myAccount/list-page", st, params,
                new MiravoHttpResponse() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        if (stockHoldView != null) {
                            if (statusCode == 200) {
                                BaseProtocol<HoldResultProtocol> protocol = null;
                                try {
                                    // The TypeToken carries the full generic type, so Gson can
                                    // build the HoldResultProtocol inside the BaseProtocol
                                    // wrapper.
                                    protocol = GsonUtils.getGson().fromJson(responseBody, new TypeToken<BaseProtocol<HoldResultProtocol>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    // A parse failure leaves protocol null, which is then reported
                                    // as RESPONSE_GSON_FAILURE.
                                    uploadTestin(context, responseBody, e);
                                }
                                if (protocol != null) {
                                    // A reply flagged as successful but with null data is still
                                    // treated as a failure and reports the server's msg.
                                    if (protocol.success && protocol.data != null) {
                                        stockHoldView.getHoldSuccess(protocol.data, page);
                                        // The reply is cached only after it has been delivered;
                                        // insertOrReplace overwrites the earlier copy, so
                                        // requesting page 2 for one account replaces only that
                                        // account's page "2" entry.
                                        if (StringUtils.isBlank(name) && StringUtils.equals("3", roleType)) {
                                            PageCacheBean pageCacheBean = new PageCacheBean();
                                            pageCacheBean.setLoginName(account);
                                            pageCacheBean.setDataType(CacheType.STOCK_HOLDS_LIST);
                                            pageCacheBean.setVersion(BuildConfig.VERSION_NAME);
                                            pageCacheBean.setLastTime(System.currentTimeMillis());
                                            pageCacheBean.setPageIndex(String.valueOf(page));
                                            pageCacheBean.setContent(GsonUtils.getGson().toJson(protocol.data));
                                            PageCacheHelper.getInstance().insertOrReplace(pageCacheBean);
                                        }
                                    } else {
                                        stockHoldView.getHoldFailure(protocol.msg);
                                    }
                                } else {
                                    stockHoldView.getHoldFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                // A non-200 status that still reaches onSuccess is reported as a
                                // general response failure.
                                stockHoldView.getHoldFailure(RESPONSE_FAILURE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        if (stockHoldView != null) {
                            // getRequestFailure builds the message from the response body and the
                            // thrown error.
                            stockHoldView.getHoldFailure(getRequestFailure(responseBody, error));
                        }
                    }

                    @Override
                    public void onTgtInvalid(String message) {
                        if (stockHoldView != null) {
                            stockHoldView.loginInvalid(message);
                        }
                    }
                });
    }
}
