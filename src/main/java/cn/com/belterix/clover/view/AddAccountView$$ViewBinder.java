/*
 * Looks up the six views of the add-account screen in source by resource id and stores them in the
 * target's fields; unbind sets the same six fields back to null. findRequiredView fails on an
 * absent id, and castView converts to the field's widget type, with the quoted field name naming
 * the culprit in any error. Each field set in bind must also be cleared in unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class AddAccountView$$ViewBinder<T extends AddAccountView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // vLoading, vUsername and vPassword are held as plain Views, so no cast is needed for them.
    view = (View) finder.findRequiredView(source, R.id.clover_loading, "field 'vLoading'");
    target.vLoading = view;
    view = (View) finder.findRequiredView(source, R.id.tv_add_account, "field 'tv_add_account'");
    target.tv_add_account = (TextView) finder.castView(view, R.id.tv_add_account, "field 'tv_add_account'");
    view = (View) finder.findRequiredView(source, R.id.view_add_account_username_legend, "field 'vUsername'");
    target.vUsername = view;
    view = (View) finder.findRequiredView(source, R.id.view_add_account_username, "field 'actvUsername'");
    target.actvUsername = (AutoCompleteTextView) finder.castView(view, R.id.view_add_account_username, "field 'actvUsername'");
    view = (View) finder.findRequiredView(source, R.id.view_add_account_password_legend, "field 'vPassword'");
    target.vPassword = view;
    view = (View) finder.findRequiredView(source, R.id.view_add_account_password, "field 'etPassword'");
    target.etPassword = (EditText) finder.castView(view, R.id.view_add_account_password, "field 'etPassword'");
  }

  /**
   * Clearing the fields drops the target's references to the views bound above.
   */
  @Override public void unbind(T target) {
    target.vLoading = null;
    target.tv_add_account = null;
    target.vUsername = null;
    target.actvUsername = null;
    target.vPassword = null;
    target.etPassword = null;
  }
}
