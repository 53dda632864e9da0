/*
 * Converts dp to pixels using the screen density.
 */
package com.tools;

import android.content.Context;

/**
 * 尺寸换算
 */
public class MathUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
