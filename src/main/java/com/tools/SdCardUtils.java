/*
 * Checks whether shared external storage is mounted and writable.
 */
package com.tools;

import android.os.Environment;

/**
 * SD 卡工具
 */
public class SdCardUtils {

    public static boolean isSdCardExist() {
        // Only MEDIA_MOUNTED counts; read-only media (MEDIA_MOUNTED_READ_ONLY) returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
