/*
 * Binds each view field of WrongQuestionDetailView to the widget with the matching id under a
 * given source, and later clears those fields again. bind walks a fixed list of ids. For each one
 * it asks the Finder to locate the required view and, for typed fields, to cast it to the field's
 * declared type. It then stores the result straight into the target's package-visible field.
 * unbind sets each of those fields back to null so the target stops referencing the old view tree.
 * The set of fields in both methods has to match the @Bind fields declared on the target.
 */
package com.iflytek.wrongquestion;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

// Generated code from Butter Knife. Do not modify!
public class WrongQuestionDetailView$$ViewBinder<T extends com.iflytek.wrongquestion.WrongQuestionDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * Works against any source the Finder can search, such as an activity or a view. Every lookup is
   * required, so an id missing from the layout stops binding with an error naming the quoted field
   * instead of leaving a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch reference that holds each looked-up view until it is cast and stored, reused for
    // every id.
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    // castView checks the found view against the field's type (RotateImageView here) and reports
    // the same field description if the layout widget is of another type.
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.divider_header, "field 'dividerHeader'");
    // Divider fields are declared as plain View, so the found view is stored without a cast; the
    // same holds for the other two dividers.
    target.dividerHeader = view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_answer, "field 'tvAnswer'");
    target.tvAnswer = finder.castView(view, R.id.tv_answer, "field 'tvAnswer'");
    view = finder.findRequiredView(source, R.id.tagview, "field 'tagview'");
    target.tagview = finder.castView(view, R.id.tagview, "field 'tagview'");
    view = finder.findRequiredView(source, R.id.divider_wrong_tag, "field 'dividerWrongTag'");
    target.dividerWrongTag = view;
    view = finder.findRequiredView(source, R.id.tv_wrong_tag_label, "field 'tvWrongTagLabel'");
    target.tvWrongTagLabel = finder.castView(view, R.id.tv_wrong_tag_label, "field 'tvWrongTagLabel'");
    view = finder.findRequiredView(source, R.id.tv_knowledge, "field 'tvKnowledge'");
    target.tvKnowledge = finder.castView(view, R.id.tv_knowledge, "field 'tvKnowledge'");
    // The five star images are bound as separate fields, and the target passes all five together
    // to its difficulty display.
    view = finder.findRequiredView(source, R.id.iv_star1, "field 'ivStar1'");
    target.ivStar1 = finder.castView(view, R.id.iv_star1, "field 'ivStar1'");
    view = finder.findRequiredView(source, R.id.iv_star2, "field 'ivStar2'");
    target.ivStar2 = finder.castView(view, R.id.iv_star2, "field 'ivStar2'");
    view = finder.findRequiredView(source, R.id.iv_star3, "field 'ivStar3'");
    target.ivStar3 = finder.castView(view, R.id.iv_star3, "field 'ivStar3'");
    view = finder.findRequiredView(source, R.id.iv_star4, "field 'ivStar4'");
    target.ivStar4 = finder.castView(view, R.id.iv_star4, "field 'ivStar4'");
    view = finder.findRequiredView(source, R.id.iv_star5, "field 'ivStar5'");
    target.ivStar5 = finder.castView(view, R.id.iv_star5, "field 'ivStar5'");
    view = finder.findRequiredView(source, R.id.tv_difficulty_des, "field 'tvDifficultyDes'");
    target.tvDifficultyDes = finder.castView(view, R.id.tv_difficulty_des, "field 'tvDifficultyDes'");
    view = finder.findRequiredView(source, R.id.divider_rethink, "field 'dividerRethink'");
    target.dividerRethink = view;
    view = finder.findRequiredView(source, R.id.tv_rethink_label, "field 'tvRethinkLabel'");
    target.tvRethinkLabel = finder.castView(view, R.id.tv_rethink_label, "field 'tvRethinkLabel'");
    view = finder.findRequiredView(source, R.id.tv_rethink, "field 'tvRethink'");
    target.tvRethink = finder.castView(view, R.id.tv_rethink, "field 'tvRethink'");
    view = finder.findRequiredView(source, R.id.tv_source, "field 'tvSource'");
    target.tvSource = finder.castView(view, R.id.tv_source, "field 'tvSource'");
    view = finder.findRequiredView(source, R.id.tv_understand, "field 'tvUnderstand'");
    target.tvUnderstand = finder.castView(view, R.id.tv_understand, "field 'tvUnderstand'");
    // tv_understand and tv_understand_btn are separate widgets; the target shows at most one of
    // them, depending on role and mode.
    view = finder.findRequiredView(source, R.id.tv_understand_btn, "field 'tvUnderstandBtn'");
    target.tvUnderstandBtn = finder.castView(view, R.id.tv_understand_btn, "field 'tvUnderstandBtn'");
    view = finder.findRequiredView(source, R.id.iv_content, "field 'ivContent'");
    target.ivContent = finder.castView(view, R.id.iv_content, "field 'ivContent'");
    view = finder.findRequiredView(source, R.id.iv_content_mask, "field 'ivContentMask'");
    target.ivContentMask = finder.castView(view, R.id.iv_content_mask, "field 'ivContentMask'");
    view = finder.findRequiredView(source, R.id.tv_content_pic_num, "field 'tvContentPicNum'");
    target.tvContentPicNum = finder.castView(view, R.id.tv_content_pic_num, "field 'tvContentPicNum'");
    // The containers are cast like the other fields, so the layout must use a RelativeLayout or a
    // subclass for these ids, or binding fails here.
    view = finder.findRequiredView(source, R.id.rl_content_pic_container, "field 'rlContentPicContainer'");
    target.rlContentPicContainer = finder.castView(view, R.id.rl_content_pic_container, "field 'rlContentPicContainer'");
    view = finder.findRequiredView(source, R.id.tv_content_label, "field 'tvContentLabel'");
    target.tvContentLabel = finder.castView(view, R.id.tv_content_label, "field 'tvContentLabel'");
    view = finder.findRequiredView(source, R.id.iv_ans, "field 'ivAns'");
    target.ivAns = finder.castView(view, R.id.iv_ans, "field 'ivAns'");
    view = finder.findRequiredView(source, R.id.iv_ans_mask, "field 'ivAnsMask'");
    target.ivAnsMask = finder.castView(view, R.id.iv_ans_mask, "field 'ivAnsMask'");
    view = finder.findRequiredView(source, R.id.tv_ans_pic_num, "field 'tvAnsPicNum'");
    target.tvAnsPicNum = finder.castView(view, R.id.tv_ans_pic_num, "field 'tvAnsPicNum'");
    view = finder.findRequiredView(source, R.id.rl_ans_pic_container, "field 'rlAnsPicContainer'");
    target.rlAnsPicContainer = finder.castView(view, R.id.rl_ans_pic_container, "field 'rlAnsPicContainer'");
    view = finder.findRequiredView(source, R.id.tv_ans_label, "field 'tvAnsLabel'");
    target.tvAnsLabel = finder.castView(view, R.id.tv_ans_label, "field 'tvAnsLabel'");
    // Here the field name differs from the id: tv_ans_label_no_answer feeds tvNoAnswer, and the
    // next two bindings follow the same pattern for the no-wrong-tag and no-rethink placeholders.
    view = finder.findRequiredView(source, R.id.tv_ans_label_no_answer, "field 'tvNoAnswer'");
    target.tvNoAnswer = finder.castView(view, R.id.tv_ans_label_no_answer, "field 'tvNoAnswer'");
    view = finder.findRequiredView(source, R.id.tv_wrong_tag_label_no_wrong_tag, "field 'tvNoWrongTag'");
    target.tvNoWrongTag = finder.castView(view, R.id.tv_wrong_tag_label_no_wrong_tag, "field 'tvNoWrongTag'");
    view = finder.findRequiredView(source, R.id.tv_rethink_label_no_rethink, "field 'tvNoRethink'");
    target.tvNoRethink = finder.castView(view, R.id.tv_rethink_label_no_rethink, "field 'tvNoRethink'");
  }

  /**
   * Clears every field that bind assigned, in the same order. Only the target's references are
   * dropped; the views themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.headerBack = null;
    target.headerTitle = null;
    target.dividerHeader = null;
    target.tvContent = null;
    target.tvAnswer = null;
    target.tagview = null;
    target.dividerWrongTag = null;
    target.tvWrongTagLabel = null;
    target.tvKnowledge = null;
    target.ivStar1 = null;
    target.ivStar2 = null;
    target.ivStar3 = null;
    target.ivStar4 = null;
    target.ivStar5 = null;
    target.tvDifficultyDes = null;
    target.dividerRethink = null;
    target.tvRethinkLabel = null;
    target.tvRethink = null;
    target.tvSource = null;
    target.tvUnderstand = null;
    target.tvUnderstandBtn = null;
    target.ivContent = null;
    target.ivContentMask = null;
    target.tvContentPicNum = null;
    target.rlContentPicContainer = null;
    target.tvContentLabel = null;
    target.ivAns = null;
    target.ivAnsMask = null;
    target.tvAnsPicNum = null;
    target.rlAnsPicContainer = null;
    target.tvAnsLabel = null;
    target.tvNoAnswer = null;
    target.tvNoWrongTag = null;
    target.tvNoRethink = null;
  }
}
