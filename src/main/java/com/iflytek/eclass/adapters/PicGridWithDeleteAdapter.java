/*
 * Backs the same kind of picture grid as a plain picker, but each picture carries a delete icon
 * that edits the caller's list in place and reports back through DeleteCallBack. A from value of 0
 * marks the "add" tile, which reuses the picture layout with the add icon and the delete icon
 * hidden. Pictures whose from value equals FROM_ADDGROWTH pass their URL straight to ImageLoader.
 * Every other picture is treated as a local file path and turned into a decoded file URI.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class PicGridWithDeleteAdapter extends BaseAdapter {
	/**
	 * These values are compared with a PicModel's from value. Only FROM_ADDGROWTH is checked here,
	 * and 0 is reserved for the add tile.
	 */
	public static final int FROM_HOMEWORKARRANGE = 0x01;//布置作业
	public static final int FROM_HOMEWORKCOMMIT = 0x02;//作业提交
	public  static final int FROM_ADDGROWTH=0x03;//添加成长故事
	final int VIEW_TYPE = 2;
	final int TYPE_NORMAL = 0;
	final int TYPE_ADD = 1;
	private ArrayList<PicModel> piclist = new ArrayList<PicModel>();
	private Context context;
	private LayoutInflater mInflater;
	public DeleteCallBack callBack;
	private int mType;
	public PicGridWithDeleteAdapter(Context context,
			ArrayList<PicModel> piclist,int type,DeleteCallBack callBack) {
		this.context = context;
		this.piclist = piclist;
		mType = type;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callBack = callBack;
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
		 return piclist.get(position).getFrom() == 0 ? TYPE_ADD :TYPE_NORMAL;
	  }
	 
	@Override
	  public int getViewTypeCount() {
		 return VIEW_TYPE;
	  }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderAdd holderadd = null;
		if(convertView == null){
			switch (type) {
			 case TYPE_NORMAL:
				 holder = new ViewHolder();
					convertView = mInflater.inflate(
					R.layout.pic_grid_delete_item, null);
					holder.linear = (RelativeLayout) convertView.findViewById(R.id.linearlayout);
					holder.image = (ImageView) convertView.findViewById(R.id.pic);
					holder.delete = (ImageView) convertView.findViewById(R.id.delete);
					convertView.setTag(holder);
					break;
				 case TYPE_ADD:
				  holderadd = new ViewHolderAdd();
				  convertView = mInflater.inflate(
							R.layout.pic_grid_delete_item, null);
							holderadd.linear = (RelativeLayout) convertView.findViewById(R.id.linearlayout);
							holderadd.image = (ImageView) convertView.findViewById(R.id.pic);
							holderadd.image.setImageResource(R.drawable.panel_add_function);
							holderadd.delete = (ImageView) convertView.findViewById(R.id.delete);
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
			// Growth-story pictures keep their stored URL unchanged. All others go through the
			// file-to-URI-and-decode step, which on failure prints the trace and keeps the initial
			// value.
			if(FROM_ADDGROWTH == piclist.get(position).getFrom()){
				filePath = piclist.get(position).getUrl();
			}else{		
				try {
					Uri uri = Uri.fromFile(new File(piclist.get(position).getUrl()));
					filePath = URLDecoder.decode(uri.toString(), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ImageLoader.getInstance().displayImage(filePath, holder.image, ((EClassApplication)context.getApplicationContext()).getAlbumListOptions());
			// The listener captures the position at bind time. notifyDataSetChanged after each
			// removal rebinds the rows, so the captured positions are refreshed.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// deleteAttaches is skipped only when a single entry remains. The entry is
					// then removed, and if exactly one entry is left, the list is cleared and
					// deleteAllAttaches is called. Take [pic, pic, add]: deleting one calls
					// deleteAttaches and leaves two entries. Deleting the other calls
					// deleteAttaches, leaves only the add tile, then clears the list and calls
					// deleteAllAttaches.
					if(piclist.size() != 1){
						callBack.deleteAttaches();
					}
					piclist.remove(position);
					notifyDataSetChanged();  
					if(piclist.size() == 1){//如果添加图片后又删除了，则清空集合
		 				piclist.clear();
						notifyDataSetChanged();  
						callBack.deleteAllAttaches();
					}
				}
			});
			break;
		case TYPE_ADD:
			// Positions 0 to 8 show the add tile, and at index 9 or later it is hidden.
			if(position >= 9){
				holderadd.linear.setVisibility(View.GONE);
			}else{
				holderadd.linear.setVisibility(View.VISIBLE);
			}
			// INVISIBLE rather than GONE keeps the delete icon's space, so the add tile lines up
			// with the picture tiles.
			holderadd.delete.setVisibility(View.INVISIBLE);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout linear;
		ImageView image;
		ImageView delete;
	}
	
	class ViewHolderAdd {
		RelativeLayout linear;
		ImageView image;
		ImageView delete;
	}
	
	public interface DeleteCallBack {
		//**点击删除某一张图片时图标的更新**//
		void deleteAttaches();
		//**删除全部图片时图标的更新**//
		void deleteAllAttaches();
	}
}
