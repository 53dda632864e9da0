/*
 * Binds the three entry layouts of IflytekOnlineDiskActivity by view id. bind looks up each
 * required view in the source and casts it into the target's field. unbind nulls the same fields.
 * In ButterKnife, findRequiredView throws with the quoted field name when the id is missing from
 * the layout.
 */
package com.iflytek.iflytekonlinedisk;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class IflytekOnlineDiskActivity$$ViewBinder<T extends IflytekOnlineDiskActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_all_file, "field 'll_all_file'");
    target.ll_all_file = finder.castView(view, R.id.ll_all_file, "field 'll_all_file'");
    view = finder.findRequiredView(source, R.id.ll_receive_file, "field 'll_receive_file'");
    target.ll_receive_file = finder.castView(view, R.id.ll_receive_file, "field 'll_receive_file'");
    view = finder.findRequiredView(source, R.id.ll_download_file, "field 'll_download_file'");
    target.ll_download_file = finder.castView(view, R.id.ll_download_file, "field 'll_download_file'");
  }

  /**
   * Clearing the fields drops the activity's references to its views once unbinding happens.
   */
  @Override public void unbind(T target) {
    target.ll_all_file = null;
    target.ll_receive_file = null;
    target.ll_download_file = null;
  }
}
