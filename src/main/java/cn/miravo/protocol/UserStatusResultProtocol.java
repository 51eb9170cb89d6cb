/*
 * Carries the single status string parsed from a user status response.
 */
package cn.miravo.protocol;

public class UserStatusResultProtocol {
    public String status;
}
