package cn.miravo.protocol;

import java.util.List;

/**
 * One page of a stock list; pageNo echoes the page that was asked for.
 */
public class CollectionResultProtocol {
    private List<CollectionItemProtocol> list;
    private int pageNo;

    public List<CollectionItemProtocol> getList() {
        return list;
    }

    public int getPageNo() {
        return pageNo;
    }
}
