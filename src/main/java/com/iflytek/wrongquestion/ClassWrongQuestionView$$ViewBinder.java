/*
 * Copies views from an inflated layout into the matching package-visible fields of
 * ClassWrongQuestionView, and clears them again. bind looks up each id through the ButterKnife
 * finder, which fails with the quoted field description when a required view is absent. unbind
 * nulls the same eight fields so the target no longer holds any of the views.
 */
package com.iflytek.wrongquestion;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.xListView.XListView;

public class ClassWrongQuestionView$$ViewBinder<T extends ClassWrongQuestionView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // header, layoutFilter_1 and emptyView are plain View fields, so the found view is assigned
    // without a cast.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    // castView converts the found View to the field's declared type, here XListView, and reports
    // the id and field name if the view has another type.
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.ll_filter_1, "field 'layoutFilter_1'");
    target.layoutFilter_1 = view;
    view = finder.findRequiredView(source, R.id.tv_filter_1, "field 'tvFilter1'");
    target.tvFilter1 = finder.castView(view, R.id.tv_filter_1, "field 'tvFilter1'");
    view = finder.findRequiredView(source, R.id.tv_filter_2, "field 'tvFilter2'");
    target.tvFilter2 = finder.castView(view, R.id.tv_filter_2, "field 'tvFilter2'");
    view = finder.findRequiredView(source, R.id.tv_filter_3, "field 'tvFilter3'");
    target.tvFilter3 = finder.castView(view, R.id.tv_filter_3, "field 'tvFilter3'");
    view = finder.findRequiredView(source, R.id.ll_filter, "field 'llFilter'");
    target.llFilter = finder.castView(view, R.id.ll_filter, "field 'llFilter'");
    view = finder.findRequiredView(source, R.id.null_background, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override
  public void unbind(T target) {
    target.header = null;
    target.list = null;
    target.layoutFilter_1 = null;
    target.tvFilter1 = null;
    target.tvFilter2 = null;
    target.tvFilter3 = null;
    target.llFilter = null;
    target.emptyView = null;
  }
}
