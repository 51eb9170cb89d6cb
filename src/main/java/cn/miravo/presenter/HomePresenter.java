/*
 * Loads the home screen's ranking lists, backed by a local page cache. getStocks fetches one page
 * of a list ranked by a HomeDataType, and getTopStocks fetches a single top list. Offline, both
 * read the cache only. Online, they can show cached data first, then post a request. On a valid
 * reply they show the result and store it in the cache, keyed by data type and page index with an
 * empty login name. The cache is read back on later calls. Results and failures go to the
 * IHomeView held in the one field.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.constants.CacheType;
import cn.miravo.entity.HomeDataType;
import cn.miravo.presenter.view.IHomeView;
import cn.miravo.protocol.CollectionResultProtocol;
import cn.miravo.protocol.HomeResultProtocol;

import com.google.gson.reflect.TypeToken;
import com.miravo.database.bean.PageCacheBean;
import com.miravo.database.helper.PageCacheHelper;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;

public class HomePresenter extends BasePresenter {

    /**
     * Every callback and cache read reports here. A null view makes the public methods return
     * before anything is read or sent.
     */
    private IHomeView homeView;

    public HomePresenter(IHomeView homeView) {
        this.homeView = homeView;
    }

    /**
     * 获取榜单列表
     *
     * @param context
     * @param page
     * @param size
     * @param dataType
     * @param isCache  true:表示需要先读取缓存
     */
    public void getStocks(final Context context, final int page, final int size,
                          final HomeDataType dataType, boolean isCache) {
        // dataType has no null check, so it must be non-null because its value is read on the next
        // line.
        if (null == homeView || null == context) {
            return;
        }
        // The enum's value serves as the cache type, so each ranking kind keeps its own cached
        // rows per page.
        final int cacheType = dataType.getValue();
        // Offline, the cached page is the only source. If there is no entry, or the entry cannot
        // be decoded, the view gets NETWORK_FAILURE.
        if (!isConnected(context)) {
            PageCacheBean cacheBean = PageCacheHelper.getInstance()
                    .select(cacheType, String.valueOf(page), "");
            if (null != cacheBean) {
                try {
                    CollectionResultProtocol cacheResultProtocol = GsonUtils.getGson()
                            .fromJson(cacheBean.getContent(), CollectionResultProtocol.class);
                    homeView.stocksSuccess(cacheResultProtocol, dataType);
                } catch (Exception ex) {
                    // A corrupt cache entry is reported and then treated like a missing one.
                    uploadTestin(context, "查询最新榜单列表缓存数据失败...", ex);
                    homeView.stocksFailure(NETWORK_FAILURE);
                }
            } else {
                homeView.stocksFailure(NETWORK_FAILURE);
            }
        } else {
            // When online with isCache true, the cached page is shown first and the request below
            // still runs. stocksSuccess can therefore fire twice for one call: once from the cache
            // and once from the server.
            if (isCache) {
                PageCacheBean cacheBean = PageCacheHelper.getInstance()
                        .select(cacheType, String.valueOf(page), "");
                if (null != cacheBean) {
                    try {
                        CollectionResultProtocol cacheResultProtocol = GsonUtils.getGson()
                                .fromJson(cacheBean.getContent(), CollectionResultProtocol.class);
                        homeView.stocksSuccess(cacheResultProtocol, dataType);
                    } catch (Exception ex) {
                        // In this branch a bad cache entry is only reported, not shown as a
                        // failure, because fresh data is still being requested.
                        uploadTestin(context, "查询最新榜单列表缓存数据失败...", ex);
                    }
                }
            }
            HashMap<String, String> map = new HashMap<String, String>();
            // Paging and sort parameters: dataType.getName() picks the sort field and the order is
            // fixed to desc. For example, page 2 with size 20 sends pageno=2 and pagesize=20.
            map.put("pageno", String.valueOf(page));
            map.put("pagesize", String.valueOf(size));
            map.put("sort", dataType.getName());
            map.put("order", "desc");
            // Sent without a tgt, using a BaseResponseListener that has only failure and success
            // callbacks and no login-invalid path.
            ZalnolixHttpClient.post(context, "http://api.trade.example/m/rank/listpage", map,
                    new BaseResponseListener() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            if (null != homeView) {
                                homeView.stocksFailure(getRequestFailure(responseString, throwable));
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            if (null != homeView) {
                                if (statusCode == 200) {
                                    BaseProtocol<CollectionResultProtocol> baseProtocol = null;
                                    try {
                                        baseProtocol = GsonUtils.getGson()
                                                .fromJson(responseString,
                                                        new TypeToken<BaseProtocol<CollectionResultProtocol>>() {
                                                        }.getType());
                                    } catch (Exception e) {
                                        uploadTestin(context, responseString, e);
                                    }
                                    if (null != baseProtocol) {
                                        if (baseProtocol.success && baseProtocol.data != null) {
                                            // The view is updated first. The same data is then
                                            // serialized back to JSON and saved through
                                            // insertOrReplace for this data type and page, which
                                            // later offline or isCache reads return.
                                            homeView.stocksSuccess(baseProtocol.data, dataType);
                                            PageCacheBean cacheBean = new PageCacheBean();
                                            cacheBean.setLoginName("");
                                            cacheBean.setDataType(cacheType);
                                            // A version name and a timestamp are stored with each
                                            // entry, but the cache reads in this class use only
                                            // getContent.
                                            cacheBean.setVersion(BuildConfig.VERSION_NAME);
                                            cacheBean.setLastTime(System.currentTimeMillis());
                                            cacheBean.setPageIndex(String.valueOf(page));
                                            cacheBean.setContent(GsonUtils.getGson().toJson(baseProtocol.data));
                                            PageCacheHelper.getInstance().insertOrReplace(cacheBean);
                                        } else {
                                            homeView.stocksFailure(baseProtocol.msg);
                                        }
                                    } else {
                                        homeView.stocksFailure(RESPONSE_GSON_FAILURE);
                                    }
                                } else {
                                    homeView.stocksFailure(RESPONSE_FAILURE);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * 首页---获取top数据列表
     *
     * @param context
     */
    public void getTopStocks(final Context context) {
        if (null == homeView) {
            return;
        }
        // top数据使用缓存类型6，固定第1页
        if (!isConnected(context)) {
            // This mirrors getStocks offline, but decodes a bare List of HomeResultProtocol, the
            // same shape onSuccess stores.
            PageCacheBean cacheBean = PageCacheHelper.getInstance()
                    .select(CacheType.STOCK_NEW_TOP_LIST, String.valueOf(1), "");
            if (null != cacheBean) {
                try {
                    List<HomeResultProtocol> cacheResultProtocol =
                            GsonUtils.getGson()
                                    .fromJson(cacheBean.getContent(),
                                            new TypeToken<List<HomeResultProtocol>>() {
                                            }.getType());
                    homeView.stocksTopSuccess(cacheResultProtocol);
                } catch (Exception ex) {
                    uploadTestin(context, "查询top数据列表缓存数据失败...", ex);
                    // Offline failures for the top list are reported through stocksFailure, while
                    // network failures below use stocksTopFailure.
                    homeView.stocksFailure(NETWORK_FAILURE);
                }
            } else {
                homeView.stocksFailure(NETWORK_FAILURE);
            }
        } else {
            // Online, the cache is always read first, with no flag like getStocks' isCache. As a
            // result, stocksTopSuccess can fire from the cache and then again from the server.
            PageCacheBean cacheBean = PageCacheHelper.getInstance()
                    .select(CacheType.STOCK_NEW_TOP_LIST, String.valueOf(1), "");
            if (null != cacheBean) {
                try {
                    List<HomeResultProtocol> cacheResultProtocol =
                            GsonUtils.getGson()
                                    .fromJson(cacheBean.getContent(),
                                            new TypeToken<List<HomeResultProtocol>>() {
                                            }.getType());
                    homeView.stocksTopSuccess(cacheResultProtocol);
                } catch (Exception ex) {
                    uploadTestin(context, "查询top数据列表缓存数据失败...", ex);
                }
            }
            // The request sends no form parameters, only a null map.
            ZalnolixHttpClient.post(context, "http://api.trade.example/m/rank/top", null,
                    new BaseResponseListener() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            if (null != homeView) {
                                homeView.stocksTopFailure(
                                        getRequestFailure(responseString, throwable));
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            if (statusCode == 200) {
                                BaseProtocol<List<HomeResultProtocol>> baseProtocol = null;
                                try {
                                    baseProtocol = GsonUtils.getGson()
                                            .fromJson(responseString,
                                                    new TypeToken<BaseProtocol<List<HomeResultProtocol>>>() {
                                                    }.getType());
                                } catch (Exception e) {
                                    uploadTestin(context, responseString, e);
                                }
                                if (null != baseProtocol) {
                                    // A present but empty list counts as success and replaces the
                                    // cached list. Only null data or a false flag leads to
                                    // stocksTopFailure.
                                    if (baseProtocol.success && baseProtocol.data != null) {
                                        homeView.stocksTopSuccess(baseProtocol.data);
                                        PageCacheBean cacheBean = new PageCacheBean();
                                        cacheBean.setLoginName("");
                                        cacheBean.setDataType(CacheType.STOCK_NEW_TOP_LIST);
                                        cacheBean.setVersion(BuildConfig.VERSION_NAME);
                                        cacheBean.setLastTime(System.currentTimeMillis());
                                        cacheBean.setPageIndex(String.valueOf(1));
                                        // Always stored as page 1, the fixed slot that both cache
                                        // reads above select.
                                        cacheBean.setContent(GsonUtils.getGson().toJson(baseProtocol.data));
                                        PageCacheHelper.getInstance().insertOrReplace(cacheBean);
                                    } else {
                                        homeView.stocksTopFailure(baseProtocol.msg);
                                    }
                                } else {
                                    homeView.stocksTopFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                homeView.stocksTopFailure(RESPONSE_FAILURE);
                            }
                        }
                    });
        }
    }

}
