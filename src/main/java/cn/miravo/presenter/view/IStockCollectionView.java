/*
 * Callbacks for refreshing and loading a stock collection, both parsed, and for deleting, which
 * returns a raw string; the loading states and loginInvalid come from IValidateLoadingView.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.CollectionResultProtocol;

public interface IStockCollectionView extends IValidateLoadingView {
    void refreshSuccess(CollectionResultProtocol result);
    void refreshFailure(String errorMsg);

    void collectionSuccess(CollectionResultProtocol result);
    void collectionFailure(String errorMsg);

    void delSuccess(String result);
    void delFailure(String errorMsg);
}
