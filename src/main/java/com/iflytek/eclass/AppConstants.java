/*
 * Central string constants: a folder tree under IFlyEClass on external storage, split into cache
 * and download branches, plus file suffixes, key names and xf_ application ids. Each folder path
 * ends with a separator, so further names can be appended directly. The _DES forms repeat two
 * download folders without the storage root.
 */
package com.iflytek.eclass;

import android.os.Environment;

import java.io.File;

public class AppConstants {

	/**
	 * Evaluated once when the class is loaded, so every path below keeps the storage root that
	 * existed at that moment.
	 */
	public static final String PARENT_FOLD_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "IFlyEClass" + File.separator;

	/**
	 * Each child path is built from its parent; for a storage root of /sdcard, CACHE_PATH is
	 * /sdcard/IFlyEClass/cache/ and RECORD_PATH becomes /sdcard/IFlyEClass/cache/audio/.
	 */
	public static final String CACHE_PATH = PARENT_FOLD_PATH + "cache" + File.separator;

	public static final String DB_FOLD_PATH = PARENT_FOLD_PATH + "db" + File.separator;

	/**
	 * The audio, video and image caches live under CACHE_PATH, not directly under the root folder.
	 */
	public static final String RECORD_PATH = CACHE_PATH + "audio" + File.separator;

	public static final String VIDEO_PATH = CACHE_PATH + "video" + File.separator;

	public static final String PIC_PATH = CACHE_PATH + "image" + File.separator;

	/**
	 * Download branch, parallel to the cache branch; the image, audio, video, files and apk
	 * folders hang under it.
	 */
	public static final String DOWNLOAD_PATH = PARENT_FOLD_PATH + "download" + File.separator;

	public static final String PIC_DOWNLOAD_PATH = DOWNLOAD_PATH + "image" + File.separator;
	
	/**
	 * Same folders as PIC_DOWNLOAD_PATH but relative to the storage root, starting with a
	 * separator.
	 */
	public static final String PIC_DOWNLOAD_PATH_DES = File.separator + "IFlyEClass" + File.separator + "download" + File.separator + "image" + File.separator;

	public static final String RECORD_DOWNLOAD_PATH = DOWNLOAD_PATH + "audio" + File.separator;

	public static final String VIDEO_DOWNLOAD_PATH = DOWNLOAD_PATH + "video" + File.separator;
	
	public static final String FILE_DOWNLOAD_PATH = DOWNLOAD_PATH + "files" + File.separator;
	
	/**
	 * Relative form of FILE_DOWNLOAD_PATH, built the same way as PIC_DOWNLOAD_PATH_DES.
	 */
	public static final String FILE_DOWNLOAD_PATH_DES = File.separator + "IFlyEClass" + File.separator + "download" + File.separator + "files" + File.separator;
	
	public static final String APK_DOWNLOAD_PATH = DOWNLOAD_PATH + "apk" + File.separator;
	
	/**
	 * Ends in a literal slash rather than File.separator, unlike the other folders.
	 */
	public static final String CACHE_TEMP_FILE_PATH = CACHE_PATH + "upload_temp/";

	/** 视屏文件后缀 */
	public static final String VIDEO_FILE_SUFFIX = ".mp4";

	/** 音频文件后缀 */
	public static final String AUDIO_FILE_SUFFIX = ".mp3";

	/** 音频文件后缀 */
	public static final String SPEECHS_FILE_SUFFIX = ".spx";

	/** 图片文件后缀 */
	public static final String PIC_FILE_SUFFIX = ".jpg";

	/**
	 * Key names for a recording's name, length, URL and image.
	 */
	public static final String KEY_RECORD_NAME = "record_name";
	public static final String KEY_RECORD_LENGTH = "record_length";
	public static final String KEY_RECORD_URL = "record_url";
	public static final String KEY_RECORD_IMAGE = "record_image";

	/** 评测页面评测中存储录音文件名称 */
	public static final String KEY_EVALUATE_PATH = "evaluate_path";

	/** 视屏详情页面传递的视屏文件本地路径 */
	public static final String KEY_VIDEO_PATH = "videopath";

	/** 浏览器URL */
	public static final String KEY_BROWSER_URL = "browserurl";

	/** 内部跳转Webview 载入URL */
	public static final String KEY_ATTACHINFO = "attachInfo";

	/** 内部跳转Webview 附件Type */
	public static final String KEY_ATTACH_TYPE = "attachType";

	/** 微课时长 */
	public static final String KEY_DURATION = "duration";

	/** 文件名称 */
	public static final String KEY_FILENAME = "fileName";

	/** 上传内容 */
	public static final String KEY_UPLOAD_CONTENT = "content";

	/** Pad端个人课程表--语文汉字听写 */
	public static final String APP_ID_CHINESESTROKE = "xf_1010";

	/** Pad端个人课程表--课堂记录 */
	public static final String APP_ID_CLASS_RECORD = "xf_1012";

	/** Pad端个人课程表--点读机app */
	public static final String APP_ID_CLICKBOOK = "xf_1008";

	/** Pad端个人课程表--进入微课 **/
	public static final String APP_ID_CLOUD_WEIKE = "xf_1010111";

	/** Pad端个人课程表--进入备课 **/
	public static final String APP_ID_CLOUD_BEIKE = "xf_1010112";

	/**
	 * Another application id in the xf_ series listed here.
	 */
	public static final String APP_ID_GOODWRITE = "xf_1009";

	/** Pad端个人课程表--作业APP */
	public static final String APP_ID_HOMEWORK = "xf_1000";

	/** Pad端个人课程表--英语听说app */
	public static final String APP_ID_IPA = "xf_1007";

	/** Pad端个人课程表--在线网盘app */
	public static final String APP_ID_ONLINE_DISK = "xf_1003";

	/** Pad端个人课程表--课堂花名册 */
	public static final String APP_ID_ROSTER = "xf_1001";

	/** Pad端个人课程表--成绩管理 */
	public static final String APP_ID_SCOREMANAGER = "xf_1002";

	/** Pad端个人课程表--课程表 */
	public static final String APP_ID_TABLE_TIME = "xf_1004";

	/** Pad端个人课程表--错题本app */
	public static final String APP_ID_WRONG_COLLECTION = "xf_1005";

	/** Pad端个人课程表--早晚听app */
	public static final String APP_ID_ZAOWANTING = "xf_1006";

	/** 接口请求数据本地缓存文件名称 */
	public static final String APP_SOURCE_CACHE_NAME = "APP_SOURCE_CACHE_NAME";

	/**应用超市作业类别 */
	public static final String APP_SOTORE_HOMEWORK = "xf_101109";

}
