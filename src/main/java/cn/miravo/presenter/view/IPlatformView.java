/*
 * Adds stock-list loading and refreshing, each with its own success and failure callbacks, plus a
 * time config passed as a raw Gson JsonElement. These sit on top of the loading-state switches.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.CollectionResultProtocol;

import com.google.gson.JsonElement;

public interface IPlatformView extends ILoadingView {
    void stocksSuccess(CollectionResultProtocol result);
    void stocksFailure(String errorMsg);
    void refreshStocksSuccess(CollectionResultProtocol result);
    void refreshStockListFailure(String errorMsg);

    void timeConfigSuccess(JsonElement data);
}
