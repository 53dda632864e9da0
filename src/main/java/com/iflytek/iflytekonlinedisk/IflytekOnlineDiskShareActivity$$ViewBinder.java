/*
 * Binds the activity's pager view: bind looks up R.id.pager as a required view, casts it to
 * ViewPager and stores it in mPager, and unbind sets that field back to null so the view is
 * released.
 */
package com.iflytek.iflytekonlinedisk;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * ButterKnife automatically generated ViewBinder class.
 */
public class IflytekOnlineDiskShareActivity$$ViewBinder<T extends IflytekOnlineDiskShareActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view = (View) finder.findRequiredView(source, R.id.pager, "field 'mPager'");
		target.mPager = (ViewPager) finder.castView(view, R.id.pager, "field 'mPager'");
	}

	@Override
	public void unbind(T target) {
		target.mPager = null;
	}

}
