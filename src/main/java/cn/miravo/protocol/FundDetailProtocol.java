/*
 * One page of fund-detail rows, delivered with a String page through
 * IStockRecordView.fundDetailSuccess. total and rows are set separately, and nothing ties them
 * together.
 */
package cn.miravo.protocol;

import java.util.List;

public class FundDetailProtocol {
    private int total;
    private List<FundDetalItemProtocol> rows;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRows(List<FundDetalItemProtocol> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public List<FundDetalItemProtocol> getRows() {
        return rows;
    }
}
