/*
 * Applies one ringer change per start request. With the quilt extra true, it saves the current
 * ringer mode and both vibrate settings to config and then silences the phone. Otherwise it
 * restores the saved settings, so setOrigin does nothing until a silence has stored them.
 */
package zscd.lxzx.schedule.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import zscd.lxzx.utils.Config;

public class AudioService extends Service {

	private Config appConfig;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appConfig=new Config(this);
		Log.v("=========", "***** DaemonService *****: onCreate");
	}
	
	public void silent(AudioManager audio){
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
	}
	
	public void setOrigin(AudioManager audio){
		if(appConfig.get("OrignState")!=null){
			String[] originConf = appConfig.getStringValue("OrignState").split(",");
			audio.setRingerMode(Integer.parseInt(originConf[0]));
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, Integer.parseInt(originConf[1]));
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, Integer.parseInt(originConf[2]));
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("lxzx","onStartCommand");
		Log.d("startid=",""+startId);
		boolean flag = false;
		try {
			// A restart after the process was killed delivers a null intent, which throws here.
			// The catch then reschedules the setup broadcast so AudioReceiver rebuilds its alarms,
			// and flag stays false, so the saved settings are restored.
			flag = intent.getBooleanExtra("quilt", false);
		} catch (Exception e) {
			Log.d("lxzx","被清理内存清掉了,重新设置时间");
			e.printStackTrace();
			intent = new Intent(this,AudioReceiver.class);

			intent.setAction("zscd.lxzx.dingshiBroadCast");

			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

			// Time since boot is far below the current wall-clock time, so this RTC alarm is
			// already due and fires at once.
			long firstime = SystemClock.elapsedRealtime();

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);
		}
		AudioManager audio = (AudioManager) getSystemService(this.AUDIO_SERVICE);
		if(flag){
			// Stored as "ringer,notificationVibrate,ringerVibrate" before silencing, so the state
			// from before the lesson can be put back later.
			appConfig.put("OrignState", ""+audio.getRingerMode()+","+audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)+","+audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
			silent(audio);
		}else{
			setOrigin(audio);
		}
		// The default result asks the system to recreate the service if its process is killed,
		// which leads to the null-intent case handled above.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		Log.v("service", " 销毁");
		super.onDestroy();
	}
}
