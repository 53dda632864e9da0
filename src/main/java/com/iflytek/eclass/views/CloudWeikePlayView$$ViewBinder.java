/*
 * Connects the views of the weike playback screen to the fields of a CloudWeikePlayView. bind
 * looks up each resource id in the given source and stores that view, cast to the field's declared
 * type, in the matching field. unbind clears the same sixteen fields again, so the two methods
 * form a pair and a field added to one must be added to the other.
 */
package com.iflytek.eclass.views;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Generic over T so that subclasses of CloudWeikePlayView can be bound through the same binder. It
 * writes the package-private fields directly, which is why it sits in the same package as the
 * screen.
 */
public class CloudWeikePlayView$$ViewBinder<T extends CloudWeikePlayView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines is a required lookup followed by a cast. Because findRequiredView is the
   * required variant, a layout missing any of these ids fails here instead of leaving a null
   * field, and the quoted field name is the text used in that failure's message. The view local is
   * reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weike_title, "field 'weikeTitle'");
    target.weikeTitle = finder.castView(view, R.id.weike_title, "field 'weikeTitle'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.back1, "field 'back1'");
    target.back1 = finder.castView(view, R.id.back1, "field 'back1'");
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.videoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.ll_progress_box, "field 'll_progress_box'");
    target.ll_progress_box = finder.castView(view, R.id.ll_progress_box, "field 'll_progress_box'");
    view = finder.findRequiredView(source, R.id.btn_cancel_download, "field 'btn_cancel_download'");
    target.btn_cancel_download = finder.castView(view, R.id.btn_cancel_download, "field 'btn_cancel_download'");
    view = finder.findRequiredView(source, R.id.ll_download, "field 'llDownload'");
    target.llDownload = finder.castView(view, R.id.ll_download, "field 'llDownload'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tv_weike_desc, "field 'tvWeikeDesc'");
    target.tvWeikeDesc = finder.castView(view, R.id.tv_weike_desc, "field 'tvWeikeDesc'");
    view = finder.findRequiredView(source, R.id.tv_weike_create_time, "field 'tvWeikeCreateTime'");
    target.tvWeikeCreateTime = finder.castView(view, R.id.tv_weike_create_time, "field 'tvWeikeCreateTime'");
    view = finder.findRequiredView(source, R.id.tv_weike_duration, "field 'tvWeikeDuration'");
    target.tvWeikeDuration = finder.castView(view, R.id.tv_weike_duration, "field 'tvWeikeDuration'");
    view = finder.findRequiredView(source, R.id.tv_weike_type, "field 'tvWeikeType'");
    target.tvWeikeType = finder.castView(view, R.id.tv_weike_type, "field 'tvWeikeType'");
    view = finder.findRequiredView(source, R.id.tv_download, "field 'tvDownload'");
    target.tvDownload = finder.castView(view, R.id.tv_download, "field 'tvDownload'");
    view = finder.findRequiredView(source, R.id.tv_video_size, "field 'tvVideoSize'");
    target.tvVideoSize = finder.castView(view, R.id.tv_video_size, "field 'tvVideoSize'");
    view = finder.findRequiredView(source, R.id.iv_weike_type, "field 'ivWeikeType'");
    target.ivWeikeType = finder.castView(view, R.id.iv_weike_type, "field 'ivWeikeType'");
    view = finder.findRequiredView(source, R.id.more, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.more, "field 'ivMore'");
  }

  /**
   * Nulls every bound field so the target no longer holds its views after unbinding. It does not
   * touch the views themselves.
   */
  @Override public void unbind(T target) {
    target.weikeTitle = null;
    target.back = null;
    target.back1 = null;
    target.videoView = null;
    target.ll_progress_box = null;
    target.btn_cancel_download = null;
    target.llDownload = null;
    target.progressBar = null;
    target.tvWeikeDesc = null;
    target.tvWeikeCreateTime = null;
    target.tvWeikeDuration = null;
    target.tvWeikeType = null;
    target.tvDownload = null;
    target.tvVideoSize = null;
    target.ivWeikeType = null;
    target.ivMore = null;
  }
}
