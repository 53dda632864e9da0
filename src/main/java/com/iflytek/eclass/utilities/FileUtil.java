package com.iflytek.eclass.utilities;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File and folder helpers of the eclass code.
 */
public class FileUtil {

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean isFileDirExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isDirectory();
	}

	/**
	 * Makes the folder part of the path: the path itself when it ends with a separator, otherwise
	 * its parent folder.
	 */
	public static void makeDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File dir = path.endsWith(File.separator) ? new File(path) : new File(path).getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void checkFileDirOrMk(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static boolean isWebUrlString(String url) {
		return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/** True when the path already carries a scheme that the image loader reads. */
	public static boolean checkUILFilePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return isWebUrlString(path) || path.startsWith("file://") || path.startsWith("content://")
				|| path.startsWith("assets://") || path.startsWith("drawable://");
	}
}
