/*
 * Single-line TextView that scrolls its text as an endless marquee without holding real focus.
 * Every constructor ends in the same setup.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要获得焦点就能滚动显示（跑马灯）的单行 TextView
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs a marquee only while it reports itself focused. Always returning true keeps it
     * scrolling even when another view has the actual focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
