/*
 * Splash screen that plays a frame animation while a worker thread initialises the app and fetches
 * a JSON config holding a server ip and the server's current time. The thread then posts to
 * myHandler, which starts the next activity and finishes this one. An action extra naming a class
 * opens that class at once. Otherwise the grid home screen opens after 2000 ms, even when the
 * fetch failed.
 */
package zscd.lxzx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;

/**
 * @Description 闪屏Activity
 * 
 */
public class StartLogoActivity extends Activity {
	/**
	 * Static handle set to the current instance in onCreate.
	 */
	public static StartLogoActivity MAINACTIVITY;

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The worker thread sends 324 when no action extra resolved to a class; 515 carries
			// the target Class in msg.obj.
			case 324:
				Intent intent = new Intent(StartLogoActivity.this,
						layout_gridviewActivity.class);
				startActivity(intent);
				finish();
				break;
			case 515:
				Intent intent2 = new Intent(StartLogoActivity.this,
						(Class<?>) msg.obj);
				startActivity(intent2);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_logo);
		MAINACTIVITY = this;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Tools.initApp(StartLogoActivity.this);
				//程序启动时向我的服务器取得访问ip和当前服务器时间
				Message msg = new Message();
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);// 连接超时
				HttpGet httpGet = new HttpGet("http://config-server.example/config.php");
				try {
					HttpResponse resp = client.execute(httpGet);
					String jsonStr = Tools.convertStreamToString((resp
							.getEntity().getContent()));
					JSONObject json = new JSONObject(jsonStr);
					String ip = (String) json.get("ip");
					// Inserting at index 0 puts the fetched ip ahead of any entries already in
					// MyApp.IPLIST.
					MyApp.IPLIST.add(0, ip);// 添加到mainip
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dateStr = json.getString("date");
					// A date string that does not match yyyy-MM-dd HH:mm:ss throws ParseException,
					// and MyApp.dateNow keeps its previous value.
					Date date = simpleDateFormat.parse(dateStr);
					MyApp.dateNow = date;
					System.out.println(date);
					System.out.println(ip);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// This is reached after success or after any caught failure. When toActivity
				// returns true it has already posted 515, so 324 is queued only otherwise.
				if (!toActivity()) {
					msg.what = 324;
					myHandler.sendMessageDelayed(msg, 2000);
				}

			}
		}).start();

		// 设置启动动画并开始
		ImageView startImage = (ImageView) findViewById(R.id.startAnimation);
		AnimationDrawable startAnimation = (AnimationDrawable) startImage
				.getBackground();
		startAnimation.start();

	}

	private boolean toActivity() {
		boolean started = false;
		if (getIntent().getStringExtra("action") != null) {

			String action = getIntent().getExtras().getString("action");
			Message msg = new Message();

			try {
				// The extra must be a fully qualified name such as zscd.lxzx.AboutUsActivity. An
				// unknown name leaves started false, so the delayed home screen is used instead.
				msg.obj = Class.forName(action);
				msg.what = 515;
				myHandler.sendMessage(msg);
				started = true;

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return started;
	}
}
