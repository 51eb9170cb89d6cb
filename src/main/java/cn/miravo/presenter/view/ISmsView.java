package cn.miravo.presenter.view;

/**
 * The failure callback carries a code besides the message, unlike the other views' failure callbacks.
 */
public interface ISmsView extends IBaseView {
    void getSmsSuccess(String result);
    void getSmsFailure(String code, String message);
}
