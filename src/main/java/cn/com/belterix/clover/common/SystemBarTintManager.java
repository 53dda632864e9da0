/*
 * The constructor makes the status bar translucent and adds a hidden view, as high as the status
 * bar, at the top of the decor view; callers then show that view and set its colour. The
 * navigation bar can only be switched between translucent and opaque, with no tint view of its
 * own. The status bar height is read from the platform dimen and falls back to 0 when none is
 * found.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口设为半透明状态栏，在 decor view 顶部放一块状态栏高度的色块
 */
public class SystemBarTintManager {

    private final Window window;
    private final SystemBarConfig config;
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
        // The translucent flag lets content draw under the status bar, and the tint view then
        // covers that strip.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        config = new SystemBarConfig(activity.getResources());
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // The view starts hidden, so the bar stays plain translucent until
        // setStatusBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) window.getDecorView()).addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void setTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    public static class SystemBarConfig {
        private final int statusBarHeight;

        private SystemBarConfig(Resources res) {
            // Looked up by name in the android package; an id of 0 means not found, which gives
            // height 0 and a zero-height tint view.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
