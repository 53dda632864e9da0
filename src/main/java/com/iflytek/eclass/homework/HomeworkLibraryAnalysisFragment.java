/*
 * Pages through a list of library task items, one fragment per item in a ViewPager, with a
 * horizontal strip of numbered indicators that follows the current page. onCreateView only finds
 * the views, and the adapters are built when a caller passes the list to initData, which also
 * resets the position to the first item. Swiping (onPageSelected) and tapping an indicator
 * (onItemClick) both write mIndex, the one shared position the indicator adapter reads to mark the
 * current number. Both the top bar's return area and the back key finish the host activity.
 */
package com.iflytek.eclass.homework;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.LibTaskBaseData;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.fragments.LibQuestionAnswerItemFragment;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.HorizontalListView;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;

import java.util.ArrayList;

public class HomeworkLibraryAnalysisFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    public static final String TAG = "HomeworkLibraryAnalysisFragment";

    private TopBar mTopBar;

    private ViewPager mViewPager;

    private HorizontalListView mHorizontalListView;

    private HorizontalAdapter mHorizontalAdapter;

    private ArrayList<LibTaskBaseData> mLibTaskDataList;

    private QuestionAnswerPagerAdapter mAdapter;

    /**
     * mIndex is the zero-based position of the page shown, and the indicator whose position equals
     * it is drawn disabled.
     */
    private int mIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homework_lib_analysis, container, false);
        initTopBar(v);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.view_pager);
        mHorizontalListView = (HorizontalListView) v.findViewById(R.id.horizontal_listview);

    }

    private void initIndicator() {
        mHorizontalAdapter = new HorizontalAdapter();
        mHorizontalListView.setAdapter(mHorizontalAdapter);
        mHorizontalListView.setOnItemClickListener(this);
    }

    /**
     * This has to run after onCreateView, because it attaches adapters to the views found there.
     * Both adapters read the list passed in, so their counts follow its size.
     */
    public void initData(ArrayList<LibTaskBaseData> mLibTaskDataList) {
        this.mLibTaskDataList = mLibTaskDataList;
        mIndex = 0;
        // The pager adapter is built before the indicator adapter, but onPageSelected needs
        // mHorizontalAdapter, so the listener can only act correctly once both exist.
        initViewPager();
        initIndicator();
    }

    private void initViewPager() {
        // A FragmentStatePagerAdapter creates page fragments on demand and saves and drops those
        // far from the current page, so a long list does not keep every fragment alive.
        mAdapter = new QuestionAnswerPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initTopBar(View v) {
        mTopBar = (TopBar) v.findViewById(R.id.top_bar);
        // The return area of the bar sends clicks to onClick through this fragment.
        mTopBar.init(true, R.string.task_analysis, this);
    }

    @Override
    public void onClick(View v) {
        LogUtil.createEventLog();
        switch (v.getId()) {
            case R.id.left_area:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int onBackKeyPressed() {
        getActivity().finish();
        return 0;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        this.mIndex = index;
        mHorizontalAdapter.notifyDataSetChanged();
        mHorizontalListView.scrollTo(mIndex * Util.dip2px(getActivity(), 55));
    }

    public class HorizontalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLibTaskDataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView view = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_page_incator_horizontal_adapter, parent, false);;
                view = (TextView) convertView.findViewById(R.id.indicator_text);
                convertView.setTag(view);
            } else {
                view = (TextView) convertView.getTag();
            }
            view.setText(String.valueOf(position + 1));
            if (position == mIndex) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
            return convertView;
        }

    }

    public class QuestionAnswerPagerAdapter extends FragmentStatePagerAdapter {

        public QuestionAnswerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Each page is a new item fragment built by LibQuestionAnswerItemFragment.invoke from
            // the list entry at the same index.
            return LibQuestionAnswerItemFragment.invoke(mLibTaskDataList.get(index));
        }

        @Override
        public int getCount() {
            return mLibTaskDataList.size();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        mIndex = arg2;
        mViewPager.setCurrentItem(arg2);
        mHorizontalAdapter.notifyDataSetChanged();
    }
}
