/*
 * Horizontal list taken unchanged from the base class in another package, plus a one-argument
 * overload for horizontal scrolling.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向列表：即 com.iflytek.eclass.utilities.HorizontalListView，另可按横向位置滚动
 */
public class HorizontalListView extends com.iflytek.eclass.utilities.HorizontalListView {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes x, with 0 as the second offset, to the inherited smoothScrollTo.
     */
    public void scrollTo(int x) {
        smoothScrollTo(x, 0);
    }
}
