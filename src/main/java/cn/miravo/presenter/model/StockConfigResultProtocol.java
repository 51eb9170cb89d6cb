/*
 * Holds a state code with its name and two transfer-permission flags; each public field name is
 * its key.
 */
package cn.miravo.presenter.model;

public class StockConfigResultProtocol
{
    public int sts_state;
    public String sts_state_name;

    public boolean sts_allow_transfer_in;
    public boolean sts_allow_transfer_out;

}
