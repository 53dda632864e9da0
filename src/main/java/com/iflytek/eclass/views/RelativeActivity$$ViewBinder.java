/*
 * Connects RelativeActivity's five annotated view fields to views in the inflated layout, looking
 * each one up by resource id and casting the typed ones. Unbind clears the same five fields, so
 * the activity keeps no view references afterwards.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class RelativeActivity$$ViewBinder<T extends RelativeActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error ButterKnife raises when a required id is missing
    // from the source.
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'headerBackTv'");
    target.headerBackTv = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerBackTv = null;
    target.titleTv = null;
    target.listView = null;
    target.emptyView = null;
  }
}
