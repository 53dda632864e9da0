/*
 * Switch-style view that registers itself as its own click listener: each click flips the checked
 * flag, redraws, then notifies the OnChangedListener. setCheck changes the state and redraws
 * without notifying. onMeasure asks for a 52x30dp track plus padding. onDraw paints that rounded
 * track at the right edge, coloured by enabled and checked state, with a white knob at one end.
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
 * 滑动开关：点击切换开、关，并通知 OnChangedListener
 */
public class SlipButton extends View implements View.OnClickListener {

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    private static final int COLOR_ON = Color.rgb(0x25, 0xc6, 0x69);
    private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);
    private static final int COLOR_DISABLED = Color.rgb(0xe8, 0xe8, 0xe8);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public SlipButton(Context context) {
        super(context);
        // A View holds one click listener, so a later setOnClickListener call from outside
        // replaces this toggle behaviour.
        setOnClickListener(this);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Does not call the listener, so code can set the initial state without triggering a change
     * callback.
     */
    public void setCheck(boolean check) {
        checked = check;
        invalidate();
    }

    public boolean getCheck() {
        return checked;
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The flag flips before the redraw and the callback, so the listener receives the new
        // state.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize returns the desired size when the parent is unconstrained, the parent's size
        // under EXACTLY, and the smaller of the two under AT_MOST.
        int w = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float trackW = 52 * density;
        float trackH = 30 * density;
        // The track is right-aligned inside the right padding and vertically centred; left and top
        // padding do not move it.
        float left = getWidth() - getPaddingRight() - trackW;
        float top = (getHeight() - trackH) / 2;
        rect.set(left, top, left + trackW, top + trackH);
        // Disabled takes precedence over checked. A disabled View gets no clicks, so its state
        // stays as it is.
        paint.setColor(!isEnabled() ? COLOR_DISABLED : checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, trackH / 2, trackH / 2, paint);
        // At density 2 the track is 104x60 px and the knob radius 26 px, leaving a 4 px band of
        // track colour around the knob. The knob centre sits 30 px in from the right end when
        // checked, and from the left end otherwise.
        float radius = trackH / 2 - 2 * density;
        float cx = checked ? rect.right - trackH / 2 : rect.left + trackH / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }
}
