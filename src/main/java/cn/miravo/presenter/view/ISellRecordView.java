/*
 * Sell-side counterpart of IBuyRecordView, with record, cancel and sell callback pairs and two
 * more pairs for the other party.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.ExchangeSellRecordProtocol;

public interface ISellRecordView extends IValidateView {
    void recordSuccess(ExchangeSellRecordProtocol result);

    void recordFailure(String errorMsg);

    void cancelSuccess(String result);

    void cancelFailure(String errorMsg);

    void sellSuccess(String result);

    void sellFailure(String errorMsg);
    /**
     * Other-party sell and cancel outcomes have their own pairs, which keeps them separate from
     * the plain sell and cancel callbacks.
     */
    void otherPartySellSuccess(String result);

    void otherPartySellFailure(String errorMsg);

    void otherPartyCancelSuccess(String result);

    void otherPartyCancelFailure(String errorMsg);
}
