/*
 * Connects the activity's view fields to the inflated layout and lets them go again. bind looks up
 * each of eight views by resource id through the Finder and casts it to the field's type. unbind
 * clears the same eight fields so the activity no longer holds the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cn.com.belterix.clover.R;

public class PublishPicture_pre$$ViewBinder<T extends PublishPicture_pre> implements ViewBinder<T> {
  /**
   * Each lookup is required. findRequiredView fails, quoting the field description, when the id is
   * absent from source, and castView uses the same description if the view has the wrong type.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    target.rivEmotion = finder.castView(view, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    view = finder.findRequiredView(source, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    target.rivKeyboard = finder.castView(view, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.noScrollgridview, "field 'photoGrid'");
    target.photoGrid = finder.castView(view, R.id.noScrollgridview, "field 'photoGrid'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    target.btnClearWords = finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'uptoLinearLayout'");
    target.uptoLinearLayout = finder.castView(view, R.id.view_note_publish_voice, "field 'uptoLinearLayout'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'uptoTextView'");
    target.uptoTextView = finder.castView(view, R.id.view_note_publish_voice_tag, "field 'uptoTextView'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'arrowImageView'");
    target.arrowImageView = finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'arrowImageView'");
  }

  /**
   * Nulls exactly the fields set in bind. A field added to bind needs a matching line here, or the
   * view stays referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.rivEmotion = null;
    target.rivKeyboard = null;
    target.etWords = null;
    target.photoGrid = null;
    target.btnClearWords = null;
    target.uptoLinearLayout = null;
    target.uptoTextView = null;
    target.arrowImageView = null;
  }
}
