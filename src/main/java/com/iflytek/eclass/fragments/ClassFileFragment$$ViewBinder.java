/*
 * Connects the fragment's view fields to views in an inflated layout and releases them again. bind
 * looks up each resource id and casts the view when the field has a concrete widget type. It then
 * stores the view on the target. unbind sets the same nine fields back to null.
 */
package com.iflytek.eclass.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class ClassFileFragment$$ViewBinder<T extends ClassFileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so ButterKnife fails when the id is absent from the layout. The
    // quoted field name tells which binding broke.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.<IXListView>castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_loadlist, "field 'layoutLoadlist'");
    // Fields typed as plain View need no cast, so the found view is stored directly.
    target.layoutLoadlist = view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.<ProgressBar>castView(view, R.id.progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameTextView'");
    target.nameTextView = finder.<TextView>castView(view, R.id.name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'percentTextView'");
    target.percentTextView = finder.<TextView>castView(view, R.id.tv_percent, "field 'percentTextView'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.<FleafSearchView>castView(view, R.id.searchView, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Clearing every bound field lets the views be released once the layout is gone. The target must
   * not touch these fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.layoutLoadlist = null;
    target.progressBar = null;
    target.nameTextView = null;
    target.percentTextView = null;
    target.searchView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
