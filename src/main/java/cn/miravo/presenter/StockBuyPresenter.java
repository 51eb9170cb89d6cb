/*
 * Runs a stock purchase and a lookup of how much can be bought, and reports each outcome to an
 * IStockBuyView. A purchase takes two POSTs in order. buySubmit first asks the server for a
 * request ID using only the unitId. Only when that reply parses with success and data does
 * buySubmit2 send the stock code, price, amount and that ID along with st. getBuyInfo is a
 * separate single POST that returns a BuyInfoResultProtocol, and token rejections reported by
 * MiravoHttpResponse go to loginInvalid instead of the failure callbacks.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IStockBuyView;
import cn.miravo.protocol.BuyInfoResultProtocol;
import cn.miravo.protocol.RequestIdProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 股票买入
 */

public class StockBuyPresenter extends BasePresenter {

    /**
     * This is the only receiver of results, and every callback below does nothing when it is null.
     */
    private IStockBuyView stockBuyView;

    public StockBuyPresenter(IStockBuyView stockBuyView) {
        this.stockBuyView = stockBuyView;
    }

    // 买入提交
    public void buySubmit(final Context context, final String st, String unitId, String stockCode, String price, String buyAmount) {
        // With no view there is nobody to report to, so no request is sent at all. An offline
        // device fails at once with NETWORK_FAILURE.
        if (stockBuyView != null) {
            if (!isConnected(context)) {
                stockBuyView.buyFailure(NETWORK_FAILURE);
                return;
            }

            // 获取请求ID
            HashMap<String, String> parameters = new HashMap<>();
            // Only unitId goes to the request-ID call, and it is posted without st, unlike the
            // trade call that follows.
            parameters.put("unitId", unitId);
            ZalnolixHttpClient.post(context, "https://api.stocktrade.example/m/request/id", parameters, new BaseResponseListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (stockBuyView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<RequestIdProtocol> baseProtocol = null;
                            try {
                                // The anonymous TypeToken subclass keeps the generic argument, so
                                // Gson fills data as a RequestIdProtocol rather than a generic
                                // map.
                                Type objectType = new TypeToken<BaseProtocol<RequestIdProtocol>>() {
                                }.getType();
                                baseProtocol = GsonUtils.getGson().fromJson(content, objectType);
                            } catch (Exception e) {
                                // A parse exception is handed to uploadTestin with the raw body
                                // and leaves baseProtocol null, which falls through to
                                // RESPONSE_GSON_FAILURE below.
                                uploadTestin(context, content, e);
                            }
                            if (baseProtocol != null) {
                                // A successful reply with no data is treated as a failure carrying
                                // the server's msg, because the second step cannot run without a
                                // requestId.
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    // stockCode, price and buyAmount are passed through unchanged,
                                    // while unitId is not forwarded to the trade call.
                                    buySubmit2(context, st, stockCode, price, buyAmount, baseProtocol.data.requestId);
                                } else {
                                    stockBuyView.buyFailure(baseProtocol.msg);
                                }
                            } else {
                                stockBuyView.buyFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            // Any non-200 status delivered to onSuccess is reported as
                            // RESPONSE_FAILURE without reading the body.
                            stockBuyView.buyFailure(RESPONSE_FAILURE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    if (stockBuyView != null) {
                        // Transport errors are turned into one message by getRequestFailure from
                        // the body and the throwable.
                        stockBuyView.buyFailure(getRequestFailure(content, error));
                    }
                }

            });

        }
    }

    // 买入提交2
    private void buySubmit2(final Context context, String st, final String stockCode, String price, String buyAmount, String requestId) {
        if (stockBuyView != null) {
            // Connectivity is checked again before the second request. If the device went offline
            // after the ID arrived, the purchase stops with NETWORK_FAILURE and that requestId
            // goes unused.
            if (!isConnected(context)) {
                stockBuyView.buyFailure(NETWORK_FAILURE);
                return;
            }

            // 提交
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("buyStockCode", stockCode);
            parameters.put("buyPrice", price);
            parameters.put("buyAmount", buyAmount);
            parameters.put("requestId", requestId);
            // This call carries st. MiravoHttpResponse routes an invalid-token reply to
            // onTgtInvalid, which reports loginInvalid rather than buyFailure.
            ZalnolixHttpClient.post(context, "https://api.stocktrade.example/m/trade/buy", st, parameters, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String message) {
                    if (stockBuyView != null) {
                        stockBuyView.loginInvalid(message);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (stockBuyView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<JsonElement> baseProtocol = null;
                            try {
                                // The body is parsed with the inherited dataType, and only success
                                // and msg are read afterwards.
                                baseProtocol = GsonUtils.getGson().fromJson(content, dataType);
                            } catch (Exception e) {
                                uploadTestin(context, content, e);
                            }
                            if (baseProtocol != null) {
                                // Unlike the first step, success alone decides the outcome here: a
                                // missing data field still counts as a completed buy, and the
                                // server's msg is shown.
                                if (baseProtocol.success) {
                                    stockBuyView.buySuccess(baseProtocol.msg);
                                } else {
                                    stockBuyView.buyFailure(baseProtocol.msg);
                                }
                            } else {
                                stockBuyView.buyFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockBuyView.buyFailure(RESPONSE_FAILURE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    if (stockBuyView != null) {
                        stockBuyView.buyFailure(getRequestFailure(content, error));
                    }
                }

            });

        }
    }

    // 获取买入信息
    public void getBuyInfo(final Context context, String st, String unitId, String buyPrice) {
        if (stockBuyView != null) {
            if (!isConnected(context)) {
                // Failures in this flow, including the offline case, go to getBuyInfoFailure
                // rather than buyFailure, so the view can tell the two flows apart.
                stockBuyView.getBuyInfoFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("unitId", unitId);
            parameters.put("price", buyPrice);
            ZalnolixHttpClient.post(context, "https://api.stocktrade.example/m/trade/calcAvailableBuyAmount", st, parameters, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String message) {
                    if (stockBuyView != null) {
                        stockBuyView.loginInvalid(message);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (stockBuyView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<BuyInfoResultProtocol> baseProtocol = null;
                            try {
                                Type objectType = new TypeToken<BaseProtocol<BuyInfoResultProtocol>>() {
                                }.getType();
                                baseProtocol = GsonUtils.getGson().fromJson(content, objectType);
                            } catch (Exception e) {
                                uploadTestin(context, content, e);
                            }
                            if (baseProtocol != null) {
                                // Both success and non-null data are required before the
                                // BuyInfoResultProtocol reaches getBuyInfoSuccess.
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    stockBuyView.getBuyInfoSuccess(baseProtocol.data);
                                } else {
                                    stockBuyView.getBuyInfoFailure(baseProtocol.msg);
                                }
                            } else {
                                stockBuyView.getBuyInfoFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockBuyView.getBuyInfoFailure(RESPONSE_FAILURE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    if (stockBuyView != null) {
                        stockBuyView.getBuyInfoFailure(getRequestFailure(content, error));
                    }
                }

            });

        }
    }

}
