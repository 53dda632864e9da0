/*
 * Ring-shaped progress view. The setters keep max at least 1 and progress within 0..max, then
 * request a redraw. onDraw paints a grey full ring and, over it, a green arc whose sweep is
 * progress/max of a full turn.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（录音、播放进度）
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * postInvalidate may be called from any thread. Together with synchronized, this lets the
     * setters be driven from a worker thread.
     */
    public synchronized void setMax(int max) {
        // The floor of 1 keeps the division in onDraw from ever dividing by zero.
        this.max = Math.max(1, max);
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamped into range: 150 with max 100 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses a 3dp stroke on a centred square, inset by half the stroke so the line stays inside
        // the view. For example, 200x100 px at density 2 gives stroke 6, size 100, and an oval
        // from (53,3) to (147,97).
        float stroke = 3 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x25, 0xc6, 0x69));
        // Starts at -90 degrees (the top) and sweeps clockwise. Progress 25 of max 100 gives a 90
        // degree arc.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
