/*
 * Shows the class code from the classCode extra and, when join is tapped, sends it to the server
 * through joinClass. The button stays disabled while the request runs; success reports it, returns
 * RESULT_OK to the caller and closes the screen, while failure enables the button again.
 */
package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Opened by a scanned class code ("classCode" extra): shows the code and joins the class on
 * request.
 */
public class QRClassActivity extends BaseActivity implements View.OnClickListener {

	private String classCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qr_class);
		classCode = getIntent().getStringExtra("classCode");
		((TextView) findViewById(R.id.qr_class_code)).setText(classCode);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.qr_class_join).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qr_class_join) {
			v.setEnabled(false);
			// joinClass is static and package-visible and takes the activity and the button it
			// acts on, so it does not depend on this screen's fields.
			joinClass(this, classCode, v);
		} else {
			finish();
		}
	}

	/** POST lexin/u/{uid}/class/join with the class code; the screen closes on success. */
	static void joinClass(final BaseActivity activity, String code, final View button) {
		new LexinRequest(activity, true, "u/{uid}/class/join", "classCode", code) {
			@Override
			protected void onSuccess(JSONObject json) {
				FoxToast.showToast(activity, activity.getString(R.string.join_class_success), Toast.LENGTH_SHORT);
				// RESULT_OK tells the starting screen that the join went through; on failure no
				// result is set and the screen stays open.
				activity.setResult(RESULT_OK);
				activity.finish();
			}

			@Override
			protected void onFailure(String message) {
				// The base failure handling runs first; the button then becomes usable again for a
				// retry.
				super.onFailure(message);
				button.setEnabled(true);
			}
		}.execute();
	}
}
