/*
 * Wires a homework-arranging screen's widget fields to views in its layout, and later clears them.
 * bind walks a fixed list of resource ids and looks each one up through the ButterKnife Finder
 * against the given source. It casts each view to the target field's type and stores it there.
 * unbind sets the same fields back to null. The binder keeps no state of its own, since everything
 * lives in the target: bind must run before the target uses these fields, and after unbind every
 * one of them reads as null.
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
import com.iflytek.utilities.SlipButton;

/**
 * The type parameter T lets one binder serve HomeworkArrangeView or any subclass. Every field it
 * touches is written directly rather than through setters, so those fields cannot be private on
 * HomeworkArrangeView.
 */
public class HomeworkArrangeView$$ViewBinder<T extends com.iflytek.eclass.views.HomeworkArrangeView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever object the Finder knows how to search, and the Finder decides how ids are
   * resolved against it. Lookups run top to bottom, and findRequiredView throws if an id is
   * absent. A failure partway through therefore leaves the fields assigned so far set and the rest
   * untouched. The quoted description names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each value is consumed by the assignment right after
    // it, before the next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.post_save, "field 'headerOp'");
    // castView converts the found view to the declared type of headerOp, inferred from the
    // assignment. If the view at post_save is not of that type, the cast fails with an error
    // naming the field.
    target.headerOp = finder.castView(view, R.id.post_save, "field 'headerOp'");
    view = finder.findRequiredView(source, R.id.title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.tv_receiver, "field 'tvReceiver'");
    target.tvReceiver = finder.castView(view, R.id.tv_receiver, "field 'tvReceiver'");
    view = finder.findRequiredView(source, R.id.homework_receiver_layout, "field 'homeworkReceiverLayout'");
    target.homeworkReceiverLayout = finder.castView(view, R.id.homework_receiver_layout, "field 'homeworkReceiverLayout'");
    view = finder.findRequiredView(source, R.id.tv_subject, "field 'tvSubject'");
    target.tvSubject = finder.castView(view, R.id.tv_subject, "field 'tvSubject'");
    view = finder.findRequiredView(source, R.id.homework_subject_layout, "field 'homeworkSubjectLayout'");
    target.homeworkSubjectLayout = finder.castView(view, R.id.homework_subject_layout, "field 'homeworkSubjectLayout'");
    view = finder.findRequiredView(source, R.id.homework_name, "field 'mHomeWorkTitleEdit'");
    target.mHomeWorkTitleEdit = finder.castView(view, R.id.homework_name, "field 'mHomeWorkTitleEdit'");
    // There is no castView here because the field accepts a plain View, so the lookup result is
    // stored as it is.
    view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
    target.contentContainer = view;
    // Like contentContainer, contentBtnContainer takes any View, so only the presence of the id is
    // checked.
    view = finder.findRequiredView(source, R.id.content_btn_container, "field 'contentBtnContainer'");
    target.contentBtnContainer = view;
    view = finder.findRequiredView(source, R.id.post_description, "field 'mHomeworkContentEdit'");
    target.mHomeworkContentEdit = finder.castView(view, R.id.post_description, "field 'mHomeworkContentEdit'");
    view = finder.findRequiredView(source, R.id.rg_public_mode, "field 'rgPublicMode'");
    target.rgPublicMode = finder.castView(view, R.id.rg_public_mode, "field 'rgPublicMode'");
    // rbPublic and rbPrivate are looked up from source directly, not through the rgPublicMode view
    // bound just above. Whichever view the Finder returns first for each id is the one stored.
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
    view = finder.findRequiredView(source, R.id.icon_recorder, "field 'mRecordImage'");
    target.mRecordImage = finder.castView(view, R.id.icon_recorder, "field 'mRecordImage'");
    view = finder.findRequiredView(source, R.id.icon_pic, "field 'mPicImage'");
    target.mPicImage = finder.castView(view, R.id.icon_pic, "field 'mPicImage'");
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
    view = finder.findRequiredView(source, R.id.picgrid, "field 'mPicgrid'");
    target.mPicgrid = finder.castView(view, R.id.picgrid, "field 'mPicgrid'");
    // Same pattern as contentContainer: homework_oral_evaluation holds a plain View, so it needs
    // no cast.
    view = finder.findRequiredView(source, R.id.homework_oral_evaluation, "field 'homework_oral_evaluation'");
    target.homework_oral_evaluation = view;
    view = finder.findRequiredView(source, R.id.oral_evaluation_btn, "field 'oral_evaluation_btn'");
    target.oral_evaluation_btn = finder.castView(view, R.id.oral_evaluation_btn, "field 'oral_evaluation_btn'");
    view = finder.findRequiredView(source, R.id.oral_more_layout, "field 'oral_more_layout'");
    target.oral_more_layout = finder.castView(view, R.id.oral_more_layout, "field 'oral_more_layout'");
    view = finder.findRequiredView(source, R.id.homework_book_layout, "field 'bookLayout'");
    target.bookLayout = finder.castView(view, R.id.homework_book_layout, "field 'bookLayout'");
    view = finder.findRequiredView(source, R.id.et_oral_content, "field 'etOralContent'");
    target.etOralContent = finder.castView(view, R.id.et_oral_content, "field 'etOralContent'");
    view = finder.findRequiredView(source, R.id.oral_evaluation_text, "field 'oralEvaluationText'");
    target.oralEvaluationText = finder.castView(view, R.id.oral_evaluation_text, "field 'oralEvaluationText'");
    view = finder.findRequiredView(source, R.id.tv_oral_verify_result, "field 'tvOralVerifyResult'");
    // This is the last lookup. Only once it succeeds are all 32 fields on the target set.
    target.tvOralVerifyResult = finder.castView(view, R.id.tv_oral_verify_result, "field 'tvOralVerifyResult'");
  }

  /**
   * Nulls each field bind assigned, in the same order, so the target no longer holds references to
   * the layout's views. No Finder is needed because nothing is looked up. Calling this before
   * bind, or twice, just writes null over fields that may already be null.
   */
  @Override public void unbind(T target) {
    target.headerOp = null;
    target.headerTitle = null;
    target.tvReceiver = null;
    target.homeworkReceiverLayout = null;
    target.tvSubject = null;
    target.homeworkSubjectLayout = null;
    target.mHomeWorkTitleEdit = null;
    target.contentContainer = null;
    target.contentBtnContainer = null;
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
    target.homework_oral_evaluation = null;
    target.oral_evaluation_btn = null;
    target.oral_more_layout = null;
    target.bookLayout = null;
    target.etOralContent = null;
    target.oralEvaluationText = null;
    target.tvOralVerifyResult = null;
  }
}
