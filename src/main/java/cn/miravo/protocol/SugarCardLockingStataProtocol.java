/*
 * Success and error fields, plus data holding cac_lock and trade_lock; data is null when absent.
 */
package cn.miravo.protocol;

public class SugarCardLockingStataProtocol {

    public String errorMsg;
    public DataBean data;
    public boolean success;
    public String errorCode;

    public static class DataBean {
        public boolean cac_lock;
        public boolean trade_lock;
    }
}
