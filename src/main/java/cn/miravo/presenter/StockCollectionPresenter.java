/*
 * Loads, refreshes and deletes the watched stock list, and reports results and screen states to an
 * IStockCollectionView. getStockCollections pages through the list and keeps a local per-page
 * cache keyed by cache type, page index and the saved account name. It serves the cached page when
 * offline, shows it first on a refresh, and rewrites it after each successful load. A non-blank
 * stock argument bypasses the cache in all three places. refreshStocks and delCollections are
 * single POSTs driven by an ids string, and expired tokens are reported through loginInvalid.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.constants.AppConstant;
import cn.miravo.constants.CacheType;
import cn.miravo.presenter.view.IStockCollectionView;
import cn.miravo.protocol.CollectionResultProtocol;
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

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 自选糖卡
 */

public class StockCollectionPresenter extends BasePresenter {

    /**
     * Set once by the constructor, this field receives every result, error and view-state change.
     */
    private final IStockCollectionView stockCollectionView;

    public StockCollectionPresenter(IStockCollectionView stockCollectionView) {
        this.stockCollectionView = stockCollectionView;
    }

    // 自选糖卡列表
    public void getStockCollections(final Context context, String st, int pageIndex, int pageSize, final String stock, boolean isRefresh) {
        // Unlike the other methods, a null context also stops this call, since the account name
        // below is read from preferences through it.
        if (stockCollectionView != null && context != null) {
            // The saved account name, or an empty string if none is saved, is part of the cache
            // key, so a page cached under one login is not served to another.
            String loginName = PreferenceUtils.getPrefString(context, AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
            if (!isConnected(context)) {
                // Only the unfiltered list is cached, so an offline call with a stock value goes
                // straight to the no-network state.
                if (StringUtils.isBlank(stock)) {
                    // The page index becomes the cache key as a string. For example, pageIndex 2
                    // looks up row "2" for this login, and a missing row gives the no-network
                    // state.
                    PageCacheBean pageCacheBean = PageCacheHelper.getInstance().select(CacheType.STOCK_COLLECTION_LIST, String.valueOf(pageIndex), loginName);
                    if (pageCacheBean != null) {
                        try {
                            // The cache holds the CollectionResultProtocol itself, not the
                            // BaseProtocol wrapper, so it is parsed directly into that class.
                            CollectionResultProtocol collectionResultProtocol = GsonUtils.getGson().fromJson(pageCacheBean.getContent(), CollectionResultProtocol.class);
                            stockCollectionView.collectionSuccess(collectionResultProtocol);
                            stockCollectionView.showSuccessView();
                        } catch (Exception e) {
                            // A cached entry that fails to parse is reported through uploadTestin
                            // and then handled like an absent one.
                            uploadTestin(context, "查询自选糖卡列表缓存数据失败...", e);
                            stockCollectionView.collectionFailure(NETWORK_FAILURE);
                            stockCollectionView.showNotNetworkView();
                        }
                    } else {
                        stockCollectionView.collectionFailure(NETWORK_FAILURE);
                        stockCollectionView.showNotNetworkView();
                    }
                } else {
                    stockCollectionView.collectionFailure(NETWORK_FAILURE);
                    stockCollectionView.showNotNetworkView();
                }
            } else {
                // On refresh the cached page is shown at once and the request still goes out, so
                // the view can receive collectionSuccess twice: first from the cache, then from
                // the server.
                if (isRefresh) {
                    PageCacheBean pageCacheBean = null;
                    if (StringUtils.isBlank(stock)) {
                        pageCacheBean = PageCacheHelper.getInstance().select(CacheType.STOCK_COLLECTION_LIST, String.valueOf(pageIndex), loginName);
                    }
                    if (pageCacheBean != null) {
                        try {
                            CollectionResultProtocol collectionResultProtocol = GsonUtils.getGson().fromJson(pageCacheBean.getContent(), CollectionResultProtocol.class);
                            stockCollectionView.collectionSuccess(collectionResultProtocol);
                            stockCollectionView.showSuccessView();
                        } catch (Exception e) {
                            // A bad cache entry during refresh is only reported. No failure is
                            // shown, because the network result is still to come.
                            uploadTestin(context, "查询自选糖卡列表缓存数据失败...", e);
                        }
                    }
                }
                // This runs after any cached page was shown, so the view moves from the cached
                // success state to loading until the reply arrives.
                stockCollectionView.showLoadingView();
                HashMap<String, String> parameters = new HashMap<>();
                // The same pageIndex that is sent as pageno names the cache row written on
                // success.
                parameters.put("pageno", String.valueOf(pageIndex));
                parameters.put("pagesize", String.valueOf(pageSize));
                parameters.put("stock", stock);
                ZalnolixHttpClient.post(context, "https://api.stocktrade.example/m/attention/listpage", st, parameters, new MiravoHttpResponse() {

                    @Override
                    public void onTgtInvalid(String message) {
                        // A rejected token marks the login invalid and also puts the list into its
                        // failure state.
                        if (stockCollectionView != null) {
                            stockCollectionView.loginInvalid(message);
                            stockCollectionView.showFailureView();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        if (stockCollectionView != null) {
                            if (statusCode == 200) {
                                BaseProtocol<CollectionResultProtocol> baseProtocol = null;
                                try {
                                    Type objectType = new TypeToken<BaseProtocol<CollectionResultProtocol>>() {
                                    }.getType();
                                    baseProtocol = GsonUtils.getGson().fromJson(content, objectType);
                                } catch (Exception e) {
                                    uploadTestin(context, content, e);
                                }
                                if (baseProtocol != null) {
                                    // A reply needs both success and data to be shown or cached.
                                    // Anything else shows the failure view with the server's msg.
                                    if (baseProtocol.success && baseProtocol.data != null) {
                                        stockCollectionView.collectionSuccess(baseProtocol.data);
                                        stockCollectionView.showSuccessView();
                                        // Restricting the cache to the unfiltered list keeps a
                                        // filtered page from overwriting the cached page with the
                                        // same index.
                                        if (StringUtils.isBlank(stock)) {
                                            PageCacheBean pageCacheBean = new PageCacheBean();
                                            pageCacheBean.setLoginName(loginName);
                                            pageCacheBean.setDataType(CacheType.STOCK_COLLECTION_LIST);
                                            pageCacheBean.setVersion(BuildConfig.VERSION_NAME);
                                            pageCacheBean.setLastTime(System.currentTimeMillis());
                                            pageCacheBean.setPageIndex(String.valueOf(pageIndex));
                                            // Only data is serialized, which matches the direct
                                            // CollectionResultProtocol parse used when the row is
                                            // read back.
                                            pageCacheBean.setContent(GsonUtils.getGson().toJson(baseProtocol.data));
                                            PageCacheHelper.getInstance().insertOrReplace(pageCacheBean);
                                        }
                                    } else {
                                        stockCollectionView.collectionFailure(baseProtocol.msg);
                                        stockCollectionView.showFailureView();
                                    }
                                } else {
                                    stockCollectionView.collectionFailure(RESPONSE_GSON_FAILURE);
                                    stockCollectionView.showFailureView();
                                }
                            } else {
                                // Non-200 statuses skip the body and show RESPONSE_FAILURE
                                // together with the failure view.
                                stockCollectionView.collectionFailure(RESPONSE_FAILURE);
                                stockCollectionView.showFailureView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        if (stockCollectionView != null) {
                            // A transport failure always ends in the failure view, even when a
                            // refresh has already displayed a cached page.
                            stockCollectionView.collectionFailure(getRequestFailure(content, error));
                            stockCollectionView.showFailureView();
                        }
                    }

                });
            }
        }
    }

    // 刷新糖卡信息
    public void refreshStocks(final Context context, String st, String ids) {
        if (stockCollectionView != null) {
            // This method has no cache and no view-state calls. It reports only through
            // refreshSuccess or refreshFailure.
            if (!isConnected(context)) {
                stockCollectionView.refreshFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> parameters = new HashMap<>();
            // ids is sent as one string in whatever form the caller built it, and the reply has
            // the same CollectionResultProtocol shape as the paged list.
            parameters.put("ids", ids);
            ZalnolixHttpClient.post(context, "https://api.stocktrade.example/m/attention/split-list", st, parameters, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String message) {
                    if (stockCollectionView != null) {
                        stockCollectionView.loginInvalid(message);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (stockCollectionView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<CollectionResultProtocol> baseProtocol = null;
                            try {
                                Type objectType = new TypeToken<BaseProtocol<CollectionResultProtocol>>() {
                                }.getType();
                                baseProtocol = GsonUtils.getGson().fromJson(content, objectType);
                            } catch (Exception e) {
                                uploadTestin(context, content, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    // Refreshed data goes to refreshSuccess, not
                                    // collectionSuccess, and is not written to the page cache, so
                                    // cached pages keep their older values.
                                    stockCollectionView.refreshSuccess(baseProtocol.data);
                                } else {
                                    stockCollectionView.refreshFailure(baseProtocol.msg);
                                }
                            } else {
                                stockCollectionView.refreshFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockCollectionView.refreshFailure(RESPONSE_FAILURE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    if (stockCollectionView != null) {
                        stockCollectionView.refreshFailure(getRequestFailure(content, error));
                    }
                }

            });

        }
    }

    // 移除糖卡自选
    public void delCollections(final Context context, String st, String ids) {
        if (stockCollectionView != null) {
            if (!isConnected(context)) {
                stockCollectionView.delFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> parameters = new HashMap<>();
            // The same kind of ids string is sent under the key unitIds here.
            parameters.put("unitIds", ids);
            ZalnolixHttpClient.post(context, "https://api.stocktrade.example/m/attention/batch-del", st, parameters, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String message) {
                    // An invalid token reports loginInvalid, with no delete failure.
                    stockCollectionView.loginInvalid(message);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (stockCollectionView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<String> baseProtocol = null;
                            try {
                                // Parsed with the inherited dataType, the reply's success flag
                                // alone picks delSuccess or delFailure, and the server's msg is
                                // passed either way.
                                baseProtocol = GsonUtils.getGson().fromJson(content, dataType);
                            } catch (Exception e) {
                                uploadTestin(context, content, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success) {
                                    // A successful delete leaves cached list pages untouched. The
                                    // cache changes only when getStockCollections next loads that
                                    // page without a stock value.
                                    stockCollectionView.delSuccess(baseProtocol.msg);
                                } else {
                                    stockCollectionView.delFailure(baseProtocol.msg);
                                }
                            } else {
                                stockCollectionView.delFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockCollectionView.delFailure(RESPONSE_FAILURE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    if (stockCollectionView != null) {
                        stockCollectionView.delFailure(getRequestFailure(content, error));
                    }
                }

            });

        }
    }

}
