/*
 * Horizontal two-pane container that shows either a left menu or the content by scrolling itself
 * rather than by moving its children. The menu sits at x 0 and the content right after it at
 * leftLayoutWidth; scroll X 0 shows the menu, and scroll X leftLayoutWidth shows only the content.
 * The two scroll methods set the visibility flag and start a Scroller animation, computeScroll
 * applies that animation frame by frame, and onLayout restores the matching scroll position when
 * no animation is running.
 */
package zscd.lxzx.ccsumap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 滑动菜单布局
 *
 * 第一个子控件是左侧菜单，第二个是地图内容。菜单宽度为布局宽度减去leftLayoutPadding，
 * 菜单隐藏时只看到内容，菜单显示时内容向右滑出，留出leftLayoutPadding宽的一条。
 */
public class SlidingLayout extends ViewGroup {

	/* 滑动动画的时长（毫秒） */
	private static final int SCROLL_DURATION = 300;

	private int leftLayoutPadding = 0; // 菜单显示时内容露出的宽度
	private int leftLayoutWidth = 0; // 菜单的宽度
	private boolean isLeftLayoutVisible = false; // 菜单是否显示
	private Scroller scroller;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * 设置菜单显示时内容露出的宽度
	 */
	public void setLeftLayoutPadding(int padding) {
		// Changing the strip width changes the menu width, so a new measure and layout pass is
		// requested.
		leftLayoutPadding = padding;
		requestLayout();
	}

	public boolean isLeftLayoutVisible() {
		return isLeftLayoutVisible;
	}

	/**
	 * 滑出左侧菜单
	 */
	public void scrollToLeftLayout() {
		isLeftLayoutVisible = true;
		smoothScrollTo(0);
	}

	/**
	 * 收回左侧菜单，只显示内容
	 */
	public void scrollToRightLayout() {
		isLeftLayoutVisible = false;
		smoothScrollTo(leftLayoutWidth);
	}

	private void smoothScrollTo(int x) {
		// Stopping a running animation first lets a reversed request start from where the view
		// actually is, for example collapsing halfway through an opening slide.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Only the remaining distance is animated: from scroll 480 to 0 the delta is -480, covered
		// in 300 ms.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing. As long as the Scroller reports a new position, the view scrolls
		// there and asks for another frame, so the slide continues until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: a 1080 px wide layout with a 120 px strip gives a 960 px menu; a strip wider
		// than the layout clamps the menu width to 0.
		leftLayoutWidth = width - leftLayoutPadding;
		if (leftLayoutWidth < 0) {
			leftLayoutWidth = 0;
		}
		// Both children get the layout's full height exactly; only the first two children are
		// measured and laid out.
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (getChildCount() > 0) {
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(leftLayoutWidth,
					MeasureSpec.EXACTLY), heightSpec);
		}
		if (getChildCount() > 1) {
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), heightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		// 菜单在内容的左边，靠滚动布局决定看到哪一部分
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, leftLayoutWidth, height);
		}
		if (getChildCount() > 1) {
			View content = getChildAt(1);
			content.layout(leftLayoutWidth, 0,
					leftLayoutWidth + content.getMeasuredWidth(), height);
		}
		// While an animation runs, the Scroller owns the position, so the snap to the menu or
		// content position happens only after it has finished, for example after a resize.
		if (scroller.isFinished()) {
			scrollTo(isLeftLayoutVisible ? 0 : leftLayoutWidth, 0);
		}
	}
}
