package cn.miravo.presenter.view;

import cn.miravo.protocol.HoldResultProtocol;

/**
 * getHoldSuccess hands back the int page with the result, so one view can tell results apart.
 */
public interface IStockHoldView extends IValidateView {
    void getHoldSuccess(HoldResultProtocol result, int page);

    void getHoldFailure(String errorMsg);
}
