/*
 * Fetches the holding information for one unit and submits a listed-transfer sale order over HTTP,
 * reporting each outcome to an IExchangeView. Both public methods take the same path. If no view
 * is attached they return at once; offline they report NETWORK_FAILURE. Otherwise they post form
 * fields together with the tgt ticket and turn the asynchronous callback into a success, failure
 * or login-invalid call on the view. The view reference is the only state the methods share, and
 * every callback checks it again because the reply arrives later.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IExchangeView;
import cn.miravo.protocol.ExchangeInfoProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 挂牌转让Presenter
 */
public class ExchangeSellPresenter extends BasePresenter {

    /**
     * Receives every result. When it is null, both methods send nothing, and each callback tests
     * it again before calling it.
     */
    private IExchangeView exchangeView;

    public ExchangeSellPresenter(IExchangeView exchangeView) {
        this.exchangeView = exchangeView;
    }

    /**
     * 根据unitID获取对应的股权信息
     *
     * @param context
     * @param tgt
     * @param unitID
     */
    public void getSellInfo(final Context context, String tgt, String unitID) {
        if (null == exchangeView) {
            return;
        }

        // The connectivity check comes before the request is built, so offline no call goes out
        // and the view gets the shared NETWORK_FAILURE message.
        if (!isConnected(context)) {
            exchangeView.SellInfoFailure(NETWORK_FAILURE);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            // The unit id is sent under the key code here, while sellSubmit sends the same id as
            // unitId.
            map.put("code", unitID);
            // The post carries the tgt. An expired ticket comes back through onTgtInvalid and is
            // shown as loginInvalid, not as a sell-info failure.
            ZalnolixHttpClient.post(context, "https://api.trade.example/m/big-trade/hold-stock-info", tgt, map,
                    new MiravoHttpResponse() {
                        @Override
                        public void onTgtInvalid(String msg) {
                            if (null != exchangeView) {
                                exchangeView.loginInvalid(msg);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // On transport or HTTP errors, getRequestFailure builds the view's
                            // message from the body and the throwable.
                            if (null != exchangeView) {
                                exchangeView.SellInfoFailure(
                                        getRequestFailure(responseString, throwable));
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            if (null != exchangeView) {
                                // Only status 200 is parsed. Any other status that still reaches
                                // onSuccess is reported as RESPONSE_FAILURE.
                                if (statusCode == 200) {
                                    // It starts as null, so a parse exception falls through to the
                                    // RESPONSE_GSON_FAILURE branch below.
                                    BaseProtocol<ExchangeInfoProtocol> baseProtocol = null;
                                    try {
                                        baseProtocol = GsonUtils.getGson()
                                                .fromJson(responseString,
                                                        new TypeToken<BaseProtocol<ExchangeInfoProtocol>>() {
                                                        }.getType());
                                    } catch (Exception e) {
                                        // Malformed JSON is handed with the raw body to
                                        // uploadTestin. Because baseProtocol then stays null, the
                                        // view gets RESPONSE_GSON_FAILURE.
                                        uploadTestin(context, responseString, e);
                                    }
                                    if (null != baseProtocol) {
                                        // Success needs both the flag and non-null data. A reply
                                        // with success true but no data goes to SellInfoFailure
                                        // with the server's msg, which may itself be null.
                                        if (baseProtocol.success && baseProtocol.data != null) {
                                            exchangeView.SellInfoSuccess(baseProtocol.data);
                                        } else {
                                            exchangeView.SellInfoFailure(baseProtocol.msg);
                                        }
                                    } else {
                                        exchangeView.SellInfoFailure(RESPONSE_GSON_FAILURE);
                                    }
                                } else {
                                    exchangeView.SellInfoFailure(RESPONSE_FAILURE);
                                }
                            }
                        }
                    });

        }
    }

    /**
     * 挂牌转让
     *
     * @param context
     * @param tgt
     * @param unitID
     * @param price
     * @param quantity
     * @param buyer
     * @param stockLockDate
     */
    public void sellSubmit(final Context context, String tgt, String unitID, String price,
                           String quantity, String buyer, String stockLockDate) {
        if (null == exchangeView) {
            return;
        }
        if (!isConnected(context)) {
            exchangeView.submitFailure(NETWORK_FAILURE);
        } else {
            // The wire keys differ from the parameter names, for example quantity is sent as num.
            // All values are forwarded as given, with no checks in this method.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("unitId", unitID);
            map.put("price", price);
            map.put("num", quantity);
            map.put("buyer", buyer);
            map.put("stockLockDate", stockLockDate);
            ZalnolixHttpClient.post(context, "https://api.trade.example/m/big-trade/sale", tgt, map,
                    new MiravoHttpResponse() {
                        @Override
                        public void onTgtInvalid(String msg) {
                            if (null != exchangeView) {
                                exchangeView.loginInvalid(msg);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            if (null != exchangeView) {
                                exchangeView.submitFailure(
                                        getRequestFailure(responseString, throwable));
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            if (null != exchangeView) {
                                if (statusCode == 200) {
                                    // The sale reply is decoded with the shared
                                    // BasePresenter.dataType. Only its success flag and msg are
                                    // read, never data.
                                    BaseProtocol<String> baseProtocol = null;
                                    try {
                                        baseProtocol = GsonUtils.getGson()
                                                .fromJson(responseString, BasePresenter.dataType);
                                    } catch (Exception e) {
                                        uploadTestin(context, responseString, e);
                                    }
                                    if (null != baseProtocol) {
                                        // Unlike getSellInfo, data is not required here. The
                                        // success flag alone triggers submitSuccess, which
                                        // receives the server's msg as its text.
                                        if (baseProtocol.success) {
                                            exchangeView.submitSuccess(baseProtocol.msg);
                                        } else {
                                            exchangeView.submitFailure(baseProtocol.msg);
                                        }
                                    } else {
                                        exchangeView.submitFailure(RESPONSE_GSON_FAILURE);
                                    }
                                } else {
                                    exchangeView.submitFailure(RESPONSE_FAILURE);
                                }
                            }
                        }
                    });
        }
    }

}
