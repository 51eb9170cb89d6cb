/*
 * Shows the details of one item identified by unitId and manages whether the user has it in their
 * collection. getStockInfo first decides from connectivity and loadCache whether to answer from a
 * per-unit cache entry. It drives the view's loading, success, failure and no-network states, then
 * refreshes from the server and stores each successful reply back into that cache. addCollection,
 * delCollection and validateCollection each post the unitId together with st and map the reply
 * onto their own success/failure pair of view callbacks, plus loginInvalid when the client reports
 * it. The methods share no state apart from the view field and the cache.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.constants.CacheType;
import cn.miravo.presenter.view.IStockInfoView;
import cn.miravo.protocol.CollectionValidateResultProtocol;
import cn.miravo.protocol.StockInfoResultProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.miravo.database.bean.CacheBean;
import com.miravo.database.helper.CacheHelper;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 糖卡详情presenter
 *
 */
public class StockInfoPresenter extends BasePresenter {

    /**
     * Set only in the constructor and checked for null before every use, including inside each
     * response callback.
     */
    private IStockInfoView stockInfoView;

    public StockInfoPresenter(IStockInfoView stockInfoView) {
        this.stockInfoView = stockInfoView;
    }

    /**
     * The cache key is unitId with STOCK_INFO and an empty login name, so an entry is shared by
     * every account on the device.
     */
    public void getStockInfo(final Context context, String unitId, boolean loadCache) {
        if (stockInfoView != null) {
            // Offline, the outcome comes from the cache alone: a hit shows success, while a miss,
            // a parse error or loadCache being false reports NETWORK_FAILURE and shows the
            // no-network view.
            if (!isConnected(context)) {
                if (loadCache) {
                    try {
                        // The empty login name here matches the empty one written after a
                        // successful reply; any other value would never find a stored entry.
                        CacheBean cacheBean = CacheHelper.getInstance()
                                .select(unitId, CacheType.STOCK_INFO, "");
                        if (cacheBean != null) {
                            // The cached content is the whole StockInfoResultProtocol JSON, so it
                            // parses directly into that class with no wrapper.
                            stockInfoView.stockInfoSuccess(GsonUtils.getGson().fromJson(cacheBean.getContent(),
                                    StockInfoResultProtocol.class));
                            stockInfoView.showSuccessView();
                        } else {
                            stockInfoView.stockInfoFailure(NETWORK_FAILURE);
                            stockInfoView.showNotNetworkView();
                        }
                    } catch (Exception e) {
                        uploadTestin(context, "查询糖卡详情缓存数据失败...", e);
                        stockInfoView.stockInfoFailure(NETWORK_FAILURE);
                        stockInfoView.showNotNetworkView();
                    }
                } else {
                    stockInfoView.stockInfoFailure(NETWORK_FAILURE);
                    stockInfoView.showNotNetworkView();
                }
                return;
            } else {
                // Online with loadCache, a cache hit is shown at once; a miss or a parse error
                // leaves the view unchanged apart from the upload, and the request is made either
                // way.
                if (loadCache) {
                    try {
                        CacheBean cacheBean = CacheHelper.getInstance()
                                .select(unitId, CacheType.STOCK_INFO, "");
                        if (cacheBean != null) {
                            stockInfoView.stockInfoSuccess(GsonUtils.getGson().fromJson(cacheBean.getContent(),
                                    StockInfoResultProtocol.class));
                            stockInfoView.showSuccessView();
                        }
                    } catch (Exception e) {
                        uploadTestin(context, "查询糖卡详情缓存数据失败...", e);
                    }
                }
            }

            // This comes after any cached showSuccessView, so a view that just showed cached
            // content is switched to the loading state while the refresh runs.
            stockInfoView.showLoadingView();
            HashMap<String, String> params = new HashMap<>();
            params.put("unitId", unitId);
            // This request sends no st and uses BaseResponseListener, so unlike the collection
            // calls it has no loginInvalid path.
            ZalnolixHttpClient.post(context, "http://api.cardapp.example/m/unit/detail-info", params,
                    new BaseResponseListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            if (stockInfoView != null) {
                                if (statusCode == 200) {
                                    StockInfoResultProtocol protocol = null;
                                    try {
                                        // The reply is parsed into StockInfoResultProtocol itself
                                        // rather than into a BaseProtocol wrapper, and success is
                                        // read through isSuccess.
                                        protocol = GsonUtils.getGson().fromJson(responseBody,
                                                StockInfoResultProtocol.class);
                                    } catch (Exception e) {
                                        uploadTestin(context, responseBody, e);
                                    }
                                    if (protocol != null) {
                                        if (protocol.isSuccess()) {
                                            stockInfoView.stockInfoSuccess(protocol);
                                            stockInfoView.showSuccessView();

                                            // Every successful reply is cached, whether or not
                                            // loadCache was set, and insertOrReplace overwrites
                                            // the earlier entry for the same unitId and type.
                                            CacheBean cacheBean = new CacheBean();
                                            cacheBean.setLoginName("");
                                            cacheBean.setContent(GsonUtils.getGson().toJson(protocol));
                                            cacheBean.setDataId(unitId);
                                            cacheBean.setDataType(CacheType.STOCK_INFO);
                                            cacheBean.setLastTime(System.currentTimeMillis());
                                            cacheBean.setVersion(BuildConfig.VERSION_NAME);
                                            CacheHelper.getInstance().insertOrReplace(cacheBean);
                                        } else {
                                            // The server rejected the request, so its own message
                                            // is passed to the view and the failure view is shown.
                                            stockInfoView.stockInfoFailure(protocol.getMsg());
                                            stockInfoView.showFailureView();
                                        }
                                    } else {
                                        stockInfoView.stockInfoFailure(RESPONSE_GSON_FAILURE);
                                        stockInfoView.showFailureView();
                                    }
                                } else {
                                    stockInfoView.stockInfoFailure(RESPONSE_FAILURE);
                                    stockInfoView.showFailureView();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            if (stockInfoView != null) {
                                // Transport errors get a message from getRequestFailure and end in
                                // the same failure view as a bad reply.
                                stockInfoView.stockInfoFailure(getRequestFailure(responseBody, error));
                                stockInfoView.showFailureView();
                            }
                        }
                    });
        }
    }

    /**
     * 收藏糖卡
     */
    public void addCollection(final Context context, String st, String unitId) {
        // A null view makes the call do nothing at all, with no request sent.
        if (stockInfoView != null) {
            if (!isConnected(context)) {
                // Offline, the failure is reported at once and no request is queued for later.
                stockInfoView.addCollectionFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("unitId", unitId);
                // Posts only the unitId; st is handed to the client, which reports an invalid
                // login through onTgtInvalid.
                ZalnolixHttpClient.post(context, "https://api.cardapp.example/m/attention/add", st, params,
                        new MiravoHttpResponse() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                if (stockInfoView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<JsonElement> protocol = null;
                                        try {
                                            // BasePresenter.dataType is the shared type for a
                                            // BaseProtocol with a raw JsonElement payload; only
                                            // success and msg are read, so the payload is ignored.
                                            protocol = GsonUtils.getGson().fromJson(responseBody, BasePresenter.dataType);
                                        } catch (Exception e) {
                                            uploadTestin(context, responseBody, e);
                                        }
                                        if (protocol != null) {
                                            if (protocol.success) {
                                                // On success the view gets the server's msg rather
                                                // than a local text.
                                                stockInfoView.addCollectionSuccess(protocol.msg);
                                            } else {
                                                stockInfoView.addCollectionFailure(protocol.msg);
                                            }
                                        } else {
                                            stockInfoView.addCollectionFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        // A non-200 status that reaches onSuccess is reported as a
                                        // general response failure.
                                        stockInfoView.addCollectionFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                if (stockInfoView != null) {
                                    stockInfoView.addCollectionFailure(getRequestFailure(responseBody, error));
                                }
                            }

                            @Override
                            public void onTgtInvalid(String message) {
                                if (stockInfoView != null) {
                                    // An invalid login goes to loginInvalid instead of the
                                    // collection failure callback.
                                    stockInfoView.loginInvalid(message);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same flow as addCollection against the delete endpoint: offline gives NETWORK_FAILURE, and a
     * reply maps to delCollectionSuccess or delCollectionFailure with the server's msg.
     */
    public void delCollection(final Context context, String st, String unitId) {
        if (stockInfoView != null) {
            if (!isConnected(context)) {
                stockInfoView.delCollectionFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("unitId", unitId);
                ZalnolixHttpClient.post(context, "https://api.cardapp.example/m/attention/del", st, params,
                        new MiravoHttpResponse() {

                            @Override
                            public void onTgtInvalid(String message) {
                                if (stockInfoView != null) {
                                    // Forwards the client's invalid-login message; no
                                    // delCollectionFailure is sent in this case.
                                    stockInfoView.loginInvalid(message);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                if (stockInfoView != null) {
                                    stockInfoView.delCollectionFailure(getRequestFailure(responseBody, error));
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                if (stockInfoView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<JsonElement> protocol = null;
                                        try {
                                            // Parsed with the same shared JsonElement type as
                                            // addCollection, because only the success flag and msg
                                            // matter.
                                            protocol = GsonUtils.getGson().fromJson(responseBody, BasePresenter.dataType);
                                        } catch (Exception e) {
                                            uploadTestin(context, responseBody, e);
                                        }
                                        if (protocol != null) {
                                            if (protocol.success) {
                                                stockInfoView.delCollectionSuccess(protocol.msg);
                                            } else {
                                                stockInfoView.delCollectionFailure(protocol.msg);
                                            }
                                        } else {
                                            // Unparseable bodies were uploaded above and reach the
                                            // view as RESPONSE_GSON_FAILURE.
                                            stockInfoView.delCollectionFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        stockInfoView.delCollectionFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }
                        });
            }
        }

    }

    /**
     * Asks the server about the collection state of unitId; unlike add and delete, the answer is
     * carried in the reply's data as a CollectionValidateResultProtocol.
     */
    public void validateCollection(final Context context, String st, String unitId) {
        if (stockInfoView != null) {
            if (!isConnected(context)) {
                stockInfoView.validateCollectionFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("unitId", unitId);
                ZalnolixHttpClient.post(context, "https://api.cardapp.example/m/attention/validate", st, params,
                        new MiravoHttpResponse() {
                            @Override
                            public void onTgtInvalid(String message) {
                                if (stockInfoView != null) {
                                    // Forwards the client's invalid-login message to the view.
                                    stockInfoView.loginInvalid(message);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                if (stockInfoView != null) {
                                    stockInfoView.validateCollectionFailure(getRequestFailure(responseBody, error));
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                if (stockInfoView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<CollectionValidateResultProtocol> protocol = null;
                                        try {
                                            // The TypeToken keeps the generic type, so Gson fills
                                            // data with a CollectionValidateResultProtocol.
                                            protocol = GsonUtils.getGson().fromJson(responseBody, new TypeToken<BaseProtocol<CollectionValidateResultProtocol>>() {
                                            }.getType());
                                        } catch (Exception e) {
                                            uploadTestin(context, responseBody, e);
                                        }
                                        if (protocol != null) {
                                            // A reply with success set but null data is still
                                            // reported as a failure, passing the server's msg.
                                            if (protocol.success && protocol.data != null) {
                                                stockInfoView.validateCollectionSuccess(protocol.data);
                                            } else {
                                                stockInfoView.validateCollectionFailure(protocol.msg);
                                            }
                                        } else {
                                            stockInfoView.validateCollectionFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        // A non-200 status that reaches onSuccess is reported as
                                        // RESPONSE_FAILURE.
                                        stockInfoView.validateCollectionFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
