/*
 * Binds the fifteen @Bind fields of the class statistics activity to views in its layout, and
 * clears them again on unbind. For each field, bind looks the id up through the Finder, casts the
 * view to the field's declared type and stores it on the target. unbind sets the same fields back
 * to null. bind must run after the layout is set, because every lookup is required.
 */
package com.iflytek.wrongquestion;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.QuickAlphabeticBar;
import com.widget.RotateImageView;

public class ClassStatisticsWrongQuestionView$$ViewBinder<T extends ClassStatisticsWrongQuestionView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup. Each findRequiredView call fails with the quoted
    // field description when the id is absent, so a missing view stops binding instead of leaving
    // a null field.
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_plus, "field 'headerPlus'");
    target.headerPlus = finder.castView(view, R.id.header_plus, "field 'headerPlus'");
    view = finder.findRequiredView(source, R.id.ll_knowledge, "field 'llKnowledge'");
    target.llKnowledge = finder.castView(view, R.id.ll_knowledge, "field 'llKnowledge'");
    view = finder.findRequiredView(source, R.id.lv_knowledge, "field 'lvKnowledge'");
    target.lvKnowledge = finder.castView(view, R.id.lv_knowledge, "field 'lvKnowledge'");
    view = finder.findRequiredView(source, R.id.empty_knowledge, "field 'emptyKnowledge'");
    target.emptyKnowledge = finder.castView(view, R.id.empty_knowledge, "field 'emptyKnowledge'");
    view = finder.findRequiredView(source, R.id.tv_tab_knowledge, "field 'tvTabKnowledge'");
    target.tvTabKnowledge = finder.castView(view, R.id.tv_tab_knowledge, "field 'tvTabKnowledge'");
    view = finder.findRequiredView(source, R.id.tv_tab_user, "field 'tvTabUser'");
    target.tvTabUser = finder.castView(view, R.id.tv_tab_user, "field 'tvTabUser'");
    view = finder.findRequiredView(source, R.id.lv_user, "field 'lvUser'");
    target.lvUser = finder.castView(view, R.id.lv_user, "field 'lvUser'");
    view = finder.findRequiredView(source, R.id.rl_user, "field 'rlUser'");
    target.rlUser = finder.castView(view, R.id.rl_user, "field 'rlUser'");
    // rl_user_list is declared as a plain View, so it is stored without going through castView.
    view = finder.findRequiredView(source, R.id.rl_user_list, "field 'rlUserList'");
    target.rlUserList = view;
    view = finder.findRequiredView(source, R.id.view_group_fast_scroller, "field 'quickBar'");
    target.quickBar = finder.castView(view, R.id.view_group_fast_scroller, "field 'quickBar'");
    view = finder.findRequiredView(source, R.id.view_group_letter_card, "field 'cardWindow'");
    target.cardWindow = finder.castView(view, R.id.view_group_letter_card, "field 'cardWindow'");
    view = finder.findRequiredView(source, R.id.empty_user, "field 'emptyUser'");
    target.emptyUser = finder.castView(view, R.id.empty_user, "field 'emptyUser'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field drops the activity's references to the bound views. The fields read
    // null until bind runs again.
    target.header = null;
    target.headerBack = null;
    target.headerTitle = null;
    target.headerPlus = null;
    target.llKnowledge = null;
    target.lvKnowledge = null;
    target.emptyKnowledge = null;
    target.tvTabKnowledge = null;
    target.tvTabUser = null;
    target.lvUser = null;
    target.rlUser = null;
    target.rlUserList = null;
    target.quickBar = null;
    target.cardWindow = null;
    target.emptyUser = null;
  }
}
