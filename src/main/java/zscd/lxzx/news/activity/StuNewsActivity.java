/*
 * Shows a list of microblog posts loaded by one AsyncTask and opens a tapped post's webHtml
 * address with an ACTION_VIEW intent. The fetched posts live in HTMLTools: getWeiboList loads them
 * and getData hands them to a WeiboAdapter that shares downloadManager. HTMLTools.setDate is
 * called before each refresh and in onDestroy. The back button asks before exiting, and the radio
 * group switches to NewsActivity.
 */
package zscd.lxzx.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zscd.lxzx.R;
import zscd.lxzx.news.adapter.WeiboAdapter;
import zscd.lxzx.news.manager.DownloadManager;
import zscd.lxzx.news.util.HTMLTools;

public class StuNewsActivity extends Activity {
	/**
	 * Kept so stopTask can cancel it before a refresh starts a new one.
	 */
	loadWeiboList task;
	private DownloadManager downloadManager;
	private WeiboAdapter listAdapter;
	private ListView listView;
	private ProgressDialog mypDialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_news);
		// Created before the task starts because onPostExecute passes it to each WeiboAdapter.
		// onDestroy destroys it.
		downloadManager = new DownloadManager(this, mHandler, 6);
		listView = (ListView) findViewById(R.id.stu_news_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				HashMap<String, String> map = (HashMap<String, String>) arg0
						.getItemAtPosition(position);
				// The address comes from the row map's webHtml key.
				String webHtml = map.get("webHtml");
				Intent intent = new Intent();

				// A generic view action lets the system choose an app that can open the address.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(webHtml);
				intent.setData(content_url);
				startActivity(intent);
			}

		});
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为旋转的菊花
		mypDialog.setTitle("请稍等");
		mypDialog.setMessage("正在查找...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCanceledOnTouchOutside(false);
		ImageButton stu_backBtn = (ImageButton) findViewById(R.id.stu_backBtn);
		ImageButton stu_refreshBtn = (ImageButton) findViewById(R.id.stu_refreshBtn);
		RadioGroup group =(RadioGroup)this.findViewById(R.id.stu_newsType);
        MyRadioButton myRadioButton = new MyRadioButton();
        group.setOnCheckedChangeListener(myRadioButton);
        startTask();
	}
	public void startTask() {
		task = new loadWeiboList();
		task.execute();
	}

	public void stopTask() {
		// Only a RUNNING task is cancelled and cleared. Other states are left for startTask to
		// overwrite.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
	}

	class loadWeiboList extends AsyncTask<String, Integer, List<Map<String, Object>>> {
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() // onPreExecute() method 用于UI 顯示
		{
			mypDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Cancellation is checked only before the fetch starts.
			if (isCancelled()) {
				return null;
			}
			// The return value is not used. The posts are read back through getData, so getData
			// must run after this call on the same thread.
			HTMLTools.getWeiboList("http://service.weibo.com/widget/widget_blog.php?uid=1000000001&height=2000&skin=wd_01&showpic=1","http://m.weibo.cn/1000000001/");
			return HTMLTools.getData();
		}
		protected void onPostExecute(List<Map<String, Object>> result)
		{

			// Closes the progress dialog before showing either the error toast or the list.
			mypDialog.cancel();
			if (result == null) {
				Toast.makeText(StuNewsActivity.this.getApplicationContext(),
						"网络连接出现问题，请稍后重试", Toast.LENGTH_LONG).show();
			} else {
				// Each load makes a new adapter over the fresh result, sharing the one
				// DownloadManager.
				listAdapter = new WeiboAdapter(getApplicationContext(), result,downloadManager);
				listView.setAdapter(listAdapter);
			}
			super.onPostExecute(result);
		}
	}
	protected void onDestroy() {
		System.gc();
		downloadManager.destory();
		// Called alongside destroying downloads when the screen goes away, as it is before a
		// refresh.
		HTMLTools.setDate();
		super.onDestroy();
	}
	public void MybackBtn(View v) {
		// Back goes through the confirmation dialog, unlike NewsActivity, whose back button
		// finishes at once.
		dialog();
		Log.e("backBtn", "backBtn：我被按了");
	}

	public void MyRefreshBtn(View v) {
		// Called before the old task is cancelled and a new one started.
		HTMLTools.setDate();
		stopTask();
		startTask();
		Log.e("RefreshBtn", "RefreshBtn：我被按了");
	}
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.gc();
				finish();
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	 class MyRadioButton implements RadioGroup.OnCheckedChangeListener
	    {
	        @Override
	        public void onCheckedChanged(RadioGroup arg0, int checkedId)
	        {
	            //这个checkedId就是这组RadioButton相应的ID
	        	if(checkedId == R.id.stu_xyxw)
	            {
	        		//跳到学院新闻
	        		 startActivity(new Intent(StuNewsActivity.this,NewsActivity.class ));
	        		 // Finishing keeps only one of the two news screens on the back stack.
	        		 finish();
	            }
	        }
	    }
}
