/*
 * Home-screen callbacks for a stock collection, which may be tagged with a HomeDataType, and for a
 * top list of HomeResultProtocol items; each failure carries only a message.
 */
package cn.miravo.presenter.view;

import cn.miravo.entity.HomeDataType;
import cn.miravo.protocol.CollectionResultProtocol;
import cn.miravo.protocol.HomeResultProtocol;

import java.util.List;

public interface IHomeView extends IBaseView {
    void stocksSuccess(CollectionResultProtocol result, HomeDataType dataType);
    void stocksFailure(String errorMsg);
    void stocksTopSuccess(List<HomeResultProtocol> result);
    void stocksTopFailure(String errorMsg);
    /**
     * This overload takes no data type. Neither stocksSuccess is a default method, so implementers
     * must provide both.
     */
    void stocksSuccess(CollectionResultProtocol result);
}
