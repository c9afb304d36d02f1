/*
 * Shows a place's street-view page. It reads the map coordinates, the name and the street-view id
 * from the starting intent's extras and puts the name in the title bar. It then renders a small
 * HTML page in the WebView with the name, the id and the coordinates; the back button only
 * finishes the activity.
 */
package zscd.lxzx.ccsumap;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import zscd.lxzx.R;

/**
 * 街景界面
 *
 * 传入地点的地图坐标x、y，名称name和街景编号svid。街景服务用不了，
 * 页面上显示地点名称、街景编号和坐标。
 */
public class JJActivity extends Activity {

	private WebView jiejingWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jj);
		// The starting intent must carry extras; x and y read as 0 when they are absent.
		Bundle extras = getIntent().getExtras();
		int x = extras.getInt("x");
		int y = extras.getInt("y");
		String name = extras.getString("name");
		// 我的位置没有街景编号
		String svid = extras.getString("svid");

		setTitle(name);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		jiejingWebView = (WebView) findViewById(R.id.jiejingWebView);
		// The name and the id go through htmlEncode, so characters such as < or & show as text
		// instead of changing the markup; a null svid prints 无.
		String html = "<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head>"
				+ "<body style=\"background:#2e3641;color:#ffffff;font-size:18px;padding:16px\">"
				+ "<h2>" + TextUtils.htmlEncode(name) + "</h2>"
				+ "<p>街景服务暂时无法使用。</p>"
				+ "<p>街景编号：" + (svid == null ? "无" : TextUtils.htmlEncode(svid)) + "</p>"
				+ "<p>地图坐标：(" + x + ", " + y + ")</p>"
				+ "</body></html>";
		// The page is loaded as data with a null base URL and declared UTF-8, so the Chinese text
		// renders as written.
		jiejingWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
