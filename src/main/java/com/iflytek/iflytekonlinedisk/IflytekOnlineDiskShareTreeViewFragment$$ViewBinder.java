/*
 * Binds the fragment's search view and its container view group from the inflated layout, and
 * unbind sets both references back to null.
 */
package com.iflytek.iflytekonlinedisk;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class IflytekOnlineDiskShareTreeViewFragment$$ViewBinder<T extends IflytekOnlineDiskShareTreeViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    // castView casts the found view to ViewGroup and reports the field description if the view is
    // not one.
    target.containerView = (ViewGroup) finder.castView(view, R.id.container, "field 'containerView'");
  }

  @Override
  public void unbind(T target) {
    target.search = null;
    target.containerView = null;
  }
}
