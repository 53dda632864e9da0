/*
 * On the boot-completed broadcast, starts this app's background service by its action name.
 */
package com.iflytek.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 系统开机广播
 */
public class BootReceiver extends BroadcastReceiver{
	public final static String ACTION = "android.intent.action.BOOT_COMPLETED";
	
	AlarmManager am;
	private PendingIntent mAlarmSender;
	
	private int time = 300;  //轮询间隔，单位秒
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION)){
			Intent myIntent = new Intent();
		    myIntent.setAction("com.iflytek.utilities.BackGroundService");
		    // Limits the service intent to this app's package, so only this app's service can
		    // match the action.
		    myIntent.setPackage(context.getPackageName());
		    context.startService(myIntent); 
		}
	}
	
	public void cancel(){
        am.cancel(mAlarmSender);
    }
	
	public void start() {
        long firstTime = SystemClock.elapsedRealtime();
        // With time at 300, the interval is 300 * 1000 = 300000 ms. The first alarm fires at once,
        // and ELAPSED_REALTIME_WAKEUP wakes the device for each alarm.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, time * 1000, mAlarmSender);
    }

}
