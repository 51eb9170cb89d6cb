/*
 * Drives the trade-record screen of an IBuyRecordView: it lists buy records page by page and sends
 * sell or cancel requests for a record id. Each method checks for a view and a connection, posts a
 * parameter map along with the st value, and answers through a matching pair of success and
 * failure callbacks on the view. A reply is success only if it has status 200, decodes into a
 * BaseProtocol and has its success flag set. Otherwise the failure callback gets the server msg,
 * RESPONSE_GSON_FAILURE, RESPONSE_FAILURE, REQUEST_FAILURE or NETWORK_FAILURE, depending on where
 * the flow stopped. In all three requests, onTgtInvalid is forwarded to loginInvalid.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IBuyRecordView;
import cn.miravo.protocol.ExchangeBuyRecordProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class BuyRecordPresenter extends BasePresenter {

    private IBuyRecordView buyRecordView;

    public BuyRecordPresenter(IBuyRecordView view) {
        buyRecordView = view;
    }

    /**
     * Requests one page of records filtered by role type, trade state and unit type. Paging values
     * are sent as decimal strings, e.g. pageSize 20 and page 3 become "20" and "3".
     */
    public void getRecords(final Context context, String st, String selectType, String selectStatus, int pageSize, int page, String selectUnitType) {
        // Without a view the call sends no request and reports nothing.
        if (buyRecordView != null) {
            if (!isConnected(context)) {
                buyRecordView.recordFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("roleType", selectType);
                params.put("tradeState", selectStatus);
                params.put("limit", String.valueOf(pageSize));
                params.put("page", String.valueOf(page));
                params.put("unitType", selectUnitType);
                // The type parameter is always "1" for this list request.
                params.put("type", "1");

                ZalnolixHttpClient.post(context, "https://api.app-service.example/m/big-trade/list-page-buy", st, params,
                        new MiravoHttpResponse() {

                            @Override
                            public void onTgtInvalid(String msg) {
                                if (buyRecordView != null) {
                                    buyRecordView.loginInvalid(msg);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if (buyRecordView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<ExchangeBuyRecordProtocol> baseProtocol = null;
                                        try {
                                            // The list reply is decoded with its concrete payload
                                            // type, so data arrives as an
                                            // ExchangeBuyRecordProtocol.
                                            baseProtocol = GsonUtils.getGson().fromJson(responseString,
                                                    new TypeToken<BaseProtocol<ExchangeBuyRecordProtocol>>() {
                                                    }.getType());
                                        } catch (Exception e) {
                                            uploadTestin(context, responseString, e);
                                        }
                                        if (baseProtocol != null) {
                                            // A success flag with null data still counts as
                                            // failure and shows the server msg.
                                            if (baseProtocol.success && baseProtocol.data != null) {
                                                buyRecordView.recordSuccess(baseProtocol.data);
                                            } else {
                                                buyRecordView.recordFailure(baseProtocol.msg);
                                            }
                                        } else {
                                            // Reached when Gson threw, after the report, or
                                            // returned null for an empty body.
                                            buyRecordView.recordFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        // Any status other than 200, e.g. 204, gives
                                        // RESPONSE_FAILURE without reading the body.
                                        buyRecordView.recordFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                                if (buyRecordView != null) {
                                    // Network-level failures get the base class's generic request
                                    // message.
                                    buyRecordView.recordFailure(getRequestFailure(responseString, error));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Asks the server to sell the record with this id. Both success and failure show the msg text
     * from the server.
     */
    public void submitSell(final Context context, String st, String id) {
        if (buyRecordView != null) {
            if (!isConnected(context)) {
                buyRecordView.sellFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                // The record id is the only parameter; it is sent under the key "id".
                params.put("id", id);

                ZalnolixHttpClient.post(context, "https://api.app-service.example/m/big-trade/intention-sell", st, params,
                        new MiravoHttpResponse() {

                            @Override
                            public void onTgtInvalid(String msg) {
                                if (buyRecordView != null) {
                                    buyRecordView.loginInvalid(msg);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if (buyRecordView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<String> baseProtocol = null;
                                        try {
                                            // Decoded with the shared generic type; only success
                                            // and msg are read, so the shape of the payload does
                                            // not matter.
                                            baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                        } catch (Exception e) {
                                            uploadTestin(context, responseString, e);
                                        }
                                        if (baseProtocol != null) {
                                            if (baseProtocol.success) {
                                                // The server's msg serves as the confirmation text.
                                                buyRecordView.sellSuccess(baseProtocol.msg);
                                            } else {
                                                buyRecordView.sellFailure(baseProtocol.msg);
                                            }
                                        } else {
                                            // An unparsable or empty body ends here, after any
                                            // parse error has been reported.
                                            buyRecordView.sellFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        buyRecordView.sellFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                                if (buyRecordView != null) {
                                    buyRecordView.sellFailure(getRequestFailure(responseString, error));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Cancels the order with this id. It follows the same steps as submitSell but reports through
     * the cancel callbacks.
     */
    public void submitCancel(final Context context, String st, String orderId) {
        if (buyRecordView != null) {
            if (!isConnected(context)) {
                buyRecordView.cancelFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                // The order id goes under the same "id" key that the sell request uses.
                params.put("id", orderId);

                ZalnolixHttpClient.post(context, "https://api.app-service.example/m/big-trade/intention-cancel", st, params,
                        new MiravoHttpResponse() {

                            @Override
                            public void onTgtInvalid(String msg) {
                                if (buyRecordView != null) {
                                    buyRecordView.loginInvalid(msg);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if (buyRecordView != null) {
                                    if (statusCode == 200) {
                                        BaseProtocol<String> baseProtocol = null;
                                        try {
                                            // Same generic decoding as in submitSell; the payload
                                            // is not read.
                                            baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                        } catch (Exception e) {
                                            uploadTestin(context, responseString, e);
                                        }
                                        if (baseProtocol != null) {
                                            if (baseProtocol.success) {
                                                buyRecordView.cancelSuccess(baseProtocol.msg);
                                            } else {
                                                buyRecordView.cancelFailure(baseProtocol.msg);
                                            }
                                        } else {
                                            buyRecordView.cancelFailure(RESPONSE_GSON_FAILURE);
                                        }
                                    } else {
                                        // A status other than 200 gives RESPONSE_FAILURE.
                                        buyRecordView.cancelFailure(RESPONSE_FAILURE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                                if (buyRecordView != null) {
                                    buyRecordView.cancelFailure(getRequestFailure(responseString, error));
                                }
                            }
                        });
            }
        }
    }

}
