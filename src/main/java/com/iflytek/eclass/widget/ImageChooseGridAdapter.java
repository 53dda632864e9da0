/*
 * Feeds a grid that shows up to 9 image attachments and, in editable mode, an add cell after the
 * last picture. Thumbnails load through ImageLoader, and tapping one opens ImagePagerView with
 * every preview path. The delete icon removes that picture from the list. The add cell starts
 * AlbumView through an IActivityResultCaller with request code 9, and handleActivityResult appends
 * the paths that come back. When subQuestionData is set, each add and delete is repeated through
 * LibQuestionUtil so the question data keeps the same order as piclist.
 */
package com.iflytek.eclass.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.IActivityResultCaller;
import com.iflytek.eclass.common.IActivityResultHandler;
import com.iflytek.eclass.databody.CardAttachmentData;
import com.iflytek.eclass.databody.LibQuestionUtil;
import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.ImagePagerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImageChooseGridAdapter extends BaseAdapter implements IActivityResultHandler {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ADD = 1;
	public static final int VIEW_TYPE = 2;
	public static final String URLS = "urls";

	private Context context;
	/**
	 * Holds the caller's list by reference, so getPiclist returns the same object that this
	 * adapter changes.
	 */
	private ArrayList<CardAttachmentData> piclist = new ArrayList<CardAttachmentData>();
	private LayoutInflater mInflater;
	private int adapterposition = -1;
	private boolean isDeleteable = true;
	private IActivityResultCaller mActivityResultCaller;
	private LibSubQuestionData subQuestionData;
	
	public void setSubQuestionData(LibSubQuestionData subQuestionData) {
		this.subQuestionData = subQuestionData;
	}
	
	/**
	 * Registers this adapter as a handler on the caller, so the caller can pass results from the
	 * AlbumView launch to handleActivityResult.
	 */
	public void setActivityResultCaller(IActivityResultCaller caller) {
		mActivityResultCaller = caller;
		caller.registerActivityResultHandler(this);
	}

	public ImageChooseGridAdapter(Context con, ArrayList<CardAttachmentData> list, boolean flag) {
		this.context = con;
		piclist = list;
		isDeleteable = flag;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPiclist(ArrayList<CardAttachmentData> piclist) {
		this.piclist = piclist;
		this.notifyDataSetChanged();
	}

	public ArrayList<CardAttachmentData> getPiclist() {
		return piclist;
	}

	@Override
	public int getCount() {
		// In editable mode the count is pictures plus one add cell, capped at 9. For example, 3
		// pictures give 4, and 8 pictures give 9 with the add cell at index 8. With 9 pictures the
		// count stays 9, so no add cell is shown. Read-only mode shows the pictures only.
		int istrue = 9;
		if (isDeleteable) {
			if (piclist.size() + 1 < 9) {
				istrue = piclist.size() + 1;
			}
		} else {
			istrue = piclist.size();
		}
		return istrue;
	}

	@Override
	public CardAttachmentData getItem(int position) {
		return piclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The add cell is the single position equal to the list size, just after the last picture.
		return position == piclist.size() ? TYPE_ADD : TYPE_NORMAL;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled views apart, so the getTag casts below always match the
		// holder class of the view's type.
		return VIEW_TYPE;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderAdd holderadd = null;
		if (view == null) {
			switch (type) {
			case TYPE_NORMAL:
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.homework_card_picgrid_item, null);
				holder.linear = (LinearLayout) view.findViewById(R.id.linearlayout);
				holder.image = (ImageView) view.findViewById(R.id.pic);
				holder.delete = (ImageView) view.findViewById(R.id.delete);
				view.setTag(holder);
				break;
			case TYPE_ADD:
				holderadd = new ViewHolderAdd();
				view = mInflater.inflate(R.layout.homework_card_picgrid_item, null);
				holderadd.linear = (LinearLayout) view.findViewById(R.id.linearlayout);
				holderadd.image = (ImageView) view.findViewById(R.id.pic);
				// The add cell stretches its image to fit and never shows a delete icon.
				holderadd.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holderadd.delete = (ImageView) view.findViewById(R.id.delete);
				holderadd.delete.setVisibility(View.GONE);
				view.setTag(holderadd);
				break;
			}
		} else {
			switch (type) {
			case TYPE_NORMAL:
				holder = (ViewHolder) view.getTag();
				break;
			case TYPE_ADD:
				holderadd = (ViewHolderAdd) view.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_NORMAL:
			String filePath = "";
			if (piclist.get(position).thumbUrl.length() > 0 && (piclist.get(position).thumbUrl.substring(0, 4).equals("http")
					|| piclist.get(position).thumbUrl.substring(0, 4).equals("Http")
					|| piclist.get(position).thumbUrl.substring(0, 4).equals("HTTP"))) {
				filePath = piclist.get(position).thumbUrl;
			} else {
				try {
					filePath = java.net.URLDecoder.decode(Uri.fromFile(new File(piclist.get(position).thumbUrl)).toString(), "utf-8");// uri:path
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ImageLoader.getInstance().displayImage(filePath, holder.image,
					((EClassApplication) context.getApplicationContext()).getAlbumListOptions());
			if (isDeleteable) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.createEventLog();
					// Uses the position captured when this view was bound, and removes the
					// attachment at the same index from subQuestionData so both lists stay
					// aligned.
					piclist.remove(position);
					if(subQuestionData != null)
						LibQuestionUtil.deleteAttachment(subQuestionData, position);
					notifyDataSetChanged();
				}
			});
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.createEventLog();
					// Builds the preview list with the same http-or-file rule used for thumbnails,
					// then opens the pager at the tapped index.
					if (position < piclist.size()) {
						ArrayList<String> uris = new ArrayList<String>();
						for (int j = 0; j < piclist.size(); j++) {
							String path = "";
							if (piclist.get(j).previewUrl.length() > 0 && (piclist.get(j).previewUrl.substring(0, 4).equals("http")
									|| piclist.get(j).previewUrl.substring(0, 4).equals("Http")
									|| piclist.get(j).previewUrl.substring(0, 4).equals("HTTP"))) {
								path = piclist.get(j).previewUrl;
							} else {
								try {
									path = java.net.URLDecoder.decode(Uri.fromFile(new File(piclist.get(j).previewUrl)).toString(), "utf-8");// uri:path
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							uris.add(path);
						}
						imageBrower(position, uris.toArray(new String[uris.size()]));
					}
				}
			});
			break;
		case TYPE_ADD:
			if (position >= 9) {
				holderadd.linear.setVisibility(View.GONE);
			} else {
				holderadd.linear.setVisibility(View.VISIBLE);
			}
			// A read-only grid hides the add cell; an editable one opens the album picker on a
			// tap.
			if (isDeleteable) {
				holderadd.linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.createEventLog();
						addNewPic();
					}
				});
			} else {
				holderadd.linear.setVisibility(View.GONE);
			}
			break;
		}
		return view;
	}

	public int getAdapterPosition() {
		return adapterposition;
	}

	public void setAdapterPosition(int adapterposition) {
		this.adapterposition = adapterposition;
	}

	/**
	 * The pager gets every path, the start index and a fixed image_type of 1.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type",1);
		context.startActivity(intent);
	}

	class ViewHolder {
		LinearLayout linear;
		ImageView delete;
		ImageView image;
	}

	class ViewHolderAdd {
		LinearLayout linear;
		ImageView delete;
		ImageView image;
	}

	public void setDeleteable(boolean flag) {
		isDeleteable = flag;
	}
	
	/**
	 * Does nothing until an activity result caller is set. maxnum is the number of free slots, for
	 * example 9 - 6 = 3. The same 9 serves as the request code that handleActivityResult checks.
	 */
	public void addNewPic(){
		if(mActivityResultCaller != null) {
			Intent intent = new Intent(context,AlbumView.class);
			intent.putExtra("maxnum", 9 - piclist.size());
			intent.putExtra("from", 9);
			mActivityResultCaller.launchActivityForResult(intent, 9);
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && requestCode == 9) {
			ArrayList<String> urls = data.getStringArrayListExtra(URLS);
			// Each returned path serves as both preview and thumbnail. The grid refreshes once,
			// after every path is appended.
			for(String str : urls) {
				CardAttachmentData attachData = new CardAttachmentData();
				attachData.previewUrl = str;
				attachData.thumbUrl = str;
				piclist.add(attachData);
				if(subQuestionData != null) 
					LibQuestionUtil.addAttachment(subQuestionData, attachData);
			}
			notifyDataSetChanged();
		}
	}
}
