/*
 * Copies each view of a SignatureActivity out of a layout source into the activity's fields, and
 * clears those same fields again. bind looks up every id through the ButterKnife Finder, which
 * fails when a required view is absent, and then casts the view to the type of the target field.
 * unbind sets the same set of fields back to null, so the activity no longer holds its views. Any
 * field added to or removed from SignatureActivity's @Bind list needs a matching find/cast pair in
 * bind and a null line in unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Bounding T by SignatureActivity lets the same binder fill a subclass's inherited fields, since
 * every field written here is declared on SignatureActivity.
 */
public class SignatureActivity$$ViewBinder<T extends SignatureActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each view only lives until it is cast into its
        // field on the next line.
        View view;
        // The quoted text names the target field, so if the layout lacks this id the failure
        // message says which field could not be filled.
        view = finder.findRequiredView(source, R.id.own_room, "field 'ownRoom'");
        // castView converts to the declared type of target.ownRoom; a layout view of another type
        // fails here with the same field description instead of failing later at first use.
        target.ownRoom = finder.castView(view, R.id.own_room, "field 'ownRoom'");
        view = finder.findRequiredView(source, R.id.honor_new_linearlayout, "field 'honorLinearLayout'");
        target.honorLinearLayout = finder.castView(view, R.id.honor_new_linearlayout, "field 'honorLinearLayout'");
        view = finder.findRequiredView(source, R.id.view_settings_profiles_room_ll, "field 'personalRoomLayout'");
        target.personalRoomLayout = finder.castView(view, R.id.view_settings_profiles_room_ll, "field 'personalRoomLayout'");
        view = finder.findRequiredView(source, R.id.view_settings_profiles_room_tv, "field 'personalRoomtTextView'");
        target.personalRoomtTextView = finder.castView(view, R.id.view_settings_profiles_room_tv, "field 'personalRoomtTextView'");
        view = finder.findRequiredView(source, R.id.setttings_profiles_sign_tv, "field 'signTextView'");
        target.signTextView = finder.castView(view, R.id.setttings_profiles_sign_tv, "field 'signTextView'");
        view = finder.findRequiredView(source, R.id.view_settings_signature_ll, "field 'llSettingSignature'");
        target.llSettingSignature = finder.castView(view, R.id.view_settings_signature_ll, "field 'llSettingSignature'");
        view = finder.findRequiredView(source, R.id.iv_signature_arrow, "field 'ivSignature'");
        target.ivSignature = finder.castView(view, R.id.iv_signature_arrow, "field 'ivSignature'");
        view = finder.findRequiredView(source, R.id.view_settings_telephone_ll, "field 'telephoneLinearLayout'");
        target.telephoneLinearLayout = finder.castView(view, R.id.view_settings_telephone_ll, "field 'telephoneLinearLayout'");
        view = finder.findRequiredView(source, R.id.setttings_profiles_telephone_tv, "field 'telephoneTextView'");
        target.telephoneTextView = finder.castView(view, R.id.setttings_profiles_telephone_tv, "field 'telephoneTextView'");
        view = finder.findRequiredView(source, R.id.call_telephone_iv, "field 'ivCallTelephone'");
        target.ivCallTelephone = finder.castView(view, R.id.call_telephone_iv, "field 'ivCallTelephone'");
        view = finder.findRequiredView(source, R.id.send_sms_iv, "field 'ivSendSMS'");
        target.ivSendSMS = finder.castView(view, R.id.send_sms_iv, "field 'ivSendSMS'");
        view = finder.findRequiredView(source, R.id.settings_profiles_user_name, "field 'userNameTextView'");
        target.userNameTextView = finder.castView(view, R.id.settings_profiles_user_name, "field 'userNameTextView'");
        view = finder.findRequiredView(source, R.id.settings_profiles_class_tv, "field 'classNameTextView'");
        target.classNameTextView = finder.castView(view, R.id.settings_profiles_class_tv, "field 'classNameTextView'");
        view = finder.findRequiredView(source, R.id.school_tv, "field 'schoolNameTv'");
        target.schoolNameTv = finder.castView(view, R.id.school_tv, "field 'schoolNameTv'");
        view = finder.findRequiredView(source, R.id.settings_profiles_send_bt, "field 'sendMesbButton'");
        target.sendMesbButton = finder.castView(view, R.id.settings_profiles_send_bt, "field 'sendMesbButton'");
        // powerLinearLayout and noPowerTextView are a pair the activity toggles against each other
        // when the honour wall is not permitted.
        view = finder.findRequiredView(source, R.id.profile_power_lin, "field 'powerLinearLayout'");
        target.powerLinearLayout = finder.castView(view, R.id.profile_power_lin, "field 'powerLinearLayout'");
        view = finder.findRequiredView(source, R.id.profile_nopower_tv, "field 'noPowerTextView'");
        target.noPowerTextView = finder.castView(view, R.id.profile_nopower_tv, "field 'noPowerTextView'");
        // The five honour icons are bound one by one; the activity later puts them in a list in
        // this same 1 to 5 order.
        view = finder.findRequiredView(source, R.id.profile_im1, "field 'imageView1'");
        target.imageView1 = finder.castView(view, R.id.profile_im1, "field 'imageView1'");
        view = finder.findRequiredView(source, R.id.profile_im2, "field 'imageView2'");
        target.imageView2 = finder.castView(view, R.id.profile_im2, "field 'imageView2'");
        view = finder.findRequiredView(source, R.id.profile_im3, "field 'imageView3'");
        target.imageView3 = finder.castView(view, R.id.profile_im3, "field 'imageView3'");
        view = finder.findRequiredView(source, R.id.profile_im4, "field 'imageView4'");
        target.imageView4 = finder.castView(view, R.id.profile_im4, "field 'imageView4'");
        view = finder.findRequiredView(source, R.id.profile_im5, "field 'imageView5'");
        target.imageView5 = finder.castView(view, R.id.profile_im5, "field 'imageView5'");
        view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
        target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
        view = finder.findRequiredView(source, R.id.background_img, "field 'backgroundImage'");
        target.backgroundImage = finder.castView(view, R.id.background_img, "field 'backgroundImage'");
        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = finder.castView(view, R.id.loading, "field 'loading'");
        view = finder.findRequiredView(source, R.id.default_honour_text, "field 'defaultHonourText'");
        target.defaultHonourText = finder.castView(view, R.id.default_honour_text, "field 'defaultHonourText'");
        // The field name and the layout id differ here (level_ll versus level_linearlayout); the
        // cast still goes by the field's declared type.
        view = finder.findRequiredView(source, R.id.level_linearlayout, "field 'level_ll'");
        target.level_ll = finder.castView(view, R.id.level_linearlayout, "field 'level_ll'");
        view = finder.findRequiredView(source, R.id.iv_level, "field 'ivLevel'");
        target.ivLevel = finder.castView(view, R.id.iv_level, "field 'ivLevel'");
        view = finder.findRequiredView(source, R.id.level_level, "field 'levelTextView'");
        target.levelTextView = finder.castView(view, R.id.level_level, "field 'levelTextView'");
        view = finder.findRequiredView(source, R.id.level_score, "field 'scoreTextView'");
        target.scoreTextView = finder.castView(view, R.id.level_score, "field 'scoreTextView'");
        // levelBar is cast to the custom TextProgressBar, so the layout must hold that widget type
        // under level_bar or binding fails.
        view = finder.findRequiredView(source, R.id.level_bar, "field 'levelBar'");
        target.levelBar = finder.castView(view, R.id.level_bar, "field 'levelBar'");
        // The scroll container is bound last; the activity scrolls it to the bottom once the
        // profile has loaded.
        view = finder.findRequiredView(source, R.id.scrollContainer, "field 'scroller'");
        target.scroller = finder.castView(view, R.id.scrollContainer, "field 'scroller'");
    }

    /**
     * Nulls exactly the fields that bind filled, in the same order, so the two lists can be
     * checked against each other line by line.
     */
    @Override
    public void unbind(T target) {
        target.ownRoom = null;
        target.honorLinearLayout = null;
        target.personalRoomLayout = null;
        target.personalRoomtTextView = null;
        target.signTextView = null;
        target.llSettingSignature = null;
        target.ivSignature = null;
        target.telephoneLinearLayout = null;
        target.telephoneTextView = null;
        target.ivCallTelephone = null;
        target.ivSendSMS = null;
        target.userNameTextView = null;
        target.classNameTextView = null;
        target.schoolNameTv = null;
        target.sendMesbButton = null;
        target.powerLinearLayout = null;
        target.noPowerTextView = null;
        target.imageView1 = null;
        target.imageView2 = null;
        target.imageView3 = null;
        target.imageView4 = null;
        target.imageView5 = null;
        target.userAvatar = null;
        target.backgroundImage = null;
        target.loading = null;
        target.defaultHonourText = null;
        target.level_ll = null;
        target.ivLevel = null;
        target.levelTextView = null;
        target.scoreTextView = null;
        target.levelBar = null;
        target.scroller = null;
    }
}
