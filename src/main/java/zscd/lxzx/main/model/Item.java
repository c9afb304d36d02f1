/*
 * Pairs a title with an icon resource id for one entry.
 */
package zscd.lxzx.main.model;

public class Item {

	String mTitle;
	int mIconRes;

	public Item(String title, int iconRes) {
		mTitle = title;
		mIconRes = iconRes;
	}

}
