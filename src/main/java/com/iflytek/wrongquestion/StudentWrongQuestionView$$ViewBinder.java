/*
 * ButterKnife binder for StudentWrongQuestionView. bind looks up each required view by id in
 * source, casts it to its field's type and stores it on the target. unbind nulls the same six
 * fields so the target stops holding the views. bind must run after the activity's layout is set,
 * or the lookups cannot find the ids.
 */
package com.iflytek.wrongquestion;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.xListView.XListView;

public class StudentWrongQuestionView$$ViewBinder<T extends com.iflytek.wrongquestion.StudentWrongQuestionView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source, and castView fails when the
        // view is of the wrong type. The quoted field description names the field in the resulting
        // error.
        view = (View) finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = (XListView) finder.castView(view, R.id.list, "field 'list'");
        view = (View) finder.findRequiredView(source, R.id.tv_filter_1, "field 'tvFilter1'");
        target.tvFilter1 = (TextView) finder.castView(view, R.id.tv_filter_1, "field 'tvFilter1'");
        view = (View) finder.findRequiredView(source, R.id.tv_filter_2, "field 'tvFilter2'");
        target.tvFilter2 = (TextView) finder.castView(view, R.id.tv_filter_2, "field 'tvFilter2'");
        view = (View) finder.findRequiredView(source, R.id.tv_filter_3, "field 'tvFilter3'");
        target.tvFilter3 = (TextView) finder.castView(view, R.id.tv_filter_3, "field 'tvFilter3'");
        view = (View) finder.findRequiredView(source, R.id.ll_filter, "field 'llFilter'");
        target.llFilter = (LinearLayout) finder.castView(view, R.id.ll_filter, "field 'llFilter'");
        // emptyView is declared as a plain View, so it is stored without a cast.
        view = (View) finder.findRequiredView(source, R.id.null_background, "field 'emptyView'");
        target.emptyView = view;
    }

    @Override
    public void unbind(T target) {
        target.list = null;
        target.tvFilter1 = null;
        target.tvFilter2 = null;
        target.tvFilter3 = null;
        target.llFilter = null;
        target.emptyView = null;
    }
}
