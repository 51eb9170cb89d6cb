package cn.miravo.presenter.view;

/**
 * Success delivers the raw response string. Failure delivers only a message, with no separate
 * code.
 */
public interface IRegisterView extends IBaseView {
    void registerSuccess(String result);
    void registerFailure(String errorMsg);
}
