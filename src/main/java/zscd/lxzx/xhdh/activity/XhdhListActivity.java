/*
 * Lists introduce entries for a category or a search keyword, and opens XhdhContentActivity for
 * the tapped entry. onCreate picks the endpoint and parameters from the intent extras, shows a
 * progress dialog and asks Tools for a server address. The callback posts the raw reply to
 * myHandler, which parses it with getData into listData and binds that list to the ListView.
 * listData is shared by the handler and the item click listener, whose position indexes the same
 * list the adapter shows. Server error text reaches myHandler as message 338.
 */
package zscd.lxzx.xhdh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class XhdhListActivity extends Activity {
	private ListView introduceListView;
	private String key, category;

	private String url, ip;
	/**
	 * Each map holds an Integer "id" and a String "title". The adapter shows "title", and the
	 * click listener passes "id".
	 */
	private List<Map<String, Object>> listData;// 数据列表

	private ProgressDialog loadingProgressDialog;
	private Handler myHandler;

	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xhdh_list);
		key = getIntent().getExtras().getString("key");
		category = getIntent().getExtras().getString("category");

		textView = (TextView) findViewById(R.id.textView);
		introduceListView = (ListView) findViewById(R.id.listView);
		introduceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(XhdhListActivity.this, XhdhContentActivity.class);
				// The position indexes listData directly because the adapter was built on that
				// same list.
				intent.putExtra("id", (Integer) listData.get(position).get("id"));
				intent.putExtra("dialogTitle", "学海导航");
				intent.putExtra("dialogText", "获取内容中,请稍侯。。。");
				startActivity(intent);
			}
		});

		// Filled in below once the mode is known, before getConnectionIp sends the request.
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		loadingProgressDialog.setTitle("学海导航");
		loadingProgressDialog.setMessage("获取内容中,请稍侯。。。");
		loadingProgressDialog.show();
		loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Tools.killConnection();// 断开ip连接
			}
		});
		// Codes: 328 updates the dialog text, 327 means no ip and closes the screen, 338 shows the
		// server's error text, and 329 carries the raw reply to parse and display.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 328:
					loadingProgressDialog.setMessage("正在加载中,请稍侯。。。");
					break;
				case 327:
					Toast.makeText(MyApp.MAINACITVITY, "网络连接失败", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 338:
					// Sent from getData while case 329 runs, so the dialog is already dismissed
					// and the list stays empty.
					Toast.makeText(XhdhListActivity.this, "-_-!:" + msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 329: {
					loadingProgressDialog.dismiss();
					String result = (String) msg.obj;
					listData = getData(result);
					SimpleAdapter adapter = new SimpleAdapter(XhdhListActivity.this, listData,
							R.layout.xhdh_list_item, new String[] { "title" }, new int[] { R.id.title });
					introduceListView.setAdapter(adapter);
				}
					break;
				default:
					break;
				}
			}
		};

		// category takes priority when both extras are set. The category path sends only keyWord,
		// while the search path also sends id "1".
		if (category != null) {
			textView.setText(category);
			url = "mobile/listIntroduceByName";
			param.add(new BasicNameValuePair("keyWord", category));
		} else if (key != null) {
			textView.setText("搜索:" + key);
			url = "mobile/searchIntroduce";
			param.add(new BasicNameValuePair("id", "1"));
			param.add(new BasicNameValuePair("keyWord", key));

		}
		// 获取可用ip，如果可用为空，则列表读取失败，读取完毕填充列表数据
		Tools.getConnectionIp(new Tools.IPConnectionListener() {
			@Override
			public void getIp(String ip) {
				if (ip == null) {
					myHandler.sendEmptyMessage(327);
				} else {
					myHandler.sendEmptyMessage(328);
					JSONService jsonService = new JSONService();
					String result = jsonService.getResult(ip + url, param);
					Message msg = new Message();
					// Every reply goes to case 329, including error replies and text that is not
					// JSON, and getData decides what it holds.
					msg.what = 329;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Turns the reply into list rows. It first reads rows from catalogue.introduces, and if that
	 * throws a JSONException it parses again and reads a top-level introduces array. In either
	 * branch a non-zero msg.errorCode posts message 338 with msg.msg and adds no rows. If the
	 * second attempt also throws, the error is logged and the list is returned as built so far.
	 */
	private List<Map<String, Object>> getData(String rs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONObject jsonObj;
		JSONArray introduces;
		try {
			try {
				jsonObj = new JSONObject(rs);
				if (jsonObj.getJSONObject("msg").getInt("errorCode") != 0) {
					Message msg = new Message();
					msg.obj = jsonObj.getJSONObject("msg").getString("msg");
					msg.what = 338;
					myHandler.sendMessage(msg);
				} else {
					introduces = jsonObj.getJSONObject("catalogue").getJSONArray("introduces");// 数据数组
					for (int i = 0; i < introduces.length(); i++) {
						int id = introduces.getJSONObject(i).getInt("id");
						String title = introduces.getJSONObject(i).getString("title");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						list.add(map);
					}
				}

			} catch (JSONException e) {
				// Example: a reply {"msg":{"errorCode":0},"introduces":[...]} has no catalogue, so
				// the first branch throws and this one reads the top-level array.
				jsonObj = new JSONObject(rs);
				if (jsonObj.getJSONObject("msg").getInt("errorCode") != 0) {
					Message msg = new Message();
					msg.obj = jsonObj.getJSONObject("msg").getString("msg");
					msg.what = 338;
					myHandler.sendMessage(msg);
				} else {
					introduces = jsonObj.getJSONArray("introduces");// 数据数组
					for (int i = 0; i < introduces.length(); i++) {
						int id = introduces.getJSONObject(i).getInt("id");
						String title = introduces.getJSONObject(i).getString("title");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						list.add(map);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog from outliving the screen if it closes before the reply
		// arrives.
		if (loadingProgressDialog != null) {
			loadingProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
