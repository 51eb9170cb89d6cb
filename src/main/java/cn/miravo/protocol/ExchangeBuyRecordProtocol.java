/*
 * One page of buy records. total is a separate count set independently of rows, so it need not
 * equal rows.size(), and rows stays null until set.
 */
package cn.miravo.protocol;

import java.util.List;

public class ExchangeBuyRecordProtocol {

    private int total;
    private List<BuyRecordItemProtocol> rows;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRows(List<BuyRecordItemProtocol> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public List<BuyRecordItemProtocol> getRows() {
        return rows;
    }
}
