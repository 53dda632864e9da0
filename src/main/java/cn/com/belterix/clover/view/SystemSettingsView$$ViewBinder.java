/*
 * Binds the settings screen's ten widgets into the fields of a SystemSettingsView and later clears
 * them. bind looks up each view by its resource id in the source and casts it to the field's
 * widget type. unbind sets the same ten fields back to null. The description string passed with
 * each lookup names the field, so a missing view or a wrong type can be reported against that
 * field. bind needs a source whose layout already holds these ids; unbind lets the target drop its
 * references to the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SystemSettingsView$$ViewBinder<T extends SystemSettingsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls: findRequiredView finds the view, and castView converts it to the
   * field's type. A field added here also needs a line in unbind, or the target keeps that view
   * after unbinding.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // One scratch variable is reused for every lookup; its value only matters between a find and
    // the cast that follows it.
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    target.tvCacheSize = (TextView) finder.castView(view, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    view = (View) finder.findRequiredView(source, R.id.ll_clear_cache, "field 'llClearCache'");
    target.llClearCache = (LinearLayout) finder.castView(view, R.id.ll_clear_cache, "field 'llClearCache'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    target.btnNewMsgRemind = (Button) finder.castView(view, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    target.btnAccountManager = (Button) finder.castView(view, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    target.llSettingAboutFleaf = (LinearLayout) finder.castView(view, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    target.llSettingFeedback = (LinearLayout) finder.castView(view, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    target.btnSettingMyAccount = (Button) finder.castView(view, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_offline, "field 'btnOffline'");
    target.btnOffline = (Button) finder.castView(view, R.id.view_settings_offline, "field 'btnOffline'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_language, "field 'llsettingLanguage'");
    target.llsettingLanguage = (LinearLayout) finder.castView(view, R.id.view_settings_language, "field 'llsettingLanguage'");
    view = (View) finder.findRequiredView(source, R.id.view_settings_language_tv, "field 'tvLanguage'");
    target.tvLanguage = (TextView) finder.castView(view, R.id.view_settings_language_tv, "field 'tvLanguage'");
  }

  /**
   * Nulls all ten fields that bind set. Until bind runs again, every widget field of the target is
   * null.
   */
  @Override public void unbind(T target) {
    target.tvCacheSize = null;
    target.llClearCache = null;
    target.btnNewMsgRemind = null;
    target.btnAccountManager = null;
    target.llSettingAboutFleaf = null;
    target.llSettingFeedback = null;
    target.btnSettingMyAccount = null;
    target.btnOffline = null;
    target.llsettingLanguage = null;
    target.tvLanguage = null;
  }
}
