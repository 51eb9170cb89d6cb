/*
 * Callbacks for fetching parsed buy info and for placing a buy; the buy's response arrives as a
 * raw string.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.BuyInfoResultProtocol;

public interface IStockBuyView extends IValidateView {
    void getBuyInfoSuccess(BuyInfoResultProtocol result);

    void getBuyInfoFailure(String errorMsg);

    void buySuccess(String response);

    void buyFailure(String errorMsg);
}
