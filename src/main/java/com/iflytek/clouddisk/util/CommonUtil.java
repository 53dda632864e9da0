/*
 * Small display helpers: detecting tablet-sized screens, formatting byte counts, and coloring
 * pieces of text.
 */
package com.iflytek.clouddisk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class CommonUtil {
    public static boolean isPad(Context context) {
        // True for the large and xlarge size classes of the screen layout.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Binary units with one decimal place. Example: 1536 gives 1536/1024.0 = 1.5, printed "1.5KB";
     * 1572864 becomes 1536 after integer division, then "1.5MB". Below 1024 the raw count is
     * shown, as in "512B".
     */
    public static String bytesToString(long size) {
        String sizeStr;
        DecimalFormat df = new DecimalFormat(".0");
        if (size < 1024) {
            sizeStr = size + "B";
        } else if (size < 1024 * 1024) {
            sizeStr = df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            sizeStr = df.format(size / 1024 / 1024.0) + "MB";
        }else{
            sizeStr = df.format(size / 1024 / 1024 / 1024.0) + "GB";
        }
        return sizeStr;
    }

    /**
     * arr.get(0) holds text pieces and arr.get(1) their hex colors without '#', paired by index,
     * so the color list must be at least as long as the text list. The pieces are joined into font
     * tags and parsed as HTML.
     */
    public static void renderTvColor(TextView tv, List<List<String>> arr){
        List<String> txtList = arr.get(0);
        List<String> colorList = arr.get(1);
        String txt = "", t,c;
        for(int i=0; i<txtList.size(); i++){
            t = txtList.get(i);
            c = colorList.get(i);
            txt += "<font color = '#"+c+"'>"+t+"</font>";
        }
        tv.setText(Html.fromHtml(txt));
    }

}
