/*
 * Binds the twelve views of the ClassCenterView screen to that class's fields, and releases them
 * again. bind finds each view by layout id in the source through the finder and casts it to the
 * field's declared type. The quoted text names the field in any failure for a missing or
 * wrong-typed view. unbind sets the same twelve fields back to null.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.NoScrollViewPager;

import com.iflytek.eclass.widget.ViewPagerIndicatorForClassCenter;

/**
 * Typed on any ClassCenterView subtype, so each target keeps the view fields declared in
 * ClassCenterView.
 */
public class ClassCenterView$$ViewBinder<T extends ClassCenterView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every pair: find the required view, then cast it. If a lookup
        // fails, bind stops there and the later fields are never assigned.
        View view;
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.back = finder.castView(view, R.id.back, "field 'back'");
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
        target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.plus, "field 'plusAction'");
        target.plusAction = finder.castView(view, R.id.plus, "field 'plusAction'");
        view = finder.findRequiredView(source, R.id.search, "field 'searchAction'");
        target.searchAction = finder.castView(view, R.id.search, "field 'searchAction'");
        view = finder.findRequiredView(source, R.id.btnLeftSlide, "field 'btnLeftSlide'");
        target.btnLeftSlide = finder.castView(view, R.id.btnLeftSlide, "field 'btnLeftSlide'");
        view = finder.findRequiredView(source, R.id.btnRightSlide, "field 'btnRightSlide'");
        target.btnRightSlide = finder.castView(view, R.id.btnRightSlide, "field 'btnRightSlide'");
        view = finder.findRequiredView(source, R.id.class_name, "field 'classNameTv'");
        target.classNameTv = finder.castView(view, R.id.class_name, "field 'classNameTv'");
        view = finder.findRequiredView(source, R.id.directorName, "field 'directorNameTv'");
        target.directorNameTv = finder.castView(view, R.id.directorName, "field 'directorNameTv'");
        view = finder.findRequiredView(source, R.id.person_num, "field 'personCountTv'");
        target.personCountTv = finder.castView(view, R.id.person_num, "field 'personCountTv'");
        // These two ids must hold the custom indicator and NoScrollViewPager widgets, because
        // castView checks the view against the field's type.
        view = finder.findRequiredView(source, R.id.id_stickynavlayout_indicator, "field 'pagerIndicator'");
        target.pagerIndicator = finder.castView(view, R.id.id_stickynavlayout_indicator, "field 'pagerIndicator'");
        view = finder.findRequiredView(source, R.id.id_stickynavlayout_viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.id_stickynavlayout_viewpager, "field 'viewPager'");
    }

    @Override
    public void unbind(T target) {
        // This must clear exactly the fields that bind sets. A field added to bind needs its
        // matching null here, or the view stays referenced after unbind.
        target.back = null;
        target.tvBack = null;
        target.title = null;
        target.plusAction = null;
        target.searchAction = null;
        target.btnLeftSlide = null;
        target.btnRightSlide = null;
        target.classNameTv = null;
        target.directorNameTv = null;
        target.personCountTv = null;
        target.pagerIndicator = null;
        target.viewPager = null;
    }
}
