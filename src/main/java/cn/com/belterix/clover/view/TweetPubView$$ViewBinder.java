/*
 * Binds a TweetPubView's view fields to the child views found in a source, and clears them again.
 * The bind method looks up each resource id with findRequiredView. That call throws, with the
 * quoted field description in its message, when the id is not found. The found View is either
 * stored as is or cast with castView to the field's declared type. The unbind method sets the same
 * fields back to null so the target stops holding the views. The target must not use these fields
 * before bind has completed or after unbind has run.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Generic over T so the same binder serves TweetPubView and any subclass of it; it writes the
 * fields directly, so they must not be private.
 */
public class TweetPubView$$ViewBinder<T extends cn.com.belterix.clover.view.TweetPubView> implements ButterKnife.ViewBinder<T> {
  /**
   * A single local reference is reused for every lookup; if any id is missing the exception stops
   * binding there, so fields earlier in the sequence are already set and later ones stay unset.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps, lookup then cast, and the id and description are passed again so
    // that a failed cast can name both.
    view = finder.findRequiredView(source, R.id.cb_checked, "field 'cbChecked'");
    target.cbChecked = finder.castView(view, R.id.cb_checked, "field 'cbChecked'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    target.scrollContent = finder.castView(view, R.id.view_tweet_publish_scrollview, "field 'scrollContent'");
    // The loading box is assigned with no cast, so the vLoading field is declared as View or a
    // supertype of it.
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_receiver, "field 'llReceiver'");
    target.llReceiver = finder.castView(view, R.id.view_tweet_publish_receiver, "field 'llReceiver'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_receiver_input, "field 'actvReceiver'");
    target.actvReceiver = finder.castView(view, R.id.view_tweet_publish_receiver_input, "field 'actvReceiver'");
    // Unlike rivSubjectAdd, rivCourseAdd and rivClassroomAdd, which are cast, the receiver add
    // view is stored as a plain View.
    view = finder.findRequiredView(source, R.id.view_tweet_publish_receiver_add, "field 'rivReceiverAdd'");
    target.rivReceiverAdd = view;
    view = finder.findRequiredView(source, R.id.tv_choose_count, "field 'tvReceiverCount'");
    target.tvReceiverCount = finder.castView(view, R.id.tv_choose_count, "field 'tvReceiverCount'");
    // The receiverView field is also stored uncast.
    view = finder.findRequiredView(source, R.id.receiver_ll, "field 'receiverView'");
    target.receiverView = view;
    view = finder.findRequiredView(source, R.id.view_tweet_publish_title, "field 'llTitle'");
    target.llTitle = finder.castView(view, R.id.view_tweet_publish_title, "field 'llTitle'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_title_input, "field 'etTitle'");
    target.etTitle = finder.castView(view, R.id.view_tweet_publish_title_input, "field 'etTitle'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_subject, "field 'llSubject'");
    target.llSubject = finder.castView(view, R.id.view_tweet_publish_subject, "field 'llSubject'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_subject_input, "field 'etSubject'");
    target.etSubject = finder.castView(view, R.id.view_tweet_publish_subject_input, "field 'etSubject'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_subject_add, "field 'rivSubjectAdd'");
    target.rivSubjectAdd = finder.castView(view, R.id.view_tweet_publish_subject_add, "field 'rivSubjectAdd'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_course, "field 'llCourse'");
    target.llCourse = finder.castView(view, R.id.view_tweet_publish_course, "field 'llCourse'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_course_input, "field 'etCourse'");
    target.etCourse = finder.castView(view, R.id.view_tweet_publish_course_input, "field 'etCourse'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_course_add, "field 'rivCourseAdd'");
    target.rivCourseAdd = finder.castView(view, R.id.view_tweet_publish_course_add, "field 'rivCourseAdd'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_classroom, "field 'llClassroom'");
    target.llClassroom = finder.castView(view, R.id.view_tweet_publish_classroom, "field 'llClassroom'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_classroom_input, "field 'etClassroom'");
    target.etClassroom = finder.castView(view, R.id.view_tweet_publish_classroom_input, "field 'etClassroom'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_classroom_add, "field 'rivClassroomAdd'");
    target.rivClassroomAdd = finder.castView(view, R.id.view_tweet_publish_classroom_add, "field 'rivClassroomAdd'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.view_tweet_publish_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_content_input, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.view_tweet_publish_content_input, "field 'etContent'");
    // castView returns whatever type the field expects, so a layout element of a different class
    // fails here rather than at a later use.
    view = finder.findRequiredView(source, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    target.gvPictures = finder.castView(view, R.id.view_tweet_publish_pictures, "field 'gvPictures'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_admin, "field 'adminLayout'");
    target.adminLayout = finder.castView(view, R.id.view_tweet_publish_admin, "field 'adminLayout'");
    view = finder.findRequiredView(source, R.id.view_tweet_publish_admin_input, "field 'adminEditText'");
    target.adminEditText = finder.castView(view, R.id.view_tweet_publish_admin_input, "field 'adminEditText'");
    // The timer container is kept as a plain View, while its text and setting children are cast to
    // their own field types.
    view = finder.findRequiredView(source, R.id.send_timer, "field 'timerLayout'");
    target.timerLayout = view;
    view = finder.findRequiredView(source, R.id.timer_text, "field 'timerText'");
    target.timerText = finder.castView(view, R.id.timer_text, "field 'timerText'");
    view = finder.findRequiredView(source, R.id.view_settings_timer, "field 'timerSetting'");
    target.timerSetting = finder.castView(view, R.id.view_settings_timer, "field 'timerSetting'");
    // Field names containing underscores are written exactly as the target declares them, and each
    // description string quotes the same name.
    view = finder.findRequiredView(source, R.id.rtl_msg_notice, "field 'rtl_msg_notice'");
    target.rtl_msg_notice = finder.castView(view, R.id.rtl_msg_notice, "field 'rtl_msg_notice'");
    view = finder.findRequiredView(source, R.id.msg_notice_checked, "field 'msg_notice_checked'");
    target.msg_notice_checked = finder.castView(view, R.id.msg_notice_checked, "field 'msg_notice_checked'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = finder.findRequiredView(source, R.id.tv_publish_admin, "field 'tvPublishAdmin'");
    target.tvPublishAdmin = finder.castView(view, R.id.tv_publish_admin, "field 'tvPublishAdmin'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnWords'");
    target.btnWords = finder.castView(view, R.id.view_note_publish_words_left, "field 'btnWords'");
    // The last two lookups store the picture and recorder icons uncast, as recordAcion is spelled
    // in the target.
    view = finder.findRequiredView(source, R.id.icon_pic, "field 'picAction'");
    target.picAction = view;
    view = finder.findRequiredView(source, R.id.icon_recorder, "field 'recordAcion'");
    target.recordAcion = view;
  }

  /**
   * Nulls every field that bind assigns, in the same order; it does not touch the views
   * themselves, and on a target whose bind stopped partway it only re-nulls fields that were never
   * set.
   */
  @Override public void unbind(T target) {
    target.cbChecked = null;
    target.scrollContent = null;
    target.vLoading = null;
    target.ivLoading = null;
    target.llReceiver = null;
    target.actvReceiver = null;
    target.rivReceiverAdd = null;
    target.tvReceiverCount = null;
    target.receiverView = null;
    target.llTitle = null;
    target.etTitle = null;
    target.llSubject = null;
    target.etSubject = null;
    target.rivSubjectAdd = null;
    target.llCourse = null;
    target.etCourse = null;
    target.rivCourseAdd = null;
    target.llClassroom = null;
    target.etClassroom = null;
    target.rivClassroomAdd = null;
    target.llContent = null;
    target.etContent = null;
    target.gvPictures = null;
    target.adminLayout = null;
    target.adminEditText = null;
    target.timerLayout = null;
    target.timerText = null;
    target.timerSetting = null;
    target.rtl_msg_notice = null;
    target.msg_notice_checked = null;
    target.vVoice = null;
    target.tvPublishAdmin = null;
    target.btnWords = null;
    target.picAction = null;
    target.recordAcion = null;
  }
}
