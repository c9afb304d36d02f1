/*
 * Shows a news list for the unit picked in a DepartmentSpinner and fills it using two AsyncTasks
 * started together, one for the text list and one for the list with images. The text task puts a
 * SimpleAdapter of title and time on the ListView. The image task, if it returns a non-null list,
 * swaps in a NewsAdapter that shares downloadManager. Tapping a row pauses downloadManager and
 * opens ContentActivity with the row's fields and the spinner's state, and onRestart resumes it.
 * Refresh cancels any running tasks and starts new ones, and the radio group switches to
 * StuNewsActivity.
 */
package zscd.lxzx.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zscd.lxzx.R;
import zscd.lxzx.news.adapter.NewsAdapter;
import zscd.lxzx.news.data.Data;
import zscd.lxzx.news.manager.DownloadManager;
import zscd.lxzx.news.spinner.DepartmentSpinner;
import zscd.lxzx.news.util.HTMLTools;

public class NewsActivity extends Activity {
	private ArrayAdapter<String> adapter;
	private DepartmentSpinner spinner;
	/**
	 * Kept as fields so stopTask can cancel them, and replaced by each startTask call.
	 */
	loadNewsAsyncTask task;
	loadImageAsyncTask backTask;
	
	private DownloadManager downloadManager;
	
	private NewsAdapter listAdapter;
	
	private ListView listView;
	private ProgressDialog mypDialog;

	/**
	 * Both lists are written from the background threads in doInBackground.
	 */
	private List<Map<String, String>> content;
	private List<Map<String, String>> contentImage;

	private String title;
	private String time;
	private String id;
	private String titleBar;
	/**
	 * init fills this list, and the same instance is given to the spinner and to its ArrayAdapter,
	 * so entry order sets the spinner positions.
	 */
	public ArrayList<String> list = new ArrayList<String>();
	/**
	 * handleMessage is empty, so any message posted here by DownloadManager has no effect in this
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// Created first because the item click, both tasks' callbacks and the lifecycle methods
		// all call downloadManager.
		downloadManager= new DownloadManager(this,mHandler,6);
		// Only warns when offline, and the tasks below are still started.
		if (!HTMLTools.hasInternet(this)) {//判断是否连接网络
			HTMLTools.showToast(getApplicationContext(), "网络连接失败，请检查网络！");
		}
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为旋转的菊花
		mypDialog.setTitle("请稍等");
		mypDialog.setMessage("正在查找...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCanceledOnTouchOutside(false);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		ImageButton refreshBtn = (ImageButton) findViewById(R.id.refreshBtn);
		RadioGroup group =(RadioGroup)this.findViewById(R.id.newsType);
        MyRadioButton myRadioButton = new MyRadioButton();
        group.setOnCheckedChangeListener(myRadioButton);
		//利用spinner控件实现单位联动
		init();
		spinner = (DepartmentSpinner) findViewById(R.id.departSpinner);
		spinner.setList(list);
		spinner.setActivity(this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		spinner.setAdapter(adapter);
		listView = (ListView) findViewById(R.id.news_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The cast assumes the adapter's items are HashMap instances.
				HashMap<String, String> map = (HashMap<String, String>) arg0
						.getItemAtPosition(position);
				title = map.get("title");
				time = map.get("time");
				id = map.get("id");
				Intent intent = new Intent();
				intent.setClass(NewsActivity.this, ContentActivity.class);
				intent.putExtra("titleBar", spinner.getText());
				intent.putExtra("position", position);
				intent.putExtra("title", title);
				intent.putExtra("time", time);
				// The id extra is the spinner's article prefix joined to the row's id.
				intent.putExtra("id", spinner.getArticle() + id);
				intent.putExtra("type", spinner.getType());
				// Downloads stay paused while ContentActivity is in front, and onRestart resumes
				// them on return.
				downloadManager.pause();
				startActivity(intent);
				System.gc();
			}
		});
		
		startTask();
	}
	

	protected void onRestart() {
		downloadManager.resume();
		super.onRestart();
	}

	/**
	 * Both tasks read the spinner's type and URL when their background work runs, not when they
	 * are created.
	 */
	public void startTask() {
		task = new loadNewsAsyncTask();
		task.execute();
		backTask = new loadImageAsyncTask();
		backTask.execute();
	}

	public void stopTask() {
		System.gc();
		// Only RUNNING tasks are cancelled and cleared. A pending or finished task is left alone,
		// and startTask overwrites the reference anyway.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
		if (backTask != null && backTask.getStatus() == AsyncTask.Status.RUNNING) {
			backTask.cancel(true);
			backTask = null;
		}
	}

	public void init() {
		list.add("长大要闻");
		list.add("土木工程系");
		list.add("机电工程系");
		list.add("计算机科学与技术系");
		list.add("信息与计算科学系");
		list.add("电子与通信工程系");
		list.add("生物工程与环境科学系");
		list.add("法学与公共管理系");
		list.add("中文与新闻传播系");
		list.add("外语系");
		list.add("工商管理系");
		list.add("旅游管理系");
		list.add("艺术系");
		list.add("公共外语教学部");
		list.add("继续教育学院");
	}

	public void MybackBtn(View v) {
		finish();
		Log.e("backBtn", "backBtn：我被按了");
	}

	public void MyRefreshBtn(View v) {
		Refresh();
		Log.e("RefreshBtn", "RefreshBtn：我被按了");
	}

	/**
	 * Pauses downloads, cancels any running tasks and then starts new ones, so the spinner's
	 * current choice is reloaded.
	 */
	public void Refresh() {
		downloadManager.pause();
		stopTask();
		startTask();
	}

	/**
	 * Releases the DownloadManager when the activity goes away.
	 */
	protected void onDestroy() {
		spinner = null;
		downloadManager.destory();
		System.gc();
		super.onDestroy();
	}

	/**
	 * 销毁pDialog
	 */
	protected void onPause() {
		// Dismisses the progress dialog so it does not outlive the visible screen.
		mypDialog.dismiss();
		super.onPause();
	}

	/**
	 * On confirm it cancels tasks, destroys the DownloadManager and finishes. Cancel only closes
	 * the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopTask();
				downloadManager.destory();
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
	class loadNewsAsyncTask extends
			AsyncTask<String, Integer, List<Map<String, String>>> {
		protected void onPreExecute() {
			mypDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// Cancellation is checked only here. Once a fetch has begun it runs to the end.
			if (isCancelled()) {
				return null;
			}
			// The Data.type0 type loads the main news list, and any other type loads a department
			// list from the same spinner URL.
			if (spinner.getType() == Data.type0) {
				content = HTMLTools.getNewsList(spinner.getUrl());
			} else {
				content = HTMLTools.getDeptList(spinner.getUrl());
			}
			return content;
		}

		protected void onPostExecute(List<Map<String, String>> result)
		{
			mypDialog.dismiss();
			// A null result shows a toast instead of a list. In both cases downloadManager is
			// resumed afterwards.
			if (result == null) {
				Toast.makeText(NewsActivity.this.getApplicationContext(),
						"网络连接出现问题，请稍后重试！", Toast.LENGTH_LONG).show();
			} else {
				// This local adapter hides the listAdapter field and binds the map keys title and
				// time to the matching views.
				SimpleAdapter listAdapter = new SimpleAdapter(
						getApplicationContext(), result,
						R.layout.list_items_news,
						new String[] { "title", "time" }, new int[] {
								R.id.title, R.id.time });
				listView.setAdapter(listAdapter);
			}
			downloadManager.resume();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	class loadImageAsyncTask extends AsyncTask<String, Integer, List<Map<String, String>>>  {
		protected List<Map<String, String>> doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			if (spinner.getType() == Data.type0){
			contentImage = HTMLTools.getImageList(spinner.getUrl());
			 }else{ 
		     contentImage = HTMLTools.getDeptImageList(spinner.getUrl(),spinner.getArticle());
			 }
			return contentImage;
		}

		protected void onPostExecute(List<Map<String, String>> result)
		{
			// Both tasks set the list's adapter, so whichever onPostExecute runs last decides what
			// the list shows.
			if (result != null) {
				System.gc();
				listAdapter = new NewsAdapter(
						getApplicationContext(), result,downloadManager);
				listView.setAdapter(listAdapter);
				System.gc();
				
				downloadManager.destory();
			}
		}
		@Override
		protected void onCancelled() {
			// Cancelling the image task also destroys the shared DownloadManager.
			downloadManager.destory();
			super.onCancelled();
		}
	};
	
	class MyRadioButton implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int checkedId)
        {
            //这个checkedId就是这组RadioButton相应的ID
        	 if(checkedId == R.id.xsxw)
             {
        		 // Switches to the student news screen and finishes this one, so the two screens
        		 // replace each other.
        		 startActivity(new Intent(NewsActivity.this,StuNewsActivity.class ));
        		 finish();
             }
        }
    }
}
