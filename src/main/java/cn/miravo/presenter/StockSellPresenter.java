/*
 * Runs a stock sale for a seller in two chained POST requests and reports the outcome to an
 * IStockSellView; it also fetches how much of a unit can be sold. sellSubmit asks the server for a
 * requestId for a unitId. Only when that reply parses with success and non-null data does it call
 * sellSubmit2, which posts the stock code, price, amount and that requestId with the session
 * token. Every request checks connectivity first, and every failure ends in one sellFailure or
 * getSellInfoFailure call. The only shared state is the view held since construction.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IStockSellView;
import cn.miravo.protocol.RequestIdProtocol;
import cn.miravo.protocol.SellInfoResultProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 卖家-上传交易单位，获取requestId后，提交出售
 */
public class StockSellPresenter extends BasePresenter {
    /**
     * Receives every result of this presenter; each public method does nothing at all while it is
     * null, so no request is sent.
     */
    private IStockSellView stockSellView;

    public StockSellPresenter(IStockSellView stockSellView) {
        this.stockSellView = stockSellView;
    }

    /**
     * Starting point of a sale; the caller learns the result only through sellSuccess, sellFailure
     * or loginInvalid, never through a return value.
     */
    public void sellSubmit(final Context context, final String sessionToken,
                           String unitId, final String stockCode, final String price, final String amount) {
        if (stockSellView != null) {
            if (!isConnected(context)) {
                stockSellView.sellFailure(NETWORK_FAILURE);
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("unitId", String.valueOf(unitId));
            // The requestId call sends no session token and uses a plain BaseResponseListener, so
            // unlike the sale call it has no onTgtInvalid path and never reports loginInvalid.
            ZalnolixHttpClient.post(context, "http://api.cardtrade.example/m/request/id", params, new BaseResponseListener() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (stockSellView != null) {
                        stockSellView.sellFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The view is checked again here because this callback runs later, after the
                    // request completes.
                    if (stockSellView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<RequestIdProtocol> baseProtocol = null;
                            try {
                                // If parsing throws, the raw body and exception go to uploadTestin
                                // and baseProtocol stays null, which falls through to
                                // RESPONSE_GSON_FAILURE below.
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new
                                        TypeToken<BaseProtocol<RequestIdProtocol>>() {
                                        }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                // Both success and a non-null data are required, because the next
                                // step reads data.requestId; a success reply without data is
                                // reported with the server's msg.
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    // The caller's stockCode, price and amount are carried through
                                    // the final captures into the second request together with the
                                    // fresh requestId.
                                    sellSubmit2(context, sessionToken, stockCode, price, amount, baseProtocol.data.requestId);
                                } else {
                                    stockSellView.sellFailure(baseProtocol.msg);
                                }
                            } else {
                                stockSellView.sellFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockSellView.sellFailure(RESPONSE_FAILURE);
                        }
                    }
                }

            });
        }
    }

    /**
     * Second step of a sale, reached only from sellSubmit after a requestId was issued; it checks
     * connectivity again since time has passed since the first request.
     */
    private void sellSubmit2(final Context context, final String sessionToken,
                             final String sellStockCode, final String sellPrice, final String sellAmount, String requestId) {
        if (stockSellView != null) {
            if (!isConnected(context)) {
                stockSellView.sellFailure(NETWORK_FAILURE);
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("sellStockCode", sellStockCode);
            params.put("sellPrice", sellPrice);
            params.put("sellAmount", sellAmount);
            params.put("requestId", requestId);
            // This call carries the session token, and the MiravoHttpResponse listener adds
            // onTgtInvalid, which is forwarded to the view as loginInvalid.
            ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/trade/sell", sessionToken, params, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockSellView != null) {
                        stockSellView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String
                        responseString, Throwable throwable) {
                    if (stockSellView != null) {
                        stockSellView.sellFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockSellView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<JsonElement> baseProtocol = null;
                            try {
                                // Parsed with dataType into BaseProtocol<JsonElement>; the data
                                // part is never read here, only success and msg.
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success) {
                                    // On success the server's msg is passed as the text shown to
                                    // the user, not any data payload.
                                    stockSellView.sellSuccess(baseProtocol.msg);
                                } else {
                                    stockSellView.sellFailure(baseProtocol.msg);
                                }
                            } else {
                                stockSellView.sellFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockSellView.sellFailure(RESPONSE_FAILURE);
                        }
                    }
                }

            });
        }
    }

    /**
     * 获取卖出份数/可卖出份数
     *
     * @param context
     * @param sessionToken
     * @param unitId
     */
    public void getSellInfo(final Context context, String sessionToken,
                            String unitId) {
        // Same pattern as the sale calls but reports through getSellInfoSuccess and
        // getSellInfoFailure instead of the sell callbacks.
        if (stockSellView != null) {
            if (!isConnected(context)) {
                stockSellView.getSellInfoFailure(NETWORK_FAILURE);
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("unitId", unitId);
            ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/trade/calcAvailableSellAmount", sessionToken, params, new MiravoHttpResponse() {

                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockSellView != null) {
                        stockSellView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    if (stockSellView != null) {
                        stockSellView.getSellInfoFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockSellView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<SellInfoResultProtocol> baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new
                                        TypeToken<BaseProtocol<SellInfoResultProtocol>>() {
                                        }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                // Only a successful reply with a non-null SellInfoResultProtocol
                                // reaches getSellInfoSuccess, so the view never receives null
                                // there.
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    stockSellView.getSellInfoSuccess(baseProtocol.data);
                                } else {
                                    stockSellView.getSellInfoFailure(baseProtocol.msg);
                                }
                            } else {
                                stockSellView.getSellInfoFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockSellView.getSellInfoFailure(RESPONSE_FAILURE);
                        }
                    }
                }

            });
        }
    }

}
