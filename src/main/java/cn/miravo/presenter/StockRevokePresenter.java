/*
 * Sends a request to cancel one stock delegation and reports the outcome to an IStockRevokeView.
 * stockRevoke checks the view and connectivity, posts the delegation id, type and unitId with st,
 * and parses the reply as a BaseProtocol with String data. The success flag alone picks
 * revokeSuccess or revokeFailure, and the server's msg goes to either one. An invalid login goes
 * to loginInvalid, and request failures use the message from getRequestFailure.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.presenter.view.IStockRevokeView;
import cn.miravo.utils.MiravoHttpResponse;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 股票委托撤单
 */
public class StockRevokePresenter extends BasePresenter {

    /**
     * The only state: when it is null, stockRevoke sends nothing, and each callback checks it
     * again.
     */
    private IStockRevokeView stockRevokeView;

    public StockRevokePresenter(IStockRevokeView stockRevokeView) {
        this.stockRevokeView = stockRevokeView;
    }

    /**
     * 股票委托撤单
     */
    public void stockRevoke(final Context context, String st, String delegateId, String delegateType, String unitId) {
        if (stockRevokeView != null) {
            // Uses the inherited isConnected rather than NetWorkUtils directly; when offline, it
            // returns before any request is sent.
            if (!isConnected(context)) {
                stockRevokeView.revokeFailure(NETWORK_FAILURE);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            // delegateId is sent under the key id and delegateType under the key type.
            params.put("id", delegateId);
            params.put("type", delegateType);
            params.put("unitId", unitId);

            ZalnolixHttpClient.post(context, "https://api.stock-records.example/m/trade/cancel", st, params, new MiravoHttpResponse() {
                @Override
                public void onTgtInvalid(String errorMsg) {
                    if (stockRevokeView != null) {
                        stockRevokeView.loginInvalid(errorMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (stockRevokeView != null) {
                        stockRevokeView.revokeFailure(getRequestFailure(responseString, throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (stockRevokeView != null) {
                        if (statusCode == 200) {
                            // Only success and msg are read from the result; the String data is
                            // parsed but never used.
                            BaseProtocol<String> baseProtocol = null;
                            try {
                                baseProtocol = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<String>>() {
                                }.getType());
                            } catch (Exception e) {
                                uploadTestin(context, responseString, e);
                            }
                            if (baseProtocol != null) {
                                // Unlike the record presenter, no data is required: a reply with
                                // success true and null data still calls revokeSuccess with msg.
                                if (baseProtocol.success) {
                                    stockRevokeView.revokeSuccess(baseProtocol.msg);
                                } else {
                                    stockRevokeView.revokeFailure(baseProtocol.msg);
                                }
                            } else {
                                stockRevokeView.revokeFailure(RESPONSE_GSON_FAILURE);
                            }
                        } else {
                            stockRevokeView.revokeFailure(RESPONSE_FAILURE);
                        }
                    }
                }
            });
        }
    }
}
