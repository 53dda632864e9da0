/*
 * Reports whether external storage is mounted and, only when it is, how many bytes are free there.
 */
package com.iflytek.utilities;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD 卡状态
 */
public class SDCardUtil {

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD 卡可用空间（字节）；没有 SD 卡时为 0
     */
    public static long getSDAvailableSize() {
        if (!isSDCardExist()) {
            return 0;
        }
        // StatFs reads the file system holding the external storage directory, and
        // getAvailableBytes counts the space open to applications.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
