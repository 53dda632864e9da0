/*
 * Looks up the four views HallActivity marks with @Bind in the given source, casts them and stores
 * them in the target's fields. unbind sets the same fields back to null so the activity no longer
 * holds those views.
 */
package com.iflytek.clouddisk.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;

public class HallActivity$$ViewBinder<T extends HallActivity> implements ButterKnife.ViewBinder<T> {

   @Override
   public void bind(ButterKnife.Finder finder, T target, Object source) {
      // findRequiredView fails when the id is missing from the source, and castView fails when the
      // view is not of the field's type. The string names the field in that error.
      View view = (View) finder.findRequiredView(source, R.id.tv_volume, "field 'tv_volume'");
      target.tv_volume = (TextView) finder.castView(view, R.id.tv_volume, "field 'tv_volume'");
      view = (View) finder.findRequiredView(source, R.id.tv_resource, "field 'tv_resource'");
      target.tv_resource = (TextView) finder.castView(view, R.id.tv_resource, "field 'tv_resource'");
      view = (View) finder.findRequiredView(source, R.id.btn_change, "field 'btn_change'");
      target.btn_change = (Button) finder.castView(view, R.id.btn_change, "field 'btn_change'");
      view = (View) finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
      target.searchView = (FleafSearchView) finder.castView(view, R.id.searchView, "field 'searchView'");
   }

   @Override
   public void unbind(T target) {
      target.tv_volume = null;
      target.tv_resource = null;
      target.btn_change = null;
      target.searchView = null;
   }
}
