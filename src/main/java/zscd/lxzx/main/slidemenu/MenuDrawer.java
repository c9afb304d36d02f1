/*
 * Builds a sliding menu out of two stacked containers: the menu sits underneath and the content
 * sits on top, and the content is moved by mOffsetPixels to uncover the menu. attach() creates the
 * drawer for a side and installs it as the activity's content view. setContentView() and
 * setMenuView() then fill the two containers. Subclasses supply openMenu(boolean),
 * closeMenu(boolean) and onOffsetPixelsChanged(). setDrawerState() and setOffsetPixels() hold the
 * shared state that toggleMenu() and setMenuSize() read to decide whether the menu counts as open.
 */
package zscd.lxzx.main.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import zscd.lxzx.R;

/**
 * 滑动菜单：菜单容器在下，内容容器在上，内容按 mOffsetPixels 移开露出菜单。
 */
public abstract class MenuDrawer extends ViewGroup {

	/** 拖动模式 0：抽屉做 activity 的内容视图，拖动的是内容区 */
	public static final int MENU_DRAG_CONTENT = 0;

	/** 抽屉状态：关闭、正在关、拖动中、正在开、打开 */
	static final int STATE_CLOSED = 0;
	/**
	 * The states are distinct values compared with ==, and the code here treats OPEN and OPENING
	 * together as open.
	 */
	static final int STATE_CLOSING = 1;
	static final int STATE_DRAGGING = 2;
	static final int STATE_OPENING = 4;
	static final int STATE_OPEN = 8;

	/** 触摸模式：0 不能拖动，1 从边缘拖动 */
	static final int TOUCH_MODE_NONE = 0;
	static final int TOUCH_MODE_BEZEL = 1;

	/**
	 * initDrawer adds the menu container first and the content container second, so the content is
	 * drawn above the menu.
	 */
	protected ViewGroup mMenuContainer;
	protected ViewGroup mContentContainer;

	/**
	 * Holds -1 when the style gives no mdMenuSize; mMenuSizeSet records whether a real size came
	 * from the style or from setMenuSize().
	 */
	protected int mMenuSize;
	protected boolean mMenuSizeSet;
	/**
	 * May be fractional, but setOffsetPixels only reacts when the integer part changes.
	 */
	protected float mOffsetPixels;
	protected boolean mMenuVisible;
	protected int mDrawerState = STATE_CLOSED;

	/**
	 * mTouchSize is derived from this mode and mTouchBezelSize by updateTouchAreaSize(), and is 0
	 * in TOUCH_MODE_NONE.
	 */
	protected int mTouchMode = TOUCH_MODE_BEZEL;
	protected int mTouchBezelSize;
	protected int mTouchSize;

	/**
	 * 把抽屉装进 activity：之后 activity 的内容通过 setContentView 放进抽屉的内容容器。
	 */
	public static MenuDrawer attach(Activity activity, int dragMode,
			Position position) {
		// Only LEFT is supported; any other position throws before the activity's content view is
		// replaced.
		MenuDrawer menuDrawer;
		switch (position) {
		case LEFT:
			menuDrawer = new LeftDrawer(activity, dragMode);
			break;
		default:
			throw new IllegalArgumentException("不支持的位置: " + position);
		}
		// The id is set before the drawer becomes the content view, so the drawer can be looked up
		// by R.id.md__drawer.
		menuDrawer.setId(R.id.md__drawer);
		activity.setContentView(menuDrawer);
		return menuDrawer;
	}

	/**
	 * dragMode is accepted here, but only the activity is passed on.
	 */
	MenuDrawer(Activity activity, int dragMode) {
		this(activity);
	}

	public MenuDrawer(Context context) {
		this(context, null);
	}

	public MenuDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.menuDrawerStyle);
	}

	public MenuDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawer(context, attrs, defStyle);
	}

	protected void initDrawer(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MenuDrawer, defStyle, 0);
		Drawable menuBackground = a
				.getDrawable(R.styleable.MenuDrawer_mdMenuBackground);
		Drawable contentBackground = a
				.getDrawable(R.styleable.MenuDrawer_mdContentBackground);
		// getDimensionPixelSize returns the -1 default when the attribute is absent, and the next
		// line turns that into mMenuSizeSet.
		mMenuSize = a.getDimensionPixelSize(
				R.styleable.MenuDrawer_mdMenuSize, -1);
		mMenuSizeSet = mMenuSize != -1;
		// Defaults to 24dp; at density 2.0 that is 48 px.
		mTouchBezelSize = a.getDimensionPixelSize(
				R.styleable.MenuDrawer_mdTouchBezelSize, dpToPx(24));
		// Every attribute is read into a local or a field first, because the TypedArray must not
		// be used after recycle().
		a.recycle();

		mMenuContainer = new FrameLayout(context);
		mMenuContainer.setId(R.id.md__menu);
		if (menuBackground != null) {
			mMenuContainer.setBackgroundDrawable(menuBackground);
		} else {
			mMenuContainer.setBackgroundColor(getResources().getColor(
					R.color.md__defaultBackground));
		}
		// 关闭时菜单被内容挡住，不显示
		mMenuContainer.setVisibility(View.INVISIBLE);
		addView(mMenuContainer);

		mContentContainer = new FrameLayout(context);
		mContentContainer.setId(R.id.md__content);
		// contentBackground may be null when the style does not set it, which leaves the content
		// container without a background.
		mContentContainer.setBackgroundDrawable(contentBackground);
		addView(mContentContainer);
	}

	protected int dpToPx(int dp) {
		// Adds 0.5 and truncates to round to the nearest pixel; at density 1.5, 3dp gives 4.5 +
		// 0.5 = 5 px.
		return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/** 菜单宽度（像素） */
	public void setMenuSize(int size) {
		mMenuSize = size;
		mMenuSizeSet = true;
		// If the menu is open or opening, it is re-opened without animation so the content moves
		// straight to the new size.
		if (mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING) {
			openMenu(false);
		}
		// requestLayout applies the new size and invalidate redraws.
		requestLayout();
		invalidate();
	}

	/** 把布局填进内容容器，activity 的 findViewById 照样能找到 */
	public void setContentView(int layoutResId) {
		// Clearing first makes a repeated call replace the layout instead of stacking a second
		// one; inflating with attachToRoot true puts the layout's root into the container.
		mContentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId,
				mContentContainer, true);
	}

	public void setMenuView(View view) {
		mMenuContainer.removeAllViews();
		// LayoutParams here is the inherited ViewGroup.LayoutParams, so the menu view fills its
		// container.
		mMenuContainer.addView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggleMenu() {
		// OPENING counts as open, so a toggle during an opening animation closes the menu.
		if (mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void openMenu() {
		openMenu(true);
	}

	public void closeMenu() {
		closeMenu(true);
	}

	public abstract void openMenu(boolean animate);

	public abstract void closeMenu(boolean animate);

	protected void setDrawerState(int state) {
		mDrawerState = state;
	}

	protected void setOffsetPixels(float offsetPixels) {
		// Compares truncated values, so going from 0.4 to 0.9 fires nothing, while going from 0.9
		// to 1.2 makes the menu visible and calls onOffsetPixelsChanged(1).
		final int oldOffset = (int) mOffsetPixels;
		final int newOffset = (int) offsetPixels;
		mOffsetPixels = offsetPixels;
		if (newOffset != oldOffset) {
			mMenuContainer.setVisibility(newOffset == 0 ? View.INVISIBLE
					: View.VISIBLE);
			onOffsetPixelsChanged(newOffset);
			// Updated after the subclass callback, so during onOffsetPixelsChanged mMenuVisible
			// still reflects the previous offset.
			mMenuVisible = newOffset != 0;
		}
	}

	/** 内容移到 offsetPixels 处 */
	protected abstract void onOffsetPixelsChanged(int offsetPixels);

	/** 能开始拖动的边缘宽度 */
	protected void updateTouchAreaSize() {
		mTouchSize = mTouchMode == TOUCH_MODE_NONE ? 0 : mTouchBezelSize;
	}
}
