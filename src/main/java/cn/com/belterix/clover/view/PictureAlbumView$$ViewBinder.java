/*
 * Connects the views of a PictureAlbumView's layout to its fields: the pull-to-refresh grid, the
 * error, empty and network-error panels, the grid container, the bottom edit bar with its delete
 * and cancel buttons, and the inner grid. bind resolves each view by id through the Finder, which
 * fails naming the field when a view is absent; the typed fields go through castView, while the
 * others take the found view as is. unbind sets all nine of those fields back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PictureAlbumView$$ViewBinder<T extends PictureAlbumView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    target.pullToRefreshGridView = finder.castView(view, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    target.errFreshView = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.gridViewContainer = finder.findRequiredView(source, R.id.gridview_container, "field 'gridViewContainer'");
    target.nodataView = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.erroView = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.editLinearLayout = finder.findRequiredView(source, R.id.widget_album_bottom, "field 'editLinearLayout'");
    view = finder.findRequiredView(source, R.id.widget_album_bottom_delete, "field 'deleteButton'");
    target.deleteButton = finder.castView(view, R.id.widget_album_bottom_delete, "field 'deleteButton'");
    view = finder.findRequiredView(source, R.id.widget_album_bottom_cancle, "field 'cancleButton'");
    target.cancleButton = finder.castView(view, R.id.widget_album_bottom_cancle, "field 'cancleButton'");
    view = finder.findRequiredView(source, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.widget_class_pics_album_gridview, "field 'gridView'");
  }

  /**
   * Clears every field that bind filled, so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.pullToRefreshGridView = null;
    target.errFreshView = null;
    target.gridViewContainer = null;
    target.nodataView = null;
    target.erroView = null;
    target.editLinearLayout = null;
    target.deleteButton = null;
    target.cancleButton = null;
    target.gridView = null;
  }
}
