/*
 * Lazily created singleton that keeps the app's working folders on external storage. Constructing
 * it creates every folder in the list, and checkFileDir later recreates any that have gone
 * missing.
 */
package com.iflytek.eclass;

import android.content.Context;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.FileUtil;

public class AppConfig {

	public static final String TAG = "AppConfig";
	public static final String PKG_NAME = "cn.com.belterix.clover";
	private static AppConfig _instance;
	private Context _context;
	private String[] mAppFolders;

	private AppConfig(Context ctx) {
		mAppFolders = new String[] {AppConstants.PARENT_FOLD_PATH, AppConstants.RECORD_PATH,
				AppConstants.RECORD_DOWNLOAD_PATH, AppConstants.DB_FOLD_PATH,
				AppConstants.PIC_PATH, AppConstants.PIC_DOWNLOAD_PATH, AppConstants.VIDEO_PATH,
				AppConstants.VIDEO_DOWNLOAD_PATH, AppConstants.FILE_DOWNLOAD_PATH,
				AppConstants.CACHE_PATH, AppConstants.CACHE_TEMP_FILE_PATH, AppConstants.APK_DOWNLOAD_PATH};
		_context = ctx;
		initAppFolder();
	}

	public static void initInstance(Context ctx) {
		if (_instance == null) {
			_instance = new AppConfig(ctx);
		}
	}

	/**
	 * With no instance yet and a null context, the application context from EClassApplication is
	 * used instead.
	 */
	public static AppConfig getInstance(Context ctx) {
		if (_instance == null) {
			initInstance((ctx == null ? EClassApplication.getApplication() : ctx));
		}
		return _instance;
	}

	public void initAppFolder() {
		for (String folderPath : mAppFolders) {
			FileUtil.makeDir(folderPath);
		}
	}

	/**
	 * Unlike initAppFolder, this only calls makeDir for paths that FileUtil reports as absent.
	 */
	public void checkFileDir() {
		for (String folderPath : mAppFolders) {
			if (!FileUtil.isFileDirExist(folderPath)) {
				FileUtil.makeDir(folderPath);
			}
		}
	}
}
