/*
 * When boot completes, schedules an immediate alarm that sends the setup broadcast to
 * AudioReceiver, which re-creates the daily mute and restore alarms that a reboot clears.
 */
package zscd.lxzx.schedule.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import zscd.lxzx.utils.Tools;

public class BootBroadcast extends BroadcastReceiver {
	private Tools t;
	@Override
	public void onReceive(Context context, Intent mintent) {
		Log.d("bootTest", "begin");
		if("android.intent.action.BOOT_COMPLETED".equals(mintent.getAction()))
		{
			Intent intent = new Intent(context,AudioReceiver.class);

			intent.setAction("zscd.lxzx.dingshiBroadCast");

			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

			// Time since boot lies well in the past as a wall-clock time, so the RTC alarm fires
			// immediately.
			long firstime = SystemClock.elapsedRealtime();

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);
			
		}
		
	}
	
	
	
}
