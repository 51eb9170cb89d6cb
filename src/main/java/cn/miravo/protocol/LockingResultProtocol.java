/*
 * Public-field result holding a success flag, an error code, an error message and a message text.
 */
package cn.miravo.protocol;

public class LockingResultProtocol {

    public String errorMsg;
    public boolean success;
    public String errorCode;
    public String msg;
}
