/*
 * One page of sell records. total and rows are set independently, so total need not equal
 * rows.size(), and rows stays null until set.
 */
package cn.miravo.protocol;

import java.util.List;

public class ExchangeSellRecordProtocol {

    private int total;
    private List<SellRecordItemProtocol> rows;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRows(List<SellRecordItemProtocol> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public List<SellRecordItemProtocol> getRows() {
        return rows;
    }
}
