/*
 * Lets the host edit a signature prefilled from the def_sign extra and saves it off the main
 * thread. onClick trims the text, disables the button and runs updateSign in an AsyncTask; the
 * reply counts as saved when its code is 0 or its success flag is true. On success the host
 * object's status takes the new text and the screen closes; on failure the button is enabled again
 * for another try.
 */
package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Edits the host's signature, starting from "def_sign", and saves it through
 * QzoneApi.updateSign; the host keeps the new signature as its status.
 */
public class PublishSignActivity extends BaseActivity implements View.OnClickListener {

	private EditText etSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_publish_sign);
		etSign = (EditText) findViewById(R.id.publish_sign_input);
		etSign.setText(getIntent().getStringExtra("def_sign"));
		// Puts the cursor after the prefilled text, so typing continues at its end.
		etSign.setSelection(etSign.getText().length());
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.publish_sign_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Any other clicked view is the back button.
		if (v.getId() != R.id.publish_sign_submit) {
			finish();
			return;
		}
		final String sign = etSign.getText().toString().trim();
		// Disabled until the reply arrives so a second tap can't send a second request; only the
		// failure branch enables it again, since success closes the screen.
		v.setEnabled(false);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String json = new QzoneApiImpl().updateSign(PublishSignActivity.this, sign);
					JSONObject reply = new JSONObject(json);
					// A reply without a code reads as -1, so only an explicit 0 or success true
					// counts; e.g. a reply with code 1 and no success field is a failure.
					return reply.optInt("code", -1) == 0 || reply.optBoolean("success");
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					// The status changes only after the server accepted, so a failed save leaves
					// the old signature in memory.
					AppContext.getInstance().getHost().setStatus(sign);
					FoxToast.showToast(PublishSignActivity.this, R.string.publish_sign_success, Toast.LENGTH_SHORT);
					finish();
				} else {
					v.setEnabled(true);
					FoxToast.showException(PublishSignActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}
}
