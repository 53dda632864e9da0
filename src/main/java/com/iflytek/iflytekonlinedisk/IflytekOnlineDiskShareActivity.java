/*
 * Hosts a contact picker for sharing: a ViewPager shows tree fragments, of which onCreate creates
 * one for departments, and two public cache lists hold the contact nodes that updateHeader reads.
 * updateHeader turns the checked user nodes into selectedMap and writes a confirm count on the
 * header's operate label. Tapping that label returns the selected nodes to the caller as the
 * "users" extra with RESULT_OK and closes the screen. updateHeader reads headerView, so it must
 * not run before onCreate has built the header. The back key closes the screen without setting a
 * result here.
 */
package com.iflytek.iflytekonlinedisk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.torrevio.view.BaseActivity;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IflytekOnlineDiskShareActivity extends BaseActivity {

    @Bind(R.id.pager)
    ViewPager mPager;

    private AppContext appContext;
    private Activity ctx;
    private RadioGroup headerGroup;
    private RadioButton rb_homework;
    private RadioButton rb_course;
    /**
     * Pages served by SectionsPagerAdapter in list order, so pager position N shows
     * listfrag.get(N).
     */
    private List<Fragment> listfrag = new ArrayList<Fragment>();
    private SectionsPagerAdapter mAdapter;
    /**
     * Follows the last page selected through MyOnPageChangeListener; only 0 and 1 are ever stored.
     */
    private int curTabIndex = 0;
    private HeaderView headerView;
    private TextView tv_operate;

    //和各tree通信，与Activity通信的变量
    public List<IflytekContactNodeBean> cacheDeptList = new ArrayList<IflytekContactNodeBean>();
    /**
     * updateHeader scans this list after cacheDeptList, so for a userId checked in both, the entry
     * from this list is the one left in selectedMap.
     */
    public List<IflytekContactNodeBean> cacheAddressList = new ArrayList<IflytekContactNodeBean>();
    //Key为userId
    public Map<String, IflytekContactNodeBean> selectedMap = new HashMap<String, IflytekContactNodeBean>(1);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        appContext = AppContext.getInstance();
        setContentView(R.layout.iflytek_online_disk_share_layout);
        // The fragment learns its role from the PAGE_TYPE argument, which is set with setArguments
        // before the fragment is handed to the pager.
        IflytekOnlineDiskShareTreeViewFragment dept = new IflytekOnlineDiskShareTreeViewFragment();
        Bundle deptBundle = new Bundle();
        deptBundle.putString("PAGE_TYPE", "department");
        dept.setArguments(deptBundle);
        listfrag.add(dept);
        // The adapter reads listfrag directly, and the fragment is added before setAdapter, so
        // getCount already sees it when the pager first asks.
        mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The header is built last; updateHeader calls headerView.getOperateTextView, so it must
        // not run before this call.
        initHeaderView(savedInstanceState);
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    /**
     * Walks both cache lists and keeps only nodes that are checked and whose type is "user", keyed
     * by id. For example, if the department list has checked users A and B and the address list
     * has checked A and C, the map becomes {A, B, C}. The count is then 3, and the label is
     * R.string.format_confirm formatted with 3. With nothing checked the label is emptied.
     */
    public void updateHeader() {
        selectedMap.clear();
        if (!CollectionUtils.isEmpty(cacheDeptList)) {
            for (IflytekContactNodeBean d : cacheDeptList) {
                if ("user".equals(d.getType()) && d.isChecked()) {
                    selectedMap.put(d.getId(), d);
                }
            }
        }
        if (!CollectionUtils.isEmpty(cacheAddressList)) {
            for (IflytekContactNodeBean d : cacheAddressList) {
                if ("user".equals(d.getType()) && d.isChecked()) {
                    selectedMap.put(d.getId(), d);
                }
            }
        }

        Set<String> key = selectedMap.keySet();
        int count = key.size();
        TextView backTv = headerView.getOperateTextView();
        if (count > 0) {
            backTv.setText(AppContext.getInstance().getString(R.string.format_confirm, count));
        } else {
            backTv.setText("");
        }
    }

    /**
     * Creates the header, sets its title, and shows the operate label empty until updateHeader
     * fills it. The label's click handler delivers the result.
     */
    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.getTitleTv().setText(R.string.iflytek_online_disk_contact_orgnization);
        tv_operate = headerView.getOperateTextView();
        tv_operate.setVisibility(View.VISIBLE);
        tv_operate.setText("");

        tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the selectedMap values into an ArrayList so they can travel as a
                // serializable extra. The order follows HashMap iteration, not the order of
                // selection. If nothing is selected, the caller still gets RESULT_OK with an empty
                // list.
                ArrayList<IflytekContactNodeBean> selected = new ArrayList<IflytekContactNodeBean>();
                for (Map.Entry<String, IflytekContactNodeBean> student : selectedMap.entrySet()) {
                        selected.add(student.getValue());
                }
                Intent data = new Intent();
                data.putExtra("users", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Back finishes the screen without setting a result and still passes the event to the
     * superclass; other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Serves pages straight from listfrag, so the page count always equals listfrag.size().
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listfrag.get(position);
        }

        @Override
        public int getCount() {
            return listfrag.size();
        }
    }

    /**
     * Keeps the radio buttons and curTabIndex in step with the visible page; positions other than
     * 0 and 1 change nothing.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    rb_homework.setChecked(true);
                    curTabIndex = 0;
                    break;
                case 1:
                    rb_course.setChecked(true);
                    curTabIndex = 1;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
