/*
 * Binds the back button, title, confirm label and class list of the class picker into the
 * activity's package-private fields, each as a required view. unbind nulls the same four fields.
 */
package com.iflytek.wrongquestion;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WrongQuestionSelectClassActivity$$ViewBinder<T extends WrongQuestionSelectClassActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A layout that lacks any one of these four ids fails here at binding instead of leaving that
   * field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.confirm = null;
    target.listView = null;
  }
}
