/*
 * Backs a grid of homework card pictures. In deletable mode, an "add" cell follows the pictures
 * and the total is capped at 9 cells; in read-only mode, only the pictures are shown. A URL whose
 * first four characters are http in one of three casings is used as is, and anything else is
 * treated as a local path, turned into a file URI and URL-decoded. The delete button removes from
 * the list passed to the constructor, refreshes the grid and asks HomeworkCardActivity to refresh,
 * so delete needs that activity as context. The add cell hands adapterposition to addNewPic.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.CardAttachmentData;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.HomeworkCardActivity;
import com.iflytek.eclass.views.ImagePagerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HomeworkCardPicGridAdapter extends BaseAdapter {
	final int VIEW_TYPE = 2;
	/** 列表项目类型：普通项目 */
	final int TYPE_NORMAL = 0;
	/** 列表项目类型：添加项目 */
	final int TYPE_ADD = 1;
	private List<CardAttachmentData> piclist = new ArrayList<CardAttachmentData>();
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Stays -1 until setAdapterPosition is called, and is handed unchanged to addNewPic.
	 */
	private int adapterposition = -1;
	private boolean isDeleteable = true; 

	public HomeworkCardPicGridAdapter(Context context, List<CardAttachmentData> piclist, boolean isDeleteable) {
		this.context = context;
		this.piclist = piclist;
		this.isDeleteable = isDeleteable;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (isDeleteable) {
			// For example, 3 pictures give 4 cells and 8 give 9. With 9 or more pictures the count
			// stays 9, so there is no add cell and at most the first 9 pictures are shown.
			return piclist.size() + 1 < 9 ? piclist.size() + 1 : 9;
		} else {
			return piclist.size();
		}
	}

	@Override
	public CardAttachmentData getItem(int position) {
		// The add cell's position equals the list size, so this must not be called for it.
		return piclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_NORMAL;
		// Only the index equal to the picture count is the add cell; in read-only mode the count
		// equals the size, so that index never appears.
		if (position == piclist.size()) {
			type = TYPE_ADD;
		} else
			type = TYPE_NORMAL;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/** 获取项目类型 */
		int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderAdd holderadd = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_NORMAL:
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.homework_card_picgrid_item_normal, null);
				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.linearlayout);
				holder.image = (ImageView) convertView.findViewById(R.id.pic);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
				break;
			case TYPE_ADD:
				holderadd = new ViewHolderAdd();
				convertView = mInflater.inflate(
						R.layout.homework_card_picgrid_item, null);
				holderadd.linear = (LinearLayout) convertView
						.findViewById(R.id.linearlayout);
				holderadd.image = (ImageView) convertView.findViewById(R.id.pic);
				holderadd.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holderadd.delete = (ImageView) convertView.findViewById(R.id.delete);
				holderadd.delete.setVisibility(View.GONE);
				convertView.setTag(holderadd);
				break;
			}

		} else {
			switch (type) {
			case TYPE_NORMAL:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_ADD:
				holderadd = (ViewHolderAdd) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_NORMAL:
			String filePath = "";
			// thumbUrl must be non-null, and only its first four characters are compared.
			if (piclist.get(position).thumbUrl.length() > 0 && 
					(piclist.get(position).thumbUrl.substring(0, 4).equals("http") 
							|| piclist.get(position).thumbUrl.substring(0, 4).equals("Http") 
							|| piclist.get(position).thumbUrl.substring(0, 4).equals("HTTP"))) {
				filePath = piclist.get(position).thumbUrl;
			} else {
				try {
					filePath = URLDecoder.decode(Uri.fromFile(new File(piclist.get(position).thumbUrl)).toString(), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ImageLoader.getInstance().displayImage(filePath, holder.image, ((EClassApplication)context.getApplicationContext()).getAlbumListOptions());
			if (isDeleteable) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			
			// The position is captured at bind time; notifyDataSetChanged rebinds every cell, so
			// the remaining cells get their new indices after a removal.
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					piclist.remove(position);
					HomeworkCardPicGridAdapter.this.notifyDataSetChanged();
					((HomeworkCardActivity) context).refreshListView();
				}
			});
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This guard keeps a stale position from indexing past the end of the list
					// after removals.
					if (position < piclist.size()) {
						ArrayList<String> full = new ArrayList<String>();
						for (int i = 0; i < piclist.size(); i++) {
							String f = "";
							// Preview URLs go through the same http-or-local-file rule as the
							// thumbnails, and a failed conversion adds an empty string.
							if (piclist.get(i).previewUrl.length() > 0 && 
									(piclist.get(i).previewUrl.substring(0, 4).equals("http") 
											|| piclist.get(i).previewUrl.substring(0, 4).equals("Http") 
											|| piclist.get(i).previewUrl.substring(0, 4).equals("HTTP"))) {
								f = piclist.get(i).previewUrl;
							} else {
								try {
									f = URLDecoder.decode(Uri.fromFile(new File(piclist.get(i).previewUrl)).toString(), "utf-8");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							full.add(f);
						}
						imageBrower(position, full.toArray(new String[full.size()]));
					}
				}
			});
			break;
		case TYPE_ADD:
			// The add cell is hidden at index 9 or beyond, which keeps the grid at no more than 9
			// pictures.
			if (position >= 9) {
				holderadd.linear.setVisibility(View.GONE);
			} else {
				holderadd.linear.setVisibility(View.VISIBLE);
			}
			// In read-only mode, the add cell is hidden and gets no click listener.
			if (isDeleteable) {
				holderadd.linear.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The instanceof check makes the add cell do nothing when the context is
						// some other activity.
						if (context instanceof HomeworkCardActivity) {
							((HomeworkCardActivity) context).addNewPic(adapterposition, HomeworkCardPicGridAdapter.this);
						}
					}

				});
			} else {
				holderadd.linear.setVisibility(View.GONE);
			}
			break;
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout linear;
		ImageView image;
		ImageView delete;
	}

	class ViewHolderAdd {
		LinearLayout linear;
		ImageView image;
		ImageView delete;
	}

	public int getAdapterPosition() {
		return adapterposition;
	}

	public void setAdapterPosition(int adapterposition) {
		this.adapterposition = adapterposition;
	}
	
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		// image_type 1 is sent on top of the URLs and start index.
		intent.putExtra("image_type", 1);
		context.startActivity(intent);
	}
	
	/**
	 * This changes getCount and the add-cell handling, but the grid only shows the change after
	 * notifyDataSetChanged.
	 */
	public void setDeleteable(boolean isDeleteable) {
		this.isDeleteable = isDeleteable;
	}

}
