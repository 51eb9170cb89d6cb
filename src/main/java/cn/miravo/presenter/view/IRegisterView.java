package cn.miravo.presenter.view;

/**
 * Success delivers the raw response string. Failure delivers only a code, with no separate
 * message.
 */
public interface IRegisterView extends IBaseView {
    void registerSuccess(String result);
    void registerFailure(String code);
}
