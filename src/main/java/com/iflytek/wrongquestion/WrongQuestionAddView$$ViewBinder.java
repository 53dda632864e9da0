/*
 * Connects each view field of a WrongQuestionAddView to the view with the matching resource id,
 * and releases those fields again. `bind` looks up each id inside `source` through the ButterKnife
 * finder, then casts the found view to the field's declared type and stores it on the target.
 * `unbind` sets the same forty fields back to null. `bind` has to run after the target's layout is
 * in place, because every lookup is required and fails when the id is absent. After `unbind`, any
 * use of these fields on the target finds null.
 */
package com.iflytek.wrongquestion;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.SlipButton;
import com.widget.RotateImageView;

/**
 * The type parameter is bounded by WrongQuestionAddView, so the binder can fill fields on that
 * activity or on any subclass of it.
 */
public class WrongQuestionAddView$$ViewBinder<T extends WrongQuestionAddView> implements ButterKnife.ViewBinder<T> {
  /**
   * `source` is the object searched for views. For an activity this is normally the activity
   * itself. Each lookup passes a "field '...'" description, so a failure message names the field
   * that could not be filled.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each found view is only held here until it has been
    // cast and assigned.
    View view;
    // `findRequiredView` stops binding with an exception naming the field if the layout has no
    // view with this id. No field after it is filled in that case.
    view = (View) finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    // `castView` checks the found view against the field's type and fails with the same field
    // description if it does not match. A layout change that swaps a widget class therefore
    // surfaces here rather than at first use.
    target.headerBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = (View) finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_save_and_share, "field 'tvSaveAndShare'");
    target.tvSaveAndShare = (TextView) finder.castView(view, R.id.tv_save_and_share, "field 'tvSaveAndShare'");
    view = (View) finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'");
    target.tvSave = (TextView) finder.castView(view, R.id.tv_save, "field 'tvSave'");
    view = (View) finder.findRequiredView(source, R.id.tv_content_label, "field 'tvContentLabel'");
    target.tvContentLabel = (TextView) finder.castView(view, R.id.tv_content_label, "field 'tvContentLabel'");
    view = (View) finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    // The content text box. The activity reads its text in the validity check and in the upload.
    target.etContent = (EditText) finder.castView(view, R.id.et_content, "field 'etContent'");
    view = (View) finder.findRequiredView(source, R.id.gridview_content_pic, "field 'gridviewContentPic'");
    // A custom grid type from the app's utilities. The activity gives it the adapter for the
    // content pictures.
    target.gridviewContentPic = (MyGridView) finder.castView(view, R.id.gridview_content_pic, "field 'gridviewContentPic'");
    view = (View) finder.findRequiredView(source, R.id.tv_anw_label, "field 'tvAnwLabel'");
    target.tvAnwLabel = (TextView) finder.castView(view, R.id.tv_anw_label, "field 'tvAnwLabel'");
    view = (View) finder.findRequiredView(source, R.id.et_answer, "field 'etAnswer'");
    target.etAnswer = (EditText) finder.castView(view, R.id.et_answer, "field 'etAnswer'");
    view = (View) finder.findRequiredView(source, R.id.gridview_answer_pic, "field 'gridviewAnswerPic'");
    // The second grid holds the answer pictures and gets its own adapter in the activity.
    target.gridviewAnswerPic = (MyGridView) finder.castView(view, R.id.gridview_answer_pic, "field 'gridviewAnswerPic'");
    view = (View) finder.findRequiredView(source, R.id.answer_view, "field 'answerView'");
    target.answerView = (LinearLayout) finder.castView(view, R.id.answer_view, "field 'answerView'");
    view = (View) finder.findRequiredView(source, R.id.tv_subject, "field 'tvSubject'");
    target.tvSubject = (TextView) finder.castView(view, R.id.tv_subject, "field 'tvSubject'");
    view = (View) finder.findRequiredView(source, R.id.rl_choose_subject, "field 'rlChooseSubject'");
    target.rlChooseSubject = (RelativeLayout) finder.castView(view, R.id.rl_choose_subject, "field 'rlChooseSubject'");
    view = (View) finder.findRequiredView(source, R.id.rl_choose_class, "field 'rlChooseClass'");
    target.rlChooseClass = (RelativeLayout) finder.castView(view, R.id.rl_choose_class, "field 'rlChooseClass'");
    view = (View) finder.findRequiredView(source, R.id.tv_class, "field 'tvClass'");
    target.tvClass = (TextView) finder.castView(view, R.id.tv_class, "field 'tvClass'");
    view = (View) finder.findRequiredView(source, R.id.tv_wrong_reason, "field 'tvWrongReason'");
    target.tvWrongReason = (TextView) finder.castView(view, R.id.tv_wrong_reason, "field 'tvWrongReason'");
    view = (View) finder.findRequiredView(source, R.id.rl_wrong_reason, "field 'rlWrongReason'");
    target.rlWrongReason = (RelativeLayout) finder.castView(view, R.id.rl_wrong_reason, "field 'rlWrongReason'");
    view = (View) finder.findRequiredView(source, R.id.rb_more, "field 'rbMore'");
    // A custom slide toggle. For students the activity uses it to show or hide the extra settings
    // block and to reset those settings when it is switched off.
    target.rbMore = (SlipButton) finder.castView(view, R.id.rb_more, "field 'rbMore'");
    view = (View) finder.findRequiredView(source, R.id.rl_more, "field 'rlMore'");
    target.rlMore = (RelativeLayout) finder.castView(view, R.id.rl_more, "field 'rlMore'");
    view = (View) finder.findRequiredView(source, R.id.tv_not_required_input_label, "field 'tvNotRequiredInputLabel'");
    target.tvNotRequiredInputLabel = (TextView) finder.castView(view, R.id.tv_not_required_input_label, "field 'tvNotRequiredInputLabel'");
    view = (View) finder.findRequiredView(source, R.id.rl_choose_difficulty, "field 'rlChooseDifficulty'");
    target.rlChooseDifficulty = (RelativeLayout) finder.castView(view, R.id.rl_choose_difficulty, "field 'rlChooseDifficulty'");
    view = (View) finder.findRequiredView(source, R.id.tv_difficulty_des, "field 'tvDifficultyDes'");
    target.tvDifficultyDes = (TextView) finder.castView(view, R.id.tv_difficulty_des, "field 'tvDifficultyDes'");
    // The five star images are bound one by one because the activity gives each star its own click
    // case with its own difficulty value.
    view = (View) finder.findRequiredView(source, R.id.iv_star1, "field 'ivStar1'");
    target.ivStar1 = (ImageView) finder.castView(view, R.id.iv_star1, "field 'ivStar1'");
    view = (View) finder.findRequiredView(source, R.id.iv_star2, "field 'ivStar2'");
    target.ivStar2 = (ImageView) finder.castView(view, R.id.iv_star2, "field 'ivStar2'");
    view = (View) finder.findRequiredView(source, R.id.iv_star3, "field 'ivStar3'");
    target.ivStar3 = (ImageView) finder.castView(view, R.id.iv_star3, "field 'ivStar3'");
    view = (View) finder.findRequiredView(source, R.id.iv_star4, "field 'ivStar4'");
    target.ivStar4 = (ImageView) finder.castView(view, R.id.iv_star4, "field 'ivStar4'");
    view = (View) finder.findRequiredView(source, R.id.iv_star5, "field 'ivStar5'");
    target.ivStar5 = (ImageView) finder.castView(view, R.id.iv_star5, "field 'ivStar5'");
    view = (View) finder.findRequiredView(source, R.id.ll_stars, "field 'llStars'");
    target.llStars = (LinearLayout) finder.castView(view, R.id.ll_stars, "field 'llStars'");
    view = (View) finder.findRequiredView(source, R.id.tv_knowledge, "field 'tvKnowledge'");
    target.tvKnowledge = (TextView) finder.castView(view, R.id.tv_knowledge, "field 'tvKnowledge'");
    view = (View) finder.findRequiredView(source, R.id.rl_choose_knowledge, "field 'rlChooseKnowledge'");
    target.rlChooseKnowledge = (RelativeLayout) finder.castView(view, R.id.rl_choose_knowledge, "field 'rlChooseKnowledge'");
    view = (View) finder.findRequiredView(source, R.id.ll_more_settings, "field 'llMoreSettings'");
    target.llMoreSettings = (LinearLayout) finder.castView(view, R.id.ll_more_settings, "field 'llMoreSettings'");
    view = (View) finder.findRequiredView(source, R.id.ll_rethink, "field 'llRethink'");
    target.llRethink = (LinearLayout) finder.castView(view, R.id.ll_rethink, "field 'llRethink'");
    // The rethink text box, whose length drives the remaining-characters counter bound just below.
    view = (View) finder.findRequiredView(source, R.id.et_rethink_content, "field 'etRethinkContent'");
    target.etRethinkContent = (EditText) finder.castView(view, R.id.et_rethink_content, "field 'etRethinkContent'");
    view = (View) finder.findRequiredView(source, R.id.tv_rethink_char_left, "field 'tvRethinkCharLeft'");
    target.tvRethinkCharLeft = (TextView) finder.castView(view, R.id.tv_rethink_char_left, "field 'tvRethinkCharLeft'");
    view = (View) finder.findRequiredView(source, R.id.rl_choose_understand, "field 'rlChooseUnderstand'");
    target.rlChooseUnderstand = (RelativeLayout) finder.castView(view, R.id.rl_choose_understand, "field 'rlChooseUnderstand'");
    view = (View) finder.findRequiredView(source, R.id.rb_understood, "field 'rbUnderstood'");
    // These two radio buttons and the group after them feed the understood/not-understood value
    // the activity sends for students.
    target.rbUnderstood = (RadioButton) finder.castView(view, R.id.rb_understood, "field 'rbUnderstood'");
    view = (View) finder.findRequiredView(source, R.id.rb_not_understand, "field 'rbNotUnderstand'");
    target.rbNotUnderstand = (RadioButton) finder.castView(view, R.id.rb_not_understand, "field 'rbNotUnderstand'");
    view = (View) finder.findRequiredView(source, R.id.rg_understand, "field 'rgUnderstand'");
    target.rgUnderstand = (RadioGroup) finder.castView(view, R.id.rg_understand, "field 'rgUnderstand'");
    // The root layout is bound last. The activity scrolls it when the soft keyboard appears.
    view = (View) finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = (RelativeLayout) finder.castView(view, R.id.root, "field 'root'");
  }

  /**
   * Clears every reference that `bind` set, in the same order, so the target stops holding views
   * once it no longer needs them. Calling `unbind` and then touching one of these fields on the
   * target gives a NullPointerException.
   */
  @Override public void unbind(T target) {
    // Only the target's fields are cleared. The views themselves and the listeners the activity
    // attached to them are not touched here.
    target.headerBack = null;
    target.tvBack = null;
    target.headerTitle = null;
    target.tvSaveAndShare = null;
    target.tvSave = null;
    target.tvContentLabel = null;
    target.etContent = null;
    target.gridviewContentPic = null;
    target.tvAnwLabel = null;
    target.etAnswer = null;
    target.gridviewAnswerPic = null;
    target.answerView = null;
    target.tvSubject = null;
    target.rlChooseSubject = null;
    target.rlChooseClass = null;
    target.tvClass = null;
    target.tvWrongReason = null;
    target.rlWrongReason = null;
    target.rbMore = null;
    target.rlMore = null;
    target.tvNotRequiredInputLabel = null;
    target.rlChooseDifficulty = null;
    target.tvDifficultyDes = null;
    target.ivStar1 = null;
    target.ivStar2 = null;
    target.ivStar3 = null;
    target.ivStar4 = null;
    target.ivStar5 = null;
    target.llStars = null;
    target.tvKnowledge = null;
    target.rlChooseKnowledge = null;
    target.llMoreSettings = null;
    target.llRethink = null;
    target.etRethinkContent = null;
    target.tvRethinkCharLeft = null;
    target.rlChooseUnderstand = null;
    target.rbUnderstood = null;
    target.rbNotUnderstand = null;
    target.rgUnderstand = null;
    target.root = null;
  }
}
