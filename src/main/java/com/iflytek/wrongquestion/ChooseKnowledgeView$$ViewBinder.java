/*
 * Binds the views of a ChooseKnowledgeView screen to that screen's fields, and clears those fields
 * again. bind looks up each required view by its resource id in the source and casts it to the
 * declared field type. If the layout lacks one of these ids, or holds a view of another type
 * there, binding fails. unbind sets the same eighteen fields back to null, so the target no longer
 * holds the views.
 */
package com.iflytek.wrongquestion;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ChooseKnowledgeView$$ViewBinder<T extends ChooseKnowledgeView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the layout must contain all eighteen ids. The quoted field name
   * passed with each lookup and cast only serves to name the field in the error raised when the id
   * is missing or the cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    // The progress bar and the level rows, markers and labels that follow are numbered 0 to 3.
    // There is one of each per knowledge level, and the activity uses these indexes for its pager
    // pages.
    view = finder.findRequiredView(source, R.id.kpv_pb_filterProgress, "field 'kpv_pb_filterProgress'");
    target.kpv_pb_filterProgress = finder.castView(view, R.id.kpv_pb_filterProgress, "field 'kpv_pb_filterProgress'");
    view = finder.findRequiredView(source, R.id.kpv_ll_knowledge0, "field 'kpv_ll_knowledge0'");
    target.kpv_ll_knowledge0 = finder.castView(view, R.id.kpv_ll_knowledge0, "field 'kpv_ll_knowledge0'");
    view = finder.findRequiredView(source, R.id.kpv_ll_knowledge1, "field 'kpv_ll_knowledge1'");
    target.kpv_ll_knowledge1 = finder.castView(view, R.id.kpv_ll_knowledge1, "field 'kpv_ll_knowledge1'");
    view = finder.findRequiredView(source, R.id.kpv_ll_knowledge2, "field 'kpv_ll_knowledge2'");
    target.kpv_ll_knowledge2 = finder.castView(view, R.id.kpv_ll_knowledge2, "field 'kpv_ll_knowledge2'");
    view = finder.findRequiredView(source, R.id.kpv_ll_knowledge3, "field 'kpv_ll_knowledge3'");
    target.kpv_ll_knowledge3 = finder.castView(view, R.id.kpv_ll_knowledge3, "field 'kpv_ll_knowledge3'");
    view = finder.findRequiredView(source, R.id.kpv_img_knowledge0, "field 'kpv_img_knowledge0'");
    target.kpv_img_knowledge0 = finder.castView(view, R.id.kpv_img_knowledge0, "field 'kpv_img_knowledge0'");
    view = finder.findRequiredView(source, R.id.kpv_img_knowledge1, "field 'kpv_img_knowledge1'");
    target.kpv_img_knowledge1 = finder.castView(view, R.id.kpv_img_knowledge1, "field 'kpv_img_knowledge1'");
    view = finder.findRequiredView(source, R.id.kpv_img_knowledge2, "field 'kpv_img_knowledge2'");
    target.kpv_img_knowledge2 = finder.castView(view, R.id.kpv_img_knowledge2, "field 'kpv_img_knowledge2'");
    view = finder.findRequiredView(source, R.id.kpv_img_knowledge3, "field 'kpv_img_knowledge3'");
    target.kpv_img_knowledge3 = finder.castView(view, R.id.kpv_img_knowledge3, "field 'kpv_img_knowledge3'");
    view = finder.findRequiredView(source, R.id.kpv_tv_knowledge0, "field 'kpv_tv_knowledge0'");
    target.kpv_tv_knowledge0 = finder.castView(view, R.id.kpv_tv_knowledge0, "field 'kpv_tv_knowledge0'");
    view = finder.findRequiredView(source, R.id.kpv_tv_knowledge1, "field 'kpv_tv_knowledge1'");
    target.kpv_tv_knowledge1 = finder.castView(view, R.id.kpv_tv_knowledge1, "field 'kpv_tv_knowledge1'");
    view = finder.findRequiredView(source, R.id.kpv_tv_knowledge2, "field 'kpv_tv_knowledge2'");
    target.kpv_tv_knowledge2 = finder.castView(view, R.id.kpv_tv_knowledge2, "field 'kpv_tv_knowledge2'");
    view = finder.findRequiredView(source, R.id.kpv_tv_knowledge3, "field 'kpv_tv_knowledge3'");
    target.kpv_tv_knowledge3 = finder.castView(view, R.id.kpv_tv_knowledge3, "field 'kpv_tv_knowledge3'");
    // The cast targets the field's declared pager type, so the view under this id must be that
    // pager class or a subclass of it.
    view = finder.findRequiredView(source, R.id.kpv_vp_viewPager, "field 'kpv_vp_viewPager'");
    target.kpv_vp_viewPager = finder.castView(view, R.id.kpv_vp_viewPager, "field 'kpv_vp_viewPager'");
  }

  /**
   * Nulls every field that bind set, in the same order. After this call the target must not read
   * these fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.tvBack = null;
    target.headerTitle = null;
    target.headerOperate = null;
    target.kpv_pb_filterProgress = null;
    target.kpv_ll_knowledge0 = null;
    target.kpv_ll_knowledge1 = null;
    target.kpv_ll_knowledge2 = null;
    target.kpv_ll_knowledge3 = null;
    target.kpv_img_knowledge0 = null;
    target.kpv_img_knowledge1 = null;
    target.kpv_img_knowledge2 = null;
    target.kpv_img_knowledge3 = null;
    target.kpv_tv_knowledge0 = null;
    target.kpv_tv_knowledge1 = null;
    target.kpv_tv_knowledge2 = null;
    target.kpv_tv_knowledge3 = null;
    target.kpv_vp_viewPager = null;
  }
}
