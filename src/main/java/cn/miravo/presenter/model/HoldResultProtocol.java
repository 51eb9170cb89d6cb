/*
 * Wraps a holdings page; total and rows are set independently, and rows is null when the key is
 * missing.
 */
package cn.miravo.presenter.model;

import java.util.List;

public class HoldResultProtocol
{
    private int total;

    private List<HoldItemProtocol> rows;

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setRows(List<HoldItemProtocol> rows)
    {
        this.rows = rows;
    }

    public int getTotal()
    {
        return total;
    }

    public List<HoldItemProtocol> getRows()
    {
        return rows;
    }
}
