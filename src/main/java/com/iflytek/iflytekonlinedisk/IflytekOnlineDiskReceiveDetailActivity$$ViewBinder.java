/*
 * Binds the views of IflytekOnlineDiskReceiveDetailActivity by id: the receiver list, the file's
 * name, time and size texts, the type icon, and the remark text. bind finds each required view in
 * the source and casts it into the matching target field. If any id is absent, findRequiredView
 * throws and names the field. unbind nulls all six fields in the same order.
 */
package com.iflytek.iflytekonlinedisk;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class IflytekOnlineDiskReceiveDetailActivity$$ViewBinder<T extends IflytekOnlineDiskReceiveDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout id list is bound to the field named listview; the quoted name is the one reported
    // on failure.
    view = finder.findRequiredView(source, R.id.list, "field 'listview'");
    target.listview = finder.castView(view, R.id.list, "field 'listview'");
    view = finder.findRequiredView(source, R.id.tv_receiver_detail_name, "field 'name'");
    target.name = finder.castView(view, R.id.tv_receiver_detail_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.tv_receiver_detail_time, "field 'time'");
    target.time = finder.castView(view, R.id.tv_receiver_detail_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.tv_receiver_detail_size, "field 'size'");
    target.size = finder.castView(view, R.id.tv_receiver_detail_size, "field 'size'");
    view = finder.findRequiredView(source, R.id.iv_receiver_detail, "field 'type'");
    target.type = finder.castView(view, R.id.iv_receiver_detail, "field 'type'");
    view = finder.findRequiredView(source, R.id.tv_file_info, "field 'tvFileInfo'");
    target.tvFileInfo = finder.castView(view, R.id.tv_file_info, "field 'tvFileInfo'");
  }

  /**
   * Nulling the fields lets the activity release its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.name = null;
    target.time = null;
    target.size = null;
    target.type = null;
    target.tvFileInfo = null;
  }
}
