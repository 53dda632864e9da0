/*
 * Fits the content to the screen area left above the soft keyboard. It listens to every global
 * layout of the activity's content frame. When the visible area shrinks by more than a quarter of
 * the screen while the target's view is shown, it sets the first child's height to the visible
 * bottom minus the content's top, plus the tab height; otherwise the child goes back to
 * MATCH_PARENT. Callers create it with assistActivity and then set the target and tab height;
 * without a target the child is never shrunk.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏下 adjustResize 失效的补救：软键盘弹出时把内容区缩到可见高度，
 * 让输入目标（评论框）留在键盘上方；底部有 tab 栏时，tab 栏的高度让给键盘遮住。
 */
public class InputHelper {

    public interface FocusTarget {
        View getFocusView();
    }

    private final FrameLayout content;
    private FocusTarget target;
    private int tabHeight;
    private int usableHeightPrevious;

    public static InputHelper assistActivity(Activity activity) {
        return new InputHelper(activity);
    }

    private InputHelper(Activity activity) {
        content = (FrameLayout) activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    public void setTarget(FocusTarget target) {
        this.target = target;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    private void possiblyResizeChildOfContent() {
        View child = content.getChildAt(0);
        if (child == null) {
            return;
        }
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        // Layouts that leave the visible bottom unchanged are ignored, so the pass set off by this
        // method's own requestLayout does nothing.
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeight;
        int totalHeight = child.getRootView().getHeight();
        View focus = target == null ? null : target.getFocusView();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // Example: root height 1920 and visible bottom 1000 hide 920, which is over 480, so the
        // keyboard counts as open; with content top 75 and tab height 0 the child gets 925.
        if (totalHeight - usableHeight > totalHeight / 4 && focus != null && focus.isShown()) {
            params.height = usableHeight - location[1] + tabHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
    }
}
