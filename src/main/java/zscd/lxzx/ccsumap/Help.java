/*
 * Builds the map help screen entirely in code. A vertical white root holds a dark title bar with a
 * back button and a centred title, and below it a scroll view showing the fixed help text. Nothing
 * is inflated from a layout, so every size is converted from dp to pixels by hand using the screen
 * density.
 */
package zscd.lxzx.ccsumap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 地图帮助界面
 *
 * 说明地图上各个按钮的用法，界面在代码里生成
 */
public class Help extends Activity {

	/* 帮助内容 */
	private static final String HELP_TEXT = "【菜单】点击左上角的按钮滑出菜单，再点一次收回。\n"
			+ "  定位设置：打开系统的位置信息设置，开启GPS或网络定位。\n"
			+ "  导航：开启后地图随着您的位置移动，再点一次关闭。\n"
			+ "  帮助：打开本页面。\n\n"
			+ "【缩放】点击右下角的＋、－按钮放大或缩小地图，放大后会显示更多的地点。\n\n"
			+ "【搜索】点击搜索按钮打开搜索框，输入地点、部门或联系人的名称（输入其中几个字会有提示），"
			+ "再点一次搜索按钮，地图移动到该地点并弹出信息框。\n\n"
			+ "【地点】点击地图上的地点标记弹出信息框：点“详情”查看地点的介绍、图片和相关部门，"
			+ "点“街景”查看该地点的街景。\n\n"
			+ "【定位】点击左下角的定位按钮开始定位，地图上会显示您的位置和精度范围，"
			+ "再点一次关闭定位。点击您的位置可以查看定位精度和街景。只有在校内才能定位到您的位置。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scale factor from dp to pixels; with density 2.0 the 48 dp bar becomes 96 px and the 16
		// dp padding becomes 32 px.
		float density = getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏：返回按钮和标题
		RelativeLayout titleBar = new RelativeLayout(this);
		titleBar.setBackgroundColor(0xff2e3641);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBar.addView(back, backParams);
		TextView title = new TextView(this);
		title.setText("地图帮助");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(title, titleParams);
		// The bar gets an exact height of 48 dp in pixels, so it does not grow or shrink with the
		// title text.
		root.addView(titleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		// 帮助内容
		ScrollView scrollView = new ScrollView(this);
		TextView content = new TextView(this);
		content.setText(HELP_TEXT);
		content.setTextColor(Color.BLACK);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.setGravity(Gravity.LEFT);
		int padding = (int) (16 * density);
		content.setPadding(padding, padding, padding, padding);
		scrollView.addView(content);
		// Height 0 with weight 1 lets the scroll view take all the height left under the title
		// bar, so long text scrolls instead of pushing the bar off screen.
		root.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
	}
}
