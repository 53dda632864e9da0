/*
 * Binds the five header and list views of a WrongTagListView from its layout by resource id, and
 * clears them again. bind must run before the activity touches those fields, and after unbind each
 * field is null.
 */
package com.iflytek.wrongquestion;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class WrongTagListView$$ViewBinder<T extends WrongTagListView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so a renamed id breaks binding here rather than at first use.
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.lv_wrong_question_tag, "field 'lvWrongQuestionTag'");
    target.lvWrongQuestionTag = finder.castView(view, R.id.lv_wrong_question_tag, "field 'lvWrongQuestionTag'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every bound field so the target holds no view references after unbinding.
    target.headerBack = null;
    target.tvBack = null;
    target.headerOperate = null;
    target.headerTitle = null;
    target.lvWrongQuestionTag = null;
  }
}
