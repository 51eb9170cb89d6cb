package cn.miravo.presenter.view;

/**
 * The failure callback carries a tag besides the code, unlike the other views' failure callbacks.
 */
public interface ISmsView extends IBaseView {
    void getSmsSuccess(String result);
    void getSmsFailure(String tag, String code);
}
