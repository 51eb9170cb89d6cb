/*
 * Same shape as IExchangeBuyView. The sell-info callbacks start with a capital S, and implementers
 * must match that spelling exactly.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.ExchangeInfoProtocol;

public interface IExchangeView extends IValidateView {
    void SellInfoSuccess(ExchangeInfoProtocol result);

    void SellInfoFailure(String errorMsg);

    void submitSuccess(String result);

    void submitFailure(String errorMsg);
}
