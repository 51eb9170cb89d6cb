/*
 * Repeats ILoadingView's five state methods on top of IValidateView instead of extending
 * ILoadingView.
 */
package cn.miravo.presenter.view;

public interface IValidateLoadingView extends IValidateView {
    void showFailureView();
    void showSuccessView();
    void showNotNetworkView();
    void showLoadingView();
    void showEmptyView();
}
