/*
 * Serves a buy screen for an IExchangeBuyView with two requests: getBuyInfo loads holding
 * information for a stock code, and buySubmit posts a buy intention for a code with price,
 * quantity and lock date. Both check for a view and a connection, post with the st value, and
 * route the reply through a pair of success and failure callbacks. A 200 reply that decodes and
 * has success set counts as success. Otherwise the failure callback gets the server msg or one of
 * the base error strings. In both requests, onTgtInvalid goes to loginInvalid.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IExchangeBuyView;
import cn.miravo.protocol.ExchangeInfoProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class ExchangeBuyPresenter extends BasePresenter {

    private IExchangeBuyView exchangeBuyView;

    public ExchangeBuyPresenter(IExchangeBuyView view) {
        exchangeBuyView = view;
    }

    /**
     * Without a view nothing is sent; offline, buyInfoFailure gets NETWORK_FAILURE.
     */
    public void getBuyInfo(final Context context, String st, final String code) {
        if (exchangeBuyView != null) {
            if (!isConnected(context)) {
                exchangeBuyView.buyInfoFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                // The stock code is the only parameter.
                params.put("code", code);

                ZalnolixHttpClient.post(context, "https://api.app-service.example/m/big-trade/hold-stock-info", st, params,
                        new MiravoHttpResponse() {

                            @Override
                            public void onTgtInvalid(String msg) {
                                if (exchangeBuyView != null) {
                                    exchangeBuyView.loginInvalid(msg);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if (exchangeBuyView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<ExchangeInfoProtocol> baseProtocol = null;
                                        try {
                                            // Decoded with the concrete payload type, so data
                                            // arrives as an ExchangeInfoProtocol.
                                            baseProtocol = GsonUtils.getGson().fromJson(responseString,
                                                    new TypeToken<BaseProtocol<ExchangeInfoProtocol>>() {
                                                    }.getType());
                                        } catch (Exception e) {
                                            uploadTestin(context, responseString, e);
                                        }
                                        if (baseProtocol != null) {
                                            // Needs both the success flag and a non-null data
                                            // object; otherwise the server msg is reported.
                                            if (baseProtocol.success && baseProtocol.data != null) {
                                                exchangeBuyView.buyInfoSuccess(baseProtocol.data);
                                            } else {
                                                exchangeBuyView.buyInfoFailure(baseProtocol.msg);
                                            }
                                        } else {
                                            // Reached when parsing threw or Gson returned null for
                                            // an empty body.
                                            exchangeBuyView.buyInfoFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        // A status other than 200, e.g. 204, gives
                                        // RESPONSE_FAILURE without parsing.
                                        exchangeBuyView.buyInfoFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                                if (exchangeBuyView != null) {
                                    exchangeBuyView.buyInfoFailure(getRequestFailure(responseString, error));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Price, quantity and lock date are sent to the server unchanged, with no local checks; e.g. a
     * price of "10.50" goes out exactly as "10.50".
     */
    public void buySubmit(final Context context, String st, final String code, String price, String num, String lockDate) {
        if (exchangeBuyView != null) {
            if (!isConnected(context)) {
                exchangeBuyView.submitFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                // The code is sent under the key unitId_buy, not "code" as in getBuyInfo.
                params.put("unitId_buy", code);
                params.put("price_buy", price);
                params.put("num_buy", num);
                params.put("lock_date", lockDate);

                ZalnolixHttpClient.post(context, "https://api.app-service.example/m/big-trade/intention", st, params,
                        new MiravoHttpResponse() {

                            @Override
                            public void onTgtInvalid(String msg) {
                                if (exchangeBuyView != null) {
                                    exchangeBuyView.loginInvalid(msg);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if (exchangeBuyView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<String> baseProtocol = null;
                                        try {
                                            // Only success and msg are read, so the shared generic
                                            // type is enough here.
                                            baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                        } catch (Exception e) {
                                            uploadTestin(context, responseString, e);
                                        }
                                        if (baseProtocol != null) {
                                            if (baseProtocol.success) {
                                                // The server's msg is shown as the confirmation
                                                // text.
                                                exchangeBuyView.submitSuccess(baseProtocol.msg);
                                            } else {
                                                exchangeBuyView.submitFailure(baseProtocol.msg);
                                            }
                                        } else {
                                            exchangeBuyView.submitFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        // A status other than 200 gives RESPONSE_FAILURE.
                                        exchangeBuyView.submitFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                                if (exchangeBuyView != null) {
                                    // Network-level failures get REQUEST_FAILURE through the base
                                    // class.
                                    exchangeBuyView.submitFailure(getRequestFailure(responseString, error));
                                }
                            }
                        });
            }
        }
    }
}
