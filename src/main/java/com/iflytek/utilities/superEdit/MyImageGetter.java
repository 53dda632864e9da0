/*
 * Serves images for Html.fromHtml with a LevelListDrawable that starts with zero bounds and is
 * filled later by the universal image loader. When the bitmap arrives, it is scaled down to the
 * TextView's content width and added as level 1. The TextView's text is then set again so the
 * layout picks up the new bounds. The same drawable instance is both returned and changed by the
 * callback, so the callback updates the span already embedded in the text.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html 中 &lt;img&gt; 的图片：先占位，图片加载完成后按文本宽度缩放并刷新文本
 */
public class MyImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public MyImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Zero bounds keep the image from taking space until it loads; a null or empty source
        // returns this empty placeholder without starting a load.
        drawable.setBounds(0, 0, 0, 0);
        if (source == null || source.length() == 0) {
            return drawable;
        }
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, android.view.View view, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // Content width without padding; before layout it is 0 or less and no scaling
                // happens. Example: a 1000x500 bitmap with maxWidth 400 gives height 500*400/1000
                // = 200 and width 400 (integer division, multiplied first).
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Setting the same text again forces a new layout so the span is measured with the
                // changed bounds.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
                // On failure the placeholder stays collapsed.
                drawable.setBounds(0, 0, 0, 0);
            }
        });
        return drawable;
    }
}
