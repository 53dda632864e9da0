/*
 * Handler base class through which subclasses reach their host with get(); get() returns null once
 * the host has been collected, so message handling has to check for that.
 */
package cn.com.belterix.clover.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有宿主的 Handler，宿主回收后不再被 Handler 拖住
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakReferenceHandler(T host) {
        reference = new WeakReference<T>(host);
    }

    public T get() {
        return reference.get();
    }
}
