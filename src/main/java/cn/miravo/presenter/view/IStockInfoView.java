/*
 * Callbacks for a stock's details, for checking its collection status, and for adding it to or
 * removing it from the collection; the loading states and loginInvalid are inherited.
 */
package cn.miravo.presenter.view;

import cn.miravo.protocol.CollectionValidateResultProtocol;
import cn.miravo.protocol.StockInfoResultProtocol;

public interface IStockInfoView extends IValidateLoadingView {
    void stockInfoSuccess(StockInfoResultProtocol result);

    void stockInfoFailure(String errorMsg);

    /**
     * The result exposes the isAttention and isHold flags. Each reads false when its JSON key is
     * absent.
     */
    void validateCollectionSuccess(CollectionValidateResultProtocol result);

    void validateCollectionFailure(String errorMsg);

    void addCollectionSuccess(String result);

    void addCollectionFailure(String errorMsg);

    void delCollectionSuccess(String result);

    void delCollectionFailure(String errorMsg);
}
