/*
 * Shows one introduce entry, fetched by its id, as a title above an HTML body in a WebView.
 * onCreate checks the id, builds a Handler and a cancellable progress dialog, then asks
 * Tools.getConnectionIp for a server address. The callback posts the request progress and the raw
 * JSON reply to the Handler, which parses the reply with getData and fills the views. Cancelling
 * the dialog kills the pending connection.
 */
package zscd.lxzx.life.activity;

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

public class LifeContentActivity extends Activity {

	private WebView contentView ;
	private int id;
	private TextView titleView;
	private Handler myHandler;
	private String url="mobile/showIntroduce";
	private ProgressDialog loadingProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_content);
		titleView=(TextView) findViewById(R.id.title);
		contentView=(WebView) findViewById(R.id.content);
		contentView.getSettings().setJavaScriptEnabled(true);

		id = getIntent().getExtras().getInt("id");
		// An id of 0 is treated as missing, so the screen closes without creating the handler, the
		// dialog or the request.
		if(id==0){
			finish();
		}else{
			
			// 327: no connection, 328: connected, 329: response received
			myHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 328:
						loadingProgressDialog.setMessage("正在加载中,请稍侯。。。");
						break;
					case 329:
						loadingProgressDialog.dismiss();
						String result=(String)msg.obj;
						// getData does not throw on bad JSON; a reply missing title or content
						// gives an Introduce with those fields left as Introduce starts them.
						Introduce intro=getData(result);
						titleView.setText(intro.getTitle());
						// MyApp.ip is the base URL, so relative links and images in the HTML
						// resolve against that server.
						contentView.loadDataWithBaseURL(MyApp.ip, intro.getContent(),
								"text/html","utf-8",null);
						break;
					case 327:
						Toast.makeText(MyApp.MAINACITVITY, "网络连接失败", Toast.LENGTH_LONG).show();
						finish();
						break;
					}
				}
			};
			
			loadingProgressDialog=new ProgressDialog(this);
			loadingProgressDialog.setCanceledOnTouchOutside(false);
			loadingProgressDialog.setTitle("长大乐活");
			loadingProgressDialog.setMessage("正在打开乐活的天堂。。。");
			loadingProgressDialog.show();
			// Outside touches are ignored, so this only runs on an explicit cancel such as the
			// back key; it aborts the request through Tools.killConnection.
			loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Tools.killConnection();
				}
			});
			
			Tools.getConnectionIp(new Tools.IPConnectionListener() {
				@Override
				public void getIp(String ip) {
					if (ip == null) {
						myHandler.sendEmptyMessage(327);
					} else {
						myHandler.sendEmptyMessage(328);
						JSONService jsonService = new JSONService();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The id goes as a form parameter to the returned address joined with the
						// relative url, e.g. ip + "mobile/showIntroduce".
						params.add(new BasicNameValuePair("id", id + ""));
						String result = jsonService.getResult(ip + url, params);
						Message msg = new Message();
						msg.what = 329;
						msg.obj = result;
						myHandler.sendMessage(msg);
					}
				}
			});
		}
	}
	
	/**
	 * Expects {"introduce":{"title":...,"content":...}}; any parse failure is printed and the
	 * partly filled Introduce is still returned.
	 */
	public Introduce getData(String json){
		Introduce intro=new Introduce();
		try {
			JSONObject obj=new JSONObject(json);
			JSONObject introduceJson=obj.getJSONObject("introduce");
			intro.setTitle(introduceJson.getString("title"));
			intro.setContent(introduceJson.getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return intro;
	}

	@Override
	protected void onDestroy() {
		// The dialog only exists when the id was non-zero, hence the null check.
		if(loadingProgressDialog!=null){
			loadingProgressDialog.dismiss();
			loadingProgressDialog.cancel();
		}
		super.onDestroy();
	}

	public void goBack(View v){
		finish();
	}
}
