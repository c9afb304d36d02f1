/*
 * Drives automatic muting during lessons from alarm broadcasts. A setup broadcast reads five
 * lesson start times from config, each with an end 100 minutes later, and registers ten daily
 * repeating alarms back to this receiver. Each fired alarm checks the cached timetable for a
 * lesson in the current teaching week, weekday and period. If there is one, it starts AudioService
 * to silence the phone at a start or restore it at an end. While the schedule_quilt setting is
 * off, any broadcast instead cancels alarms built from its own intent under request codes 0 to 9.
 */
package zscd.lxzx.schedule.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zscd.lxzx.schedule.model.Schedule;
import zscd.lxzx.utils.Config;

public class AudioReceiver extends BroadcastReceiver{
	
	/**
	 * Timetable cached in the static field for the life of the process and read from the database
	 * only on the first broadcast, so later database changes are not seen here until the process
	 * restarts.
	 */
	private static List<Schedule> scheduleList;
	/**
	 * Five lesson pairs in epoch milliseconds: each even index is a lesson start and the following
	 * odd index is its end. All slots stay zero until getQuiltTime fills them, and onReceive tests
	 * slot 0 to see whether that has happened.
	 */
	private static long[] scheduleTime=new long[10];
	private static Config config;
	static int flag=1;
	/**
	 * Lesson length in minutes, added to each start to get its end.
	 */
	private static int lessonLong=100;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("audioReceiver收到广播",intent.getAction());
		if(scheduleList==null){
			SQLiteDatabase db=SQLiteDatabase.openDatabase(context.getDatabasePath("zscd.db").toString(), null, SQLiteDatabase.OPEN_READWRITE);
			scheduleList = new ScheduleService().getScheduleFromDB(db);
			db.close();
		}
		// Rebuilt on every broadcast, so a changed setting takes effect at the next alarm;
		// isInClass and setOrigin read this static field.
		config=new Config(context);
		if(!config.getBooleanValue("schedule_quilt")){
			// Cancels the PendingIntents equal to this received intent for request codes 0 to 9,
			// so with the setting off a firing alarm cancels every alarm of its own action.
			clearBroadcast(intent, context);
		}else if(intent.getAction().equals("zscd.lxzx.dingshiBroadCast")){
			// Times are read only once; later setups reuse them and rely on setupScheduleAlarm to
			// roll each one forward past now.
			if(scheduleTime[0]==0){
				getQuiltTime(context);
			}
			setupScheduleAlarm(context);
		}else if(intent.getAction().equals("zscd.lxzx.doQuiltScheduleQuilt")){
			// The extra is the scheduleTime index; when it is absent, -1 gives -1/2 = 0 in
			// isInClass, which is the first period.
			int t = intent.getIntExtra("i", -1);
			// The phone is silenced only when a lesson is actually scheduled now; an empty slot
			// leaves the ringer alone.
			if(isInClass(t)){
				Intent i=new Intent();
				i.putExtra("quilt", true);
				i.setClass(context,AudioService.class);
				context.startService(i);
			}
			
		}else if(intent.getAction().equals("zscd.lxzx.doNOTQuiltScheduleQuilt")){
			int t = intent.getIntExtra("i", -1);
			// Restoring is gated the same way, so the end alarm of a free period changes nothing.
			if(isInClass(t)){
				Intent i=new Intent();
				i.putExtra("quilt", false);
				i.setClass(context,AudioService.class);
				context.startService(i);
			}
		}else if(intent.getAction().equals("zscd.lxzx.openDingshiBroadCast")){
			Log.d("audioReceiver", "broadCast zscd.lxzx.openDingshiBroadCast");
			if(scheduleTime[0]==0){
				getQuiltTime(context);
			}
			setupScheduleAlarm(context);
		}
	}
	/**
	 * 判断第i时间是否在上课
	 * @param i
	 * @return
	 */
	private boolean isInClass(int i) {
		Calendar calendar=Calendar.getInstance();
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		// Teaching week relative to the configured startTime, 0 for the week that contains it; a
		// missing or non-numeric startTime reads as 0, the epoch.
		int zc=getSubTwoWeek(getLong(config.get("startTime")), calendar.getTimeInMillis());
		boolean flag=false;
		// The start and end alarms of one lesson share a period: i=4 and i=5 both give jc=2 and
		// are matched against jc[3], "0506".
		int jc=i/2;
		for(Schedule sc:scheduleList){
			// A lesson matches when its week list holds the current week, its period code is equal
			// and its weekday is today; the first match ends the search.
			if(isInArray(zc, sc.getZc())){
				if(sc.getJc().equals(ScheduleService.jc[jc+1])){
					// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, while schedules count Monday
					// as 1 and Sunday as 7.
					if(sc.getWeekDay()==(weekDay==Calendar.SUNDAY?7:weekDay-1)){
						flag=true;
						break;
					}
				}
			}
		}
		return flag;
	}
	/**
	 * 天数差，以周为单位
	 */
	private int getSubTwoWeek(long starTime,long endTime) {  
		final long CONST_WEEK=1000*60*60*24*7;
		Calendar cStar=Calendar.getInstance();
		Calendar cEnd=Calendar.getInstance();
		cStar.setTime(new Date(starTime));
        cEnd.setTime(new Date(endTime)); 
        cStar.setFirstDayOfWeek(Calendar.MONDAY);
        cEnd.setFirstDayOfWeek(Calendar.MONDAY);
        // Both dates move back to their Monday, with Sunday treated as day 8 so it goes back six
        // days rather than forward one. A Wednesday (4) moves by 2-4 = -2 days and a Sunday by 2-8
        // = -6.
        int time = cStar.get(Calendar.DAY_OF_WEEK);
        time=(time==Calendar.SUNDAY?8:time);
        cStar.add(Calendar.DATE, cStar.getFirstDayOfWeek()-time);
        time = cEnd.get(Calendar.DAY_OF_WEEK);
        time = time == Calendar.SUNDAY ? 8 : time;
        cEnd.add(Calendar.DATE, cEnd.getFirstDayOfWeek()-time);
        // Each keeps its time of day, so the quotient is rounded to whole weeks.
        return (int) Math.round((double) (cEnd.getTimeInMillis()-cStar.getTimeInMillis())/CONST_WEEK);  
		   
	}
	private boolean isInArray(int o,int[] objs){
		boolean flag = false;
		for(int object:objs){
			if(object==o){
				flag=true;
				break;
			}
		}
		return flag;
	}
	/**
	 * Parses the value's string form as a long; null or any parse failure yields 0.
	 */
	private  Long getLong(Object obj){
		Long result=0L;
		if(obj!=null){
			try {
				result=Long.valueOf(""+obj);
			} catch (Exception e) {
				result=0L;
			}
		}
		return result;
	}
	
	private void setupScheduleAlarm(Context context) {   
       for(int i=0;i<scheduleTime.length;i++){
    	   Calendar c=Calendar.getInstance();
    	   // A time already past (earlier today, or on the day the times were read) starts on its
    	   // next day, so it does not fire at once.
    	   long time=scheduleTime[i];
    	   while(time<c.getTimeInMillis()) time+=AlarmManager.INTERVAL_DAY;
    	   if(i%2==0){//上课的整除2
    		   Intent quiltIntent = new Intent(context,AudioReceiver.class);
    		   quiltIntent.setAction("zscd.lxzx.doQuiltScheduleQuilt");
    		   quiltIntent.putExtra("i", i);
    		   // Request code i keeps the ten PendingIntents apart, and each one repeats daily
    		   // from its next time. Even indexes silence the phone and odd ones restore it.
    		   PendingIntent sender = PendingIntent.getBroadcast(context, i, quiltIntent, 0);  
               AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
               am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, sender);
    	   }else{//下课的不能整除2
    		   Intent quiltIntent = new Intent(context,AudioReceiver.class);
    		   quiltIntent.setAction("zscd.lxzx.doNOTQuiltScheduleQuilt");
    		   quiltIntent.putExtra("i", i);
    		   PendingIntent sender = PendingIntent.getBroadcast(context, i, quiltIntent, 0);  
               AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
               am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, sender);
    	   }
       }
    }  
	
	/**
	 * Sets ringing to silent and turns vibration off for both notifications and ringing.
	 */
	public void silent(AudioManager audio){
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
	}
	
	public void setOrigin(AudioManager audio){
		// The saved state is three comma-separated integers, in this order: ringer mode,
		// notification vibrate setting and ringer vibrate setting, as written by AudioService.
		if(config.get("OrignState")!=null){
			String[] originConf = config.getStringValue("OrignState").split(",");
			audio.setRingerMode(Integer.parseInt(originConf[0]));
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, Integer.parseInt(originConf[1]));
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, Integer.parseInt(originConf[2]));
		}
	}
	
	 private void clearBroadcast(Intent intent,Context context){
		 AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 for(int i=0;i<scheduleTime.length;i++){
			 PendingIntent sender = PendingIntent.getBroadcast(context,i,intent, 0);
			 am.cancel(sender);
		 }
		 Log.d("取消广播", intent.getAction());
	 }
	
		/**
		* 得到上课的时间,返回long数组
		 * @return 
		*/
		public static long[] getQuiltTime(Context ...context){
			Config cfg;
			if(context.length>0){
				cfg = new Config(context[0]);
			}else{
				cfg=Config.getInstance();
			}
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			Date date=new Date(); 
			Calendar calendar=Calendar.getInstance();
			Calendar now=Calendar.getInstance();
			// Calendar months are zero-based, so this range covers May through September, which
			// read the summer times; all other months read the winter ones.
			String season=calendar.get(Calendar.MONTH)>=Calendar.MAY&&calendar.get(Calendar.MONTH)<Calendar.OCTOBER?"summer":"winter";
			for(int i=0;i<5;i++){
				int o=i*2;
				try {
					// Each key joins two period numbers: o=0 gives season+"_0102" and o=8 gives
					// "_09010", matching ScheduleService.jc. Only hour and minute come from the
					// text, so the date is then set to today.
					calendar.setTime(sdf.parse(cfg.get(season+"_0"+String.valueOf(o+1)+"0"+String.valueOf(o+2)).toString()));
					calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
					calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
				} catch (ParseException e) {
					e.printStackTrace();
				}catch(Exception e){
					try {
						Log.d("zscddebug", "读取上课时间错误");
						sdf.parse("01:00");
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				scheduleTime[o]=calendar.getTimeInMillis();
				// The end is the start plus lessonLong, so a start of 08:00 gives an end of 09:40.
				calendar.add(Calendar.MINUTE, lessonLong);
				scheduleTime[o+1]=calendar.getTimeInMillis();
			}
			// Returns the shared static array itself, the same one setupScheduleAlarm reads.
			return scheduleTime;
	   }
}
