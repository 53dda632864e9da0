/*
 * Base for popups shown at the bottom of the screen. The constructor asks the subclass for its
 * view and wraps it in a full-width, focusable PopupWindow, and show and dismiss drive that
 * window.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口的基类：子类给出内容视图，默认从 parent 底部弹出
 */
public abstract class PopupWindowHelper {

    protected Context mContext;
    protected View parent;
    protected PopupWindow popupWindow;

    public PopupWindowHelper(Context context, View parent) {
        this.mContext = context;
        this.parent = parent;
        // getView runs inside this constructor, before the subclass's own fields and constructor
        // body are set, so it can rely only on mContext, parent and state it creates itself.
        popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here fully transparent, together with setOutsideTouchable lets a
        // tap outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public abstract View getView();

    public void show() {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
