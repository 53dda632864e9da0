package com.elrazo.multiselectalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取图片（或视频），按所在目录分成相册
 */
public class AlbumHelper {

    /** 选择视频时的 action */
    private static final String ACTION_VIDEO = "chat_video";

    private static AlbumHelper instance;

    private ContentResolver resolver;
    private List<ImageBucket> buckets;
    private String loadedAction;
    /** 当前打开的相册，AlbumActivity 与 ImageGridActivity 共用 */
    public ImageBucket curBucket;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * @param refresh 为 true 时重新读取媒体库
     * @param action  "chat_video" 时读取视频，否则读取图片
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh, String action) {
        if (refresh || buckets == null || !String.valueOf(action).equals(loadedAction)) {
            buckets = load(ACTION_VIDEO.equals(action));
            loadedAction = String.valueOf(action);
        }
        return buckets;
    }

    private List<ImageBucket> load(boolean video) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
        Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path == null) {
                        continue;
                    }
                    String bucketName = cursor.getString(2);
                    if (bucketName == null) {
                        bucketName = "";
                    }
                    ImageBucket bucket = map.get(bucketName);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = bucketName;
                        bucket.imageList = new ArrayList<ImageItem>();
                        map.put(bucketName, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(0);
                    item.imagePath = path;
                    item.thumbnailPath = path;
                    item.modifyDate = cursor.getLong(3);
                    bucket.imageList.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<ImageBucket>(map.values());
    }
}
