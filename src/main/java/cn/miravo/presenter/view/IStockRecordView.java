package cn.miravo.presenter.view;

import cn.miravo.protocol.FundDetailProtocol;
import cn.miravo.protocol.StockRecordResultProtocol;

/**
 * Both success callbacks carry a String type, unlike IStockHoldView, which uses an int.
 */
public interface IStockRecordView extends IValidateView {
    void recordSuccess(StockRecordResultProtocol result, String type);

    void recordFailure(String code);

    void fundDetailSuccess(FundDetailProtocol result, String type);

    void fundDetailFailure(String code);
}
