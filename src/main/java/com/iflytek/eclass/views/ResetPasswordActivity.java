package com.iflytek.eclass.views;

import android.os.Bundle;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.ResetPasswordFragment;

/**
 * Set a new password after the SMS check: hosts ResetPasswordFragment, which reads mobile, securityCode and login_name from this screen's intent.
 */
public class ResetPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, new ResetPasswordFragment()).commit();
		}
	}
}
