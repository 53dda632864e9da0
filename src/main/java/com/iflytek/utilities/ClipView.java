/*
 * Draws a dim mask around a centred square with a white border, shown only after setStart gets a
 * positive value. clipRect is static and shared with ClipImageView, so the frame drawn here and
 * the region cut by clip() come from the same arithmetic.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 头像裁剪框：中间的正方形区域透明，四周半透明遮罩
 */
public class ClipView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int start;

    public ClipView(Context context) {
        super(context);
        init();
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels with the screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 大于 0 时显示裁剪框
     */
    public void setStart(int start) {
        this.start = start;
        invalidate();
    }

    /**
     * 裁剪区域：居中的正方形，边长为宽高较小者的 3/4
     */
    static Rect clipRect(int width, int height) {
        // Integer arithmetic, e.g. 720x1280 gives side 540, left 90, top 370.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (start <= 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        Rect r = clipRect(w, h);
        // Top and bottom strips span the full width; the side strips only span the square's
        // height, so no mask areas overlap and the dimming stays even.
        canvas.drawRect(0, 0, w, r.top, maskPaint);
        canvas.drawRect(0, r.bottom, w, h, maskPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, maskPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, maskPaint);
        canvas.drawRect(r, borderPaint);
    }
}
