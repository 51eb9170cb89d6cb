/*
 * Success and failure callback pairs for loading buy records, which arrive parsed, and for the
 * cancel and sell actions, which return raw strings.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.ExchangeBuyRecordProtocol;

public interface IBuyRecordView extends IValidateView {
    void recordSuccess(ExchangeBuyRecordProtocol result);

    void recordFailure(String errorMsg);

    void cancelSuccess(String result);

    void cancelFailure(String errorMsg);

    void sellSuccess(String result);

    void sellFailure(String errorMsg);
}
