package cn.miravo.presenter.view;

import cn.miravo.protocol.TgtResultProtocol;

/**
 * The tgt and username arrive as separate arguments alongside the parsed result, so callers need
 * not dig them out of it.
 */
public interface ILoginView extends IBaseView {
    void tgtSuccess(String tgt,String username,TgtResultProtocol result);
    void tgtFailure(String code);
}
