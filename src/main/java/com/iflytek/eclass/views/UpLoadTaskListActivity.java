/*
 * Hosts the upload task list screen. It relaxes StrictMode for the main thread, sets the blank
 * container layout, and tags analytics with the current user's id when present. On a fresh start
 * it adds an UploadTaskListFragment to the container.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.UploadTaskListFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

public class UpLoadTaskListActivity extends InsideActivity {
    private static final String TAG = "UpLoadTaskListActivity";
    private EClassApplication app;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// permitAll turns off StrictMode's thread checks, such as disk or network access, for the
		// calling main thread. The policy belongs to the thread, so it stays in force after this
		// activity ends.
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(tp);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);
		
	     app = (EClassApplication)getApplicationContext();
	 	 if((app.getCurrentUser() != null)&& !TextUtils.isEmpty(app.getCurrentUser().getUserId())){
	 		 FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
		 }
	 	 
		// Skipped on recreation, when the fragment manager restores the existing fragment itself.
		if(savedInstanceState == null){
			Fragment listFragment = new UploadTaskListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
		}
	}

}
