/*
 * Builds a full-size ViewPager and a bottom row of dots once, in the constructor. setDataSource
 * fills the shared imageViews list, makes one dot per image and sets a fresh adapter that serves
 * those same views. When there are at least two pages it also starts the turnPage timer on a
 * main-thread handler. turnPage reposts itself after each turn, the page listener recolours the
 * dots, and leaving the window cancels the timer. Each setDataSource call cancels the pending turn
 * first, so calling it again replaces the pages without running two timers.
 */
package com.iflytek.eclass.views.commenviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.eclass.models.AppBannerModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the apps screens: pages of images (any URL the image loader takes, such as
 * "drawable://id"), one dot per page, turning to the next page every few seconds.
 */
public class SlideShowView extends FrameLayout {

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Bound to the main looper, so turnPage always moves the pager on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int intervalMillis;

	private final Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			// With one image or none, the chain stops here without reposting.
			if (imageViews.size() > 1) {
				// Wraps to the first page: with 3 images, page 2 goes to (2 + 1) % 3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
				handler.postDelayed(this, intervalMillis);
			}
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		dotLayout.setGravity(Gravity.CENTER);
		LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		addView(dotLayout, dotParams);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotLayout.getChildCount(); i++) {
					// The selected dot is opaque white and the rest are white at half alpha
					// (0x80).
					dotLayout.getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
				}
			}
		});
	}

	/**
	 * Shows the first count of the images and turns the page every interval seconds.
	 * models are the banners the images belong to (null for the default image); a banner
	 * model carries no link to open, so the pages only show.
	 */
	public void setDataSource(String[] imageUrls, ArrayList<AppBannerModel> models, int count, int interval) {
		handler.removeCallbacks(turnPage);
		setVisibility(View.VISIBLE);
		// Seconds to milliseconds: 5 becomes 5000.
		intervalMillis = interval * 1000;
		imageViews.clear();
		dotLayout.removeAllViews();
		// Pages are capped by count: 3 URLs with count 10 give 3 pages, and null URLs give none.
		int size = imageUrls == null ? 0 : Math.min(count, imageUrls.length);
		// 8 dp in pixels: at density 2 each dot is 16 px, with 8 px side margins and 16 px above
		// and below.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(imageUrls[i], imageView);
			imageViews.add(imageView);
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, dotSize, dotSize / 2, dotSize);
			dot.setBackgroundColor(i == 0 ? 0xFFFFFFFF : 0x80FFFFFF);
			dotLayout.addView(dot, params);
		}
		dotLayout.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
		// A new adapter each time, so the pager reads the rebuilt imageViews list.
		viewPager.setAdapter(new SlidePagerAdapter());
		if (size > 1) {
			handler.postDelayed(turnPage, intervalMillis);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height the banner takes two fifths of its width.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A width of 1000 px gives an exact height of 400 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 2 / 5, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turnPage);
		super.onDetachedFromWindow();
	}

	private class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView objects are served each time; destroyItem removes one from the
			// container so it can be added again when its page comes back.
			View view = imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
