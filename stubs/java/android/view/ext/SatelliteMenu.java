// Stand-in for the satellite menu library (android.view.ext): a small working menu view. A round
// main button sits in the bottom-left corner; tapping it shows (or hides) the item buttons on a
// quarter circle around it; tapping an item hides them again and reports the item's id.
// Views are built in code. Own code, written from the app's calls.
package android.view.ext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private static final int MAIN_SIZE = 52; // dp
	private static final int ITEM_SIZE = 44; // dp
	private static final int MARGIN = 8; // dp
	private static final int DISTANCE = 120; // dp, main button centre to item centre
	private static final float SPACING_DEGREE = 90f; // from straight up to straight right

	private final List<View> itemViews = new ArrayList<View>();
	private final TextView mainButton;
	private SateliteClickedListener listener;
	private boolean expanded = false;

	public SatelliteMenu(Context context) {
		this(context, null);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SatelliteMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mainButton = new TextView(context);
		mainButton.setText("+");
		mainButton.setTextSize(26);
		mainButton.setTextColor(Color.WHITE);
		mainButton.setGravity(Gravity.CENTER);
		mainButton.setBackgroundDrawable(circle(0xFF1565C0, 0xFF0D47A1));
		mainButton.setContentDescription("菜单");
		LayoutParams lp = new LayoutParams(dp(MAIN_SIZE), dp(MAIN_SIZE),
				Gravity.LEFT | Gravity.BOTTOM);
		lp.leftMargin = dp(MARGIN);
		lp.bottomMargin = dp(MARGIN);
		addView(mainButton, lp);
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (final SatelliteMenuItem item : items) {
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.getImgResourceId());
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view.setPadding(dp(6), dp(6), dp(6), dp(6));
			view.setBackgroundDrawable(circle(0xFFECEFF1, 0xFFB0BEC5));
			view.setVisibility(expanded ? VISIBLE : GONE);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setExpanded(false);
					if (listener != null) {
						listener.eventOccured(item.getId());
					}
				}
			});
			itemViews.add(view);
			addView(view, 0);
		}
		placeItems();
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.listener = listener;
	}

	/** Items spread evenly over the quarter circle, the first straight up. */
	private void placeItems() {
		int n = itemViews.size();
		float center = MARGIN + MAIN_SIZE / 2f;
		for (int i = 0; i < n; i++) {
			double angle = Math.toRadians(n == 1 ? 0 : SPACING_DEGREE * i / (n - 1));
			LayoutParams lp = new LayoutParams(dp(ITEM_SIZE), dp(ITEM_SIZE),
					Gravity.LEFT | Gravity.BOTTOM);
			lp.leftMargin = dp(center + DISTANCE * (float) Math.sin(angle) - ITEM_SIZE / 2f);
			lp.bottomMargin = dp(center + DISTANCE * (float) Math.cos(angle) - ITEM_SIZE / 2f);
			itemViews.get(i).setLayoutParams(lp);
		}
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		mainButton.setText(expanded ? "×" : "+");
		for (View v : itemViews) {
			v.setVisibility(expanded ? VISIBLE : GONE);
		}
	}

	private StateListDrawable circle(int color, int pressedColor) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, oval(pressedColor));
		states.addState(new int[0], oval(color));
		return states;
	}

	private GradientDrawable oval(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		return d;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
