/*
 * Wires the layout views of the "me" fragment into its fields and releases them again, in the form
 * ButterKnife uses for its generated binders. bind looks up each view by resource id in the source
 * and casts it to the field's type. unbind sets every one of those fields back to null, so the two
 * methods must list the same fields.
 */
package com.iflytek;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class JXTMeView$$ViewBinder<T extends com.iflytek.JXTMeView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids stops binding
   * with an error. The quoted text is the field description ButterKnife puts in that error. The
   * single local view is reused for every lookup-and-assign pair.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.me_archives, "field 'meArchives'");
    target.meArchives = finder.castView(view, R.id.me_archives, "field 'meArchives'");
    view = finder.findRequiredView(source, R.id.me_contact, "field 'meContact'");
    target.meContact = finder.castView(view, R.id.me_contact, "field 'meContact'");
    view = finder.findRequiredView(source, R.id.me_collect, "field 'meCollect'");
    target.meCollect = finder.castView(view, R.id.me_collect, "field 'meCollect'");
    view = finder.findRequiredView(source, R.id.me_person_space, "field 'mePersonSpace'");
    target.mePersonSpace = finder.castView(view, R.id.me_person_space, "field 'mePersonSpace'");
    view = finder.findRequiredView(source, R.id.me_class_space, "field 'meClassSpace'");
    target.meClassSpace = finder.castView(view, R.id.me_class_space, "field 'meClassSpace'");
    view = finder.findRequiredView(source, R.id.me_settiing, "field 'meSettiing'");
    target.meSettiing = finder.castView(view, R.id.me_settiing, "field 'meSettiing'");
    // llUser, learningView, beanView, metalView and relative are declared as plain View, so they
    // are assigned directly without castView.
    view = finder.findRequiredView(source, R.id.view_settings_user, "field 'llUser'");
    target.llUser = view;
    view = finder.findRequiredView(source, R.id.view_settings_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.view_settings_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.view_settings_username, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.view_settings_username, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.schoolName, "field 'schoolName'");
    target.schoolName = finder.castView(view, R.id.schoolName, "field 'schoolName'");
    view = finder.findRequiredView(source, R.id.iv_role, "field 'iv_role'");
    target.iv_role = finder.castView(view, R.id.iv_role, "field 'iv_role'");
    view = finder.findRequiredView(source, R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    target.relatedCountView = finder.castView(view, R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    view = finder.findRequiredView(source, R.id.learningView, "field 'learningView'");
    target.learningView = view;
    view = finder.findRequiredView(source, R.id.beansCount, "field 'beansCount'");
    target.beansCount = finder.castView(view, R.id.beansCount, "field 'beansCount'");
    view = finder.findRequiredView(source, R.id.beanView, "field 'beanView'");
    target.beanView = view;
    view = finder.findRequiredView(source, R.id.metalView, "field 'metalView'");
    target.metalView = view;
    view = finder.findRequiredView(source, R.id.metalText, "field 'metalCount'");
    target.metalCount = finder.castView(view, R.id.metalText, "field 'metalCount'");
    view = finder.findRequiredView(source, R.id.reletve_me, "field 'relative'");
    target.relative = view;
  }

  /**
   * Clears all eighteen bound fields so the fragment keeps no references to views once this runs.
   * Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.meArchives = null;
    target.meContact = null;
    target.meCollect = null;
    target.mePersonSpace = null;
    target.meClassSpace = null;
    target.meSettiing = null;
    target.llUser = null;
    target.ivPhoto = null;
    target.tvUserName = null;
    target.schoolName = null;
    target.iv_role = null;
    target.relatedCountView = null;
    target.learningView = null;
    target.beansCount = null;
    target.beanView = null;
    target.metalView = null;
    target.metalCount = null;
    target.relative = null;
  }
}
