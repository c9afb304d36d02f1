/*
 * Immutable holder for a department's name, website, email and id; the four strings are set once
 * in the constructor and only exposed through getters, with no null checks.
 */
package zscd.lxzx.ccsumap.model.introduce;

/**
 * 部门信息：名称、网址、邮箱和部门id（查联系人用）
 */
public class DepartmentData {
	/* 部门名称 */
	private String department;
	/* 网址 */
	private String website;
	/* 邮箱 */
	private String email;
	/* 部门id */
	private String id;

	public DepartmentData(String department, String website, String email,
			String id) {
		super();
		this.department = department;
		this.website = website;
		this.email = email;
		this.id = id;
	}

	public String getDepartment() {
		return department;
	}

	public String getWebsite() {
		return website;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}
}
