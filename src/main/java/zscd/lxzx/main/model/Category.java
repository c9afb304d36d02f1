/*
 * Holds a single title string for one category entry.
 */
package zscd.lxzx.main.model;

public class Category {

	String mTitle;

	public Category(String title) {
		mTitle = title;
	}

}
