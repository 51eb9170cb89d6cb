/*
 * One page of holdings, delivered with an int page by IStockHoldView.getHoldSuccess. total and
 * rows are set independently, so total need not equal rows.size(), and rows is null until set.
 */
package cn.miravo.protocol;

import java.util.List;

public class HoldResultProtocol {

    private int total;
    private List<HoldItemProtocol> rows;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRows(List<HoldItemProtocol> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public List<HoldItemProtocol> getRows() {
        return rows;
    }
}
