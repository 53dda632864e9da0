/*
 * Feeds a grid of picture thumbnails from a list of PicModel bitmaps and shows at most nine of
 * them: cells at position 9 or above are built but hidden with GONE. The adapter keeps a reference
 * to the caller's list rather than a copy, so later changes to that list show on the next redraw.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {
	private Context curContext;
	private ArrayList<PicModel> piclist = new ArrayList<PicModel>();
	private LayoutInflater layoutInflater;
	/**
	 * Holds only the row last built by getView; it is reassigned on every call and shared by all
	 * positions.
	 */
	private LinearLayout linearLayout;

	public PicGridAdapter(Context context, ArrayList<PicModel> pic) {
		this.curContext = context;
		this.piclist = pic;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount() {
		return piclist.size();
	}

	@Override
	public PicModel getItem(int position) {
		return piclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			linearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.picgrid_item, null);
		} else {
			linearLayout = (LinearLayout) convertView;
		}
		// A reused view may have been hidden before, so visibility is set on both branches.
		if(position >= 9){
			linearLayout.setVisibility(View.GONE);
		}else{
			linearLayout.setVisibility(View.VISIBLE);
		}
		ImageView image = (ImageView) linearLayout.findViewById(R.id.pic);

		image.setImageBitmap(piclist.get(position).getPic());

		// The tag is the list position, so a listener can map a clicked cell back to piclist.
		linearLayout.setTag(position);
		return linearLayout;
	}
	

}
