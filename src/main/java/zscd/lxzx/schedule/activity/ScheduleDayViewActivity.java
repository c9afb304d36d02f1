/*
 * Shows the user's timetable one day per page in a swipeable pager, with a drop-down menu for the
 * term view, a network download and a silent-mode toggle. onCreate builds a Handler that
 * ScheduleService posts its results to, asks the service for the timetable, then wires up the
 * views. The pager is built only when the handler receives a schedule list. The menu's download
 * item creates a VerifyDialog whose click runs getScheduleFromNet. That method shows the shared
 * loading dialog and passes the bound account and the dialog to the service, whose messages drive
 * the same handler.
 */
package zscd.lxzx.schedule.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.schedule.model.Schedule;
import zscd.lxzx.schedule.model.WeekDayAdapter;
import zscd.lxzx.schedule.service.AudioReceiver;
import zscd.lxzx.schedule.service.AudioService;
import zscd.lxzx.schedule.service.ScheduleService;
import zscd.lxzx.schedule.view.MorePupWindow;
import zscd.lxzx.schedule.view.ScheduleWidget;
import zscd.lxzx.utils.Config;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.utils.VerifyDialog;

/**
 * 课表日视图界面
 */
public class ScheduleDayViewActivity extends Activity {

	/**
	 * Looked up and given a fresh WeekDayAdapter each time a schedule list arrives, so both pager
	 * fields stay null until the first list does.
	 */
	private ViewPager weekDayPager;

	private WeekDayAdapter weekDayAdapter = null;

	/**
	 * Created lazily by getLoadingDialog; code that may run before that method must call it
	 * instead of reading the field.
	 */
	ProgressDialog loading;// 等待框

	/**
	 * Replaced by each list the handler receives and passed straight to WeekDayAdapter.
	 */
	private List<Schedule> scheduleList;

	private Handler handler;// 消息处理

	private TextView titleBarTime;

	private TextView bottomTime;

	// 刷新课表
	private ScheduleService scheduleSvr;
	private PersonalCenterService personalCenterService;

	// 弹出框
	private VerifyDialog dialog;
	
	private ImageButton btnBack;

	private ImageButton btnMore;

	private MorePupWindow popMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_day_view);
		personalCenterService = new PersonalCenterService();
		// Messages are dispatched on msg.what, and each case casts msg.obj to the type it expects;
		// unknown codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A schedule list arrived: close the loading dialog, rebuild the pager from the
				// list, then send the updateWidget action to ScheduleWidget.
				case 296:
					getLoadingDialog().dismiss();
					// 更新课表
					scheduleList = (List<Schedule>) msg.obj;
					updateScheduleDayView();

					Intent intent = new Intent(ScheduleDayViewActivity.this,
							ScheduleWidget.class);
					intent.setAction("zscd.lxzx.updateWidget");
					sendBroadcast(intent);
					break;
				// The error text in msg.obj is shown before the loading dialog is closed.
				case 304:
					// 显示错误信息
					String message = (String) msg.obj;
					Toast.makeText(ScheduleDayViewActivity.this, message, 5000)
							.show();
					getLoadingDialog().dismiss();// 取消等待框
					break;
				case 306:
					// 加载
					getLoadingDialog().setMessage((String) msg.obj);
					break;
				// Hands the string to the current VerifyDialog, which exists only after the
				// download menu item has created it.
				case 340:
					dialog.changeImageView((String) msg.obj);
					break;
				// The isShowing check lets this run when the dialog was never created or is
				// already closed.
				case 341:
					// 关闭验证码框并提示
					if (dialog != null && dialog.isShowing()) {
						dialog.dimissDialog();
					}
					Toast.makeText(ScheduleDayViewActivity.this,
							msg.obj.toString(), 5000).show();
					break;
				default:
					break;
				}
			}
		};
		// The service keeps this handler, so results of both getMySchedule calls in this class
		// come back through handleMessage.
		scheduleSvr = new ScheduleService(handler);
		// 获取课表并更新
		scheduleSvr.getMySchedule();
		initialView();
	}

	private void initialView() {
		btnMore = (ImageButton) findViewById(R.id.btFunction);
		btnMore.setOnClickListener(btnMoreListener);

		titleBarTime = (TextView) this.findViewById(R.id.titleBarTime);
		bottomTime = (TextView) this.findViewById(R.id.schedule_bottomTime);

		btnBack = (ImageButton) this.findViewById(R.id.btBack);
		// Back closes the menu window before finishing the activity.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 关闭弹出框
				popMenu.dismiss();
				finish();
			}
		});

		popMenu = new MorePupWindow(this);
		// Labels and icons are matched by index, and the item listener relies on this order: 0
		// term timetable, 1 download, 2 silent mode.
		popMenu.addItems(new String[] { "学期课表", "下载课表", "智能静音" },
				new Integer[] { R.drawable.schedule_allicon,
						R.drawable.nrefresh, R.drawable.quilt });

		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					// 学期课表
					Intent intent = new Intent(ScheduleDayViewActivity.this,
							ScheduleActivity.class);
					ScheduleDayViewActivity.this.startActivity(intent);
					overridePendingTransition(0, 0);//这句话实现忽略动画的跳转
					ScheduleDayViewActivity.this.finish();
				} else if (position == 1) {
					// 下载课表
					if (personalCenterService.getBindingAccount("jwc")
							.getAccount() != null) {
						dialog = new VerifyDialog(ScheduleDayViewActivity.this) {
							@Override
							public void onclick() {
								getScheduleFromNet();
							}
						};
						dialog.setMyHandler(handler);
					} else {
						Toast.makeText(ScheduleDayViewActivity.this,
								"还未绑定教务处账号，请到个人中心进行账号绑定", 5000).show();
					}
				} else if (position == 2) {
					// 智能静音
					boolean status = Config.getInstance().getBooleanValue(
							"schedule_quilt");
					if (status)
						status = false;
					else
						status = true;
					// 设置或清除闹钟
					if (status)
						setAlarmClock();
					else
						clearAlarmClock();
					Config.getInstance().put("schedule_quilt",
							status);
				}
				// Every item closes the menu; for item 0 this runs after finish() has been
				// requested.
				popMenu.dismiss();
			}
		});
	}

	// 设置闹钟
	private void setAlarmClock() {
		// Registers a one-shot alarm through AlarmManager.set that delivers the
		// openDingshiBroadCast action to AudioReceiver.
		Intent intent = new Intent(this, AudioReceiver.class);
		intent.setAction("zscd.lxzx.openDingshiBroadCast");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC, firstime, sender);
	}

	// 清除闹钟
	private void clearAlarmClock() {
		// Clearing starts AudioService with the extra quilt set to false instead of cancelling
		// anything in AlarmManager.
		Intent i = new Intent();
		i.putExtra("quilt", false);
		i.setClass(this, AudioService.class);
		startService(i);
	}

	private void updateScheduleDayView() {
		// 更新适配器
		weekDayPager = (ViewPager) this.findViewById(R.id.weekDayPager);

		// A new adapter inflates fresh pages on every update, so state of earlier pages is
		// discarded.
		weekDayAdapter = new WeekDayAdapter(this, scheduleList);
		weekDayPager.setAdapter(weekDayAdapter);
		// 设置当前视图
		weekDayPager.setCurrentItem(25);
		setTime(weekDayAdapter.getPageDetail(25).getTitle(), weekDayAdapter
				.getPageDetail(25).getBottomTime());
		// 初始化事件
		weekDayPager.setOnPageChangeListener(pageListener);
	}

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			setTime(weekDayAdapter.getPageDetail(arg0).getTitle(),
					weekDayAdapter.getPageDetail(arg0).getBottomTime());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case 0:
			default:
				break;
			}
		}
	};

	private void setTime(String title, String bottom) {

		bottomTime.setText(bottom);

		titleBarTime.setText(title);
	}

	private View.OnClickListener btnMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popMenu.showAsDropDown(v);
		}
	};

	// 从网络获取课表
	private void getScheduleFromNet() {
		// getLoadingDialog must come first because loading may still be null; the following lines
		// then use the field directly.
		getLoadingDialog().setTitle("课程表");
		loading.setMessage("正在登陆,马上就好..");
		loading.show();
		loading.setCanceledOnTouchOutside(false);
		// Any dismissal, including those in handler cases 296 and 304, calls Tools.killConnection.
		loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Tools.killConnection();
			}
		});
		// The binding is read again here; account, password and the VerifyDialog are all passed to
		// the service.
		if (personalCenterService.getBindingAccount("jwc")
				.getAccount() != null) {
			scheduleSvr.getMySchedule(personalCenterService
					.getBindingAccount("jwc").getAccount(),
					personalCenterService.getBindingAccount("jwc")
					.getPassword(), dialog);
		} else {
			loading.dismiss();
			Toast.makeText(this, "还未绑定教务处账号，请到个人中心进行账号绑定", 5000).show();
		}
	}
	
	private ProgressDialog getLoadingDialog() {
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		return loading;
	}
	


}
