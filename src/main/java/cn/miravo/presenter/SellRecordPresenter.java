/*
 * Drives the trade-record screen: each public method checks connectivity, posts one form request
 * to a big-trade endpoint and turns the asynchronous reply into a call on the ISellRecordView
 * given to the constructor. getRecords loads one page of records, and the four submit methods act
 * on a single order by id, differing only in endpoint and in which success/failure pair of view
 * callbacks they use. Every reply goes down the same ladder: token rejection goes to loginInvalid
 * and transport failure to the method's failure callback. A non-200 status or unparseable body
 * gets a fixed failure constant, and a parsed body is split on its success flag. The view
 * reference is the only state kept between calls.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.constants.AppConstant;
import cn.miravo.presenter.view.ISellRecordView;
import cn.miravo.protocol.ExchangeSellRecordProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 交易记录Presenter
 */
public class SellRecordPresenter extends BasePresenter {

    /**
     * Sole receiver of results, set once in the constructor and read by every request and
     * callback; while it is null, none of the five methods sends a request at all.
     */
    private ISellRecordView sellRecordView;

    public SellRecordPresenter(ISellRecordView view) {
        this.sellRecordView = view;
    }

    /**
     * 获取交易记录数据
     *
     * @param context      上下文对象
     * @param st           服务令牌(未使用, 令牌取自本地存储)
     * @param selectType   交易方向
     * @param selectStatus 交易状态
     * @param pageSize     页面数据大小
     * @param index        第几页
     */
    public void getRecords(final Context context, String st, String selectType, String selectStatus, int pageSize, int index) {
        // Without a view the method returns at once, before the network check, so nothing is
        // posted.
        if (sellRecordView != null) {
            // Offline, the failure is reported synchronously on the calling thread with
            // NETWORK_FAILURE and no request is built.
            if (!NetWorkUtils.isConnected(context)) {
                sellRecordView.recordFailure(NETWORK_FAILURE);
            } else {
                // Filter and paging values all travel as strings: pageSize 20 and index 3 become
                // limit "20" and page "3", while selectType and selectStatus go as given under
                // direction and tradeState.
                HashMap<String, String> params = new HashMap<>();
                params.put("direction", selectType);
                params.put("tradeState", selectStatus);
                params.put("limit", String.valueOf(pageSize));
                params.put("page", String.valueOf(index));
                // The token comes from preferences under KEY_BASIC_ST, whereas the four submit
                // methods forward their st argument, so the two groups can send different tokens.
                ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/big-trade/list-page-sale", PreferenceUtils.getPrefString(context, AppConstant.KEY_BASIC_ST, ""), params, new MiravoHttpResponse() {
                    // Token rejection bypasses recordFailure and goes to loginInvalid with the
                    // text the client supplies.
                    @Override
                    public void onTgtInvalid(String tgtInvalidInfo) {
                        if (sellRecordView != null)
                            sellRecordView.loginInvalid(tgtInvalidInfo);
                    }

                    // Transport-level failures hand both the body and the throwable to
                    // getRequestFailure, and its result becomes the failure message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (sellRecordView != null)
                            sellRecordView.recordFailure(getRequestFailure(responseString, throwable));
                    }

                    // The status is checked again here; any code other than 200 that arrives in
                    // onSuccess ends at RESPONSE_FAILURE without the body being read.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (sellRecordView != null)
                            if (statusCode == 200) {
                                // Stays null when parsing throws, and Gson also returns null for
                                // an empty body, so both cases share the RESPONSE_GSON_FAILURE
                                // branch below.
                                BaseProtocol<ExchangeSellRecordProtocol> recordProtocol = null;
                                try {
                                    // The anonymous TypeToken subclass keeps the generic argument
                                    // at runtime, so data is built as an
                                    // ExchangeSellRecordProtocol rather than a generic map.
                                    recordProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<ExchangeSellRecordProtocol>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    // The exception is handed on together with the raw body and
                                    // then swallowed, so control falls through to the null check.
                                    uploadTestin(context, responseString, e);
                                }
                                if (recordProtocol != null) {
                                    // A reply flagged successful but carrying null data is still
                                    // reported as a failure with msg, so recordSuccess never
                                    // receives null.
                                    if (recordProtocol.success && recordProtocol.data != null) {
                                        sellRecordView.recordSuccess(recordProtocol.data);
                                    } else {
                                        sellRecordView.recordFailure(recordProtocol.msg);
                                    }

                                } else {
                                    sellRecordView.recordFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                sellRecordView.recordFailure(RESPONSE_FAILURE);
                            }
                    }
                });
            }
        }
    }

    /**
     * 提交交易操作
     *
     * @param context 上下文对象
     * @param st      服务令牌
     * @param sellId  单号
     */
    public void submitSell(final Context context, String st, String sellId) {
        if (sellRecordView != null) {
            // Connectivity here uses the inherited isConnected, whereas getRecords calls
            // NetWorkUtils directly.
            if (!isConnected(context)) {
                sellRecordView.sellFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                // The order number goes under the single key id and is sent as given.
                params.put("id", sellId);
                // st is passed straight to the client as the token, unlike getRecords, which
                // ignores its st argument.
                ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/big-trade/sell-agree", st, params, new MiravoHttpResponse() {
                    @Override
                    public void onTgtInvalid(String tgtInvalidInfo) {
                        if (sellRecordView != null)
                            sellRecordView.loginInvalid(tgtInvalidInfo);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (sellRecordView != null)
                            sellRecordView.sellFailure(getRequestFailure(responseString, throwable));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (sellRecordView != null)
                            if (statusCode == 200) {
                                // Parsed with the inherited dataType; only success and msg are
                                // read, so msg is what the view receives in both branches and any
                                // data is ignored.
                                BaseProtocol<String> baseProtocol = null;
                                try {
                                    baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                } catch (Exception e) {
                                    uploadTestin(context, responseString, e);
                                }
                                if (baseProtocol != null) {
                                    if (baseProtocol.success) {
                                        sellRecordView.sellSuccess(baseProtocol.msg);
                                    } else {
                                        sellRecordView.sellFailure(baseProtocol.msg);
                                    }
                                } else {
                                    sellRecordView.sellFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                sellRecordView.sellFailure(RESPONSE_FAILURE);
                            }
                    }
                });
            }
        }
    }

    /**
     * 提交交易取消操作
     *
     * @param context 上下文对象
     * @param st      服务令牌
     * @param sellId  单号
     */
    public void submitCancel(final Context context, String st, String sellId) {
        if (sellRecordView != null) {
            if (!isConnected(context)) {
                sellRecordView.cancelFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", sellId);
                // Same flow as submitSell against the sell-cancel endpoint, with every outcome
                // routed to the cancel pair of view callbacks.
                ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/big-trade/sell-cancel", st, params, new MiravoHttpResponse() {
                    @Override
                    public void onTgtInvalid(String tgtInvalidInfo) {
                        if (sellRecordView != null)
                            sellRecordView.loginInvalid(tgtInvalidInfo);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (sellRecordView != null)
                            sellRecordView.cancelFailure(getRequestFailure(responseString, throwable));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (sellRecordView != null)
                            if (statusCode == 200) {
                                BaseProtocol<String> baseProtocol = null;
                                try {
                                    baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                } catch (Exception e) {
                                    uploadTestin(context, responseString, e);
                                }
                                if (baseProtocol != null) {
                                    if (baseProtocol.success) {
                                        sellRecordView.cancelSuccess(baseProtocol.msg);
                                    } else {
                                        sellRecordView.cancelFailure(baseProtocol.msg);
                                    }
                                } else {
                                    sellRecordView.cancelFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                sellRecordView.cancelFailure(RESPONSE_FAILURE);
                            }
                    }
                });
            }
        }
    }

    /**
     * 提交异方交易操作
     *
     * @param context 上下文对象
     * @param st      服务令牌
     * @param buyId   单号
     */
    public void submitOtherPartySell(final Context context, String st, String buyId) {
        if (sellRecordView != null) {
            if (!isConnected(context)) {
                sellRecordView.otherPartySellFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                // buyId uses the same id key as the sell calls; only the endpoint separates the
                // buy-side action from the sell-side one.
                params.put("id", buyId);
                ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/big-trade/buy-agree", st, params, new MiravoHttpResponse() {
                    @Override
                    public void onTgtInvalid(String tgtInvalidInfo) {
                        if (sellRecordView != null)
                            sellRecordView.loginInvalid(tgtInvalidInfo);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (sellRecordView != null)
                            sellRecordView.otherPartySellFailure(getRequestFailure(responseString, throwable));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (sellRecordView != null)
                            if (statusCode == 200) {
                                BaseProtocol<String> baseProtocol = null;
                                try {
                                    // As in submitSell, a throw or an empty body leaves
                                    // baseProtocol null and ends at RESPONSE_GSON_FAILURE.
                                    baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                } catch (Exception e) {
                                    uploadTestin(context, responseString, e);
                                }
                                if (baseProtocol != null) {
                                    if (baseProtocol.success) {
                                        sellRecordView.otherPartySellSuccess(baseProtocol.msg);
                                    } else {
                                        sellRecordView.otherPartySellFailure(baseProtocol.msg);
                                    }
                                } else {
                                    sellRecordView.otherPartySellFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                sellRecordView.otherPartySellFailure(RESPONSE_FAILURE);
                            }
                    }
                });
            }
        }
    }

    /**
     * 提交异方交易取消操作
     *
     * @param context 上下文对象
     * @param st      服务令牌
     * @param buyId   单号
     */
    public void submitOtherPartyCancel(final Context context, String st, String buyId) {
        if (sellRecordView != null) {
            if (!isConnected(context)) {
                sellRecordView.otherPartyCancelFailure(NETWORK_FAILURE);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", buyId);
                // Mirrors submitCancel against the buy-cancel endpoint, reporting through the
                // otherPartyCancel callbacks.
                ZalnolixHttpClient.post(context, "https://api.cardtrade.example/m/big-trade/buy-cancel", st, params, new MiravoHttpResponse() {
                    @Override
                    public void onTgtInvalid(String tgtInvalidInfo) {
                        if (sellRecordView != null)
                            sellRecordView.loginInvalid(tgtInvalidInfo);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (sellRecordView != null)
                            sellRecordView.otherPartyCancelFailure(getRequestFailure(responseString, throwable));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (sellRecordView != null)
                            if (statusCode == 200) {
                                BaseProtocol<String> baseProtocol = null;
                                try {
                                    baseProtocol = GsonUtils.getGson().fromJson(responseString, dataType);
                                } catch (Exception e) {
                                    uploadTestin(context, responseString, e);
                                }
                                // A parsed body whose success flag is false reports the server's
                                // msg rather than a fixed constant.
                                if (baseProtocol != null) {
                                    if (baseProtocol.success) {
                                        sellRecordView.otherPartyCancelSuccess(baseProtocol.msg);
                                    } else {
                                        sellRecordView.otherPartyCancelFailure(baseProtocol.msg);
                                    }
                                } else {
                                    sellRecordView.otherPartyCancelFailure(RESPONSE_GSON_FAILURE);
                                }
                            } else {
                                sellRecordView.otherPartyCancelFailure(RESPONSE_FAILURE);
                            }
                    }
                });
            }
        }
    }
}
