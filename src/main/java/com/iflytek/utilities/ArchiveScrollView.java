/*
 * Lets a ScrollView's interception of child touch events be switched off and on at run time with
 * setTouchIntercept.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ArchiveScrollView extends ScrollView
{
    /**
     * Every constructor sets this to true. While it is false, touches are never intercepted, so a
     * child keeps the whole gesture.
     */
    private boolean willIntercept;
    
    public ArchiveScrollView(Context context)
    {
        super(context);
        willIntercept = true;
    }

    public ArchiveScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        willIntercept = true;
    }

    public ArchiveScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        willIntercept = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return willIntercept ? super.onInterceptTouchEvent(ev) : false;
    }

    public void setTouchIntercept(boolean value) {
		willIntercept = value;
	}
}
