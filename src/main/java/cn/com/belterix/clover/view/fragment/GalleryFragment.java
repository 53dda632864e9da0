/*
 * Puts each GalleryParam on its own pager page. Each page inflates item_gallery and the helper
 * fills it, and the page's position is stored in a tag so the current page's view can be found
 * again. onPageSelected keeps the header in step: the param's title, then its subtitle, or
 * "n/total" when it has none. The origin button swaps the current param's url for its original url
 * and redraws that page. The save button copies the current url's file from the image loader's
 * disk cache into the app's external pictures folder. Build it with newInstance, the only place
 * helper is set.
 */
package cn.com.belterix.clover.view.fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.gallery.CommenGalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.widget.FoxToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrevio.view.BaseFragment;

/**
 * Pictures full screen, one page each, swiped through; the helper (the common one when none is
 * given) fills each page. The header shows the page's title and "n/total"; the buttons load the
 * original picture and save the picture shown.
 */
public class GalleryFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * newInstance puts in a CommenGalleryHelper when none is given, so it is not null on that
	 * path.
	 */
	private GalleryHelper helper;
	/**
	 * newInstance replaces it with the caller's own list. The url changes made by the origin
	 * button are made on those same objects.
	 */
	private List<GalleryParam> params = new ArrayList<GalleryParam>();
	/**
	 * Page shown first. Default 0. Set it before the view is created.
	 */
	private int gotoPage;
	private ViewPager pager;
	private TextView tvTitle;
	private TextView tvSubTitle;

	public static GalleryFragment newInstance(GalleryHelper helper, List<GalleryParam> params) {
		GalleryFragment fragment = new GalleryFragment();
		fragment.helper = helper == null ? new CommenGalleryHelper() : helper;
		fragment.params = params;
		return fragment;
	}

	/** The page shown first. */
	public void setGotoPage(int gotoPage) {
		this.gotoPage = gotoPage;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery, null);
		tvTitle = (TextView) view.findViewById(R.id.header_title);
		tvSubTitle = (TextView) view.findViewById(R.id.gallery_subtitle);
		view.findViewById(R.id.header_back).setOnClickListener(this);
		View origin = view.findViewById(R.id.gallery_origin);
		View save = view.findViewById(R.id.gallery_save);
		origin.setOnClickListener(this);
		save.setOnClickListener(this);
		// The helper receives both buttons as well as handling the clicks here.
		helper.attachOrginOperView(origin);
		helper.attachSaveOperView(save);
		pager = (ViewPager) view.findViewById(R.id.gallery_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return params.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object object) {
				return v == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery, container, false);
				// Position tag keyed by the pager's id. onClick uses it to find the current page
				// among the pager's children.
				item.setTag(R.id.gallery_pager, position);
				helper.showGalleryItem(item, params.get(position));
				container.addView(item);
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(this);
		// The pager does not report a page that is already current, such as page 0 on a fresh
		// adapter. The header is therefore filled by calling onPageSelected directly.
		pager.setCurrentItem(gotoPage);
		onPageSelected(gotoPage);
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		// Guards against gotoPage being past the end or the list being empty. The header is then
		// left as it is.
		if (position < params.size()) {
			GalleryParam param = params.get(position);
			tvTitle.setText(param.getTitle());
			// With no subtitle, position 2 of 5 pages shows "3/5".
			tvSubTitle.setText(param.getSubTitle() != null ? param.getSubTitle() : (position + 1) + "/" + params.size());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Null when there are no pictures. The origin and save actions then do nothing.
		GalleryParam param = params.isEmpty() ? null : params.get(pager.getCurrentItem());
		if (id == R.id.gallery_origin && param != null && param.getOrgiUrl() != null) {
			// The param keeps the original url from now on, so a later save or re-created page
			// uses it.
			param.setUrl(param.getOrgiUrl());
			View item = null;
			// The pager keeps neighbouring pages as children too, so the current one is found by
			// its tag. If none matches, only the url changes and the page picks it up when it is
			// rebuilt.
			for (int i = 0; i < pager.getChildCount(); i++) {
				Object tag = pager.getChildAt(i).getTag(R.id.gallery_pager);
				if (tag != null && (Integer) tag == pager.getCurrentItem()) {
					item = pager.getChildAt(i);
				}
			}
			if (item != null) {
				helper.showGalleryItem(item, param);
			}
		} else if (id == R.id.gallery_save && param != null) {
			save(param);
		} else if (id == R.id.header_back) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/** Copies the picture shown, from the image cache, into the pictures folder. */
	private void save(GalleryParam param) {
		// Save only works for a picture already in the disk cache under its current url. An
		// uncached picture, or a null url, fails with a warning.
		File cached = param.getUrl() == null ? null : ImageLoader.getInstance().getDiskCache().get(param.getUrl());
		if (cached == null || !cached.exists()) {
			FoxToast.showWarning(getActivity(), R.string.gallery_save_failed, Toast.LENGTH_SHORT);
			return;
		}
		File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The file is named by the current time in milliseconds plus ".jpg".
		File target = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = new FileInputStream(cached);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					// Copies in 8 KB chunks until read returns -1 at end of file.
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			FoxToast.showToast(getActivity(), getString(R.string.gallery_saved, target.getAbsolutePath()), Toast.LENGTH_SHORT);
		} catch (Exception e) {
			FoxToast.showWarning(getActivity(), R.string.gallery_save_failed, Toast.LENGTH_SHORT);
		}
	}
}
