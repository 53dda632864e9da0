/*
 * Opens the cloud disk search screen: the text in the intent's "searchName" extra is copied into
 * the arguments of a new CloudDiskSearchFragment, which is placed in the blank container.
 */
package com.iflytek.clouddisk.activity;

import android.os.Bundle;

import cn.com.belterix.clover.R;

import com.iflytek.clouddisk.fragment.CloudDiskSearchFragment;
import com.iflytek.eclass.views.InsideActivity;

/**
 * Search of the cloud disk: hosts CloudDiskSearchFragment with the "searchName" typed in the hall.
 */
public class SearchActivity extends InsideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_container);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment itself and adding again would stack a second copy.
        if (savedInstanceState == null) {
            CloudDiskSearchFragment fragment = new CloudDiskSearchFragment();
            Bundle args = new Bundle();
            args.putString("searchName", getIntent().getStringExtra("searchName"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
