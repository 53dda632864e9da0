/*
 * Converts HTML to a Spanned and resolves each img src through one ImageGetter. The getter tries
 * an app drawable with that name first, then a file at that path. Every image found is shown as a
 * square 20 dp across, whatever its real size.
 */
package com.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;

/**
 * 把带 &lt;img src="..."&gt; 的 HTML 转成带图片的文本。src 是应用里 drawable 的名称
 * （如表情图片），或本地图片文件的路径
 */
public class ImageSpanUtils {

    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return loadDrawable(source);
        }
    };

    public Spanned getImageSpan(String html) {
        // A null html is treated as empty text instead of failing.
        return Html.fromHtml(html == null ? "" : html, imageGetter, null);
    }

    public void setImgTextView(TextView textView, String html) {
        textView.setText(getImageSpan(html));
    }

    private Drawable loadDrawable(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        Context context = AppContext.getInstance();
        Drawable drawable = null;
        // getIdentifier returns 0 when no drawable has that name, which moves the lookup on to the
        // file path.
        int resId = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        if (resId != 0) {
            drawable = context.getResources().getDrawable(resId);
        } else if (new java.io.File(source).exists()) {
            drawable = Drawable.createFromPath(source);
        }
        if (drawable != null) {
            // 20 dp in pixels: at density 2.0 this gives 40x40, and at 1.5 it gives 30x30.
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
