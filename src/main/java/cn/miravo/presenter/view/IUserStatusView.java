/*
 * Receives a parsed user-status result, or a failure message; inherits loginInvalid.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.UserStatusResultProtocol;

public interface IUserStatusView extends IValidateView {
    void userStatusSuccess(UserStatusResultProtocol result);

    void userStatusFailure(String errorMsg);
}
