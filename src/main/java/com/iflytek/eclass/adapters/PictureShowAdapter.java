/*
 * Shows a post's attachment thumbnails in a grid padded with blank cells. getCount reports more
 * cells than there are pictures, and every position past the last picture gets a separate view
 * type with an empty null_layout. The type value passed to the constructor picks one of three cell
 * layouts for real pictures: 2, 1, or any other value. Each cell layout must contain R.id.picture.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PictureShowAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private int type = 0;
	private EClassApplication app;
	private ArrayList<FeedAttachmentModel> pictures = new ArrayList<FeedAttachmentModel>();
	
	public PictureShowAdapter(Context context, ArrayList<FeedAttachmentModel> pictures) {
		super();
		this.context = context;
		this.pictures = pictures;
		inflater = LayoutInflater.from(context);
		app = (EClassApplication) context.getApplicationContext();
	}
	
	public PictureShowAdapter(Context context, ArrayList<FeedAttachmentModel> pictures, int type) {
		super();
		this.context = context;
		this.pictures = pictures;
		inflater = LayoutInflater.from(context);
		app = (EClassApplication) context.getApplicationContext();
		this.type = type;
	}

	/**
	 * Examples traced through the expression: 0 or 1 picture gives 6 cells, 3 gives 3, 5 gives 6,
	 * 7 gives 9, and 12 gives 12.
	 */
	@Override
	public int getCount() {
//		2~3张图片补齐为3格，否则6张以内补齐为6格，9张以内补齐为9格，超过9张为实际张数
		return (pictures.size()>1&&pictures.size()<=3 ? 3 : (pictures.size()<=6 ? 6 :(pictures.size()<=9 ? 9 : pictures.size())));
	}

	@Override
	public Object getItem(int i) {
		// Padding positions return an empty String rather than a FeedAttachmentModel, so callers
		// must check the type before casting.
		return i<pictures.size() ? pictures.get(i):"";
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int i) {
		// Giving padding its own type 1 stops a blank view from being recycled into a picture
		// cell, which the MyViewHolder cast in getView depends on.
		return i<pictures.size() ? 0 : 1;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		// This is the same test as i >= pictures.size(), so it selects padding cells, which only
		// need an empty holder tag.
		if(i>pictures.size()-1){
			if (convertView == null) {
				NullHolder nullHolder = new NullHolder();
				convertView = inflater.inflate(R.layout.null_layout,null);
				convertView.setTag(nullHolder);
			}else{
				NullHolder nullHolder = (NullHolder) convertView.getTag();
			}
		}else{
			MyViewHolder viewHolder;
			
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				// The layout is fixed when the cell is first inflated, and type never changes
				// after construction, so recycled cells always match it.
				if(type==2){
					convertView = inflater.inflate(R.layout.my_collect_picture_gridlist_item, null);
				}else if(type==1){
					convertView = inflater.inflate(R.layout.archive_picture_gridlist_item, null);
				}else{
					convertView = inflater.inflate(R.layout.picture_gridlist_item, null);
				}
				viewHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(pictures.get(i).getThumbUrl(), viewHolder.picture, app.getOptionsForThumb());
		}
		
		return convertView;
	}
	
	private class MyViewHolder{
		public ImageView picture;
	}
	
	private class NullHolder{
		
	}
	
}
