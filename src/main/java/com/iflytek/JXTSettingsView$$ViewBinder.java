/*
 * Fills the view fields of a JXTSettingsView from its layout through ButterKnife and clears them
 * again. bind looks up each resource id in the source with findRequiredView, casts the found view
 * to the field's type and stores it in the target. unbind sets the same eleven fields back to
 * null. Each id used here must match the @Bind annotation on the matching field in
 * JXTSettingsView, and the two methods must stay in step so that every bound field is also
 * released.
 */
package com.iflytek;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * 设置
 * @param <T>
 */
public class JXTSettingsView$$ViewBinder<T extends JXTSettingsView> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once the target's layout is set. A missing id makes findRequiredView fail instead of
     * leaving a null field, and the quoted text only names the field in that failure message.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
        // castView takes its target type from the field, so changing a view's class in the layout
        // without changing the field makes this cast fail at bind time.
        target.btnNewMsgRemind = finder.castView(view, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
        view = finder.findRequiredView(source, R.id.ll_clear_cache, "field 'llClearCache'");
        target.llClearCache = finder.castView(view, R.id.ll_clear_cache, "field 'llClearCache'");
        view = finder.findRequiredView(source, R.id.view_settings_cache_size, "field 'tvCacheSize'");
        target.tvCacheSize = finder.castView(view, R.id.view_settings_cache_size, "field 'tvCacheSize'");
        view = finder.findRequiredView(source, R.id.view_settings_language, "field 'llsettingLanguage'");
        target.llsettingLanguage = finder.castView(view, R.id.view_settings_language, "field 'llsettingLanguage'");
        view = finder.findRequiredView(source, R.id.view_settings_language_tv, "field 'tvLanguage'");
        target.tvLanguage = finder.castView(view, R.id.view_settings_language_tv, "field 'tvLanguage'");
        view = finder.findRequiredView(source, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
        target.btnSettingMyAccount = finder.castView(view, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
        view = finder.findRequiredView(source, R.id.view_settings_account_manager, "field 'btnAccountManager'");
        target.btnAccountManager = finder.castView(view, R.id.view_settings_account_manager, "field 'btnAccountManager'");
        view = finder.findRequiredView(source, R.id.view_settings_feedback, "field 'llSettingFeedback'");
        target.llSettingFeedback = finder.castView(view, R.id.view_settings_feedback, "field 'llSettingFeedback'");
        view = finder.findRequiredView(source, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
        target.llSettingAboutFleaf = finder.castView(view, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
        view = finder.findRequiredView(source, R.id.view_settings_offline, "field 'btnOffline'");
        target.btnOffline = finder.castView(view, R.id.view_settings_offline, "field 'btnOffline'");
        // 学生权限
        view = finder.findRequiredView(source, R.id.set_student_privilege, "field 'set_student_privilege'");
        target.set_student_privilege = finder.castView(view, R.id.set_student_privilege, "field 'set_student_privilege'");
    }

    /**
     * Drops every reference that bind stored, so the target no longer holds its views. After this,
     * any use of these fields on the target dereferences null.
     */
    @Override public void unbind(T target) {
        target.btnNewMsgRemind = null;
        target.llClearCache = null;
        target.tvCacheSize = null;
        target.llsettingLanguage = null;
        target.tvLanguage = null;
        target.btnSettingMyAccount = null;
        target.btnAccountManager = null;
        target.llSettingFeedback = null;
        target.llSettingAboutFleaf = null;
        target.btnOffline = null;
        // 学生权限
        target.set_student_privilege = null;
    }
}
