package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Changes the host's email. The server mails a confirmation link, so until it is followed the
 * address is kept as confirmEmail and key_email is cleared; returns RESULT_OK.
 */
public class ModifyMail extends BaseActivity implements View.OnClickListener {

	private EditText etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_modify_mail);
		etEmail = (EditText) findViewById(R.id.modify_mail_input);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.modify_mail_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() != R.id.modify_mail_submit) {
			finish();
			return;
		}
		final String email = etEmail.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			FoxToast.showWarning(this, R.string.modify_mail_invalid, Toast.LENGTH_SHORT);
			return;
		}
		v.setEnabled(false);
		// POST lexin/u/{uid}/email: the server mails a confirmation link to the address.
		new LexinRequest(this, true, "u/{uid}/email", "email", email) {
			@Override
			protected void onSuccess(JSONObject json) {
				SettingManager setting = AppContext.getInstance().getSettingManager();
				setting.putConfig("key_email", "");
				setting.putConfig("confirmEmail", email);
				setResult(RESULT_OK);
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
