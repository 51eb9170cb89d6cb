/*
 * Delivers a raw response string or a failure message; onTgtInvalid reports its own kind of
 * failure, also with a message.
 */
package cn.miravo.presenter.view;

public interface IBigStockRankingView extends IBaseView{
    void onSuccess(String response);
    void onFailure(String errorMsg);
    void onTgtInvalid(String errorMsg);
}
