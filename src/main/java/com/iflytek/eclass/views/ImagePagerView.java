/*
 * Shows the images whose URLs arrive in the launching Intent as a swipeable pager, with one
 * ImageDetailFragment per page, under either a "current of total" text indicator or an audio
 * player bar. onCreate runs initData before initView, because the adapter, indicator and audio
 * view all read the fields that initData fills from the Intent extras. The visible page is saved
 * in onSaveInstanceState and, after recreation, overrides the start index from the Intent. The
 * inner adapter reads the outer thumbnail arrays by position to pass a thumbnail URL and size to
 * each page.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.ImageDetailFragment;

public class ImagePagerView extends InsideActivity {
	private static String TAG = ImagePagerView.class.getSimpleName();
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_AUDIO_IMAGE = "image_audio";
	public static final String EXTRA_IMAGE_TYPE = "image_type";
	public static final String EXTRA_ATTACH_ID = "attach_id";
	public static final String EXTRA_THUMB_IMAGE_WIDTHS = "thumb_image_height";
	public static final String EXTRA_THUMB_IMAGE_HEIGHTS = "thumb_image_width";
	public static final String EXTRA_THUMB_IMAGE_URLS = "thumb_image_urls";
	public static final String KEY_AUDIO_NAME = "audioname";
	public static final String KEY_AUDIO_SOURCE = "audiosource";
	public static final String KEY_AUDIO_DURATION = "duration";
	public static final String KEY_AUDIO_ISONLINE = "isonline";

	private HackyViewPager mPager;
	private int savedPagerPosition;
	private TextView indicator;// 左右滑动文本提示
	private String[] urls;
	ImagePagerAdapter mAdapter;
	private int type;
	private int attachId;

	private EClassApplication app;

	private int[] thumbImageWidths;
	private int[] thumbImageHeights;
	private String[] thumbUrls;

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		app = (EClassApplication) getApplicationContext();
		// Tags analytics with the current user's id before any view is built.
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());

		initData();
		initView(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the visible page so initView can restore it after recreation instead of falling
		// back to the Intent's start index.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	public void initData() {
		// Defaults to the first page when the launcher passes no index.
		savedPagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		type = getIntent().getIntExtra(EXTRA_IMAGE_TYPE, 0);
		// Stays -1 when no attachment id is supplied; it is passed unchanged to every page
		// fragment.
		attachId = getIntent().getIntExtra(EXTRA_ATTACH_ID, -1);
		audioParams = getIntent().getStringExtra(EXTRA_AUDIO_IMAGE);
		// 这里虽然比较特殊加上这2个参数的值有点混淆你们在看的时候小心注意一下，其实上面没有错误的
		thumbImageWidths = getIntent().getIntArrayExtra(EXTRA_THUMB_IMAGE_WIDTHS);
		thumbImageHeights = getIntent().getIntArrayExtra(EXTRA_THUMB_IMAGE_HEIGHTS);
		thumbUrls = getIntent().getStringArrayExtra(EXTRA_THUMB_IMAGE_URLS);
	}

	private AudioPlayView mImageAudioPlayView;
	private String audioParams = "";

	private void initView(Bundle savedInstanceState) {
		mPager = (HackyViewPager) findViewById(R.id.pager);

		// Image saving is enabled for every type except 1; type defaults to 0, so saving is on
		// unless the launcher sends 1.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls, type != 1, attachId);
		mPager.setAdapter(mAdapter);
		// Keeps two pages on each side of the current one alive, so nearby swipes don't rebuild
		// fragments.
		mPager.setOffscreenPageLimit(2);

		indicator = (TextView) findViewById(R.id.indicator);
		// Starts at page 1; with no URLs the total reads 0.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());

		mImageAudioPlayView = (AudioPlayView) findViewById(R.id.audioplayview_image_play);
		// A null or empty audio parameter string shows the text indicator; otherwise the indicator
		// is hidden and the raw string configures the audio view.
		if (TextUtils.isEmpty(audioParams)) {
			indicator.setVisibility(View.VISIBLE);
			mImageAudioPlayView.setVisibility(View.GONE);
			indicator.setText(text);
		} else {
			indicator.setVisibility(View.GONE);
			mImageAudioPlayView.setVisibility(View.VISIBLE);

			mImageAudioPlayView.initData(audioParams);
		}

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so selecting index 2 of 5 shows page 3 of 5.
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		// A saved position takes priority over the Intent index, e.g. recreating while on page 4
		// reopens page 4.
		if (savedInstanceState != null) {
			savedPagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(savedPagerPosition);
	}

	/**
	 * Builds page fragments on demand; the state adapter may drop and recreate them, so getItem
	 * must rebuild any position from the stored arrays alone.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public String[] fileList;
		private boolean canImageSave = false;
		private int attachId;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList, boolean canImageSave, int attachId) {
			super(fm);
			this.fileList = fileList;
			this.canImageSave = canImageSave;
			this.attachId = attachId;
		}

		@Override
		public int getCount() {
			// A missing URL array gives an empty pager rather than a crash.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			int thumbWidth = 0;
			int thumbHeight = 0;
			String thumbUrl = null;
			// Each thumbnail array is optional and may be shorter than the URL list; a missing
			// entry falls back to size 0 or a null thumbnail URL.
			if (thumbImageWidths != null && thumbImageWidths.length > position) {
				thumbWidth = thumbImageWidths[position];
			}
			if (thumbImageHeights != null && thumbImageHeights.length > position) {
				thumbHeight = thumbImageHeights[position];
			}
			if (thumbUrls != null && thumbUrls.length > position) {
				thumbUrl = thumbUrls[position];
			}
			return ImageDetailFragment.newInstance(url, canImageSave, attachId, thumbUrl, thumbWidth, thumbHeight);
		}
	}
}
