package cn.miravo.protocol;

public class UserNameResultProtocol {

	private String account;
	private String user_id;

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @param user_id the user_id to set
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @return the user_id
	 */
	public String getUser_id() {
		return user_id;
	}

}
