/*
 * Backs a grid of pictures chosen for posting, using the caller's list object as given, so outside
 * edits show up after notifyDataSetChanged. Entries whose from value is 0 show as an "add" tile
 * with a fixed icon. All other entries are local file paths, turned into decoded file URIs and
 * loaded by ImageLoader. Each view type inflates its own layout and holder, and the add tile is
 * hidden once it sits at position 9 or later.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {
	final int VIEW_TYPE = 2;
	final int TYPE_NORMAL = 0;
	final int TYPE_ADD = 1;
	private ArrayList<PicModel> piclist = new ArrayList<PicModel>();
	private Context context;
	private LayoutInflater mInflater;
	public PicGridAdapter(Context context,
			ArrayList<PicModel> piclist) {
		this.context = context;
		this.piclist = piclist;
		mInflater = (LayoutInflater) context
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
	  public int getItemViewType(int position) {
		 // A from value of 0 marks the add placeholder, and every other value is a real picture.
		 return piclist.get(position).getFrom() == 0 ? TYPE_ADD :TYPE_NORMAL;
	  }
	 
	@Override
	  public int getViewTypeCount() {
		 return VIEW_TYPE;
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderAdd holderadd = null;
		// Holders are created or fetched per view type. Recycled views come only from the same
		// type, so the tag casts below match the holder class.
		if(convertView == null){
			switch (type) {
			 case TYPE_NORMAL:
				 holder = new ViewHolder();
					convertView = mInflater.inflate(
					R.layout.picgrid_item_normal, null);
					holder.linear = (LinearLayout) convertView.findViewById(R.id.linearlayout);
					holder.image = (ImageView) convertView.findViewById(R.id.pic);
					convertView.setTag(holder);
					break;
				 case TYPE_ADD:
				  holderadd = new ViewHolderAdd();
				  convertView = mInflater.inflate(
							R.layout.picgrid_item, null);
							holderadd.linear = (LinearLayout) convertView.findViewById(R.id.linearlayout);
							holderadd.image = (ImageView) convertView.findViewById(R.id.pic);
							holderadd.image.setImageResource(R.drawable.panel_add_function);
							convertView.setTag(holderadd);
				  break;
			}
		}else{
			switch (type) {
			 case TYPE_NORMAL:
				 holder = (ViewHolder)convertView.getTag();
			     break;
			 case TYPE_ADD:
				 holderadd = (ViewHolderAdd)convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_NORMAL://发布的图片
			String filePath = "";
			try {
				// The path becomes a file URI and is then URL-decoded, so characters the URI
				// escaped are back in raw form before the loader receives them. If this fails, the
				// stack trace is printed and filePath keeps its initial value.
				Uri uri = Uri.fromFile(new File(piclist.get(position).getUrl()));
				filePath = URLDecoder.decode(uri.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(filePath, holder.image, ((EClassApplication)context.getApplicationContext()).getAlbumListOptions());
			break;
		case TYPE_ADD:
			// Positions 0 to 8 show the add tile. With nine pictures already in the list, the tile
			// lands at index 9 and is hidden.
			if(position >= 9){
				holderadd.linear.setVisibility(View.GONE);
			}else{
				holderadd.linear.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout linear;
		ImageView image;
	}
	class ViewHolderAdd {
		LinearLayout linear;
		ImageView image;
	}
}
