/*
 * Fetches paged lists of stock trades, stock delegations and fund changes from a remote server and
 * passes the parsed results to an IStockRecordView. Each public method follows the same order: it
 * checks that the view is set, checks connectivity, builds a form parameter map, and posts it with
 * the st value to one endpoint. The response handler then parses the JSON body with Gson into a
 * BaseProtocol wrapper and sends the result or an error message to the view. The four trade and
 * delegation methods report every outcome through recordSuccess or recordFailure. getFundDetail
 * uses fundDetailSuccess and fundDetailFailure once a response arrives, but it still uses
 * recordFailure when the device is offline or the request fails. The view reference set in the
 * constructor is the only state, and every callback checks it again.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IStockRecordView;
import cn.miravo.protocol.FundDetailProtocol;
import cn.miravo.protocol.StockRecordResultProtocol;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * <p/>
 * 股票交易记录
 */
public class StockRecordPresenter extends BasePresenter {

    /**
     * The only target for results; when it is null, every request method returns without sending
     * anything, and each callback checks it again before calling it.
     */
    private IStockRecordView stockRecordView;

    /**
     * Passing null here turns every request method into a no-op, with no request and no callback.
     */
    public StockRecordPresenter(IStockRecordView stockRecordView) {
        this.stockRecordView = stockRecordView;
    }

    /**
     * 当日成交
     */
    public void getTodayTrade(final Context context, String st, String entrustDerection, String limit, final String page) {
        // If the view is null the whole method is skipped, so no error is reported anywhere.
        if (stockRecordView != null) {
            // When offline, the failure is reported at once and the method returns before any
            // parameters are built or any request is sent.
            if (!NetWorkUtils.isConnected(context)) {
                stockRecordView.recordFailure(NETWORK_FAILURE);
                return;
            }
            // entrustDerection is sent under the key tradeType. limit and page go as strings
            // without any check, and a null value is stored as is because HashMap permits null
            // values.
            HashMap<String, String> params = new HashMap<>();
            params.put("tradeType", entrustDerection);
            params.put("limit", limit);
            params.put("page", page);

            // The handler receives exactly one of three outcomes: an invalid-login signal, a
            // request failure, or a response whose status is checked below.
            ZalnolixHttpClient.post(context, "https://api.stock-records.example/m/record/list-page-today-trade", st, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockRecordView != null) {
                        stockRecordView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The message shown to the user comes from getRequestFailure, built from both
                    // the response body and the throwable.
                    if (stockRecordView != null) {
                        stockRecordView.recordFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockRecordView != null) {
                        // Any status other than 200 that reaches onSuccess is reported as
                        // RESPONSE_FAILURE, and the body is not parsed.
                        if (statusCode == 200) {
                            BaseProtocol<StockRecordResultProtocol> baseProtocol = null;
                            // The anonymous TypeToken subclass keeps the full generic type
                            // BaseProtocol<StockRecordResultProtocol> at runtime; without it,
                            // erasure would leave Gson unable to build the data field as
                            // StockRecordResultProtocol.
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<StockRecordResultProtocol>>() {
                                }.getType());
                            } catch (Exception e) {
                                // The exception and the raw body go to uploadTestin, and
                                // baseProtocol stays null, so the branch below reports
                                // RESPONSE_GSON_FAILURE. An empty body takes the same path,
                                // because Gson returns null for empty input.
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                // Both conditions are required. A reply with success true but no
                                // data goes to recordFailure with the server's msg, which may
                                // itself be null.
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    // The requested page string is passed back unchanged (for
                                    // example "1"), so the view receives the same page it asked
                                    // for with each result.
                                    stockRecordView.recordSuccess(baseProtocol.data, page);
                                } else {
                                    stockRecordView.recordFailure(baseProtocol.msg);
                                }
                            } else {
                                stockRecordView.recordFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockRecordView.recordFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 当日委托
     */
    public void getTodayDelegation(final Context context, String st, String entrustDerection, String limit, final String page) {
        // Same checks, parameters and response handling as getTodayTrade; only the endpoint
        // differs.
        if (stockRecordView != null) {
            if (!NetWorkUtils.isConnected(context)) {
                stockRecordView.recordFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tradeType", entrustDerection);
            params.put("limit", limit);
            params.put("page", page);

            // Only this URL differs from getTodayTrade; the parameter keys and the parsed type are
            // the same.
            ZalnolixHttpClient.post(context, "https://api.stock-records.example/m/record/list-page-today-delegation", st, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    // As in getTodayTrade, an invalid login goes to loginInvalid rather than
                    // recordFailure.
                    if (stockRecordView!=null){
                        stockRecordView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (stockRecordView != null) {
                        stockRecordView.recordFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockRecordView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<StockRecordResultProtocol> baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<StockRecordResultProtocol>>() {
                                }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            // A null result here means the JSON failed to parse or the body was
                            // empty.
                            if (baseProtocol != null) {
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    stockRecordView.recordSuccess(baseProtocol.data, page);
                                } else {
                                    stockRecordView.recordFailure(baseProtocol.msg);
                                }
                            } else {
                                stockRecordView.recordFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockRecordView.recordFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 历史成交
     */
    public void getHistoryTrade(final Context context, String st, String entrustDerection, String limit, final String page, String startDate, String endDate) {
        // Takes an optional date range in addition to the paging parameters of getTodayTrade.
        if (stockRecordView != null) {
            if (!NetWorkUtils.isConnected(context)) {
                stockRecordView.recordFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tradeType", entrustDerection);
            params.put("limit", limit);
            params.put("page", page);
            // The date range is sent only when both bounds are non-blank. If only startDate is
            // given, neither key is added, and the request carries the paging parameters alone.
            if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
                params.put("startDate", startDate);
                params.put("endDate", endDate);
            }

            // Results are parsed and reported exactly as in getTodayTrade.
            ZalnolixHttpClient.post(context, "https://api.stock-records.example/m/record/list-page-history-trade", st, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockRecordView!=null){
                        stockRecordView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (stockRecordView != null) {
                        stockRecordView.recordFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockRecordView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<StockRecordResultProtocol> baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<StockRecordResultProtocol>>() {
                                }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    stockRecordView.recordSuccess(baseProtocol.data, page);
                                } else {
                                    stockRecordView.recordFailure(baseProtocol.msg);
                                }
                            } else {
                                stockRecordView.recordFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockRecordView.recordFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 历史委托
     */
    public void getHistoryDelegation(final Context context, String st, String entrustDerection, String limit, final String page, String startDate, String endDate) {
        // Identical to getHistoryTrade except for the endpoint.
        if (stockRecordView != null) {
            if (!NetWorkUtils.isConnected(context)) {
                stockRecordView.recordFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tradeType", entrustDerection);
            params.put("limit", limit);
            params.put("page", page);
            // The same both-or-neither rule for the date range as in getHistoryTrade.
            if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
                params.put("startDate", startDate);
                params.put("endDate", endDate);
            }

            // Same parameter keys as getHistoryTrade; only the path differs.
            ZalnolixHttpClient.post(context, "https://api.stock-records.example/m/record/list-page-history-delegation", st, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockRecordView!=null){
                        stockRecordView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (stockRecordView != null) {
                        stockRecordView.recordFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockRecordView != null) {
                        if (statusCode == 200) {
                            BaseProtocol<StockRecordResultProtocol> baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<StockRecordResultProtocol>>() {
                                }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    stockRecordView.recordSuccess(baseProtocol.data, page);
                                } else {
                                    stockRecordView.recordFailure(baseProtocol.msg);
                                }
                            } else {
                                stockRecordView.recordFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockRecordView.recordFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 资金记录
     */
    public void getFundDetail(final Context context, String st, String changeType, String limit, final String page, String startDate, String endDate) {
        // Sends changeType instead of tradeType and parses a FundDetailProtocol. Once a response
        // arrives, outcomes go to the fund-detail callbacks instead of the record callbacks.
        if (stockRecordView != null) {
            if (!NetWorkUtils.isConnected(context)) {
                // The offline case still uses recordFailure, not fundDetailFailure, so a view
                // handling fund details must also handle recordFailure.
                stockRecordView.recordFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            // changeType takes the place of tradeType used by the four trade and delegation
            // methods.
            params.put("changeType", changeType);
            params.put("limit", limit);
            params.put("page", page);
            // The same both-or-neither rule for the date range as in the history methods.
            if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
                params.put("startDate", startDate);
                params.put("endDate", endDate);
            }

            ZalnolixHttpClient.post(context, "https://api.stock-records.example/m/record/list-page-fund-detail", st, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockRecordView!=null){
                        stockRecordView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (stockRecordView != null) {
                        // Request failures also go to recordFailure, as in the offline case.
                        stockRecordView.recordFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockRecordView != null) {
                        if (statusCode == 200) {
                            // The data type here is FundDetailProtocol, so the TypeToken must
                            // match it or data would not be built as that class.
                            BaseProtocol<FundDetailProtocol> baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<FundDetailProtocol>>() {
                                }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                if (baseProtocol.success && baseProtocol.data != null) {
                                    // The requested page string is passed back unchanged with the
                                    // fund detail data.
                                    stockRecordView.fundDetailSuccess(baseProtocol.data, page);
                                } else {
                                    // After a response arrives, every error path in this method
                                    // uses fundDetailFailure.
                                    stockRecordView.fundDetailFailure(baseProtocol.msg);
                                }
                            } else {
                                stockRecordView.fundDetailFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockRecordView.fundDetailFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }
}
