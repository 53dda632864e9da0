/*
 * Sets HTML into a TextView, gives each image an empty drawable at once, and fills that drawable
 * in place once Universal Image Loader delivers the bitmap.
 */
package cn.com.belterix.clover.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 在 TextView 中显示带图片的 HTML：图片先占位，下载后按 TextView 宽度缩放显示
 */
public class HtmlImageUtils {

    public static void setHtmlText(final TextView textView, String html) {
        if (html == null) {
            textView.setText("");
            return;
        }
        textView.setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Returned with no level and zero bounds, so the image takes no space until it
                // loads.
                final LevelListDrawable drawable = new LevelListDrawable();
                ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The room left for text. It is 0 or less before the view is laid out, and
                        // in that case the picture keeps its own size.
                        int max = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                        if (max > 0 && width > max) {
                            // Keeps the aspect ratio: a 1200x800 bitmap with 600 pixels of room
                            // becomes 600x400.
                            height = height * max / width;
                            width = max;
                        }
                        drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
                        drawable.setBounds(0, 0, width, height);
                        drawable.setLevel(1);
                        // Setting the same text again makes the TextView measure its spans anew,
                        // so the new bounds take effect.
                        textView.setText(textView.getText());
                    }
                });
                return drawable;
            }
        }, null));
    }
}
