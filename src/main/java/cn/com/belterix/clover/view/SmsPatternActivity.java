package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Binds a new mobile number to the host after a code sent to it by SMS is entered
 * ("ViewFlag" myaccount_view_flag, from the account page); returns RESULT_OK with the number
 * kept as key_mobile.
 */
public class SmsPatternActivity extends BaseActivity implements View.OnClickListener {

	private EditText etMobile;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sms_pattern);
		etMobile = (EditText) findViewById(R.id.sms_mobile);
		etCode = (EditText) findViewById(R.id.sms_code);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.sms_send_code).setOnClickListener(this);
		findViewById(R.id.sms_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		final String mobile = etMobile.getText().toString().trim();
		if (v.getId() == R.id.sms_send_code) {
			if (TextUtils.isEmpty(mobile)) {
				FoxToast.showWarning(this, R.string.sms_mobile_empty, Toast.LENGTH_SHORT);
				return;
			}
			// POST lexin/u/{uid}/mobile/code: the server sends the code to the number.
			new LexinRequest(this, true, "u/{uid}/mobile/code", "mobile", mobile) {
				@Override
				protected void onSuccess(JSONObject json) {
					FoxToast.showToast(SmsPatternActivity.this, R.string.sms_code_sent, Toast.LENGTH_SHORT);
				}
			}.execute();
		} else if (v.getId() == R.id.sms_submit) {
			String code = etCode.getText().toString().trim();
			if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
				FoxToast.showWarning(this, R.string.sms_code_empty, Toast.LENGTH_SHORT);
				return;
			}
			v.setEnabled(false);
			// POST lexin/u/{uid}/mobile/bind with the number and the code.
			new LexinRequest(this, true, "u/{uid}/mobile/bind", "mobile", mobile, "code", code) {
				@Override
				protected void onSuccess(JSONObject json) {
					AppContext.getInstance().getSettingManager().putConfig("key_mobile", mobile);
					setResult(RESULT_OK);
					finish();
				}

				@Override
				protected void onFailure(String message) {
					super.onFailure(message);
					v.setEnabled(true);
				}
			}.execute();
		} else {
			finish();
		}
	}
}
