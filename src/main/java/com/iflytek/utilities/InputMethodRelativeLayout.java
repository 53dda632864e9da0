/*
 * RelativeLayout that turns height-only size changes into show/hide notifications for the soft
 * keyboard. They go to the single listener stored by the setter.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出、收起的 RelativeLayout：高度变小视为键盘弹出，变大视为收起
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListenner {
        /**
         * @param isShow 软键盘是否显示
         * @param oldh   变化前的高度
         * @param h      变化后的高度
         */
        void onSizeChange(boolean isShow, int oldh, int h);
    }

    private OnSizeChangedListenner listener;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fires only when the width is unchanged, so a width change such as rotation is ignored.
        // oldh must also be non-zero, which skips the first layout where the old size is 0, and
        // the height must really have changed. For example, oldh 1800 and h 1100 reports the
        // keyboard as shown.
        if (listener != null && oldw == w && oldh != 0 && h != oldh) {
            listener.onSizeChange(h < oldh, oldh, h);
        }
    }
}
