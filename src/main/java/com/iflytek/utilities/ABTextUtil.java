/*
 * Converts dp to pixels by delegating to Util.dip2px.
 */
package com.iflytek.utilities;

import android.content.Context;

/**
 * 尺寸换算
 */
public class ABTextUtil {

    public static int dip2px(Context context, float dp) {
        return Util.dip2px(context, dp);
    }
}
