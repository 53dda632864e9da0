/*
 * Holds a thread-safe queue of items of type T; the constructor takes a Context but does not use
 * it.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 待发表内容（T）的上传队列，由 AppContext 创建
 */
public class UploadManager<T> {

    /**
     * Copy-on-write, so a reader iterates a fixed snapshot while other threads add or remove
     * items.
     */
    private final List<T> uploadJobs = new CopyOnWriteArrayList<T>();

    public UploadManager(Context context) {
    }

    /**
     * 排队中的上传内容
     */
    public List<T> getUploadJobProvider() {
        // Callers get the live list, so anything they add or remove changes the queue itself.
        return uploadJobs;
    }
}
