/*
 * Fills the view fields of a PictureAlbumView_pre from its layout and clears them again, following
 * the ButterKnife.ViewBinder contract. bind asks the finder for nine required views by id from the
 * given source. It casts the grid, pull-to-refresh and two button fields to their declared types
 * and assigns the other five as plain View. unbind sets the same nine fields to null, so the
 * activity can use them only between the two calls.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

public class PictureAlbumView_pre$$ViewBinder<T extends PictureAlbumView_pre> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a field description that the finder uses when it reports a missing or
   * mistyped view. The target's fields are package-private, so this class, in the same package,
   * writes them directly.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    target.gridView = (GridView) finder.castView(view, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    target.pullToRefreshGridView = (PullToRefreshGridView) finder.castView(view, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
    view = finder.findRequiredView(source, R.id.widget_album_bottom_cancle, "field 'cancleButton'");
    target.cancleButton = (Button) finder.castView(view, R.id.widget_album_bottom_cancle, "field 'cancleButton'");
    view = finder.findRequiredView(source, R.id.widget_album_bottom_delete, "field 'deleteButton'");
    target.deleteButton = (Button) finder.castView(view, R.id.widget_album_bottom_delete, "field 'deleteButton'");
    view = finder.findRequiredView(source, R.id.widget_album_bottom, "field 'editLinearLayout'");
    target.editLinearLayout = view;
    view = finder.findRequiredView(source, R.id.gridview_container, "field 'gridViewContainer'");
    target.gridViewContainer = view;
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Drops every reference that bind set, one line per bound field, so a field added to bind needs
   * a matching line here.
   */
  @Override public void unbind(T target) {
    target.gridView = null;
    target.pullToRefreshGridView = null;
    target.cancleButton = null;
    target.deleteButton = null;
    target.editLinearLayout = null;
    target.gridViewContainer = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
