/*
 * Adds link taps to SpanTextViewNonTouch. On down and up, the touch point is mapped to a character
 * offset in the text layout and checked for a ClickableSpan. A down on a link is consumed and the
 * link's onClick runs on up. Any other touch goes to the superclass's onTouchEvent.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 显示表情和链接的文本：与 SpanTextViewNonTouch 相同，另外点到文中的链接时打开链接，
 * 点在其他位置时交给所在的列表项处理
 */
public class SpanTextView extends SpanTextViewNonTouch {

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (text instanceof Spannable && layout != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts view coordinates to layout coordinates: total padding (including
                // compound drawables) is removed and the current scroll is added.
                int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
                int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // An empty range at the offset finds spans touching that character; only the first
                // match is used.
                ClickableSpan[] links = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
                if (links.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(this);
                    }
                    // Consuming the down on a link makes this view receive the matching up, where
                    // the click fires.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
