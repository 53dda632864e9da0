/*
 * Test screen with one button per toast path. Three buttons call ToastUtil's error, hook and
 * notice toasts directly, and four call the show methods of the widget FoxToast. Each passes a
 * fixed label as the message and uses a short duration.
 */
package com.valtanex.toast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.utilities.ToastUtil;

public class MTActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The seven button ids must exist in activity_mt, because each findViewById result is cast
		// and used at once; a missing id fails here with a NullPointerException.
		setContentView(R.layout.activity_mt);	

		((Button)findViewById(R.id.ToastUtil_showErrorToast)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each message repeats its button's id, so the toast on screen names the path that
				// was pressed.
				ToastUtil.showErrorToast(MTActivity.this, "ToastUtil_showErrorToast");
			}
		});


		((Button)findViewById(R.id.ToastUtil_showHookToast)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showHookToast(MTActivity.this, "ToastUtil_showHookToast");
			}
		});


		((Button)findViewById(R.id.ToastUtil_showNoticeToast)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showNoticeToast(MTActivity.this, "ToastUtil_showNoticeToast");
			}
		});

		((Button)findViewById(R.id.FoxToast_showToast)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// These calls use the FoxToast in cn.com.belterix.clover.widget, not the class in
				// this package.
				cn.com.belterix.clover.widget.FoxToast.showToast(MTActivity.this, "FoxToast_showToast",Toast.LENGTH_SHORT);
			}
		});

		((Button)findViewById(R.id.FoxToast_showWarning)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cn.com.belterix.clover.widget.FoxToast.showWarning(MTActivity.this, "FoxToast_showWarning",Toast.LENGTH_SHORT);
			}
		});

		((Button)findViewById(R.id.FoxToast_showException)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cn.com.belterix.clover.widget.FoxToast.showException(MTActivity.this, "FoxToast_showException",Toast.LENGTH_SHORT);
			}
		});

		((Button)findViewById(R.id.FoxToast_showExceptionAtBottom)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the only button that reaches showExceptionAtBottom.
				cn.com.belterix.clover.widget.FoxToast.showExceptionAtBottom(MTActivity.this, "FoxToast_showExceptionAtBottom",Toast.LENGTH_SHORT);
			}
		});
	}
}
