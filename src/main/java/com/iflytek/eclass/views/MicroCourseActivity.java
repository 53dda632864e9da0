/*
 * Hosts a MicroCourseFragment in the container under a top bar whose left area closes the
 * activity. The analytics user id is set only when a current user with a non-empty id exists.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.MicroCourseFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.TopBar;

/**
 * 功能：我的微课
 */
public class MicroCourseActivity extends InsideActivity implements View.OnClickListener{
	
	private static final String TAG = "MicroCourseActivity";
	
	private EClassApplication app;
	private TopBar mTopBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_course);
		app = (EClassApplication) getApplicationContext();
		if(app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}
		
		initTopBar();
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on the first creation.
		if (savedInstanceState == null) {
			MicroCourseFragment fragment = new MicroCourseFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
	
	private void initTopBar() {
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		// This activity is passed as the click listener, and onClick handles the left area.
		mTopBar.init(true, R.string.my_micro_course, this);
		mTopBar.setLeftText(R.string.label_return);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_area://返回
			finish();
			break;
		}
	}
	
}
