/*
 * Public-field outcome with a success flag, an error code, an error message and a message text.
 */
package cn.miravo.protocol;

public class SugarCardLockingSendSMSProtocol {

    public String errorMsg;
    public boolean success;
    public String errorCode;
    public String msg;
}
