/*
 * Lets the scroll view wrap its content but caps its height at half the screen height, so longer
 * content scrolls inside that cap.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 高度随内容变化的 ScrollView，最高为屏幕高度的一半，超出部分滚动显示
 */
public class AdaptiveScrollView extends ScrollView {

    public AdaptiveScrollView(Context context) {
        super(context);
    }

    public AdaptiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // E.g. on a 1920-pixel-high screen the cap is 960: an UNSPECIFIED spec, or any size above
        // 960, becomes AT_MOST 960, while smaller EXACTLY or AT_MOST specs pass unchanged.
        if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
