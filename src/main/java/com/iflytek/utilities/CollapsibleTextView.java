/*
 * Shows at most six lines of text; once setDesc has attached the click listener, each tap toggles
 * between no line limit and six lines.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 长文本默认折叠显示前几行，点击展开全文，再点击收起
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 6;
    private boolean expanded;

    public CollapsibleTextView(Context context) {
        super(context);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置内容，并回到折叠状态
     */
    public void setDesc(CharSequence desc, BufferType type) {
        // New content always starts collapsed, even if the previous text was expanded.
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        setText(desc, type);
        // Taps toggle only after setDesc has run, because the listener is attached here.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE acts as no line limit.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
