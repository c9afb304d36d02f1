/*
 * Lists introduce entries either for a category name or for a search keyword and opens
 * XhdhContentActivity for a tapped row. onCreate picks the endpoint and parameters from the intent
 * extras, shows a progress dialog and asks Tools.getConnectionIp for a server address; the
 * listener posts the request and passes the response to myHandler as message 329. There getData
 * turns the JSON into listData, which backs both the adapter and the click handler, so row
 * positions and listData indexes stay in step. Message 327 (no address) toasts and closes; 328
 * updates the dialog text.
 */
package zscd.lxzx.bfst.activity;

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
import zscd.lxzx.xhdh.activity.XhdhContentActivity;

public class BfstListActivity extends Activity {
	private ListView introduceListView;
	private Handler myHandler;
	private ProgressDialog loadingProgressDialog;
	private List<Map<String, Object>> listData;
	private TextView textView;
	private String key;
	private String category;
	private String ip;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bfst_list);
		key = getIntent().getExtras().getString("key");
		category = getIntent().getExtras().getString("category");
		textView = (TextView) findViewById(R.id.textView);
		introduceListView = (ListView) findViewById(R.id.listView);
		introduceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(BfstListActivity.this,
						XhdhContentActivity.class);
				// Map values are Object, so the id autoboxed by getData is cast back to Integer;
				// listData is set only once a response arrives, and until then the list has no
				// rows to click.
				intent.putExtra("id", (Integer) listData.get(position).get(
						"id"));
				intent.putExtra("dialogTitle", "缤纷社团");
				intent.putExtra("dialogText", "获取内容中,请稍侯。。。");
				startActivity(intent);
			}

		});
		// Created before the handler and filled by the category or key branch below; the listener
		// captures it, so the parameters are complete before getConnectionIp is called.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		loadingProgressDialog.setTitle("缤纷社团");
		loadingProgressDialog.setMessage("获取内容中,请稍侯。。。");
		loadingProgressDialog.show();

		loadingProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Tools.killConnection();
					}
				});
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 327:
					Toast.makeText(MyApp.MAINACITVITY, "网络连接失败",
							Toast.LENGTH_LONG).show();
					finish();
					break;
				case 328:
					loadingProgressDialog.setMessage("正在加载中,请稍侯。。。");
					break;
				case 329:
					loadingProgressDialog.dismiss();
					String result = (String) msg.obj;
					listData = getData(result);
					// Only the "title" value is shown, bound to R.id.title in each row; the id
					// stays in the map for the click handler.
					SimpleAdapter adapter = new SimpleAdapter(
							BfstListActivity.this, listData,
							R.layout.bfst_list_item, new String[] { "title" },
							new int[] { R.id.title });
					introduceListView.setAdapter(adapter);
					break;
				}
			};
		};
		
		// category is checked first, so when both extras are present the name listing wins over
		// the search; the search request also sends a fixed id of "1" with its keyword.
		if (category!=null) {
			textView.setText(category);
			url = "mobile/listIntroduceByName";
			param.add(new BasicNameValuePair("keyWord", category));
		} else if (key!=null){
			textView.setText("搜索:"+key);
			url = "mobile/searchIntroduce";
			param.add(new BasicNameValuePair("id", "1"));
			param.add(new BasicNameValuePair("keyWord", key));
		}

		Tools.getConnectionIp(new Tools.IPConnectionListener() {
			@Override
			public void getIp(String ip) {
				if (ip == null) {
					myHandler.sendEmptyMessage(327);
				} else {
					myHandler.sendEmptyMessage(328);
					JSONService js = new JSONService();
					String result = js.getResult((ip + url), param);
					Message msg = new Message();
					msg.what = 329;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Reads catalogue.introduces; for example {"catalogue":{"introduces":[{"id":3,"title":"A"}]}}
	 * gives one map {id=3, title=A}. On a JSON error the rows parsed before it are still returned,
	 * possibly none.
	 */
	private List<Map<String, Object>> getData(String rs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jobj = new JSONObject(rs);
			JSONObject json = jobj.getJSONObject("catalogue");
			JSONArray ja = json.getJSONArray("introduces");
			for (int i = 0; i < ja.length(); i++) {
				int id = ja.getJSONObject(i).getInt("id");
				String title = ja.getJSONObject(i).getString("title");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("title", title);
				list.add(map);
			}
			return list;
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
		// Dismissing keeps the dialog from leaking if the screen closes while still loading.
		if (loadingProgressDialog != null) {
			loadingProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
