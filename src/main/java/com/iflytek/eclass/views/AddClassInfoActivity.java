/*
 * Hosts AddClassInfoFragment inside a blank container layout and, when a logged-in user with an id
 * exists, passes that id to FlowerCollector.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.AddClassInfoFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

public class AddClassInfoActivity extends InsideActivity{


    private EClassApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_container);
        app = (EClassApplication)getApplicationContext();
        if(app.getCurrentUser()!=null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
            FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment =  new AddClassInfoFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }

}
