/*
 * Hosts a CommonQuestionFragment in a blank container and adds it only on first creation, so after
 * recreation the restored fragment is kept instead of a second one being added.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.fragments.CommonQuestionFragment;

public class CommonQuestionActivity extends BaseActivity {

	public static final String TAG = "CommonQuestionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);

		if (savedInstanceState == null) {
			BaseFragment frag = new CommonQuestionFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, frag).commit();
		}

	}
}
