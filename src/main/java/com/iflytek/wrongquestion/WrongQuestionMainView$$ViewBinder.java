/*
 * Copies the nine views of the wrong-question home screen into the activity's fields and clears
 * them again. bind looks up each view by its resource id in the given source and casts it to the
 * field's type, and unbind sets the same nine fields back to null. Each lookup is required, so a
 * layout that lacks any of these ids fails during binding instead of leaving that field null.
 */
package com.iflytek.wrongquestion;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WrongQuestionMainView$$ViewBinder<T extends WrongQuestionMainView> implements ButterKnife.ViewBinder<T> {
  /**
   * The fields are assigned directly, which works because the activity declares them
   * package-private in this same package. The quoted field names only appear in the failure
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_top_tip, "field 'tvTopTip'");
    target.tvTopTip = finder.castView(view, R.id.tv_top_tip, "field 'tvTopTip'");
    view = finder.findRequiredView(source, R.id.tv_stu, "field 'tvStu'");
    target.tvStu = finder.castView(view, R.id.tv_stu, "field 'tvStu'");
    view = finder.findRequiredView(source, R.id.tv_class, "field 'tvClass'");
    target.tvClass = finder.castView(view, R.id.tv_class, "field 'tvClass'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.rl_takePhoto, "field 'rlTakePhoto'");
    target.rlTakePhoto = finder.castView(view, R.id.rl_takePhoto, "field 'rlTakePhoto'");
    view = finder.findRequiredView(source, R.id.ll_classCollection, "field 'llClassCollection'");
    target.llClassCollection = finder.castView(view, R.id.ll_classCollection, "field 'llClassCollection'");
    view = finder.findRequiredView(source, R.id.ll_stuCollection, "field 'llStuCollection'");
    target.llStuCollection = finder.castView(view, R.id.ll_stuCollection, "field 'llStuCollection'");
  }

  @Override public void unbind(T target) {
    target.tvTopTip = null;
    target.tvStu = null;
    target.tvClass = null;
    target.headerBack = null;
    target.tvBack = null;
    target.headerTitle = null;
    target.rlTakePhoto = null;
    target.llClassCollection = null;
    target.llStuCollection = null;
  }
}
