/*
 * Connects each @Bind field of StandardShareToTrendsActivity to its view and later clears it. bind
 * looks up every id in the source through ButterKnife's Finder and casts the view to the field's
 * type. unbind sets the same ten fields back to null.
 */
package com.iflytek.eclass.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.emoji.EmojiEditTextView;

/**
 * The type parameter lets the same binder serve subclasses of the activity.
 */
public class StandardShareToTrendsActivity$$ViewBinder<T extends StandardShareToTrendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view is required. If an id is missing, the Finder fails, and the quoted field
    // description identifies which field it was.
    view = finder.findRequiredView(source, R.id.receiver_choose, "field 'receiversChooseLayout'");
    // castView converts the found view to the field's declared type and reuses the same
    // description if the view has a different type.
    target.receiversChooseLayout = (RelativeLayout) finder.castView(view, R.id.receiver_choose, "field 'receiversChooseLayout'");
    view = finder.findRequiredView(source, R.id.post_selected, "field 'selectedTextView'");
    target.selectedTextView = (TextView) finder.castView(view, R.id.post_selected, "field 'selectedTextView'");
    view = finder.findRequiredView(source, R.id.post_description, "field 'mContentEdit'");
    target.mContentEdit = (EmojiEditTextView) finder.castView(view, R.id.post_description, "field 'mContentEdit'");
    view = finder.findRequiredView(source, R.id.post_scroll, "field 'post_scroll'");
    target.post_scroll = (LinearLayout) finder.castView(view, R.id.post_scroll, "field 'post_scroll'");
    view = finder.findRequiredView(source, R.id.sure, "field 'sureBtn'");
    target.sureBtn = (TextView) finder.castView(view, R.id.sure, "field 'sureBtn'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (TextView) finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.ll_attach, "field 'll_attach'");
    target.ll_attach = (LinearLayout) finder.castView(view, R.id.ll_attach, "field 'll_attach'");
    view = finder.findRequiredView(source, R.id.attach_name, "field 'attach_name'");
    target.attach_name = (TextView) finder.castView(view, R.id.attach_name, "field 'attach_name'");
    view = finder.findRequiredView(source, R.id.attach_size, "field 'attach_size'");
    target.attach_size = (TextView) finder.castView(view, R.id.attach_size, "field 'attach_size'");
    view = finder.findRequiredView(source, R.id.attach_type, "field 'imgAttachType'");
    target.imgAttachType = (ImageView) finder.castView(view, R.id.attach_type, "field 'imgAttachType'");
 }

  /**
   * Clearing these fields drops the references to the activity's views. Any field added to bind
   * must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.receiversChooseLayout = null;
    target.selectedTextView = null;
    target.mContentEdit = null;
    target.post_scroll = null;
    target.sureBtn = null;
    target.back = null;
    target.ll_attach = null;
    target.attach_name = null;
    target.attach_size = null;
    target.imgAttachType = null;
 }
}
