/*
 * Switches a screen among the loading, success, failure, empty and no-network states.
 */
package cn.miravo.presenter.view;

public interface ILoadingView extends IBaseView {
    void showFailureView();
    void showSuccessView();
    void showNotNetworkView();
    void showLoadingView();
    void showEmptyView();
}
