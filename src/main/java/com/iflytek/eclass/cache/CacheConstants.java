package com.iflytek.eclass.cache;

import com.iflytek.eclass.AppConstants;

/**
 * What "clear cache" may remove without losing the user's work: the downloaded media and files,
 * and the preference files that only keep copies of server lists.
 */
public class CacheConstants {

	public static final String[] EXTERNAL_CACHE_FILES = new String[] {AppConstants.PIC_DOWNLOAD_PATH,
			AppConstants.RECORD_DOWNLOAD_PATH, AppConstants.VIDEO_DOWNLOAD_PATH, AppConstants.FILE_DOWNLOAD_PATH,
			AppConstants.APK_DOWNLOAD_PATH};

	public static final String[] SHAREDPREF_CACHE_FILES = new String[] {"UserPublished.xml", "UserCollected.xml",
			"UserComment.xml", "UserLike.xml", "UserDeadline.xml", "UserSystem.xml"};
}
