/*
 * Connects the four view fields of ClassTimetableFragment to views looked up by id in the inflated
 * layout, and sets them back to null on unbind. bind must run before the fragment touches these
 * fields, and after unbind they are null.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassTimetableFragment$$ViewBinder<T extends ClassTimetableFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_class_container, "field 'llClassContainer'");
    target.llClassContainer = finder.castView(view, R.id.ll_class_container, "field 'llClassContainer'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    // The loading box is stored as a plain View, so unlike the other fields it needs no cast.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
  }

  @Override
  public void unbind(T target) {
    target.llClassContainer = null;
    target.mWebView = null;
    target.vLoading = null;
    target.ivLoading = null;
  }
}
