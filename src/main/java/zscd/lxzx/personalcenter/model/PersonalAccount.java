/*
 * Plain bean for one personal row: email, password, name and the int flags sex, jwc and lib. The
 * setters store values without checks, so these flags can hold values other than the 0 and 1
 * meanings noted on the fields.
 */
package zscd.lxzx.personalcenter.model;

/**
 * 本机登录的账号（对应数据库personal表）
 */
public class PersonalAccount {
	private int id;
	private String email;
	private String password;
	private int sex; // 1男 0女
	private String name;
	private int jwc; // 1表示已绑定教务处账号
	private int lib; // 1表示已绑定图书馆账号

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getJwc() {
		return jwc;
	}

	public void setJwc(int jwc) {
		this.jwc = jwc;
	}

	public int getLib() {
		return lib;
	}

	public void setLib(int lib) {
		this.lib = lib;
	}
}
