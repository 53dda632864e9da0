package com.iflytek.eclass.widget.looperpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of images for LooperViewPager. With more than one item the pages never end, so the
 * pager's timer can keep moving on; page p shows item p modulo the item count. Subclasses load
 * each item into its image.
 */
public abstract class LooperPagerAdapter<T> extends PagerAdapter {

	private Context context;
	private List<T> list;

	public LooperPagerAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public abstract void display(T item, ImageView img);

	public int getRealPosition(int position) {
		return list.isEmpty() ? 0 : position % list.size();
	}

	@Override
	public int getCount() {
		return list.size() > 1 ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		display(list.get(getRealPosition(position)), img);
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
