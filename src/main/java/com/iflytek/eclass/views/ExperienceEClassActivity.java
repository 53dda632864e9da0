/*
 * Hosts ExperienceEClassFragment in a blank container layout, after tagging analytics with the
 * current user's id when one is available.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.ExperienceEClassFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

public class ExperienceEClassActivity extends BaseActivity {
	
	public static final String TAG = "ExperienceEClassActivity";
	
	private EClassApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);
		
		app = (EClassApplication) getApplicationContext();
		// The user id is set only when a user with a non-empty id exists, and any exception here
		// is ignored.
		try {
			if (app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
				FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
			}
		} catch (Exception e) {
		}
		
		// The fragment is added only on first creation; on recreation the fragment manager
		// restores it, so adding it again would stack a duplicate.
		if(savedInstanceState == null) {
			Fragment fragment = new ExperienceEClassFragment();
			
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment)
				.commit();
		}
	}
	
}
