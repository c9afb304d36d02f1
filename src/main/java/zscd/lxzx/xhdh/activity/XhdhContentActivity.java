/*
 * Shows one introduce entry. It reads the entry id and dialog texts from the intent, shows a
 * progress dialog, then asks Tools for a usable server address and posts the id to
 * mobile/showIntroduce. The request runs inside the IPConnectionListener callback, which reports
 * its outcome to myHandler as a Message. The handler then updates the dialog, fills the title and
 * WebView, or shows a toast and closes the screen. myHandler and loadingProgressDialog are both
 * set before getConnectionIp is called, because the callback sends to the handler and the handler
 * uses the dialog.
 */
package zscd.lxzx.xhdh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.xhdh.model.Introduce;

public class XhdhContentActivity extends Activity {
	private TextView titleView, titleBar;
	private WebView contentView;
	private int id;
	/**
	 * These defaults are replaced by the intent extras in onCreate, and a missing extra leaves
	 * them null.
	 */
	private String dialogTitle = "学海导航", dialogText = "正在加载中。。。。。。";// 进度条提示框文本

	/**
	 * Appended to the ip with no separator, as ip + "mobile/showIntroduce", so any slash between
	 * them must come from the ip value.
	 */
	private String url = "mobile/showIntroduce";// 模块地址
	private ProgressDialog loadingProgressDialog;
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xhdh_content);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (WebView) findViewById(R.id.content);
		titleBar = (TextView) findViewById(R.id.titleBar);

		contentView.getSettings().setBuiltInZoomControls(true);

		// A missing "id" extra reads as 0, which closes the screen at once without any request or
		// dialog.
		id = getIntent().getExtras().getInt("id");
		if (id == 0) {
			finish();
		} else {
			dialogTitle = getIntent().getExtras().getString("dialogTitle");
			dialogText = getIntent().getExtras().getString("dialogText");

			titleBar.setText(dialogTitle);

			// Message codes: 328 updates the dialog text, 329 carries the JSON reply in obj, 327
			// means no usable ip, 339 means the server reported a non-zero errorCode or sent no JSON.
			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 328:
						loadingProgressDialog.setMessage("正在加载中,请稍侯。。。");
						break;
					case 329:
						loadingProgressDialog.dismiss();
						String result = (String) msg.obj;
						// getData keeps whatever fields it parsed before a JSONException, so the
						// title or content may be unset here.
						Introduce introduce = getData(result);
						titleView.setText(introduce.getTitle());
						// MyApp.ip is the base URL, so relative links and images in the HTML
						// content resolve against the server.
						contentView.loadDataWithBaseURL(MyApp.ip, introduce.getContent(), "text/html", "utf-8", null);
						break;
					case 327:
						Toast.makeText(MyApp.MAINACITVITY, "网络连接失败", Toast.LENGTH_LONG).show();
						finish();
						break;
					case 339:
						Toast.makeText(MyApp.MAINACITVITY, "网络连接超时，请再试一次", Toast.LENGTH_LONG).show();
						finish();
						break;

					default:
						break;
					}
				}
			};
			// 读取前只显示进度条
			loadingProgressDialog = new ProgressDialog(this);
			loadingProgressDialog.setCanceledOnTouchOutside(false);
			loadingProgressDialog.setTitle(dialogTitle);
			loadingProgressDialog.setMessage(dialogText);
			loadingProgressDialog.show();
			// Cancelling the dialog, for example with Back, drops the connection through
			// Tools.killConnection. Taps outside it are ignored because of
			// setCanceledOnTouchOutside(false).
			loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Tools.killConnection();// 断开ip连接
				}
			});
			// 获取可用ip，如果获取ip为空，则模块读取失败
			Tools.getConnectionIp(new Tools.IPConnectionListener() {
				@Override
				public void getIp(String ip) {
					if (ip == null) {
						myHandler.sendEmptyMessage(327);
					} else {
						myHandler.sendEmptyMessage(328);
						JSONService js = new JSONService();
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						// 根据链接需求提交参数
						param.add(new BasicNameValuePair("id", id + ""));

						String result = js.getResult(ip + url, param);// 读取模块内容
						Message msg = new Message();
						try {
							// A reply that is not JSON counts as a failed load (339).
							if (new JSONObject(result).getJSONObject("msg").getInt("errorCode") != 0) {
								// A non-zero errorCode, for example 1, is treated as a failed
								// load. Only 0 passes the reply on to getData through case 329.
								msg.what = 339;
							} else {
								msg.what = 329;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 339;
						}

						// The raw reply travels in obj for every outcome, though only case 329
						// reads it.
						msg.obj = result;
						myHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Reads introduce.title and introduce.content from the reply. On a JSONException it logs the
	 * error and returns the Introduce with only the fields set before the failure.
	 */
	public Introduce getData(String result) {
		Introduce introduce = new Introduce();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result).getJSONObject("introduce");
			introduce.setTitle(jsonObj.getString("title"));
			introduce.setContent(jsonObj.getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return introduce;
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is null when the screen closed early because the id was 0.
		if (loadingProgressDialog != null) {
			loadingProgressDialog.dismiss();
			loadingProgressDialog.cancel();
		}
		super.onDestroy();
	}
}
