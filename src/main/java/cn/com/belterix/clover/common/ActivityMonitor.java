/*
 * Holds only a callback interface through which a listener is given an activity state as an int.
 */
package cn.com.belterix.clover.common;

/**
 * Activity 生命周期状态的回调
 */
public class ActivityMonitor {

    public interface LifecycleCallbacks {
        void onStateChanged(int state);
    }
}
