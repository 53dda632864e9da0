/*
 * Keeps a ListView from scrolling when dragged, while other touches still reach the list.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ArchiveListView extends ListView
{
    public ArchiveListView(Context context)
    {
        super(context);
    }

    public ArchiveListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ArchiveListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Each ACTION_MOVE is reported as handled and never reaches ListView, so drags never scroll.
     * Down, up and cancel still go to the superclass, which keeps item clicks working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_MOVE: // consumed without scrolling
                return true;
        }
        return super.onTouchEvent(event);
    }
}
