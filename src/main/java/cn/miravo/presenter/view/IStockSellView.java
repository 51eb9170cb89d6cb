/*
 * Selling mirror of IStockBuyView: parsed sell info, plus a sell whose response is a raw string.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.SellInfoResultProtocol;

public interface IStockSellView extends IValidateView {
    void getSellInfoSuccess(SellInfoResultProtocol result);

    void getSellInfoFailure(String errorMsg);

    void sellSuccess(String response);

    void sellFailure(String errorMsg);
}
