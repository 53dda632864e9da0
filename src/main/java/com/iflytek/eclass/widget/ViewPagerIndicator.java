package com.iflytek.eclass.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Title tabs with an underline that follows the pager (the comment and praise pages of
 * RelativeView); the same indicator as the class centre's.
 */
public class ViewPagerIndicator extends ViewPagerIndicatorForClassCenter {

	public ViewPagerIndicator(Context context) {
		super(context);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
