/*
 * Wraps one page of buy records; total is a separate int from rows, nothing ties it to
 * rows.size(), and rows is null if absent.
 */
package cn.miravo.presenter.model;

import java.util.List;

public class ExchangeBuyRecordProtocol
{
    private int total;

    private List<BuyRecordItemProtocol> rows;

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setRows(List<BuyRecordItemProtocol> rows)
    {
        this.rows = rows;
    }

    public int getTotal()
    {
        return total;
    }

    public List<BuyRecordItemProtocol> getRows()
    {
        return rows;
    }
}
