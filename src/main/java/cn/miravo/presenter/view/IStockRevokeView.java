/*
 * Receives a revoke's raw response string, or a failure message.
 */
package cn.miravo.presenter.view;

public interface IStockRevokeView extends IValidateView {
    void revokeSuccess(String response);

    void revokeFailure(String errorMsg);
}
