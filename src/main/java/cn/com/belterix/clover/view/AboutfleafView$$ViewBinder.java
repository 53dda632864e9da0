/*
 * Binds the about screen's views to its fields and releases them again. bind looks up each
 * required view by resource id in the source and casts it to the field's declared type; unbind
 * nulls the same eleven fields so the activity stops holding the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class AboutfleafView$$ViewBinder<T extends AboutfleafView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted description names the target field; findRequiredView and castView use it in the
    // error they raise when the id is absent from the layout or the view has a different type.
    view = (View) finder.findRequiredView(source, R.id.view_aboutfleaf_version, "field 'tvVersion'");
    target.tvVersion = (TextView) finder.castView(view, R.id.view_aboutfleaf_version, "field 'tvVersion'");
    view = (View) finder.findRequiredView(source, R.id.layout_cur_version, "field 'layout_curVersion'");
    target.layout_curVersion = (RelativeLayout) finder.castView(view, R.id.layout_cur_version, "field 'layout_curVersion'");
    view = (View) finder.findRequiredView(source, R.id.view_aboutfleaf_version_update, "field 'layout_update'");
    target.layout_update = (RelativeLayout) finder.castView(view, R.id.view_aboutfleaf_version_update, "field 'layout_update'");
    view = (View) finder.findRequiredView(source, R.id.view_aboutfleaf_introduce, "field 'layout_Introduce'");
    target.layout_Introduce = (RelativeLayout) finder.castView(view, R.id.view_aboutfleaf_introduce, "field 'layout_Introduce'");
    // This field is bound to the view_aboutfleaf id, not to an id named after the field, so the
    // layout must contain that id.
    view = (View) finder.findRequiredView(source, R.id.view_aboutfleaf, "field 'layout_IntroduceUpdate'");
    target.layout_IntroduceUpdate = (RelativeLayout) finder.castView(view, R.id.view_aboutfleaf, "field 'layout_IntroduceUpdate'");
    // The download widget is stored as a plain View, so there is no castView step for it.
    view = (View) finder.findRequiredView(source, R.id.widget_download, "field 'vDownload'");
    target.vDownload = view;
    view = (View) finder.findRequiredView(source, R.id.widget_download_value, "field 'tvDownloadValue'");
    target.tvDownloadValue = (TextView) finder.castView(view, R.id.widget_download_value, "field 'tvDownloadValue'");
    view = (View) finder.findRequiredView(source, R.id.widget_download_pb, "field 'pbDownload'");
    target.pbDownload = (ProgressBar) finder.castView(view, R.id.widget_download_pb, "field 'pbDownload'");
    view = (View) finder.findRequiredView(source, R.id.ll_about, "field 'llAbout'");
    target.llAbout = (LinearLayout) finder.castView(view, R.id.ll_about, "field 'llAbout'");
    view = (View) finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
    target.tvCompany = (TextView) finder.castView(view, R.id.tv_company, "field 'tvCompany'");
    view = (View) finder.findRequiredView(source, R.id.tv_copyright, "field 'tvCopyright'");
    target.tvCopyright = (TextView) finder.castView(view, R.id.tv_copyright, "field 'tvCopyright'");
  }

  /**
   * Must clear exactly the fields that bind sets; a field added to bind but left out here would
   * keep its view referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvVersion = null;
    target.layout_curVersion = null;
    target.layout_update = null;
    target.layout_Introduce = null;
    target.layout_IntroduceUpdate = null;
    target.vDownload = null;
    target.tvDownloadValue = null;
    target.pbDownload = null;
    target.llAbout = null;
    target.tvCompany = null;
    target.tvCopyright = null;
  }
}
