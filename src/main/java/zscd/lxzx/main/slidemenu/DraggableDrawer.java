/*
 * Base for drawers moved by finger. Subclasses turn touch events into drag offsets through the
 * abstract hooks, while this class settles the drawer afterwards. animateOffsetTo picks a duration
 * from the fling speed or from the distance and starts a Scroller. postAnimationInvalidate then
 * re-posts itself every 16 ms, copying the Scroller's position into the offset until it reaches
 * the end, where the final state is set. During drags and animations both containers are drawn on
 * hardware layers, which are switched off again when the motion ends.
 */
package zscd.lxzx.main.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 可用手指拖动的抽屉：记录触摸位置和速度，松手后用 Scroller 把内容滑到开或关的位置。
 */
public abstract class DraggableDrawer extends MenuDrawer {

	private static final Interpolator SMOOTH_INTERPOLATOR = new SmoothInterpolator();

	/** 动画最长时间（毫秒） */
	private static final int MAX_ANIMATION_DURATION = 600;

	/** 每帧间隔（毫秒） */
	private static final int ANIMATION_DELAY = 16;

	/**
	 * setLayerType exists only from Honeycomb on, so layers are skipped on older systems.
	 */
	private static final boolean USE_LAYERS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	protected boolean mIsDragging;
	protected float mInitialMotionX;
	protected float mInitialMotionY;
	protected float mLastMotionX = -1;
	protected float mLastMotionY = -1;
	protected int mTouchSlop;
	protected int mMaxVelocity;
	protected int mMinFlingVelocity;
	/**
	 * A subclass obtains it on the first tracked touch event, and endDrag recycles it; it is null
	 * between gestures.
	 */
	protected VelocityTracker mVelocityTracker;

	/** 偏移不超过它就当作已经关上 */
	protected int mCloseEnough;

	private Scroller mScroller;
	private boolean mLayerTypeHardware;

	private final Runnable mDragRunnable = new Runnable() {
		@Override
		public void run() {
			postAnimationInvalidate();
		}
	};

	DraggableDrawer(Activity activity, int dragMode) {
		super(activity, dragMode);
	}

	public DraggableDrawer(Context context) {
		super(context);
	}

	public DraggableDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraggableDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initDrawer(Context context, AttributeSet attrs, int defStyle) {
		super.initDrawer(context, attrs, defStyle);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// Touch slop and fling limits come from ViewConfiguration, already scaled to the screen's
		// density.
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context, SMOOTH_INTERPOLATOR);
		mCloseEnough = dpToPx(3);
	}

	protected boolean isCloseEnough() {
		// Any offset within this tolerance on either side of 0 counts as closed.
		return Math.abs(mOffsetPixels) <= mCloseEnough;
	}

	/**
	 * 把偏移滑到 position；velocity 是松手时的速度（像素/秒），0 表示按距离定时长。
	 */
	protected void animateOffsetTo(int position, int velocity, boolean animate) {
		// Any drag in progress ends first, so its velocity tracker is released before the drawer
		// moves.
		endDrag();
		endPeek();

		final int startX = (int) mOffsetPixels;
		final int dx = position - startX;
		// With no distance or no animation, the drawer jumps straight to the target and takes the
		// end state: target 0 means closed, and any other target means open.
		if (dx == 0 || !animate) {
			setOffsetPixels(position);
			setDrawerState(position == 0 ? STATE_CLOSED : STATE_OPEN);
			stopLayerTranslation();
			return;
		}

		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			// With a speed, the duration is four times the time the fling would need at that
			// speed. For example, 300 px at 3000 px/s gives 4 × 100 = 400 ms, while 300 px at 1000
			// px/s gives 1200 ms, which is then capped to 600 ms.
			duration = 4 * Math.round(1000.f * Math.abs((float) dx / velocity));
		} else {
			// Without a speed, the duration is proportional to the share of the menu width to
			// cover; for example, 150 px of a 600 px menu gives 150 ms.
			duration = (int) (MAX_ANIMATION_DURATION * Math.abs((float) dx
					/ mMenuSize));
		}
		duration = Math.min(duration, MAX_ANIMATION_DURATION);

		// The transitional state is set before the animation starts, and completeAnimation later
		// replaces it with closed or open.
		setDrawerState(position == 0 ? STATE_CLOSING : STATE_OPENING);
		mScroller.startScroll(startX, 0, dx, 0, duration);
		startLayerTranslation();
		postAnimationInvalidate();
	}

	/** 每帧取 Scroller 的当前位置，到终点为止 */
	private void postAnimationInvalidate() {
		// computeScrollOffset is false once the Scroller has finished; in that case, or when the
		// final X is reached, the animation completes.
		if (mScroller.computeScrollOffset()) {
			final int x = mScroller.getCurrX();
			// Skipping an unchanged position avoids repeating the offset update when a frame
			// advances less than a pixel.
			if (x != (int) mOffsetPixels) {
				setOffsetPixels(x);
			}
			if (x != mScroller.getFinalX()) {
				postDelayed(mDragRunnable, ANIMATION_DELAY);
				return;
			}
		}
		completeAnimation();
	}

	private void completeAnimation() {
		// Ending the Scroller and applying its final X makes the drawer land exactly on the
		// target, even if frames stopped early.
		mScroller.abortAnimation();
		final int finalX = mScroller.getFinalX();
		setOffsetPixels(finalX);
		setDrawerState(finalX == 0 ? STATE_CLOSED : STATE_OPEN);
		stopLayerTranslation();
	}

	protected void stopAnimation() {
		// Removing the posted frame first keeps a pending frame from running completeAnimation and
		// snapping to the old target after the abort.
		removeCallbacks(mDragRunnable);
		mScroller.abortAnimation();
		stopLayerTranslation();
	}

	/** 没有"偷看"动画，无事可做 */
	protected void endPeek() {
	}

	protected void endDrag() {
		mIsDragging = false;
		if (mVelocityTracker != null) {
			// recycle hands the tracker back, and the field is cleared so the next gesture obtains
			// a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 拖动和动画期间用硬件层绘制两个容器 */
	protected void startLayerTranslation() {
		// The flag keeps the layer type from being set again on every move event.
		if (USE_LAYERS && !mLayerTypeHardware) {
			mLayerTypeHardware = true;
			mContentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mMenuContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	protected void stopLayerTranslation() {
		if (mLayerTypeHardware) {
			mLayerTypeHardware = false;
			mContentContainer.setLayerType(View.LAYER_TYPE_NONE, null);
			mMenuContainer.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/** 菜单打开时，这次触摸是否落在内容上 */
	protected abstract boolean isContentTouch(MotionEvent ev);

	/** 按下时是否可以开始拖动 */
	protected abstract boolean onDownAllowDrag(MotionEvent ev);

	/** 移动 diff 后是否可以开始拖动 */
	protected abstract boolean onMoveAllowDrag(MotionEvent ev, float diff);

	/** 拖动 diff 像素 */
	protected abstract void onMoveEvent(float diff);

	/** 松手 */
	protected abstract void onUpEvent(MotionEvent ev);
}
