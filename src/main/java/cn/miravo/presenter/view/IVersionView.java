/*
 * Receives a parsed version-check result, or a failure message; inherits loginInvalid.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.VersionResultProtocol;

public interface IVersionView extends IValidateView {
    void checkSuccess(VersionResultProtocol result);

    void checkFailure(String errorMsg);
}
