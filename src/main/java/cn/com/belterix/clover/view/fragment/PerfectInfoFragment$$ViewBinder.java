/*
 * Binds the PerfectInfoFragment layout views into the fragment's package-visible fields, and
 * clears them again, as its ButterKnife view binder. bind looks up each id with findRequiredView,
 * which fails when the view is absent. It casts a view only where the field's type is narrower
 * than View. unbind sets the same eighteen fields back to null, so the fragment keeps no view
 * references after release.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PerfectInfoFragment$$ViewBinder<T extends PerfectInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local variable is reused for every lookup. The string argument only names the field in the
   * error raised when an id cannot be found.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code_layout, "field 'codeView'");
    target.codeView = view;
    view = finder.findRequiredView(source, R.id.user_name_view, "field 'uNameView'");
    target.uNameView = view;
    view = finder.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line2 = view;
    view = finder.findRequiredView(source, R.id.line3, "field 'line3'");
    target.line3 = view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameEdit'");
    // castView converts the found view to the field's declared type, here EditText, and reports
    // the field name if the view is of another type.
    target.nameEdit = finder.castView(view, R.id.name, "field 'nameEdit'");
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = view;
    view = finder.findRequiredView(source, R.id.code, "field 'codeEdit'");
    target.codeEdit = finder.castView(view, R.id.code, "field 'codeEdit'");
    view = finder.findRequiredView(source, R.id.tel, "field 'telText'");
    target.telText = finder.castView(view, R.id.tel, "field 'telText'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailText'");
    target.emailText = finder.castView(view, R.id.email, "field 'emailText'");
    view = finder.findRequiredView(source, R.id.userName, "field 'accountText'");
    target.accountText = finder.castView(view, R.id.userName, "field 'accountText'");
    view = finder.findRequiredView(source, R.id.tel_ll, "field 'telView'");
    target.telView = view;
    view = finder.findRequiredView(source, R.id.email_ll, "field 'emailView'");
    target.emailView = view;
    view = finder.findRequiredView(source, R.id.view_settings_signature_ll, "field 'view_settings_signature_ll'");
    target.view_settings_signature_ll = view;
    view = finder.findRequiredView(source, R.id.setttings_profiles_sign_tv, "field 'signTextView'");
    target.signTextView = finder.castView(view, R.id.setttings_profiles_sign_tv, "field 'signTextView'");
    view = finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImage'");
    target.avatarImage = finder.castView(view, R.id.avatar_image, "field 'avatarImage'");
    // The three ViewStubs are bound as stubs. The fragment later inflates exactly one of them
    // according to the host's role, so these fields keep pointing at the stubs, not at the
    // inflated rows.
    view = finder.findRequiredView(source, R.id.paStup, "field 'paStup'");
    target.paStup = finder.castView(view, R.id.paStup, "field 'paStup'");
    view = finder.findRequiredView(source, R.id.stdStup, "field 'stdStup'");
    target.stdStup = finder.castView(view, R.id.stdStup, "field 'stdStup'");
    view = finder.findRequiredView(source, R.id.taStup, "field 'taStup'");
    target.taStup = finder.castView(view, R.id.taStup, "field 'taStup'");
  }

  /**
   * Nulls every field that bind sets, in the same order. Any field added to or removed from bind
   * must be matched here.
   */
  @Override public void unbind(T target) {
    target.codeView = null;
    target.uNameView = null;
    target.line2 = null;
    target.line3 = null;
    target.nameEdit = null;
    target.nameView = null;
    target.codeEdit = null;
    target.telText = null;
    target.emailText = null;
    target.accountText = null;
    target.telView = null;
    target.emailView = null;
    target.view_settings_signature_ll = null;
    target.signTextView = null;
    target.avatarImage = null;
    target.paStup = null;
    target.stdStup = null;
    target.taStup = null;
  }
}
