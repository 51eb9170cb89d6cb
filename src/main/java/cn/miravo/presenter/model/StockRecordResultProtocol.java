/*
 * Holds one page of StockRecordItemProtocol rows with a separate total; nothing ties total to
 * rows.size(), and the two stay 0 and null until set.
 */
package cn.miravo.presenter.model;

import java.util.List;

public class StockRecordResultProtocol {

    private int total;
    private List<StockRecordItemProtocol> rows;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRows(List<StockRecordItemProtocol> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public List<StockRecordItemProtocol> getRows() {
        return rows;
    }
}
