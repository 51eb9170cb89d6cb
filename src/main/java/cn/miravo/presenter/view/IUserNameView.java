/*
 * Receives a parsed user-name result, or a failure message; inherits loginInvalid.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.UserNameResultProtocol;

public interface IUserNameView extends IValidateView {
    void userNameSuccess(UserNameResultProtocol result);

    void userNameFailure(String errorMsg);
}
