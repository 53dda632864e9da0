/*
 * Looks up each of the fragment's six required views in the source by resource id and stores it in
 * the matching package-visible field of the target, then clears those fields again on unbind. The
 * description string passed with each lookup names the field, so a missing or mistyped view can be
 * reported against it.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

public class ClassPicturesFragement$$ViewBinder<T extends ClassPicturesFragement> implements ButterKnife.ViewBinder<T> {
  /**
   * The grid, the pull-to-refresh wrapper and the loading image are cast to their field types. The
   * container, error and refresh views are stored as plain View.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.widget_class_pics_fragement_gridview, "field 'gridView'");
    target.gridView = (GridView) finder.castView(view, R.id.widget_class_pics_fragement_gridview, "field 'gridView'");
    view = (View) finder.findRequiredView(source, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    target.pullToRefreshGridView = (PullToRefreshGridView) finder.castView(view, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    view = (View) finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (ImageView) finder.castView(view, R.id.loading, "field 'loading'");
    view = (View) finder.findRequiredView(source, R.id.gridview_container, "field 'gridViewContainer'");
    target.gridViewContainer = view;
    view = (View) finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = (View) finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Nulling every bound field drops the fragment's references to its old view tree.
   */
  @Override public void unbind(T target) {
    target.gridView = null;
    target.pullToRefreshGridView = null;
    target.loading = null;
    target.gridViewContainer = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
