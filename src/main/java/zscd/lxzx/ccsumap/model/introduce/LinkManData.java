/*
 * Holds a contact's name and telephone number.
 */
package zscd.lxzx.ccsumap.model.introduce;

public class LinkManData {
	/* 名字 */
	private String linkManName;
	/*电话*/
	private String telephone;
	/**
	 * 
	 * @param linkManName 名字
	 * @param telephone 电话
	 */
	public LinkManData(String linkManName, String telephone) {
		super();
		this.linkManName = linkManName;
		this.telephone = telephone;
	}
	public String getLinkManName() {
		return linkManName;
	}
	public void setLinkManName(String linkManName) {
		this.linkManName = linkManName;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
}
