package com.elrazo.multiselectalbum;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 盖在界面上的"加载中"浮层，显示期间界面不能操作
 */
public class LoadingWindow {

    private final Activity activity;
    private final View parent;
    private final PopupWindow popup;
    private final TextView tips;
    private boolean showRequested;

    public LoadingWindow(Activity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xcc, 0, 0, 0));
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        box.addView(new ProgressBar(activity));
        tips = new TextView(activity);
        tips.setTextColor(Color.WHITE);
        tips.setText("加载中...");
        tips.setPadding(0, (int) (8 * density), 0, 0);
        box.addView(tips);

        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER);
        root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
    }

    public void setLoadingTips(int resId) {
        tips.setText(resId);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show() {
        if (activity.isFinishing() || popup.isShowing()) {
            return;
        }
        if (parent.getWindowToken() == null) {
            // 界面还没有显示时，等它显示后再弹出
            showRequested = true;
            parent.post(new Runnable() {
                @Override
                public void run() {
                    if (showRequested && !activity.isFinishing() && !popup.isShowing() && parent.getWindowToken() != null) {
                        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
            return;
        }
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        showRequested = false;
        if (popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (IllegalArgumentException e) {
                // 界面已经销毁
            }
        }
    }
}
