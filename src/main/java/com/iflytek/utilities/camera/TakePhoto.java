/*
 * Runs as a short-lived activity that fetches one picture from either the camera or the gallery
 * into the fixed file tempPic.jpg under CameraConfig.TEMP_PIC_PATH, then finishes. onCreate reads
 * the FROM_TYPE extra, builds the target path and launches the system capture screen with request
 * code 1 or the pick screen with request code 2. onActivityResult uses that request code to choose
 * how to fill the file. The result lives only in that file, since no setResult call is made.
 */
package com.iflytek.utilities.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.iflytek.eclass.utilities.LogUtil;

import java.io.File;

/**
 * 从相机拍照或从相册选取图片，结果保存到临时图片路径
 */
public class TakePhoto extends Activity {
    /**
     * Absolute path of the output file, set in onCreate and read again in onActivityResult, so
     * both request codes write to or check the same file.
     */
    private String photoPath;
    private static final String TAG = "TakePhoto";

    /**
     * These defaults are overwritten by the intent extras in onCreate; a missing FROM_TYPE extra
     * gives null, so neither launch branch runs.
     */
    private String type_from = "FROM_CAMERA";// 相片来源
    private String type_crop = "CROP_TRUE";// 是否裁剪

    /**
     * 类的入口
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraConfig.init();
        Intent mintent = getIntent();
        try {
            type_from = mintent.getStringExtra("FROM_TYPE");
            type_crop = mintent.getStringExtra("CROP_TYPE");
        } catch (Exception e) {
            LogUtil.error(TAG, "调用参数有误");
        }
        photoPath = CameraConfig.TEMP_PIC_PATH + "tempPic.jpg";
        File file = new File(photoPath);
        if ("FROM_CAMERA".equals(type_from)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full image straight to photoPath instead
            // of returning it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        } else if ("FROM_ALBUM".equals(type_from)) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        }
    }

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 相机回调
            case 1:
                // resultCode is not checked; a cancelled or failed capture leaves an empty or
                // missing file, whose length() is 0, and is only logged.
                File file = new File(photoPath);
                if (file.length() == 0) {
                    LogUtil.error(TAG, "获取拍照图片失败");
                }
                TakePhoto.this.finish();
                break;
            // 相册回调
            case 2:
                try {
                    // 用户选择的图片
                    Uri targetUri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    Cursor cursor = cr.query(targetUri, null, null, null, null);
                    String tempPhotoPath;
                    try {
                        cursor.moveToFirst();
                        // 用户选择的图片路径
                        tempPhotoPath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    } finally {
                        cursor.close();
                    }
                    File tempFile = new File(tempPhotoPath);
                    // 相册中图片不为空
                    if (tempFile.length() != 0) {
                        CameraConfig.copyfile(new File(tempPhotoPath), new File(
                                photoPath), true);
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "获取相册图片失败");
                }
                TakePhoto.this.finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
