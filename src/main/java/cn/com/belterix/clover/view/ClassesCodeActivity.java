/*
 * Reads the class code typed in and hands it with the submit button to QRClassActivity.joinClass.
 * The back header and the submit button share one click handler.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Joins a class by the code its teacher gives out ("join_class" action); returns RESULT_OK
 * once joined.
 */
public class ClassesCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_classes_code);
		etCode = (EditText) findViewById(R.id.classes_code_input);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.classes_code_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back header and the submit button are registered, so any click other than
		// submit closes the screen.
		if (v.getId() != R.id.classes_code_submit) {
			finish();
			return;
		}
		// Surrounding spaces are trimmed, so a code of only spaces counts as empty.
		String code = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			FoxToast.showWarning(this, R.string.classes_code_empty, Toast.LENGTH_SHORT);
			return;
		}
		// The button is disabled before the join starts, so repeated taps cannot send the code
		// twice; joinClass receives the button as well.
		v.setEnabled(false);
		QRClassActivity.joinClass(this, code, v);
	}
}
