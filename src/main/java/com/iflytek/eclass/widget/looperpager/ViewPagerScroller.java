/*
 * Every startScroll runs for a fixed DURATION of 1000 ms with deceleration, whatever duration the
 * caller asks for, so a page turn slows towards its end.
 */
package com.iflytek.eclass.widget.looperpager;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller that PicWall puts into its pager so that a page turns slowly.
 */
public class ViewPagerScroller extends Scroller {

	private static final int DURATION = 1000;

	public ViewPagerScroller(Context context) {
		super(context, new DecelerateInterpolator());
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored here.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
