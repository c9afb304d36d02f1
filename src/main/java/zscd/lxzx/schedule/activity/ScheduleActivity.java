/*
 * Shows the weekly timetable as a grid of five periods by seven weekdays, filled from
 * ScheduleService results that arrive through a Handler as numbered messages. onCreate picks a
 * layout by screen height, builds the views and the drop-down menu, then asks the service for the
 * schedule. Message 296 delivers the list, redraws the table and sends a broadcast to
 * ScheduleWidget. The menu opens the day view, starts a download (only with a bound jwc account,
 * through a VerifyDialog), or toggles a silencing alarm whose on/off state is kept in Config under
 * schedule_quilt.
 */
package zscd.lxzx.schedule.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.schedule.model.Schedule;
import zscd.lxzx.schedule.model.ScheduleBGColor;
import zscd.lxzx.schedule.service.AudioReceiver;
import zscd.lxzx.schedule.service.AudioService;
import zscd.lxzx.schedule.service.ScheduleService;
import zscd.lxzx.schedule.view.MorePupWindow;
import zscd.lxzx.schedule.view.ScheduleWidget;
import zscd.lxzx.utils.Config;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.utils.VerifyDialog;

public class ScheduleActivity extends Activity {
	ImageButton btnBack;
	ImageButton btnMore;
	GridView leftBgGrid;
	private TextView titleBarTime;
	private TableLayout scheduleTable;

	private ScheduleService scheduleSvr;
	private List<Schedule> scheduleList;

	private MorePupWindow popMenu;
	
	ProgressDialog loading;
	private Handler handler;

	private VerifyDialog dialog;
	private PersonalCenterService personalCenterService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager winManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		DisplayMetrics   dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		personalCenterService=new PersonalCenterService();
		// Height is converted to density-independent units. For example, 1280 px at density 2.0
		// gives 640, which selects the full layout; 1184 px at 2.0 gives 592, which selects the
		// small-screen one.
		if (winManager.getDefaultDisplay().getHeight() / dm.density >= 620) {
			setContentView(R.layout.activity_schedule);
		} else {
			setContentView(R.layout.activity_schedule_smallscreen);
		}

		initialView();
		// Codes: 296 carries the schedule list, 304 an error text, 340 a string passed to the
		// dialog's changeImageView, 341 a result text that also closes the dialog, and 306 a new
		// progress message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 296:
					// getLoadingDialog is used rather than loading, because the first load started
					// in onCreate can finish before any download has created the dialog.
					getLoadingDialog().dismiss();
					scheduleList = (List<Schedule>) msg.obj;
					updateScheduleView();
					Intent intent = new Intent(ScheduleActivity.this, ScheduleWidget.class);
					intent.setAction("zscd.lxzx.updateWidget");
					sendBroadcast(intent);
					break;
				case 304:
					String text = (String) msg.obj;
					Toast.makeText(ScheduleActivity.this, text, 5000).show();
					getLoadingDialog().dismiss();
					break;
				case 340:
					dialog.changeImageView((String) msg.obj);
					break;
				case 341:
					if (dialog != null && dialog.isShowing())
						dialog.dimissDialog();
					Toast.makeText(ScheduleActivity.this,msg.obj.toString(), 5000).show();;
					break;
				case 306:
					getLoadingDialog().setMessage((String) msg.obj);
					break;
				default:
					break;
				}
			};
		};
		scheduleSvr = new ScheduleService(handler);
		scheduleSvr.getMySchedule();
	}

	private void setAlarmClock() {

		// Registers a one-shot alarm that broadcasts this action to AudioReceiver. With request
		// code 0 and no flags, a later call with a matching intent gets back the same
		// PendingIntent.
		Intent intent = new Intent(ScheduleActivity.this, AudioReceiver.class);
		intent.setAction("zscd.lxzx.openDingshiBroadCast");
		PendingIntent sender = PendingIntent.getBroadcast(ScheduleActivity.this, 0,
				intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC,firstime,sender);	
	}
	
	private void clearAlarmClock() {
		// Silencing is switched off by starting AudioService with quilt set to false.
		Intent i = new Intent();
		i.putExtra("quilt", false);
		i.setClass(ScheduleActivity.this, AudioService.class);
		startService(i);
	}

	private void initialView() {
		btnMore = (ImageButton) findViewById(R.id.btFunction);
		btnMore.setOnClickListener(btnMoreListener);

		titleBarTime = (TextView) findViewById(R.id.titleBarTime);
		titleBarTime.setText(getTitleBarTime());
		LinearLayout layout = (LinearLayout) findViewById(R.id.leftBgGV);
		btnBack = (ImageButton) findViewById(R.id.btBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scheduleTable = (TableLayout) findViewById(R.id.scheduleTable);
		popMenu = new MorePupWindow(this);
		popMenu.addItems(new String[] { "今日课表", "下载课表" ,"智能静音"},
				new Integer[] { R.drawable.schedule_dayicon,
					R.drawable.nrefresh,R.drawable.quilt });
		Config.getInstance();
		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(ScheduleActivity.this,
							ScheduleDayViewActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}else if(position == 1) {
					// This reads the binding from the database. A null account means no jwc row
					// was found, so the user is asked to bind first instead of being shown the
					// dialog.
					if (personalCenterService
							.getBindingAccount("jwc").getAccount()!=null) {

						dialog = new VerifyDialog(ScheduleActivity.this) {
							@Override
							public void onclick() {// 对话框确认后主要进行登录操作

								getScheduleFromNet();

							}
						};
						dialog.setMyHandler(handler);
					}else {
						Toast.makeText(ScheduleActivity.this, "还未绑定教务处账号，请到个人中心进行账号绑定", 5000).show();
					}
					
				}else if(position == 2) {
					// Inverts the stored flag: when it reads false, the alarm is set and true is
					// saved; otherwise the alarm is cleared and false is saved.
					boolean status =false;
					if(!Config.getInstance().getBooleanValue("schedule_quilt"))
						status=true;
					if(status)
						setAlarmClock();/*添加智能静音闹钟事件*/
					else 
						clearAlarmClock();
					
					Config.getInstance().put("schedule_quilt", status);
				}

				
				popMenu.dismiss();
			}
		});
	}

	private String getTitleBarTime() {
		Calendar now = Calendar.getInstance();

		// The week number is derived from the startTime in the app config and the current time.
		// The weekday comes from Calendar.DAY_OF_WEEK, where Sunday is 1.
		return "第" + Tools.getSubTwoWeek(Tools.getLong(((MyApp)getApplicationContext()).appConfig.get("startTime")),System.currentTimeMillis())+ "周  " + "星期"
				+ Tools.changeIntToWeek(now.get(Calendar.DAY_OF_WEEK));
	}

	private void getScheduleFromNet() {
		getLoadingDialog().setTitle("课程表");
		loading.setMessage("正在登陆,马上就好..");
		loading.show();
		loading.setCanceledOnTouchOutside(false);
		loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// The binding is loaded three times here, once each for the check, the account and the
		// password.
		if (personalCenterService
				.getBindingAccount("jwc").getAccount()!=null)
			scheduleSvr.getMySchedule(personalCenterService
						.getBindingAccount("jwc").getAccount(),personalCenterService
						.getBindingAccount("jwc").getPassword(), dialog);
		else {
			loading.dismiss();
			Toast.makeText(ScheduleActivity.this, "还未绑定教务处账号，请到个人中心进行账号绑定", 5000).show();
			}
	}

	private void updateScheduleView() {
		if (scheduleList != null) {
			ScheduleBGColor color = new ScheduleBGColor();
			int temp = scheduleTable.getChildCount();
			// The view at index 1 is always the one removed, so the header row at index 0 stays.
			// With 6 children, 5 removals leave only the header.
			for(int i=1;i<temp;i++)scheduleTable.removeViewAt(1);
			scheduleTable.invalidate();/*清除第一行以下的元素*/
			// i runs over periods 1 to 5 and j over weekdays 1 to 7. Each row begins with an empty
			// ScrollView as its leading cell, ahead of the seven day cells.
			for (int i = 1; i <= 5; i++) {
				TableRow tr = new TableRow(this);
				ScrollView scrollViw1= new ScrollView(this);
				tr.addView(scrollViw1);
				for (int j = 1; j <= 7; j++) {
					List<Schedule> schedules = findSchedule(i, j);
					if (schedules != null && schedules.size() > 0) {
						LinearLayout layout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.schedule_table_layout, null);
						ScrollView scrollViw11= (ScrollView) layout.findViewById(R.id.tbGezi);														
						// The colour comes from the first course's subject name, so courses
						// sharing a slot all get that one colour.
						scrollViw11.setBackgroundColor(color.getColor(schedules.get(0).getSubjectName()));
						TextView textv = (TextView) scrollViw11.findViewById(R.id.tbContent);
						String content = "";
						for (Schedule schedule : schedules) {
							content += schedule.getSubjectName() + "\n"
									+ schedule.getLocation() + "\n"
									+ ScheduleService.changeToShow(schedule.getZc())
									+ "\n" + schedule.getTeacher() + "\n";
						}
						// Drops the final newline. content is not empty here, since at least one
						// schedule was appended.
						textv.setText(content.substring(0,
								content.length() - 1));
						tr.addView(layout);
					} else {
						LinearLayout layout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.schedule_table_layout, null);
						ScrollView scrollViw11= (ScrollView) layout.findViewById(R.id.tbGezi);														
						// Empty slots get an opaque light grey.
						scrollViw11.setBackgroundColor(Color.argb(255, 221,221,221));
						tr.addView(layout);
					}
				}
				scheduleTable.addView(tr);
			}
			scheduleTable.invalidate();
		}
	}

	/**
	 * Weekday is compared directly, and the period by equality with ScheduleService.jc at index
	 * jc, so that array must reach index 5. Returns an empty list rather than null when nothing
	 * matches.
	 */
	private List<Schedule> findSchedule(int jc, int weekday) {
		List<Schedule> schedules = new ArrayList<Schedule>();
		for (Schedule schedule : scheduleList) {
			if (schedule.getWeekDay() == weekday
					&& schedule.getJc().equals(ScheduleService.jc[jc]))
				schedules.add(schedule);
		}
		return schedules;
	}

	// 登陆弹框
	private ProgressDialog getLoadingDialog() {
		// Created lazily and then reused, so the download path and every message case share one
		// dialog.
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		return loading;
	}

	private View.OnClickListener btnMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popMenu.showAsDropDown(v);
		}
	};
}
