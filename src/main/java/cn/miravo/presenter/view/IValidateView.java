/*
 * Adds a loginInvalid callback with a message, which many of the views here inherit.
 */
package cn.miravo.presenter.view;

public interface IValidateView extends IBaseView {
    void loginInvalid(String message);
}
