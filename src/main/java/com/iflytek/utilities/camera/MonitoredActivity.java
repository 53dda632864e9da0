/*
 * Activity base class that keeps a list of lifecycle listeners and notifies each one after the
 * superclass's matching create, start, stop or destroy step has run. Listeners are compared with
 * equals, so adding the same one twice has no effect. Each notification loops over a copy of the
 * list, so a listener may add or remove listeners, including itself, during its callback without
 * disturbing the loop.
 */
package com.iflytek.utilities.camera;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 把自身的生命周期通知给登记的监听（如后台任务据此关闭进度框）
 */
public class MonitoredActivity extends Activity {

    public interface LifeCycleListener {
        void onActivityCreated(MonitoredActivity activity);

        void onActivityDestroyed(MonitoredActivity activity);

        void onActivityStarted(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);
    }

    /**
     * Empty implementations, so a listener can override only the callbacks it needs.
     */
    public static class LifeCycleAdapter implements LifeCycleListener {
        public void onActivityCreated(MonitoredActivity activity) {
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        public void onActivityStarted(MonitoredActivity activity) {
        }

        public void onActivityStopped(MonitoredActivity activity) {
        }
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    private ArrayList<LifeCycleListener> snapshot() {
        return new ArrayList<LifeCycleListener>(listeners);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so listeners see an activity that is already created.
        super.onCreate(savedInstanceState);
        for (LifeCycleListener l : snapshot()) {
            l.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener l : snapshot()) {
            l.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener l : snapshot()) {
            l.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener l : snapshot()) {
            l.onActivityStopped(this);
        }
    }
}
