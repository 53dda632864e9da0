/*
 * Shows an image that the user drags with one finger and pinch-zooms, all through one Matrix
 * applied as the image matrix. When a bitmap is set or the view size changes, the image is scaled
 * to cover ClipView's square and centred; gestures then post further translations and scales onto
 * that matrix. clip() renders the view into a bitmap and cuts out the square that
 * ClipView.clipRect computes, so the result matches the frame the user sees when both views have
 * the same size.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片，clip() 取出与 ClipView 裁剪框重合的部分
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Cumulative transform: the initial fit, then every drag and pinch post-multiplied on top.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Keeps later layout passes from undoing the user's gestures; cleared only for a new bitmap or
     * a new size.
     */
    private boolean fitted;

    public ClipImageView(Context context) {
        super(context);
        init(context);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitted = false;
        fitToClip();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitToClip();
    }

    /**
     * 让图片刚好盖住裁剪框并居中
     */
    private void fitToClip() {
        Drawable d = getDrawable();
        // Before layout the size is zero; onSizeChanged calls again once it is known.
        if (fitted || d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect clip = ClipView.clipRect(getWidth(), getHeight());
        // The larger ratio makes both sides cover the square, e.g. square 600 and image 800x1200
        // give 0.75, so 600x900.
        float scale = Math.max((float) clip.width() / d.getIntrinsicWidth(), (float) clip.height() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Offsets are half the leftover space and go negative where the scaled image is larger
        // than the view.
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
        fitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move is
        // handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one pointer outside a pinch; lastX and lastY are still updated
                // so the next drag starts without a jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // Scaling around the focus point keeps the spot between the fingers in place.
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap clip() {
        // Draws the view as displayed, matrix included; the minimum of 1 keeps createBitmap from
        // failing on a zero size.
        Bitmap whole = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        Rect r = ClipView.clipRect(whole.getWidth(), whole.getHeight());
        // E.g. a 1080x1920 view gives an 810-pixel square at (135, 555).
        Bitmap result = Bitmap.createBitmap(whole, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        // createBitmap can return the source itself when the region covers it, so only a separate
        // bitmap is recycled.
        if (result != whole) {
            whole.recycle();
        }
        return result;
    }
}
