/*
 * Connects the fourteen annotated view fields of JXTPublishPicture to the views of an inflated
 * layout: bind looks up each id through the ButterKnife finder, casts the view to the field's type
 * and assigns it, and unbind sets the same fields back to null. bind has to run before the
 * activity reads any of these fields, and after unbind every one of them reads as null.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class JXTPublishPicture$$ViewBinder<T extends com.iflytek.eclass.views.JXTPublishPicture> implements butterknife.ButterKnife.ViewBinder<T> { 
 @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) { 
    View view;
    view = finder.findRequiredView(source, R.id.edit_space, "field 'edit_space'");
    target.edit_space = (LinearLayout)finder.castView(view, R.id.edit_space, "field 'edit_space'");
    view = finder.findRequiredView(source, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    target.rivEmotion = (RotateImageView)finder.castView(view, R.id.view_note_publish_emotion, "field 'rivEmotion'");
    view = finder.findRequiredView(source, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    target.rivKeyboard = (RotateImageView)finder.castView(view, R.id.view_note_publish_keyboard, "field 'rivKeyboard'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = (EditText)finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.picModel, "field 'picModel'");
    target.picModel = (RadioButton)finder.castView(view, R.id.picModel, "field 'picModel'");
    view = finder.findRequiredView(source, R.id.fileModel, "field 'fileModel'");
    target.fileModel = (RadioButton)finder.castView(view, R.id.fileModel, "field 'fileModel'");
    view = finder.findRequiredView(source, R.id.noScrollgridview, "field 'photoGrid'");
    target.photoGrid = (GridView)finder.castView(view, R.id.noScrollgridview, "field 'photoGrid'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    target.btnClearWords = (Button)finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'uptoLinearLayout'");
    target.uptoLinearLayout = (LinearLayout)finder.castView(view, R.id.view_note_publish_voice, "field 'uptoLinearLayout'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'uptoTextView'");
    target.uptoTextView = (TextView)finder.castView(view, R.id.view_note_publish_voice_tag, "field 'uptoTextView'");
    view = finder.findRequiredView(source, R.id.modelGroup, "field 'modelGroups'");
    target.modelGroups = (RadioGroup)finder.castView(view, R.id.modelGroup, "field 'modelGroups'");
    // updateArea and selectClassName are declared as plain View in the activity, so the found view
    // is assigned directly with no cast.
    view = finder.findRequiredView(source, R.id.updateArea, "field 'updateArea'");
    target.updateArea = view;
    view = finder.findRequiredView(source, R.id.class_name, "field 'selectClassName'");
    target.selectClassName = view;
    view = finder.findRequiredView(source, R.id.class_file_classname, "field 'name'");
    target.name = (TextView)finder.castView(view, R.id.class_file_classname, "field 'name'");
  }

  /**
   * Clears exactly the fields bind assigned, so the activity holds no references to the bound
   * views afterwards.
   */
  @Override public void unbind(T target) { 
    target.edit_space = null;
    target.rivEmotion = null;
    target.rivKeyboard = null;
    target.etWords = null;
    target.picModel = null;
    target.fileModel = null;
    target.photoGrid = null;
    target.btnClearWords = null;
    target.uptoLinearLayout = null;
    target.uptoTextView = null;
    target.modelGroups = null;
    target.updateArea = null;
    target.selectClassName = null;
    target.name = null;
  }
}
