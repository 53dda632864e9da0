/*
 * Vertical picker built on ScrollView. setItems fills one vertical LinearLayout with fixed-height
 * rows plus a blank row at each end, and the view is measured to exactly three rows. After a touch
 * ends or a fling starts, a delayed settle task snaps the scroll to the nearest row, updates iPos
 * and notifies the listener if the index changed. iPos is the single index shared by the setters,
 * getters and settle task. dispatchDraw marks the middle row with two lines.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：一次显示三行，中间一行为选中项，滚动停下后对齐到最近的一项
 */
public class WheelView extends ScrollView {

    /** 选中项变化的监听 */
    public class OnWheelViewListener {
        /**
         * Empty by default, for overriding. As a non-static inner class, it must be created
         * through a WheelView instance, e.g. wheel.new OnWheelViewListener() { ... }.
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /**
     * One blank row above and below lets the first and last items reach the middle row.
     */
    private static final int OFFSET = 1;
    /**
     * Three visible rows: the blank offset rows plus the selected middle one.
     */
    private static final int DISPLAY_COUNT = OFFSET * 2 + 1;

    /** 选中项的下标 */
    public int iPos;

    /**
     * A ScrollView takes a single child, so every row lives in this one layout.
     */
    private final LinearLayout container;
    private final Paint linePaint = new Paint();
    private final List<String> items = new ArrayList<String>();
    /**
     * The row pitch, fixed at 40dp in the constructor. All scroll offsets are multiples of it.
     */
    private int itemHeight;
    private OnWheelViewListener listener;

    /**
     * With one blank row on top, item i sits in the middle row when scrollY equals i * itemHeight.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (itemHeight == 0) {
                return;
            }
            // Rounds to the nearest row. With 120 px rows, scrollY 290 gives 2.42, so index 2
            // scrolls to 240 and selects item 2.
            int index = Math.round((float) getScrollY() / itemHeight);
            index = Math.max(0, Math.min(index, items.size() - 1));
            smoothScrollTo(0, index * itemHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        linePaint.setColor(Color.rgb(0x25, 0xc6, 0x69));
        // Line width is 2 raw pixels, not scaled by density.
        linePaint.setStrokeWidth(2);
    }

    public void setItems(List<String> list) {
        items.clear();
        // The items are copied, so later changes to the caller's list do not affect the wheel.
        items.addAll(list);
        container.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createItem(""));
        }
        for (String s : items) {
            container.addView(createItem(s));
        }
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createItem(""));
        }
        // Re-applies iPos so it is clamped to the new item count and the scroll matches it.
        setSeletion(iPos);
    }

    private TextView createItem(String text) {
        TextView tv = new TextView(getContext());
        // Every row has exactly itemHeight so row positions match the scroll arithmetic.
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        tv.setText(text);
        return tv;
    }

    public void setSeletion(final int position) {
        // With no items the raw position is kept, and setItems clamps it later.
        iPos = items.isEmpty() ? position : Math.max(0, Math.min(position, items.size() - 1));
        // Posted to run after pending layout, because ScrollView limits scrollTo to its child's
        // measured height. This path never calls the listener.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, iPos * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        // Clamped again because iPos may have been set before any items existed.
        return items.isEmpty() ? "" : items.get(Math.max(0, Math.min(iPos, items.size() - 1)));
    }

    public int getSeletedIndex() {
        return iPos;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // The listener hears only real changes, so settling back on the same row stays silent.
        if (index != iPos) {
            iPos = index;
            if (listener != null) {
                listener.onSelected(index, items.get(index));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly three rows whatever the parent offers; for example, 40dp
        // rows give 120dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // removeCallbacks keeps at most one settle pending. Since this runs after
            // super.onTouchEvent, it replaces any settle posted during that call.
            removeCallbacks(settle);
            postDelayed(settle, 200);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        // Slows flings to a third of their speed, e.g. 3000 px/s becomes 1000, so the wheel
        // travels fewer rows.
        super.fling(velocityY / 3);
        removeCallbacks(settle);
        postDelayed(settle, 400);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 选中行上下的分隔线
        int top = getScrollY() + itemHeight * OFFSET;
        // The canvas is translated by the scroll offset, so adding getScrollY() keeps both lines
        // fixed at the middle row's edges on screen. With 120 px rows, they sit 120 and 240 px
        // from the view's top.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
