/*
 * Process-wide singleton holding created activities in a stack, added and removed by the activity
 * object itself. Only instance creation is synchronized here; an activity added twice still has
 * one entry after a single removal.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 保存已创建的 Activity，BaseActivity 在 onCreate 加入、onDestroy 移除
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void clearActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
