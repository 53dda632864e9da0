/*
 * Connects each of the eleven @Bind fields of HomeworkAssignSettingActivity to the view with the
 * matching resource id, and later releases them. bind looks each view up in the given source,
 * casts it to the field's declared type and assigns it. unbind sets the same eleven fields back to
 * null. The quoted field names only label a failed lookup or cast.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.SlipButton;
import com.widget.RotateImageView;

/**
 * The generic bound lets one binder serve HomeworkAssignSettingActivity and any subclass, since it
 * only touches fields declared there.
 */
public class HomeworkAssignSettingActivity$$ViewBinder<T extends HomeworkAssignSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView fails when the id is absent from source, so the
   * inflated layout must contain all eleven ids. The single local view variable is reused for each
   * lookup before its cast.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.header_back, "field 'header_back'");
    target.header_back = (RotateImageView) finder.castView(view, R.id.header_back, "field 'header_back'");
    view = (View) finder.findRequiredView(source, R.id.header_operate, "field 'header_operate'");
    target.header_operate = (TextView) finder.castView(view, R.id.header_operate, "field 'header_operate'");
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = (View) finder.findRequiredView(source, R.id.layout_choose_class, "field 'layout_choose_class'");
    target.layout_choose_class = (RelativeLayout) finder.castView(view, R.id.layout_choose_class, "field 'layout_choose_class'");
    view = (View) finder.findRequiredView(source, R.id.tv_class, "field 'tv_class'");
    target.tv_class = (TextView) finder.castView(view, R.id.tv_class, "field 'tv_class'");
    view = (View) finder.findRequiredView(source, R.id.btn_authorization, "field 'btn_authorization'");
    target.btn_authorization = (SlipButton) finder.castView(view, R.id.btn_authorization, "field 'btn_authorization'");
    view = (View) finder.findRequiredView(source, R.id.layout_choose_student, "field 'layout_choose_student'");
    target.layout_choose_student = (LinearLayout) finder.castView(view, R.id.layout_choose_student, "field 'layout_choose_student'");
    view = (View) finder.findRequiredView(source, R.id.long_line, "field 'long_line'");
    // long_line is declared as a plain View, so the found view is assigned directly without
    // castView.
    target.long_line = view;
    view = (View) finder.findRequiredView(source, R.id.tv_students, "field 'tv_students'");
    target.tv_students = (TextView) finder.castView(view, R.id.tv_students, "field 'tv_students'");
    view = (View) finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = (TextView) finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
    view = (View) finder.findRequiredView(source, R.id.arrow_class, "field 'arrow_class'");
    target.arrow_class = (ImageView) finder.castView(view, R.id.arrow_class, "field 'arrow_class'");
  }

  /**
   * Clears exactly the fields bind assigned, so the activity stops referencing its views. The
   * order of these assignments does not matter.
   */
  @Override public void unbind(T target) {
    target.header_back = null;
    target.header_operate = null;
    target.headerTitle = null;
    target.layout_choose_class = null;
    target.tv_class = null;
    target.btn_authorization = null;
    target.layout_choose_student = null;
    target.long_line = null;
    target.tv_students = null;
    target.tv_tip = null;
    target.arrow_class = null;
  }
}
