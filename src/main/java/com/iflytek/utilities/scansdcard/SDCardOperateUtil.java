/*
 * Reads the device's pictures from the system media store and groups them by folder; allScan can
 * first ask the media scanner to rescan the camera folder.
 */
package com.iflytek.utilities.scansdcard;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本机图片的扫描与读取
 */
public class SDCardOperateUtil {

    /**
     * 让系统媒体库重新扫描相机目录，刚拍的照片也能读到
     */
    public static void allScan(Context context) {
        // Only the public DCIM directory is scanned; scanFile works asynchronously and no
        // completion callback is given, so a getImages call made right after may not see the
        // results yet.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim != null && dcim.exists()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dcim.getAbsolutePath()}, null, null);
        }
    }

    /**
     * 本机的全部图片，按所在目录分组，新的在前。返回的表只有一项：图片总数 -> 各目录的图片
     */
    public static Map<Integer, ArrayList<ArrayList<LocalFileModel>>> getImages(Context context) {
        // LinkedHashMap keeps folders in first-seen order, so the folder holding the newest image
        // comes first and each folder's list stays newest first.
        Map<String, ArrayList<LocalFileModel>> folders = new LinkedHashMap<String, ArrayList<LocalFileModel>>();
        int total = 0;
        // Column 0 is the file path and column 1 the folder name; rows come newest-modified first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file no longer exists on disk are skipped and not counted.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    // A null folder name becomes the string "null", so all such images share one
                    // group.
                    String folder = String.valueOf(cursor.getString(1));
                    ArrayList<LocalFileModel> list = folders.get(folder);
                    if (list == null) {
                        list = new ArrayList<LocalFileModel>();
                        folders.put(folder, list);
                    }
                    LocalFileModel model = new LocalFileModel();
                    model.setFilePath(path);
                    list.add(model);
                    total++;
                }
            } finally {
                cursor.close();
            }
        }
        // Example: 3 images in one folder and 2 in another give {5: [[3 models], [2 models]]}; a
        // null cursor gives {0: []}.
        Map<Integer, ArrayList<ArrayList<LocalFileModel>>> result = new HashMap<Integer, ArrayList<ArrayList<LocalFileModel>>>();
        result.put(total, new ArrayList<ArrayList<LocalFileModel>>(folders.values()));
        return result;
    }
}
