/*
 * Measures a drawer whose menu slides along the vertical axis and turns vertical drags into drawer
 * movement, using state held by DraggableDrawer. onMeasure sizes the menu to a quarter of the
 * height unless a size was already set. onInterceptTouchEvent watches a gesture until it moves
 * vertically past the touch slop and onMoveAllowDrag agrees, and then claims it. onTouchEvent then
 * feeds each move step to onMoveEvent and ends the gesture with onUpEvent. Both paths share
 * mLastMotionX/Y, mInitialMotionX/Y, mIsDragging and mVelocityTracker.
 */
package zscd.lxzx.main.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public abstract class VerticalDrawer extends DraggableDrawer {

	VerticalDrawer(Activity activity, int dragMode) {
		super(activity, dragMode);
	}

	public VerticalDrawer(Context context) {
		super(context);
	}

	public VerticalDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		// Only exact specs are accepted; a wrap_content or unspecified parent gets an
		// IllegalStateException instead of a size.
		if (widthMode != View.MeasureSpec.EXACTLY
				|| heightMode != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Must measure with an exact size");
		}

		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// The default menu size is a quarter of the height; for example, 800 px gives 200 px.
		if (!mMenuSizeSet)
			mMenuSize = (int) (height * 0.25f);

		// While the offset is still -1, the menu is opened without animation before the children
		// are measured.
		if (mOffsetPixels == -1)
			openMenu(false);

		int menuWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
				0, width);
		int menuHeightMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
				0, mMenuSize);
		mMenuContainer.measure(menuWidthMeasureSpec, menuHeightMeasureSpec);

		int contentWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
				0, width);
		int contentHeightMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
				0, height);
		mContentContainer.measure(contentWidthMeasureSpec,
				contentHeightMeasureSpec);

		setMeasuredDimension(width, height);

		// This runs after setMeasuredDimension, so the touch area is computed from the new size.
		updateTouchAreaSize();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// A press while the menu is open and isCloseEnough() holds snaps the drawer fully closed
		// first, stopping any animation or peek.
		if (action == MotionEvent.ACTION_DOWN && mMenuVisible
				&& isCloseEnough()) {
			setOffsetPixels(0);
			stopAnimation();
			endPeek();
			setDrawerState(STATE_CLOSED);
		}

		// With the menu visible, a touch on the content is taken by the drawer rather than by the
		// content's children.
		if (mMenuVisible && isContentTouch(ev)) {
			return true;
		}

		final boolean allowDrag;

		// TOUCH_MODE_NONE never intercepts, and once a drag is running every later event of the
		// gesture is claimed.
		if (mTouchMode == TOUCH_MODE_NONE) {
			return false;
		} else if (action != MotionEvent.ACTION_DOWN && mIsDragging) {
			return true;
		} else {

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The start and last positions are recorded on each press, so later moves are
				// measured from here.
				mLastMotionX = mInitialMotionX = ev.getX();
				mLastMotionY = mInitialMotionY = ev.getY();
				allowDrag = onDownAllowDrag(ev);

				// When a drag may start here, the state is reset to open or closed to match
				// visibility, and any animation or peek is stopped.
				if (allowDrag) {
					setDrawerState(mMenuVisible ? STATE_OPEN : STATE_CLOSED);
					stopAnimation();
					endPeek();
					mIsDragging = false;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float dx = x - mLastMotionX;
				final float xDiff = Math.abs(dx);
				final float y = ev.getY();
				final float dy = y - mLastMotionY;
				final float yDiff = Math.abs(dy);

				// A drag starts only when vertical motion passes the slop and exceeds horizontal
				// motion; with a slop of 8, dx 3 and dy 10 qualifies, but dx 12 and dy 10 does
				// not.
				if (yDiff > mTouchSlop && yDiff > xDiff) {
					allowDrag = onMoveAllowDrag(ev, dy);
					if (allowDrag) {
						setDrawerState(STATE_DRAGGING);
						mIsDragging = true;
						mLastMotionX = x;
						mLastMotionY = y;
					}
				}

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Release settles by distance: with a 200 px menu, an offset of 120 opens the menu
				// and 80 closes it.
				if (Math.abs(mOffsetPixels) > mMenuSize / 2) {
					openMenu();
				} else {
					closeMenu();
				}
				break;
			}
		}

		// The tracker is created on first use and fed every intercepted event.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		// The event stream is taken from the children only once a drag has begun.
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// With the menu hidden and touch disabled, returning false lets the event go elsewhere.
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
			// When a drag may start from this press, animation and peek are stopped and layer
			// translation begins.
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
				final float xDiff = Math.abs(dx);
				final float y = ev.getY();
				final float dy = y - mLastMotionY;
				final float yDiff = Math.abs(dy);

				if (yDiff > mTouchSlop && yDiff > xDiff) {
					if (onMoveAllowDrag(ev, dy)) {
						setDrawerState(STATE_DRAGGING);
						mIsDragging = true;
						// The last Y is moved to the slop boundary so the slop distance isn't
						// replayed as a jump; for example, initial 100, slop 8 and y 115 give a
						// last Y of 108, so the block below moves by 7.
						mLastMotionY = (y - mInitialMotionY) > 0 ? mInitialMotionY
								+ mTouchSlop
								: mInitialMotionY - mTouchSlop;
					}
				}
			}

			if (mIsDragging) {
				startLayerTranslation();
				final float y = ev.getY();
				final float dy = y - mLastMotionY;
				// Updating the last Y on each move makes dy the step since the previous event, not
				// since the press.
				mLastMotionY = y;

				onMoveEvent(dy);
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onUpEvent(ev);
			break;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
