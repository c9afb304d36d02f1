/*
 * Drawer whose menu stays fixed at the left while the content slides right by the offset, which is
 * 0 when closed and up to mMenuSize when open. onInterceptTouchEvent sees touches first and, from
 * slop and direction, decides whether a drag starts and takes the gesture. onTouchEvent then turns
 * each move into a clamped offset change, and on release onUpEvent settles the drawer open or
 * closed by fling speed or by how far it was pulled. Opening and closing both go through
 * animateOffsetTo.
 */
package zscd.lxzx.main.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * 菜单在内容左边，内容向右移开露出菜单；从左边缘向右拖动打开。
 */
public class LeftDrawer extends DraggableDrawer {

	LeftDrawer(Activity activity, int dragMode) {
		super(activity, dragMode);
	}

	public LeftDrawer(Context context) {
		super(context);
	}

	public LeftDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void openMenu(boolean animate) {
		// Zero velocity makes the duration depend only on distance.
		animateOffsetTo(mMenuSize, 0, animate);
	}

	@Override
	public void closeMenu(boolean animate) {
		animateOffsetTo(0, 0, animate);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		// Only exact sizes are accepted; a wrap_content or unspecified size throws here.
		if (widthMode != View.MeasureSpec.EXACTLY
				|| heightMode != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Must measure with an exact size");
		}

		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// 没设菜单宽度时占宽度的八成
		if (!mMenuSizeSet)
			mMenuSize = (int) (width * 0.8f);

		// Example: a 1080 px wide drawer with no menu size set gets an 864 px menu. The menu is
		// measured at the menu width and the content at the full width.
		mMenuContainer.measure(
				getChildMeasureSpec(widthMeasureSpec, 0, mMenuSize),
				getChildMeasureSpec(heightMeasureSpec, 0, height));
		mContentContainer.measure(
				getChildMeasureSpec(widthMeasureSpec, 0, width),
				getChildMeasureSpec(heightMeasureSpec, 0, height));

		setMeasuredDimension(width, height);

		updateTouchAreaSize();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		final int offsetPixels = (int) mOffsetPixels;

		mMenuContainer.layout(0, 0, mMenuSize, height);
		// The content is placed at the current offset, so a relayout keeps an open menu open.
		mContentContainer.layout(offsetPixels, 0, width + offsetPixels, height);
	}

	@Override
	protected void onOffsetPixelsChanged(int offsetPixels) {
		// offsetLeftAndRight moves by a difference, so subtracting the current left puts the
		// content's left edge at the new offset.
		mContentContainer.offsetLeftAndRight(offsetPixels
				- mContentContainer.getLeft());
		invalidate();
	}

	@Override
	protected boolean isContentTouch(MotionEvent ev) {
		// With the menu open, anything to the right of the content's left edge is on the content.
		return ev.getX() > mOffsetPixels;
	}

	@Override
	protected boolean onDownAllowDrag(MotionEvent ev) {
		// When closed, a drag may begin only within mTouchSize of the left edge; when open, only
		// on the content.
		return (!mMenuVisible && mInitialMotionX <= mTouchSize)
				|| (mMenuVisible && mInitialMotionX >= mOffsetPixels);
	}

	@Override
	protected boolean onMoveAllowDrag(MotionEvent ev, float diff) {
		// While closed, the move must also go rightward (diff > 0), since onMoveEvent clamps the
		// offset at 0.
		return (!mMenuVisible && mInitialMotionX <= mTouchSize && diff > 0)
				|| (mMenuVisible && mInitialMotionX >= mOffsetPixels);
	}

	@Override
	protected void onMoveEvent(float dx) {
		// The offset is clamped to [0, mMenuSize]: with a 600 px menu, offset 590 plus dx 20 gives
		// 600, and offset 5 plus dx -20 gives 0.
		setOffsetPixels(Math.min(Math.max(mOffsetPixels + dx, 0), mMenuSize));
	}

	@Override
	protected void onUpEvent(MotionEvent ev) {
		final int offsetPixels = (int) mOffsetPixels;

		if (mIsDragging) {
			// Velocity is in px per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			final int initialVelocity = (int) mVelocityTracker.getXVelocity();
			mLastMotionX = ev.getX();
			// 甩得够快按方向，否则过半就开
			boolean open = Math.abs(initialVelocity) > mMinFlingVelocity ? initialVelocity > 0
					: offsetPixels > mMenuSize / 2;
			// Example with a 600 px menu: a slow release at 350 px opens, since 350 > 300, while a
			// fast leftward fling at 500 px closes. The speed is passed on, so faster flings
			// settle sooner.
			animateOffsetTo(open ? mMenuSize : 0, initialVelocity, true);

		} else if (mMenuVisible && ev.getX() > offsetPixels) {
			// 点内容区关闭菜单
			closeMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// A menu left within the close-enough distance of 0 is snapped fully closed, with any
		// animation stopped, before the new touch is handled.
		if (action == MotionEvent.ACTION_DOWN && mMenuVisible
				&& isCloseEnough()) {
			setOffsetPixels(0);
			stopAnimation();
			endPeek();
			setDrawerState(STATE_CLOSED);
		}

		// 菜单打开时，点在内容上的都由抽屉处理
		if (mMenuVisible && isContentTouch(ev)) {
			return true;
		}

		// TOUCH_MODE_NONE turns off dragging here; once a drag is under way, every later event is
		// taken.
		if (mTouchMode == TOUCH_MODE_NONE) {
			return false;
		} else if (action != MotionEvent.ACTION_DOWN && mIsDragging) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = mInitialMotionX = ev.getX();
			mLastMotionY = mInitialMotionY = ev.getY();
			// Only a touch that could start a drag stops a running animation and resets the drag
			// flag.
			if (onDownAllowDrag(ev)) {
				setDrawerState(mMenuVisible ? STATE_OPEN : STATE_CLOSED);
				stopAnimation();
				endPeek();
				mIsDragging = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float dx = x - mLastMotionX;
			final float y = ev.getY();
			final float dy = y - mLastMotionY;

			// 横向移动超过 slop 才开始拖动
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& onMoveAllowDrag(ev, dx)) {
				// The move must also be more horizontal than vertical, so vertical scrolling of
				// the content keeps its events. Returning true below then hands the gesture to
				// onTouchEvent.
				setDrawerState(STATE_DRAGGING);
				mIsDragging = true;
				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A gesture that ends here without a drag settles the drawer by position: past half
			// the menu width it opens, otherwise it closes.
			if (Math.abs(mOffsetPixels) > mMenuSize / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			break;
		}

		// Every intercepted event is recorded too, so the velocity at release includes the moves
		// seen before the drag was claimed.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// With the menu closed and dragging turned off, events are declined so they go elsewhere.
		if (!mMenuVisible && mTouchMode == TOUCH_MODE_NONE)
			return false;

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = mInitialMotionX = ev.getX();
			mLastMotionY = mInitialMotionY = ev.getY();
			if (onDownAllowDrag(ev)) {
				stopAnimation();
				endPeek();
				startLayerTranslation();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging) {
				final float x = ev.getX();
				final float dx = x - mLastMotionX;
				final float y = ev.getY();
				final float dy = y - mLastMotionY;

				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
						&& onMoveAllowDrag(ev, dx)) {
					setDrawerState(STATE_DRAGGING);
					mIsDragging = true;
					// 从 slop 边上接着算，第一步不含 slop
					mLastMotionX = (x - mInitialMotionX) > 0 ? mInitialMotionX
							+ mTouchSlop : mInitialMotionX - mTouchSlop;
				}
			}

			// Example: a down at x 10 with slop 8 and a move to 25 sets the last x to 18 above, so
			// this first step moves the offset 7 px rather than 15.
			if (mIsDragging) {
				// startLayerTranslation returns early when layers are already on, so calling it on
				// every move is cheap.
				startLayerTranslation();
				final float x = ev.getX();
				final float dx = x - mLastMotionX;
				mLastMotionX = x;
				onMoveEvent(dx);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onUpEvent(ev);
			break;
		}

		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
