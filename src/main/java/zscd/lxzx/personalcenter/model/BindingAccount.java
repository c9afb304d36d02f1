/*
 * Plain bean for one binding row, holding id, account and password with a getter and setter each
 * and no checks on the values.
 */
package zscd.lxzx.personalcenter.model;

/**
 * 绑定的第三方账号（对应数据库binding表）
 */
public class BindingAccount {
	private int id;
	private String account;
	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
