/*
 * Hosts BindMobilePreFragment in a blank container and builds it with the current user's role
 * name. The analytics user ID is set beforehand when a current user with a non-empty ID exists.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.BindMobilePreFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

public class BindMobilePreActivity extends InsideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_container);
        EClassApplication app = (EClassApplication)getApplicationContext();
        try {
            if (app.getCurrentUser() != null 
                && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
                FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
            }
        } catch (Exception e) { }
        
        if (savedInstanceState == null) {
            // The role is read only on a fresh start. A recreated activity gets its fragment, with
            // its arguments, back from the FragmentManager.
            String role = EClassApplication.getApplication().getCurrentUser().getRoleName();
            Fragment fragment = BindMobilePreFragment.newInstance(role);
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment).commit();
        }
    }
}
