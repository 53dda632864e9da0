package com.elrazo.multiselectalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表时选中的图片（全局共享）：drr 为选中的路径，bmp 为已解码的缩略图，
 * max 为 drr 中下一个要解码的位置
 */
public class Bimp {

    /** 缩略图的最大边长 */
    private static final int MAX_SIZE = 1000;

    public static int max = 0;
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    public static List<String> drr = new ArrayList<String>();
    /** 拍照得到的原图路径 */
    public static List<String> oriCameraPaths = new ArrayList<String>();
    /** 压缩后保存的发表用图片路径 */
    public static List<String> pubPicPaths = new ArrayList<String>();
    /** 原图名 -> 压缩后保存的文件名 */
    public static Map<String, String> records = new HashMap<String, String>();
    /** 选中的视频 */
    public static List<ImageItem> videoItems = new ArrayList<ImageItem>();

    /**
     * 按比例缩小解码，长宽都不超过 MAX_SIZE
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 清空选中的图片
     */
    public static void clearRecords() {
        for (Bitmap b : bmp) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        bmp.clear();
        drr.clear();
        records.clear();
        max = 0;
    }

    /**
     * 发表结束或放弃时清空全部状态
     */
    public static void destory() {
        clearRecords();
        oriCameraPaths.clear();
        pubPicPaths.clear();
        videoItems.clear();
    }
}
