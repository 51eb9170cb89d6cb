/*
 * Receives the result of a user-info request: a parsed result, or an error message.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.UserInfoResultProtocol;

public interface IAccountView extends IValidateView {
    void userInfoSuccess(UserInfoResultProtocol result);

    void userInfoFailure(String errorMsg);
}
