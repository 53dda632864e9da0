/*
 * Subclass of GroupTagListView that only forwards the three standard constructors, so it behaves
 * exactly like its parent under another name.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签列表：即 GroupTagListView（标签、监听 TagListener 与之相同）
 */
public class TagListView extends GroupTagListView {

    public TagListView(Context context) {
        super(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
