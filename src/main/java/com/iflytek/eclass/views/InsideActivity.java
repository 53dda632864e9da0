/*
 * Base activity that checks, on every resume, for a logged-in user; if the user id is empty or
 * reading it throws, it closes all activities and opens the login screen.
 */
package com.iflytek.eclass.views;

import android.content.Intent;

import cn.com.belterix.clover.view.LoginView;

import com.iflytek.eclass.mvc.EClassApplication;

public abstract class InsideActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();

		try {
			final EClassApplication global = EClassApplication.getApplication();
			final String uid = global.getCurrentUser().getUserId();
			if (uid.equals("")) {
				killAllActivity();
				Intent iLogin = new Intent(this, LoginView.class);
				startActivity(iLogin);
			}
		} catch (Exception e) {
			// 取不到当前用户时跳转到登录界面让用户登录
			killAllActivity();
			Intent iLogin = new Intent(this, LoginView.class);
			startActivity(iLogin);
		}
	}

}
