package cn.miravo.presenter.view;

import cn.miravo.protocol.FundDetailProtocol;
import cn.miravo.protocol.StockRecordResultProtocol;

/**
 * Both success callbacks carry a String page, unlike IStockHoldView, which uses an int.
 */
public interface IStockRecordView extends IValidateView {
    void recordSuccess(StockRecordResultProtocol result, String page);

    void recordFailure(String errorMsg);

    void fundDetailSuccess(FundDetailProtocol result, String page);

    void fundDetailFailure(String errorMsg);
}
