/*
 * Wires the layout's views into the fields of a CloudBeikeDetailView and clears them again. bind
 * looks up each view by resource id in the given source, casts it to the type of its field, and
 * stores it in the target. unbind sets the same twenty fields back to null. The target's fields
 * must not be private so they can be assigned from here, and bind must run after the layout has
 * been set.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;

/**
 * The type parameter is bounded by the detail screen, so these assignments compile against its
 * fields and also work for any subclass of it.
 */
public class CloudBeikeDetailView$$ViewBinder<T extends CloudBeikeDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder hides where views come from, and source is the object it searches, such as the
   * activity. findRequiredView throws an exception naming the quoted field when an id is absent,
   * so a layout that lacks any one of these ids cannot be bound partway.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes a find and then a cast. The id and the description are passed again so that
    // a view of the wrong type, for example a TextView where an ImageView is declared, fails with
    // a message naming the field.
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.title_txt, "field 'titleTxt'");
    target.titleTxt = finder.castView(view, R.id.title_txt, "field 'titleTxt'");
    view = finder.findRequiredView(source, R.id.ll_preview, "field 'llPreview'");
    target.llPreview = finder.castView(view, R.id.ll_preview, "field 'llPreview'");
    view = finder.findRequiredView(source, R.id.tv_download, "field 'tvDownload'");
    target.tvDownload = finder.castView(view, R.id.tv_download, "field 'tvDownload'");
    view = finder.findRequiredView(source, R.id.tv_video_size, "field 'tvVideoSize'");
    target.tvVideoSize = finder.castView(view, R.id.tv_video_size, "field 'tvVideoSize'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.btn_cancel_download, "field 'btn_cancel_download'");
    target.btn_cancel_download = finder.castView(view, R.id.btn_cancel_download, "field 'btn_cancel_download'");
    view = finder.findRequiredView(source, R.id.ll_progress_box, "field 'll_progress_box'");
    target.ll_progress_box = finder.castView(view, R.id.ll_progress_box, "field 'll_progress_box'");
    view = finder.findRequiredView(source, R.id.ll_download, "field 'llDownload'");
    target.llDownload = finder.castView(view, R.id.ll_download, "field 'llDownload'");
    view = finder.findRequiredView(source, R.id.web_progressBar, "field 'webProgressBar'");
    target.webProgressBar = finder.castView(view, R.id.web_progressBar, "field 'webProgressBar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.webview_box, "field 'webviewBox'");
    target.webviewBox = finder.castView(view, R.id.webview_box, "field 'webviewBox'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.image_box, "field 'imageBox'");
    target.imageBox = finder.castView(view, R.id.image_box, "field 'imageBox'");
    // This view is cast to the custom video player type, so the layout must hold that player class
    // at this id.
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.videoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.video_box, "field 'videoBox'");
    target.videoBox = finder.castView(view, R.id.video_box, "field 'videoBox'");
    view = finder.findRequiredView(source, R.id.file_icon, "field 'fileIcon'");
    target.fileIcon = finder.castView(view, R.id.file_icon, "field 'fileIcon'");
    view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
    target.fileName = finder.castView(view, R.id.file_name, "field 'fileName'");
    view = finder.findRequiredView(source, R.id.normal_box, "field 'normalBox'");
    target.normalBox = finder.castView(view, R.id.normal_box, "field 'normalBox'");
    view = finder.findRequiredView(source, R.id.more, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.more, "field 'ivMore'");
  }

  /**
   * Drops every reference that bind set, so the views can be collected along with their screen.
   * After this call the target's view fields are null and must not be used.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.titleTxt = null;
    target.llPreview = null;
    target.tvDownload = null;
    target.tvVideoSize = null;
    target.progressbar = null;
    target.btn_cancel_download = null;
    target.ll_progress_box = null;
    target.llDownload = null;
    target.webProgressBar = null;
    target.mWebView = null;
    target.webviewBox = null;
    target.imageView = null;
    target.imageBox = null;
    target.videoView = null;
    target.videoBox = null;
    target.fileIcon = null;
    target.fileName = null;
    target.normalBox = null;
    target.ivMore = null;
  }
}
