/*
 * Static helpers for package metadata, the current user's role and application resources. The
 * resource and role helpers reach the application through EClassApplication.getApplication(), so
 * they need no Context argument. The package helpers use the Context they are given.
 */
package com.iflytek.eclass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	public static final String TAG = "AppUtils";

	/**
	 * Returns the URL exactly as passed; no token is added.
	 */
	public static String addToken(String url) {
		return url;
	}

	/**
	 * Reads the channel entry from the app's manifest meta-data. It returns an empty string when
	 * there is no package manager, the lookup fails or there is no meta-data. When the key itself
	 * is missing it returns the text "null", because String.valueOf turns a null object into that
	 * text.
	 */
	public static String getChannel(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		if (pm != null) {
			try {
				appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (appInfo != null && appInfo.metaData != null) {
				Object channel = appInfo.metaData.get("UMENG_CHANNEL");
				return String.valueOf(channel);
			}
		}
		return "";
	}

	/**
	 * 获取可以接受分享的所有应用程序
	 */
	public static List<ResolveInfo> getShareApps(Context context) {
		// This empty list is discarded; the method returns whatever queryIntentActivities yields
		// for a plain-text send intent.
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		PackageManager pManager = context.getPackageManager();
		mApps = pManager.queryIntentActivities(intent, 0);
		return mApps;
	}

	/**
	 * Inserts versionName into the setting_version_name format text; if anything throws, the
	 * format text is returned without a version filled in.
	 */
	public static String getVersion(Context context) {
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			String sVersionFormat = context.getResources().getString(R.string.setting_version_name);
			version = String.format(sVersionFormat, version);
		} catch (Exception e) {
			e.printStackTrace();
			version = context.getString(R.string.setting_version_name);
		}
		return version;
	}

	/**
	 * Looks up AppConfig.PKG_NAME, the app's own package. It throws NameNotFoundException if that
	 * package is not installed.
	 */
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(AppConfig.PKG_NAME, 0).versionCode;
	}

	/**
	 * Same lookup as getVersionCode, returning the version name instead.
	 */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(AppConfig.PKG_NAME, 0).versionName;
	}

	/**
	 * False when nobody is logged in; otherwise a null-tolerant comparison of the role name with
	 * "teacher".
	 */
	public static boolean isTeacher() {
		return EClassApplication.getApplication().getCurrentUser() != null ? TextUtils.equals(
				EClassApplication.getApplication().getCurrentUser().getRoleName(),
				"teacher") : false;
	}

	/**
	 * Same check as isTeacher but against "parent"; both return false for any other role name.
	 */
	public static boolean isParent() {
		return EClassApplication.getApplication().getCurrentUser() != null ? TextUtils.equals(
				EClassApplication.getApplication().getCurrentUser().getRoleName(),
				"parent") : false;
	}

	public static String getString(int resid) {
		return EClassApplication.getApplication().getResources().getString(resid);
	}

	public static String[] getStringArray(int resid) {
		return EClassApplication.getApplication().getResources().getStringArray(resid);
	}

	public static int getColor(int resid) {
		return EClassApplication.getApplication().getResources().getColor(resid);
	}

	public static float getDimension(int resid) {
		return EClassApplication.getApplication().getResources().getDimension(resid);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(int resid) {
		return EClassApplication.getApplication().getResources().getDrawable(resid);
	}

}
