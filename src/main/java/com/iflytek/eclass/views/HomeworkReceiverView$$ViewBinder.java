/*
 * Binds the six view fields of HomeworkReceiverView for ButterKnife. bind finds each required view
 * by resource id in the source, casts it to the field's type where the field is more specific than
 * View, and stores it on the target. unbind sets the same six fields to null so the target stops
 * holding the views.
 */
package com.iflytek.eclass.views;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class HomeworkReceiverView$$ViewBinder<T extends HomeworkReceiverView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // layout, so every one of these six views must exist.
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = finder.castView(view, R.id.ll_back, "field 'llBack'");
    view = finder.findRequiredView(source, R.id.tv_operate, "field 'tvOperate'");
    target.tvOperate = finder.castView(view, R.id.tv_operate, "field 'tvOperate'");
    view = finder.findRequiredView(source, R.id.lv_receiver, "field 'lvReceiver'");
    target.lvReceiver = finder.castView(view, R.id.lv_receiver, "field 'lvReceiver'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // emptyView and mainView are declared as plain View, so their lookups need no cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.search_box, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_box, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.mainView = view;
  }

  @Override public void unbind(T target) {
    target.llBack = null;
    target.tvOperate = null;
    target.lvReceiver = null;
    target.emptyView = null;
    target.searchView = null;
    target.mainView = null;
  }
}
