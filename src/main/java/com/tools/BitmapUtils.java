/*
 * Stateless static helpers that produce, rotate, save and convert Android bitmaps. They cover
 * decoding options, saving to disk, loading from assets and drawing Views or Drawables into new
 * ARGB_8888 bitmaps.
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 位图工具类
 */
public class BitmapUtils {

    /**
     * 省内存的解码参数
     */
    public static BitmapFactory.Options unOomOpts() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha, against 4 for ARGB_8888. A 1000x1000
        // image therefore decodes to about 2 MB instead of 4 MB.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return opts;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, including negatives such as -360, returns the same instance
        // untouched.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself. The source is recycled only when a new
        // bitmap was made, and after that callers must not use the bitmap they passed in.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 把位图以 JPEG 保存为 dir 下名为 name 的文件
     */
    public static boolean persistImageToSdCard(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        // An existing file with the same name is overwritten. The result is false for a null
        // bitmap, a folder that cannot be created, an IOException or a failed compress.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            // Quality 90 on a 0-100 scale. JPEG keeps no alpha channel, so transparent areas are
            // not preserved.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * assets 中名为 name 的图片；不存在时抛出 IOException
     */
    public static Bitmap loadBitmapFromAssets(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            // decodeStream returns null when the asset is not a decodable image, and the stream is
            // closed either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * 把未显示的 View 按其自身大小画成位图
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED with size 0 lets the view choose its own preferred size, because it has no
        // parent to measure it.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // Clamped to at least 1 because Bitmap.createBitmap throws IllegalArgumentException for a
        // zero width or height.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // layout must follow measure and come before draw, or the view and its children draw with
        // no position or bounds.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(null, bitmap);
    }

    /**
     * 把 Drawable 画成给定大小的位图
     */
    public static Bitmap drawableToBitamp(Drawable drawable, int width, int height) {
        // width and height must both be positive. The drawable is stretched to fill them through
        // setBounds, whatever its own intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
