/*
 * Collects app, screen, device, network and carrier details into one shared HashParam cache.
 * getAppInfo fills the cache on first use through initialDevInfo and returns the same object
 * afterwards. If any step throws, the init flag stays false, and the next call clears the cache
 * and retries. initNetInfo rewrites only the network entries in that cache, and the
 * getShortAppInfo methods build new HashParams from chosen keys of it.
 */
package com.iflytek.eclass.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.eclass.mvc.EClassApplication;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class AppInfoUtil {
	public static final String APP_VER_NAME = "appVerName";
	public static final String APP_VER_CODE = "appVerCode";
	public static final String APP_PKG_NAME = "appPkg";
	public static final String APP_PATH = "appPath";
	public static final String APP_NAME = "appName";

	public static final String NET_TYPE = "netType";
	public static final String NET_SUBTYPE = "netSubtype";
	public static final String NET_MAC = "netMac";
	public static final String NET_WIFI = "wifi";
	public static final String NET_UNIWAP = "uniwap";
	public static final String NET_CTWAP = "ctwap";
	public static final String NET_CMWAP = "cmwap";
	public static final String NET_CTNET = "ctnet";
	public static final String NET_UNKNOWN = "none";

	public static final String OS_SYSTEM = "osSystem";
	public static final String OS_VERSION = "osVersion";
	public static final String OS_RESOLUTION = "osResolution";
	public static final String OS_DENSITY = "osDensity";
	public static final String OS_IMEI = "osImei";
	public static final String OS_RELEASE = "osRelease";
	/**
	 * Pairs of output key and Build value. The short-info methods refer to these keys by index, so
	 * index 1 is the model key.
	 */
	public static String[][] BUILD_INFO = { { "osManufact", Build.MANUFACTURER }, { "osModel", Build.MODEL },
			{ "osProduct", Build.PRODUCT }, { "osDisplay", Build.DISPLAY } };
	/**
	 * Pairs of output key and the name of a Build field that GetBuildInfo reads by reflection.
	 */
	private static String[][] BUILD_INFO_KEYS = { { "os.cpu", "CPU_ABI" }, { "os.cpu2", "CPU_ABI2" },
			{ "os.serial", "SERIAL" }, { "os.hardware", "HARDWARE" }, { "os.bootloader", "BOOTLOADER" },
			{ "os.radio", "RADIO" } };

	public static final String CARRIER = "carrier";

	private static HashParam initInfo = new HashParam();
	/**
	 * Set only after initialDevInfo gets through every step; it is read and written under
	 * getAppInfo's lock.
	 */
	private static boolean initOK = false;

	public static synchronized HashParam getAppInfo(Context context) {
		if (!initOK)
			initialDevInfo(context);
		return initInfo;
	}
	
	/**
	 * Not synchronized and not tied to initOK. It writes the network entries straight into the
	 * shared cache, so callers can refresh them after the first fill.
	 */
	public static void initNetInfo(Context context){
		ConnectivityManager nManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(nManager != null){
    		NetworkInfo nInfo = nManager.getActiveNetworkInfo();
    		initInfo.putParam(NET_TYPE, getNetType(nInfo));
    		initInfo.putParam(NET_SUBTYPE, getNetSubType(nInfo));
    	}else{
    		initInfo.putParam(NET_TYPE, "");
    		initInfo.putParam(NET_SUBTYPE, "");
    	}
	}
	private static void initialDevInfo(Context context) {
		try {
			// Cleared first so that a retry after a failed attempt does not keep entries from that
			// attempt.
			initInfo.clear();
			initInfo.putParam(OS_SYSTEM, "Android");
			// App Version info...
			initAppVerInfo(initInfo, context);
			// screen info
			DisplayMetrics dms = context.getResources().getDisplayMetrics();
			initInfo.putParam(OS_RESOLUTION, dms.widthPixels + "*" + dms.heightPixels);
			initInfo.putParam(OS_DENSITY, dms.density + "");
			// TelephonyManager info...
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Device ID, Wi-Fi and telephony lookups can throw, for instance without permission.
			// Any such exception abandons the rest of the fill and leaves initOK false.
			initInfo.putParam(OS_IMEI, telMgr.getDeviceId());
			// Build info...
			initInfo.putParam(OS_VERSION, Build.VERSION.SDK);
			initInfo.putParam(OS_RELEASE, Build.VERSION.RELEASE);
			for (int i = 0; i < BUILD_INFO.length; i++) {
				initInfo.putParam(BUILD_INFO[i][0], BUILD_INFO[i][1]);
			}
			for (int i = 0; i < BUILD_INFO_KEYS.length; i++) {
				String value = GetBuildInfo(BUILD_INFO_KEYS[i][1]);
				initInfo.putParam(BUILD_INFO_KEYS[i][0], value);
			}
			// WIFI Manager info...
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wiinfo = wifi.getConnectionInfo();
			initInfo.putParam(NET_MAC, wiinfo.getMacAddress());
			
			initInfo.putParam(CARRIER, getCarrier(context));
			initInfo.trimParam();
		} catch (Exception e) {
			initOK = false;
			return;
		}
		initOK = true;
	}
	
	@SuppressLint("DefaultLocale")
	private static String getNetType(NetworkInfo nInfo){
		String ret = "none";
		if(nInfo == null)
			return ret;
		try{
			if(nInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return ret = NET_WIFI;
			// For a network that is not Wi-Fi, the extra info is lowercased and matched by prefix.
			// For example, "uniwapx" gives "uniwap", while "cmnet" matches no prefix and is
			// returned as it is. A null extra info throws and yields "none".
			ret = nInfo.getExtraInfo().toLowerCase();
			if(TextUtils.isEmpty(ret))
				return ret = "none";
			if(ret.startsWith(NET_UNIWAP))
				return ret = NET_UNIWAP;
			if(ret.startsWith("3gwap"))
				return ret = "3gwap";
			if(ret.startsWith(NET_CMWAP))
				return ret = NET_CMWAP;
			if(ret.startsWith(NET_CTWAP))
				return ret = NET_CTWAP;
			if(ret.startsWith(NET_CTNET))
				return ret = NET_CTNET;
			return ret;
		}
		catch(Exception e){
			ret = "none";
		}
		return ret;
	}
	
	private static String getNetSubType(NetworkInfo nInfo){
		String ret = "none";
		if(nInfo == null)
			return ret;
		try{
			if(nInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return ret;
			// The mobile result is the subtype name, a semicolon and the subtype number, for
			// example "LTE;13". Wi-Fi and null info give "none".
			String subtype = "";
			subtype+= nInfo.getSubtypeName();
			subtype+= ";";
			subtype+= nInfo.getSubtype();
			ret = subtype;
		}
		catch(Exception e){
		}
		return ret;
	}
	
	public static void initAppVerInfo(HashParam param, Context context){
		try{
			// Both lookups use flags 0. An exception stops the puts at that point and keeps those
			// already made, without any signal to the caller.
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			param.putParam(APP_VER_NAME, pkginfo.versionName);
			param.putParam(APP_VER_CODE, pkginfo.versionCode + "");
			param.putParam(APP_PKG_NAME, appinfo.packageName);
			param.putParam(APP_PATH, appinfo.dataDir);
			param.putParam(APP_NAME, appinfo.loadLabel(context.getPackageManager()).toString());
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Uses the application context, so it can be called without one. The result holds the release,
	 * model, network type and version name.
	 */
	public static HashParam getShortAppInfoForLog() {
		HashParam apparam = getAppInfo(EClassApplication.getApplication());
		HashParam param = new HashParam();
		param.putParam(apparam, AppInfoUtil.OS_RELEASE);
        
        param.putParam(apparam, AppInfoUtil.BUILD_INFO[1][0]);
        
        param.putParam(apparam, AppInfoUtil.NET_TYPE);
		
        param.putParam(apparam, AppInfoUtil.APP_VER_NAME);
        
		return param;
	}
	
	/**
	 * Leaves out the reflected BUILD_INFO_KEYS entries. BUILD_INFO indices 0 to 3 are the
	 * manufacturer, model, product and display keys.
	 */
	public static HashParam getShortAppInfo(Context context) {
		HashParam apparam = getAppInfo(context);
		HashParam param = new HashParam();
        param.putParam(apparam, AppInfoUtil.APP_NAME);
        param.putParam(apparam, AppInfoUtil.APP_PATH);
        param.putParam(apparam, AppInfoUtil.APP_PKG_NAME);
        param.putParam(apparam, AppInfoUtil.APP_VER_NAME);
        param.putParam(apparam, AppInfoUtil.APP_VER_CODE);
        
        param.putParam(apparam, AppInfoUtil.OS_SYSTEM);
        param.putParam(apparam, AppInfoUtil.OS_RESOLUTION);
        param.putParam(apparam, AppInfoUtil.OS_DENSITY);
        
        param.putParam(apparam, AppInfoUtil.NET_MAC);
        param.putParam(apparam, AppInfoUtil.OS_IMEI);
        
        param.putParam(apparam, AppInfoUtil.OS_VERSION);
        param.putParam(apparam, AppInfoUtil.OS_RELEASE);
        param.putParam(apparam, AppInfoUtil.CARRIER);
        
        param.putParam(apparam, AppInfoUtil.NET_TYPE);
        param.putParam(apparam, AppInfoUtil.NET_SUBTYPE);
        
        param.putParam(apparam, AppInfoUtil.BUILD_INFO[0][0]);
        param.putParam(apparam, AppInfoUtil.BUILD_INFO[1][0]);
        param.putParam(apparam, AppInfoUtil.BUILD_INFO[2][0]);
        param.putParam(apparam, AppInfoUtil.BUILD_INFO[3][0]);
		return param;
	}
	
	public static String getJsonStr(Context context){
		JSONObject jBase = new JSONObject();
		@SuppressWarnings("unused")
		HashParam
			appinfo = getAppInfo(context)
			;
		return "";
	}
	
	public static String getCarrier(Context context){
		String ret = "";
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// An empty operator name falls through to an empty string, as does any exception.
			String code = tm.getNetworkOperatorName();
			if(!TextUtils.isEmpty(code))
				return code;
		}
		catch(Exception e){
		}
		return ret;
	}
	
	private static String GetBuildInfo(String name) {
		String ret = "unknown";
		try {
			// getField finds only public fields, and a field missing on the running platform
			// throws, which leaves "unknown". A null value also ends in "unknown" through the
			// caught exception. The Build instance is ignored because the field is static.
			Field fd = Build.class.getField(name);
			if (fd != null)
				ret = fd.get(new Build()).toString();
		} catch (Exception e) {
		}
		return ret;
	}
}
