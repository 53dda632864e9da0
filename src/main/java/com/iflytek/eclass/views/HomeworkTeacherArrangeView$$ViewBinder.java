/*
 * Binds 36 views from a layout to fields of a HomeworkTeacherArrangeView target by resource id,
 * using ButterKnife's Finder to look each id up within the given source. bind assigns every field
 * in turn, and unbind sets the same fields back to null, so the two lists must stay in step
 * whenever a field is added or removed. Field names need not match the ids: headerOp is bound to
 * post_save and headerTitle to title.
 */
package com.iflytek.eclass.views;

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

import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.utilities.MyGridView;

/**
 * The type parameter lets the binder serve HomeworkTeacherArrangeView and its subclasses, since it
 * touches only fields reachable through that type.
 */
public class HomeworkTeacherArrangeView$$ViewBinder<T extends HomeworkTeacherArrangeView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field goes through findRequiredView, which fails with an error naming the quoted field if
   * the id is missing from source. castView then converts the found view to the field's declared
   * type and again names the field if the cast fails, so one missing or mistyped view stops
   * binding at that point.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it holds only the most recently found view.
    View view;
    view = finder.findRequiredView(source, R.id.wordCounterTv, "field 'wordCounterTv'");
    target.wordCounterTv = finder.castView(view, R.id.wordCounterTv, "field 'wordCounterTv'");
    // The quoted description appears only in error messages, so it names the field headerOp even
    // though the id is post_save.
    view = finder.findRequiredView(source, R.id.post_save, "field 'headerOp'");
    target.headerOp = finder.castView(view, R.id.post_save, "field 'headerOp'");
    view = finder.findRequiredView(source, R.id.title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.title, "field 'headerTitle'");
    // Two parallel subject rows, the plain one and the _one variant, each bind their own layout,
    // arrow image and label.
    view = finder.findRequiredView(source, R.id.homework_subject_layout_chinese, "field 'subJectRelativeLayout'");
    target.subJectRelativeLayout = finder.castView(view, R.id.homework_subject_layout_chinese, "field 'subJectRelativeLayout'");
    view = finder.findRequiredView(source, R.id.arrow_subject_chinese, "field 'imageViewSubjectChinese'");
    target.imageViewSubjectChinese = finder.castView(view, R.id.arrow_subject_chinese, "field 'imageViewSubjectChinese'");
    view = finder.findRequiredView(source, R.id.tv_subject_chinese, "field 'textViewChinese'");
    target.textViewChinese = finder.castView(view, R.id.tv_subject_chinese, "field 'textViewChinese'");
    view = finder.findRequiredView(source, R.id.homework_subject_layout_chinese_one, "field 'subJectRelativeLayoutOne'");
    target.subJectRelativeLayoutOne = finder.castView(view, R.id.homework_subject_layout_chinese_one, "field 'subJectRelativeLayoutOne'");
    view = finder.findRequiredView(source, R.id.arrow_subject_chinese_one, "field 'imageViewSubjectChineseOne'");
    target.imageViewSubjectChineseOne = finder.castView(view, R.id.arrow_subject_chinese_one, "field 'imageViewSubjectChineseOne'");
    view = finder.findRequiredView(source, R.id.tv_subject_chinese_one, "field 'textViewChineseOne'");
    target.textViewChineseOne = finder.castView(view, R.id.tv_subject_chinese_one, "field 'textViewChineseOne'");
    // No castView here, so the field is a plain View and no type check happens; oralLayout,
    // first_page and second_page are bound the same way.
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.contentLayout = view;
    view = finder.findRequiredView(source, R.id.oral_layout, "field 'oralLayout'");
    target.oralLayout = view;
    view = finder.findRequiredView(source, R.id.tv_receiver, "field 'tvReceiver'");
    target.tvReceiver = finder.castView(view, R.id.tv_receiver, "field 'tvReceiver'");
    view = finder.findRequiredView(source, R.id.homework_receiver_layout, "field 'homeworkReceiverLayout'");
    target.homeworkReceiverLayout = finder.castView(view, R.id.homework_receiver_layout, "field 'homeworkReceiverLayout'");
    // The homework title is split across two edit fields, each bound to its own id.
    view = finder.findRequiredView(source, R.id.homework_name_p1, "field 'mHomeWorkTitleEditP1'");
    target.mHomeWorkTitleEditP1 = finder.castView(view, R.id.homework_name_p1, "field 'mHomeWorkTitleEditP1'");
    view = finder.findRequiredView(source, R.id.homework_name_p2, "field 'mHomeWorkTitleEditP2'");
    target.mHomeWorkTitleEditP2 = finder.castView(view, R.id.homework_name_p2, "field 'mHomeWorkTitleEditP2'");
    view = finder.findRequiredView(source, R.id.post_description, "field 'mHomeworkContentEdit'");
    target.mHomeworkContentEdit = finder.castView(view, R.id.post_description, "field 'mHomeworkContentEdit'");
    // The radio group and both of its buttons are bound separately, so each button can be reached
    // directly as well as through the group.
    view = finder.findRequiredView(source, R.id.rg_public_mode, "field 'rgPublicMode'");
    target.rgPublicMode = finder.castView(view, R.id.rg_public_mode, "field 'rgPublicMode'");
    view = finder.findRequiredView(source, R.id.rb_public, "field 'rbPublic'");
    target.rbPublic = finder.castView(view, R.id.rb_public, "field 'rbPublic'");
    view = finder.findRequiredView(source, R.id.rb_private, "field 'rbPrivate'");
    target.rbPrivate = finder.castView(view, R.id.rb_private, "field 'rbPrivate'");
    view = finder.findRequiredView(source, R.id.public_mode_tip, "field 'publicModeTip'");
    target.publicModeTip = finder.castView(view, R.id.public_mode_tip, "field 'publicModeTip'");
    view = finder.findRequiredView(source, R.id.deadline_ico, "field 'mChooseDeadLineIcon'");
    target.mChooseDeadLineIcon = finder.castView(view, R.id.deadline_ico, "field 'mChooseDeadLineIcon'");
    view = finder.findRequiredView(source, R.id.deadline_time, "field 'mDeadlineDateText'");
    target.mDeadlineDateText = finder.castView(view, R.id.deadline_time, "field 'mDeadlineDateText'");
    // The record and picture icons are separate views from the attachment layouts bound below.
    view = finder.findRequiredView(source, R.id.icon_recorder, "field 'mRecordImage'");
    target.mRecordImage = finder.castView(view, R.id.icon_recorder, "field 'mRecordImage'");
    view = finder.findRequiredView(source, R.id.icon_pic, "field 'mPicImage'");
    target.mPicImage = finder.castView(view, R.id.icon_pic, "field 'mPicImage'");
    // The record-only layout and the record-with-picture layout each have their own delete
    // control, btn_delete_record and btn_delete_record_img.
    view = finder.findRequiredView(source, R.id.attchments_only_record_layout, "field 'mOnlyRecordLayout'");
    target.mOnlyRecordLayout = finder.castView(view, R.id.attchments_only_record_layout, "field 'mOnlyRecordLayout'");
    view = finder.findRequiredView(source, R.id.single_audio_view, "field 'singleAudioView'");
    target.singleAudioView = finder.castView(view, R.id.single_audio_view, "field 'singleAudioView'");
    view = finder.findRequiredView(source, R.id.btn_delete_record, "field 'mOnlyRecordDeleteImg'");
    target.mOnlyRecordDeleteImg = finder.castView(view, R.id.btn_delete_record, "field 'mOnlyRecordDeleteImg'");
    view = finder.findRequiredView(source, R.id.attchments_record_layout, "field 'mRecordLayout'");
    target.mRecordLayout = finder.castView(view, R.id.attchments_record_layout, "field 'mRecordLayout'");
    view = finder.findRequiredView(source, R.id.record_with_pic, "field 'recordWithPic'");
    target.recordWithPic = finder.castView(view, R.id.record_with_pic, "field 'recordWithPic'");
    view = finder.findRequiredView(source, R.id.btn_delete_record_img, "field 'mRecordDeleteImg'");
    target.mRecordDeleteImg = finder.castView(view, R.id.btn_delete_record_img, "field 'mRecordDeleteImg'");
    // The picture grid is cast to the field's declared type, so a layout with a different widget
    // at picgrid fails here rather than later.
    view = finder.findRequiredView(source, R.id.picgrid, "field 'mPicgrid'");
    target.mPicgrid = finder.castView(view, R.id.picgrid, "field 'mPicgrid'");
    view = finder.findRequiredView(source, R.id.homework_book_layout, "field 'bookLayout'");
    target.bookLayout = finder.castView(view, R.id.homework_book_layout, "field 'bookLayout'");
    // The oral-content input and its verify-result label are bound separately from oralLayout.
    view = finder.findRequiredView(source, R.id.et_oral_content, "field 'etOralContent'");
    target.etOralContent = finder.castView(view, R.id.et_oral_content, "field 'etOralContent'");
    view = finder.findRequiredView(source, R.id.tv_oral_verify_result, "field 'tvOralVerifyResult'");
    target.tvOralVerifyResult = finder.castView(view, R.id.tv_oral_verify_result, "field 'tvOralVerifyResult'");
    // The two page containers are bound last; since they are plain View fields, any view type is
    // accepted for them.
    view = finder.findRequiredView(source, R.id.first_page, "field 'first_page'");
    target.first_page = view;
    view = finder.findRequiredView(source, R.id.second_page, "field 'second_page'");
    target.second_page = view;
  }

  /**
   * Sets every field that bind assigned back to null, in the same order, so the target keeps no
   * references to the views. Calling it before bind only leaves the fields null.
   */
  @Override public void unbind(T target) {
    target.wordCounterTv = null;
    target.headerOp = null;
    target.headerTitle = null;
    target.subJectRelativeLayout = null;
    target.imageViewSubjectChinese = null;
    target.textViewChinese = null;
    target.subJectRelativeLayoutOne = null;
    target.imageViewSubjectChineseOne = null;
    target.textViewChineseOne = null;
    target.contentLayout = null;
    target.oralLayout = null;
    target.tvReceiver = null;
    target.homeworkReceiverLayout = null;
    target.mHomeWorkTitleEditP1 = null;
    target.mHomeWorkTitleEditP2 = null;
    target.mHomeworkContentEdit = null;
    target.rgPublicMode = null;
    target.rbPublic = null;
    target.rbPrivate = null;
    target.publicModeTip = null;
    target.mChooseDeadLineIcon = null;
    target.mDeadlineDateText = null;
    target.mRecordImage = null;
    target.mPicImage = null;
    target.mOnlyRecordLayout = null;
    target.singleAudioView = null;
    target.mOnlyRecordDeleteImg = null;
    target.mRecordLayout = null;
    target.recordWithPic = null;
    target.mRecordDeleteImg = null;
    target.mPicgrid = null;
    target.bookLayout = null;
    target.etOralContent = null;
    target.tvOralVerifyResult = null;
    target.first_page = null;
    target.second_page = null;
  }
}
