/*
 * Shows a swipeable introduction of PAGE_NUM pages, one StartPageFragment per position, with a row
 * of indicator dots. Each page change re-marks the dots so only the current position is
 * highlighted.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.StartPageFragment;

/**
 * desc:功能简单介绍
 */
public class StartPageActivity extends BaseActivity {
	
	/**页数*/
	private static final  int PAGE_NUM = 4;

	/**viewpager*/
	private ViewPager mViewPager;
	/**indicator*/
	private LinearLayout mIndicatorContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must provide the pager and an indicator container with at least PAGE_NUM
		// ImageView children, because initIndicator casts each child in turn.
		setContentView(R.layout.tips_popupwindow);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicatorContainer = (LinearLayout) findViewById(R.id.indicatorLayout);
		
		StartPagerAdapter adapter = new StartPagerAdapter(getSupportFragmentManager());
		
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				initIndicator(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// onPageSelected is not called for the first page shown, so the first dot is marked here.
		initIndicator(0);
	}
	
	/**
	 * Redraws every dot. For example, pos 2 focuses the third dot and resets the other three.
	 */
	private void initIndicator(int pos) {
		for (int i=0;i<PAGE_NUM;i++) {
			ImageView img = (ImageView)mIndicatorContainer.getChildAt(i);
			if (i == pos) {
				img.setImageResource(R.drawable.page_indicator_focused);
			} else {
				img.setImageResource(R.drawable.page_indicator);
			}
		}
	}

	public class StartPagerAdapter extends FragmentPagerAdapter {
		
		public StartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a page only when the fragment manager does not already
			// hold it, so each position gets a fresh StartPageFragment for its index.
			return StartPageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// This count must match the number of dots initIndicator walks through.
			return PAGE_NUM;
		}
	}

}
