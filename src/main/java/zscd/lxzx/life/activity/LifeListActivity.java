/*
 * Lists introduce entries by title and opens the tapped one in XhdhContentActivity. onCreate shows
 * a cancellable progress dialog and builds a Handler. When a searchText extra is present, it also
 * prepares a keyword search request. The Tools.getConnectionIp callback then posts the raw JSON
 * reply to the Handler. The Handler parses the reply with getData into id/title maps held in
 * listData, which backs both the SimpleAdapter and the item-click lookup. Server-side errors show
 * as a toast instead of entries.
 */
package zscd.lxzx.life.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.xhdh.activity.XhdhContentActivity;

public class LifeListActivity extends Activity {

	private String url;
	private String searchText;
	private Handler myHandler;
	private String iP;
	/**
	 * One map per entry, with an Integer "id" and a String "title"; each list index matches its
	 * ListView row.
	 */
	private List<Map<String, Object>> listData;
	private ListView lifeListView;
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_list);
		searchText = getIntent().getExtras().getString("searchText");
		
		ImageButton button = (ImageButton) findViewById(R.id.backBtn);
		lifeListView = (ListView) findViewById(R.id.life_list);
		lifeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent i = new Intent(LifeListActivity.this,XhdhContentActivity.class);
				// The cast matches the Integer that getData stores under "id"; rows exist only
				// after listData has been filled from the reply.
				i.putExtra("id", (Integer)listData.get(position).get("id"));
				i.putExtra("dialogTitle", "长大乐活");
				i.putExtra("dialogText", "正在打开乐活的天堂。。。");
				startActivity(i);
			}
		});
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		loadingDialog=new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setTitle("长大乐活");
		loadingDialog.setMessage("乐活天堂打开中。。。");
		loadingDialog.show();
		
		// Cancelling the dialog aborts the request via Tools.killConnection.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Tools.killConnection();
			}
		});
		
		// 327: no connection, 328: connected, 329: response received, 338: server error message
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 327:
					Toast.makeText(MyApp.MAINACITVITY, "网络连接失败",Toast.LENGTH_LONG).show();
					LifeListActivity.this.finish();
					break;
				case 328:
					loadingDialog.setMessage("乐活天堂打开中。。。");
					break;
				case 329:
					loadingDialog.dismiss();
					String result = (String) msg.obj;
					// getData may itself post a 338 message to this same Handler; that message is
					// queued behind the current one, so its toast appears after the empty list is
					// shown.
					listData = getData(result);
					SimpleAdapter adapter = new SimpleAdapter(LifeListActivity.this, listData,
							R.layout.life_items, new String[] { "title" },
							new int[] { R.id.life_text });
					lifeListView.setAdapter(adapter);
					break;
				case 338:
					Toast.makeText(LifeListActivity.this,"-_-!:"+msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		// A search request goes to the search endpoint with a fixed id of 9 and the keyword.
		if (searchText != null) {
			url = "mobile/searchIntroduce";
			params.add(new BasicNameValuePair("id", "9"));
			params.add(new BasicNameValuePair("keyWord", searchText));
		}
		
		Tools.getConnectionIp(new Tools.IPConnectionListener() {
			@Override
			public void getIp(String ip) {
				if (ip == null) {
					myHandler.sendEmptyMessage(327);
				} else {
					myHandler.sendEmptyMessage(328);
					JSONService jsonService = new JSONService();
					// params is captured from onCreate; the request goes to the returned address
					// joined with the relative url.
					String result = jsonService.getResult(ip + url, params);
					Message msg = new Message();
					msg.what = 329;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}
		});
	}
	
	public void MybackBtn(View v) {
		finish();
	}
	
	/**
	 * Parses two reply shapes, both with a "msg" object holding errorCode and msg. A non-zero
	 * errorCode posts the server's text as a 338 message and returns an empty list. Otherwise the
	 * entries come from catalogue.introduces, or from a top-level introduces array.
	 */
	private List<Map<String, Object>> getData(String rs){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			try {
				JSONObject jObj = new JSONObject(rs);
				if(jObj.getJSONObject("msg").getInt("errorCode")!=0){
					Message msg=new Message();
					msg.obj = jObj.getJSONObject("msg").getString("msg");
					msg.what = 338;
					myHandler.sendMessage(msg);
				}else{
					JSONObject catalogue = jObj.getJSONObject("catalogue");
					JSONArray introduces = catalogue.getJSONArray("introduces");
					for (int i = 0; i < introduces.length(); i++){
						int id = introduces.getJSONObject(i).getInt("id");
						String title = introduces.getJSONObject(i).getString(
								"title");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						list.add(map);
					}
				}
			} catch (JSONException e) {
				// no "catalogue" wrapper: the list sits at the top level
				JSONObject jObj = new JSONObject(rs);
				if(jObj.getJSONObject("msg").getInt("errorCode")!=0){
					Message msg=new Message();
					msg.obj = jObj.getJSONObject("msg").getString("msg");
					msg.what = 338;
					myHandler.sendMessage(msg);
				}else{
					JSONArray introduces = jObj.getJSONArray("introduces");
					for (int i = 0; i < introduces.length(); i++){
						int id = introduces.getJSONObject(i).getInt("id");
						String title = introduces.getJSONObject(i).getString("title");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						list.add(map);
					}
				}
			}
		} catch (JSONException e1) {
			// If the fallback also fails, for example when there is no msg object, the error is
			// printed and the entries gathered so far are returned.
			e1.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before destruction so its window is not leaked.
		if(loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.onDestroy();
	}
}
