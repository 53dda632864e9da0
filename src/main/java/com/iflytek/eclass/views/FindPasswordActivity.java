package com.iflytek.eclass.views;

import android.os.Bundle;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.FindPasswordFragment;

/**
 * Find a lost password: hosts FindPasswordFragment (account, SMS code), which opens ResetPasswordActivity.
 */
public class FindPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, new FindPasswordFragment()).commit();
		}
	}
}
