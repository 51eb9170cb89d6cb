/*
 * Pairs a list of record rows with a total count. total is stored independently, so it need not
 * equal rows.size(), and rows is null when absent.
 */
package cn.miravo.protocol;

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
