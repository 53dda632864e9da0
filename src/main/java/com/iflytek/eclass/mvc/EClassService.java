/*
 * A started service that cannot be bound because onBind returns null; on creation it keeps the
 * application object.
 */
package com.iflytek.eclass.mvc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class EClassService extends Service
{

	private static String TAG = "EClassService";
	
	private int SUCCESS_EVENT_TIME = 480 * 1000;
	private final int FAIL_EVENT_TIME = 2 * 1000;
	public boolean isrun = true;
	public static boolean delay = false;
	private EClassApplication app;
	private Handler mPeriodicEventHandler;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		app = (EClassApplication) getApplicationContext();
		
	}

	public static  void exitApp(Context con)
	{
			// setPackage limits the stop request to this app's package, as Android requires for
			// service intents.
			Intent it = new Intent("com.iflytek.mvc.EClassService");
			it.setPackage(con.getPackageName());
			con.stopService(it);
	}
	
	@Override
	public void onDestroy()
	{
		
		super.onDestroy();
	}

	
	
	public void continuerun()
	{
		
	}
}
