/*
 * Hosts BindMobileFragment in a blank container. The analytics user ID is set first when a current
 * user with a non-empty ID exists.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.BindMobileFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

public class BindMobileActivity extends InsideActivity {
    private EClassApplication app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_container);
        app = (EClassApplication)getApplicationContext();
        try {
            if (app.getCurrentUser() != null 
                && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
                FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
            }
        } catch (Exception e) { }
        
        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new BindMobileFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
