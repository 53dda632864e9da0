/*
 * Looks up the four views that HWAssignSelectClassActivity reads by their layout ids and stores
 * them in its fields, then clears those fields again on unbind.
 */
package com.iflytek.eclass.views.trendviews;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class HWAssignSelectClassActivity$$ViewBinder<T extends HWAssignSelectClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when source has no view with this id,
    // and castView then checks that the view is of the field's type.
    view = (View) finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (RotateImageView) finder.castView(view, R.id.back, "field 'back'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.confirm, "field 'confirm'");
    target.confirm = (TextView) finder.castView(view, R.id.confirm, "field 'confirm'");
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to the views so they can go with the
    // layout.
    target.back = null;
    target.title = null;
    target.confirm = null;
    target.listView = null;
  }
}
