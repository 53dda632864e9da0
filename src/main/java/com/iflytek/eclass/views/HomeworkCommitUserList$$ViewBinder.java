/*
 * Connects the four @Bind fields of HomeworkCommitUserList to views by resource id and releases
 * them again. bind finds each required view in source and casts it to the field's type. unbind
 * nulls the same four fields.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class HomeworkCommitUserList$$ViewBinder<T extends HomeworkCommitUserList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the layout must contain all four ids.
    view = (View) finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = (ListView) finder.castView(view, R.id.listview, "field 'listview'");
    view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // emptyView is a plain View, so no cast is needed.
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.listview = null;
    target.emptyView = null;
  }
}
