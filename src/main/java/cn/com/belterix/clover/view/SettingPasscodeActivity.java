/*
 * Checks the new password on the device, then sends the old and new ones together; only a server
 * success updates the stored key_password. onClick refuses a new password under 6 characters or
 * one that differs from the confirmation without any request, disables the button while the
 * request runs, and enables it again on failure.
 */
package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Changes the host's password: the old one, the new one twice. The stored password that the
 * start screen logs in with follows the change.
 */
public class SettingPasscodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText etOld;
	private EditText etNew;
	private EditText etConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_passcode);
		etOld = (EditText) findViewById(R.id.passcode_old);
		etNew = (EditText) findViewById(R.id.passcode_new);
		etConfirm = (EditText) findViewById(R.id.passcode_confirm);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.passcode_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() != R.id.passcode_submit) {
			finish();
			return;
		}
		// Sent as typed, untrimmed and unchecked here; only the server compares it.
		String oldPassword = etOld.getText().toString();
		final String newPassword = etNew.getText().toString();
		// Length counts chars with no trimming, so "12345" (5) is refused and " 12345" (6) passes.
		if (newPassword.length() < 6) {
			FoxToast.showWarning(this, R.string.passcode_too_short, Toast.LENGTH_SHORT);
			return;
		}
		// Compared exactly, case and spaces included.
		if (!newPassword.equals(etConfirm.getText().toString())) {
			FoxToast.showWarning(this, R.string.passcode_not_same, Toast.LENGTH_SHORT);
			return;
		}
		// Disabled only after both checks pass, so a refused input leaves the button usable.
		v.setEnabled(false);
		// POST lexin/u/{uid}/password with the old and the new password.
		new LexinRequest(this, true, "u/{uid}/password", "oldPassword", oldPassword, "newPassword", newPassword) {
			@Override
			protected void onSuccess(JSONObject json) {
				// Written only after the server accepts, so a failed change leaves the stored
				// password as it was.
				AppContext.getSharedPreferenceUtils().put("key_password", newPassword);
				FoxToast.showToast(SettingPasscodeActivity.this, R.string.passcode_changed, Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			protected void onFailure(String message) {
				super.onFailure(message);
				v.setEnabled(true);
			}
		}.execute();
	}
}
