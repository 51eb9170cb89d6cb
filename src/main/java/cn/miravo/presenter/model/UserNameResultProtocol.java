/*
 * Holds an account and a user_id, both as text; this user_id is a String, though
 * UserInfoResultProtocol.userId is an int.
 */
package cn.miravo.presenter.model;

public class UserNameResultProtocol {

    private String account;
    private String user_id;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getUser_id() {
        return user_id;
    }

}
