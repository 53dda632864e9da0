/*
 * Generated ButterKnife binder for RelativeView. bind looks up the viewPager and pageIndicator
 * views in source, casts them and stores them in the target's pager and pagerIndicator fields, and
 * fails if either view is absent. unbind clears both fields.
 */
package com.iflytek.eclass.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.widget.ViewPagerIndicator;

public class RelativeView$$ViewBinder<T extends RelativeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'pager'");
    target.pager = finder.castView(view, R.id.viewPager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.pageIndicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.pageIndicator, "field 'pagerIndicator'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
    target.pagerIndicator = null;
  }
}
