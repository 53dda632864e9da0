/*
 * Shrinks an activity's root content view to the visible window height while the soft keyboard is
 * up, and restores full height when it goes away, by checking on every global layout pass.
 */
package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏或沉浸式窗口中软键盘弹出时 adjustResize 不生效（Android issue 5497）：
 * 按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View child;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The first child of the content frame is the layout given to setContentView. Without one,
        // nothing is watched.
        child = content.getChildAt(0);
        if (child != null) {
            child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // r.bottom is the lowest visible pixel, so it drops as the keyboard covers the bottom of
        // the window.
        int usableHeight = r.bottom;
        if (usableHeight != usableHeightPrevious) {
            int total = child.getRootView().getHeight();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A gap larger than a quarter of the root height counts as a keyboard. With a root of
            // 1920 and a bottom of 1100, the gap is 820 > 480, so the height becomes 1100. A
            // 120-pixel navigation bar gives 120 < 480, so MATCH_PARENT.
            params.height = total - usableHeight > total / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
