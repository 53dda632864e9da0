/*
 * Butter Knife binder for PicWallList: bind looks up four required views in the source and assigns
 * them, with casts, to the activity's package-visible fields, and unbind nulls the same four
 * fields. The quoted field names are used only in the finder's messages when a view is absent or
 * has the wrong type.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

public class PicWallList$$ViewBinder<T extends PicWallList> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // backV is typed View, so it is assigned without castView.
        view = finder.findRequiredView(source, R.id.back, "field 'backV'");
        target.backV = view;
        view = finder.findRequiredView(source, R.id.back_text, "field 'backTV'");
        target.backTV = finder.castView(view, R.id.back_text, "field 'backTV'");
        view = finder.findRequiredView(source, R.id.pic_grid_list, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.pic_grid_list, "field 'gridView'");
        view = finder.findRequiredView(source, R.id.pullRefreshContainer, "field 'pullToRefreshGridView'");
        target.pullToRefreshGridView = finder.castView(view, R.id.pullRefreshContainer, "field 'pullToRefreshGridView'");
    }

    @Override public void unbind(T target) {
        target.backV = null;
        target.backTV = null;
        target.gridView = null;
        target.pullToRefreshGridView = null;
    }
}
