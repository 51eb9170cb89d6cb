/*
 * Callbacks for loading exchange info as a parsed object, and for a submit whose result arrives as
 * a raw string.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.ExchangeInfoProtocol;

public interface IExchangeBuyView extends IValidateView {
    void buyInfoSuccess(ExchangeInfoProtocol result);

    void buyInfoFailure(String errorMsg);

    void submitSuccess(String result);

    void submitFailure(String errorMsg);
}
