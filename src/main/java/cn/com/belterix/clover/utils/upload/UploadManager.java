package cn.com.belterix.clover.utils.upload;

import android.content.Context;

/**
 * 待发表内容（T）的上传管理，由 AppContext 创建
 */
public class UploadManager<T> {

    private final Context context;

    public UploadManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
