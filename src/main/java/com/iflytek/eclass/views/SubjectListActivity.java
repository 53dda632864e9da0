/*
 * Hosts the subject list screen. It sets the blank container layout and tags analytics collection
 * with the signed-in user's id when there is one. On a fresh start it adds a SubjectListFragment
 * to that container.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.SubjectListFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

/**
 * <p/>
 * 科目列表 Activity
 */

public class SubjectListActivity extends InsideActivity {

    private EClassApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_container);

        app = (EClassApplication) getApplicationContext();
        if ((app.getCurrentUser() != null) && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
            FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        }

        // Only on a first creation. After recreation the fragment manager restores the fragment it
        // already holds, so adding here would put a second copy in the container.
        if (savedInstanceState == null) {
            Fragment subjectListFragment = new SubjectListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, subjectListFragment).commit();
        }
    }
}
