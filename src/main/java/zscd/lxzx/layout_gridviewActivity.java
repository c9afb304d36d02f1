/*
 * Home screen: a nine-cell grid of icon-and-label shortcuts, each opening a feature activity,
 * inside a left slide-out drawer whose menu offers feedback, a manual update check and the about
 * screen. onCreate attaches the drawer, sets the layout through it, starts push work, sizes views
 * relative to the screen and asks Tools for a server ip. With an ip it loads the app config JSON
 * and copies its key/value pairs into Config. A newer version in that config posts message 336 to
 * myHandler, which shows a dialog linking to MyApp.downloadUrl. The Umeng update settings changed
 * for the manual check are reset in onStop.
 */
package zscd.lxzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.bfst.activity.BfstActivity;
import zscd.lxzx.ccsumap.MainActivity;
import zscd.lxzx.faq.activity.FaqActivity;
import zscd.lxzx.grade.activity.GradeActivity;
import zscd.lxzx.life.activity.LifeActivity;
import zscd.lxzx.main.model.Category;
import zscd.lxzx.main.model.Item;
import zscd.lxzx.main.model.MenuAdapter;
import zscd.lxzx.main.slidemenu.MenuDrawer;
import zscd.lxzx.main.slidemenu.Position;
import zscd.lxzx.news.activity.NewsActivity;
import zscd.lxzx.personalcenter.activity.LoginActivity;
import zscd.lxzx.schedule.activity.ScheduleActivity;
import zscd.lxzx.utils.Config;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.PushUtils;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.xhdh.activity.XhdhActivity;

/**
 * @Description gridView主页面
 * 
 */
public class layout_gridviewActivity extends Activity {

	/**
	 * img and txt are paired by index and getCount uses img.length. Both arrays need the same
	 * length, and the same order as the click switch in onCreate.
	 */
	public class imageAdapter extends BaseAdapter {

		class ImgTextWrapper {
			ImageView imageView;
			TextView textView;
		}

		private Integer[] img = { R.drawable.img1, R.drawable.img2,
				R.drawable.img3, R.drawable.img4, R.drawable.img5,
				R.drawable.img6, R.drawable.img7, R.drawable.img8,
				R.drawable.img9 };
		private String[] txt = { "虚拟校园", "长大乐活", "新闻速递", "缤纷社团", "学海导航",
				"课程表", "FAQ", "个人中心", "查成绩" };
		private Context context;

		public imageAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return img.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ImgTextWrapper imgTextWrapper = null;
			// A newly inflated cell gets a fresh holder stored as its tag and 15 px padding. A
			// recycled cell reuses both, so padding is applied once per view.
			if (convertView == null) {
				imgTextWrapper = new ImgTextWrapper();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item, null);
				convertView.setTag(imgTextWrapper);
				// 设置外边距
				convertView.setPadding(15, 15, 15, 15);
			} else {
				imgTextWrapper = (ImgTextWrapper) convertView.getTag();
			}
			imgTextWrapper.imageView = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			// Scales the 120-unit design size to the screen, multiplying before dividing to keep
			// integer precision. For example, a screen height twice MyApp.HEIGHT gives 240, while
			// dividing first would truncate 120 / HEIGHT to 0 whenever HEIGHT exceeds 120.
			imgTextWrapper.imageView.getLayoutParams().height = ((MyApp) getApplicationContext()).height
					* 120 / MyApp.HEIGHT;
			imgTextWrapper.imageView.getLayoutParams().width = ((MyApp) getApplicationContext()).width
					* 120 / MyApp.WIDTH;
			imgTextWrapper.imageView.setBackgroundResource(img[position]);

			imgTextWrapper.textView = (TextView) convertView
					.findViewById(R.id.ItemText);
			imgTextWrapper.textView.setText(txt[position]);
			imgTextWrapper.textView.setTextColor(Color.WHITE);

			return convertView;

		}
	}

	/**
	 * onDestroy clears this only while it still refers to the instance being destroyed, so a newer
	 * home screen's reference survives an older one's destruction.
	 */
	public static layout_gridviewActivity MAINACTIVITY;// 为供其他activity使用，调用其方法
	private FeedbackAgent agent;// 友盟反馈
	private MenuDrawer mMenuDrawer;// 滑动
	private ListView mList;// 菜单
	private MenuAdapter mAdapter;// 适配器

	private Context mContext;

	private int mActivePosition = -1;
	private Intent intent;
	private Message msg;
	/**
	 * Created during activity construction, so its messages are handled on the main thread;
	 * setupAppConfig posts to it to get the update dialog shown.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 336:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						layout_gridviewActivity.this);
				// msg.obj holds the version description from the config. The positive button opens
				// MyApp.downloadUrl with ACTION_VIEW.
				builder.setMessage((String) msg.obj)
						.setPositiveButton("马上就去！",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Uri uri = Uri
												.parse(MyApp.downloadUrl);
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								})
						.setNegativeButton("下次再说",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
				break;
			}
		}
	};

	/** The on item click listener. */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mActivePosition = position;
			// Positions count the Category headers built in initSlideMenu: 0 is the 菜单 header, 1
			// is 反馈建议, 2 is 检查更新, 3 is the 关于 header and 4 is 我们的团队. Headers match no case and do
			// nothing.
			switch (position) {
			case 1:
				agent.startFeedbackActivity();
				break;
			case 2:
				Toast.makeText(mContext, "正在检查更新", Toast.LENGTH_SHORT).show();
				// For this manual check the agent may use any network and must not pop up its own
				// dialog, so updateListener decides what to show. onStop restores both defaults.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(updateListener);
				UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
					
					@Override
					public void OnDownloadStart() {
						Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void OnDownloadUpdate(int arg0) {
					}
					
					@Override
					public void OnDownloadEnd(int arg0, String arg1) {
						Toast.makeText(mContext, "下载完成 "+arg1, Toast.LENGTH_SHORT).show();
					}
				});
				UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

					@Override
					public void onClick(int status) {
						switch (status) {
						case 5: // update chosen in the dialog
							Toast.makeText(mContext, "开始更新", Toast.LENGTH_SHORT).show();
							break;
						}						
					}
				});
				// Every listener is registered above before the check starts, so the result
				// reaches updateListener.
				UmengUpdateAgent.forceUpdate(mContext);
				break;
			case 4:
				Intent intent = new Intent(layout_gridviewActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				Log.i("--->", "callback result");
				// Auto popup was turned off before the check, so the dialog is shown here
				// explicitly with the returned update info.
				UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
				break;
			case 1: // has no update
				Toast.makeText(mContext, "您已经是最新版啦", Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi
				Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(mContext, "网络连接失败了，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set through mMenuDrawer rather than the activity, and every findViewById
		// below relies on it already being in place. The menu width is 200 dp converted to pixels.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.MENU_DRAG_CONTENT, Position.LEFT);
		mMenuDrawer.setMenuSize(Tools.dip2px(this, 200));
		mMenuDrawer.setContentView(R.layout.main);
		PushManager.startWork(this,
				0,
				PushUtils.getMetaValue(this, "api_key"));
		GridView gridview = (GridView) findViewById(R.id.GridView);
		MAINACTIVITY = this;
		mContext = this;
		// initView sizes views found in the layout, so it must run after the content is set; it
		// also builds the slide menu.
		initView();
		agent = new FeedbackAgent(this);
		agent.sync();

		gridview.setAdapter(new imageAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Shifts the zero-based grid position to the one-based labels below. For example,
				// the first cell (arg2 0) becomes case 1, 虚拟校园, and starts MainActivity.
				int positon = arg2 + 1;
				switch (positon) {
				case 1:// 虚拟校园

					intent = new Intent(layout_gridviewActivity.this,
							MainActivity.class);
					startActivity(intent);

					break;
				case 2:// 长大乐活

					intent = new Intent(layout_gridviewActivity.this,
							LifeActivity.class);
					startActivity(intent);
					break;
				case 3:// 新闻速递

					intent = new Intent(layout_gridviewActivity.this,
							NewsActivity.class);
					startActivity(intent);
					break;
				case 4:// 缤纷社团
					intent = new Intent(layout_gridviewActivity.this,
							BfstActivity.class);
					startActivity(intent);
					break;
				case 5:// 学海导航
					intent = new Intent(layout_gridviewActivity.this,
							XhdhActivity.class);
					startActivity(intent);
					break;
				case 6:// 课程表
					intent = new Intent(layout_gridviewActivity.this,
							ScheduleActivity.class);
					startActivity(intent);
					break;
				case 7:// FAQ
					intent = new Intent(layout_gridviewActivity.this,
							FaqActivity.class);
					startActivity(intent);
					break;
				case 8:// 个人中心
					intent = new Intent(layout_gridviewActivity.this,
							LoginActivity.class);
					startActivity(intent);
					break;
				case 9:// 查成绩
					intent = new Intent(layout_gridviewActivity.this,
							GradeActivity.class);
					startActivity(intent);

					break;
				}
			}
		});// 设置监听器
		
		Tools.getConnectionIp(new Tools.IPConnectionListener() {
			@Override
			public void getIp(String ip) {
				if (ip != null) {
					MyApp.ip = ip;
					JSONService jsonSvr = new JSONService();
					// The ip is used as a URL prefix with data/loadAppConfig appended directly, so
					// it must already end with a path separator. A null ip skips the config load.
					String result = jsonSvr.getResult(ip + "data/loadAppConfig", null);
					setupAppConfig(result);
				}
			}
		});
			
	}// onCreate()

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The hardware menu key toggles the slide menu, and the call still goes on to the default
		// handling.
		mMenuDrawer.toggleMenu();
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Copies config pairs into the Config singleton only when msg.errorCode is 0. Steps run in
	 * order, so a JSONException part way through, such as from a missing winterConfig array, keeps
	 * the pairs already stored and skips the ip log line.
	 */
	private void setupAppConfig(String result){
		try {
			JSONObject json = new JSONObject(result);
			if(json.getJSONObject("msg").getInt("errorCode")== 0){
				// 这里是为config设值
				JSONArray configs = json.getJSONArray("appConfigs");
				int i;
				for (i = 0; i < configs.length(); i++) {
					JSONObject temp = configs.getJSONObject(i);
					Config.getInstance().put((String) temp.get("key"), temp.get("value"));
					// A version value above the installed version posts message 336 with that
					// entry's description, but only when Tools.getAPNType returns 514. One message
					// is posted per matching entry.
					if (temp.getString("key").equals("version")
							&& temp.getInt("value") > Tools.getVersion()
							&& Tools.getAPNType(this) == 514) {//提示更新
						Message msg = new Message();
						msg.obj = temp.getString("description");
						msg.what = 336;
						myHandler.sendMessage(msg);
					}
				}

				// The start time is stored as the raw string from startTimeMillisecond, not as a
				// number.
				Config.getInstance().put("startTime",
						json.getString("startTimeMillisecond"));
				// Summer and winter pairs go into the same Config as appConfigs, under their own
				// keys.
				configs = json.getJSONArray("summerConfig");
				for (i = 0; i < configs.length(); i++) {
					JSONObject temp = configs.getJSONObject(i);
					Config.getInstance().put((String) temp.get("key"),
							temp.get("value"));

				}

				configs = json.getJSONArray("winterConfig");
				for (i = 0; i < configs.length(); i++) {
					JSONObject temp = configs.getJSONObject(i);
					Config.getInstance().put((String) temp.get("key"),
							temp.get("value"));
				}
			}	
			Tools.Log("当前ip" + MyApp.ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * init view 对控件控件的大小进行适配
	 */
	private void initView() {
		// Design sizes are scaled by screen size over MyApp's reference size: 144 units of height
		// and 290 of width for the title bar.
		MyApp myApp = (MyApp) getApplicationContext();

		RelativeLayout relativeLayout01 = (RelativeLayout) findViewById(R.id.titile_layout_ry);
		relativeLayout01.getLayoutParams().height = myApp.height
				* 144 / MyApp.HEIGHT;
		relativeLayout01.getLayoutParams().width = myApp.width
				* 290 / MyApp.WIDTH;

		ImageView imageView1 = (ImageView) findViewById(R.id.imght1);
		ImageView imageView0 = (ImageView) findViewById(R.id.imght0);
		// Both spacer images get one twenty-fifth of the screen height, truncated; for example,
		// 1280 px gives 51.
		imageView0.getLayoutParams().height = imageView1.getLayoutParams().height = myApp.height
				/ 25;

		GridView gridView = (GridView) findViewById(R.id.GridView);
		// The grid gets the screen height divided by 1.7, cast down to an int; for example, 1280 /
		// 1.7 = 752.9 gives 752.
		gridView.getLayoutParams().height = (int) (myApp.height / 1.7);

		initSlideMenu();
	}

	/**
	 * The order of these entries fixes the positions mItemClickListener switches on, so inserting
	 * one shifts every later case.
	 */
	private void initSlideMenu() {
		// The menu list items
		List<Object> item = new ArrayList<Object>();
		item.add(new Category("菜单"));
		item.add(new Item("反馈建议", R.drawable.ic_action_select_all_dark));
		item.add(new Item("检查更新", R.drawable.ic_action_refresh_dark));
		item.add(new Category("关于"));
		item.add(new Item("我们的团队", 0));

		mList = new ListView(this);
		mAdapter = new MenuAdapter(item, this);
		mAdapter.setMyMenuDrawer(mMenuDrawer);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mItemClickListener);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Redraws the drawer on every scroll callback of the menu list.
				mMenuDrawer.invalidate();
			}
		});
		mMenuDrawer.setMenuView(mList);
	}

	/**
	 * 监听 返回键 for 手机
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a held back key opens the exit dialog. The method returns false
		// for every key, so it reports no key as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After finishing, System.exit(0) ends the whole process, not just this activity.
		System.gc();
		finish();
		System.exit(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the agent's wifi-only and auto-popup settings and passes null for each listener
		// the manual check set.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
	}
	/**
	 * 如果点击了物理的返回按钮执行下面的事件
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出掌上长大吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// Confirming finishes only this activity; unlike onBackPressed it does not
						// exit the process.
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		Log.d(getClass().toString(), "被销毁");
		if (MAINACTIVITY == this) MAINACTIVITY = null;
		super.onDestroy();
	}
}
