/*
 * Draws a vertical strip of "#" and A to Z, each letter in an equal slice of the view's height,
 * with the touched letter in a highlight colour. A touch or drag maps the y position to a letter,
 * jumps the attached ListView to that letter's first position from the caller-supplied index, and
 * notifies the listener. Lifting or cancelling clears the highlight and reports the release. The
 * index map, the list and the listener are all optional.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录右侧的字母索引条：按住某个字母时列表跳到以该字母开头的第一项
 */
public class QuickAlphabeticBar extends View {

    public interface OnLetterListener {
        void onLetterPressed(String letter);

        void onLetterReleased(String letter);
    }

    /**
     * There are 27 entries, and the touch and draw maths divide the height by this count.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    /**
     * The setter replaces null with an empty map, so lookups during a touch never need a null
     * check.
     */
    private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    private OnLetterListener listener;
    /**
     * This holds the index of the highlighted letter, or -1 when nothing is pressed.
     */
    private int choose = -1;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 字母 -> 列表中以该字母开头的第一项的位置
     */
    public void setAlphaIndexer(Map<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer == null ? new HashMap<String, Integer>() : alphaIndexer;
    }

    public void setOnLetterListener(OnLetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        // Text size is capped at 80% of a row or 14dp, whichever is smaller, so tall bars don't
        // get oversized letters.
        paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x25, 0xc6, 0x69) : Color.rgb(0x66, 0x66, 0x66));
            // The baseline sits 80% down each row, which leaves room for descenders below it.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Worked example: with a height of 540 and y=100, the index is 100/540*27 = 5, which is
        // "E". Touches above or below the bar are clamped to "#" or "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        String letter = LETTERS[index];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scrolling and callbacks fire only when the letter changes, so a drag within one
                // row does not reselect the list over and over.
                if (index != choose) {
                    choose = index;
                    Integer position = alphaIndexer.get(letter);
                    if (position != null && listView != null) {
                        // ListView positions count header views, so the adapter position from the
                        // index is shifted past them.
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                    if (listener != null) {
                        listener.onLetterPressed(letter);
                    }
                    invalidate();
                }
                // Returning true on DOWN is what keeps MOVE and UP events coming to this view.
                return true;
            // UP, CANCEL and any other action end the press. The letter reported is the one under
            // the final touch point.
            default:
                choose = -1;
                if (listener != null) {
                    listener.onLetterReleased(letter);
                }
                invalidate();
                return true;
        }
    }
}
