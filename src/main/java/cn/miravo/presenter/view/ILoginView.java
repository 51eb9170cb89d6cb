package cn.miravo.presenter.view;

import cn.miravo.protocol.TgtResultProtocol;

/**
 * The account and password arrive as separate arguments alongside the parsed result, so callers need
 * not dig them out of it.
 */
public interface ILoginView extends IBaseView {
    void tgtSuccess(String account,String password,TgtResultProtocol result);
    void tgtFailure(String errorMsg);
}
