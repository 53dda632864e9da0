/*
 * Backs a photo-picking grid in which slot 0 is a camera tile and every other slot shows a local
 * image file. The Context passed in must also be an AlbumView. The constructor resets its
 * selection with itemSelectedChanged(-1, null), and the click listeners forward selection toggles,
 * camera requests and preview requests to it. getView reuses rows per view type through tagged
 * holders, loads thumbnails with ImageLoader using the application's album options, and draws each
 * image's selected state from its model. Clicked positions reach the listeners through the tags on
 * the clicked views.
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

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private ArrayList<LocalFileModel> 			list ;
	private LayoutInflater 					mInflater ;
	private Context 						context ;
	private EClassApplication                                                           app;
	
	/**
	 * Two view types, so recycling never hands a camera row to an image slot: TYPE_CAMERA for
	 * position 0 and TYPE_NORMAL for every other position.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_NORMAL = 0;
	final int TYPE_CAMERA = 1;
	
	
	/**
	 * The context is cast to AlbumView here and again in every listener, so any other Context type
	 * fails with ClassCastException. The initial itemSelectedChanged(-1, null) runs before any row
	 * is bound.
	 */
	public AlbumAdapter(ArrayList<LocalFileModel>list, Context context) {
		this.list = list ;
		this.mInflater  = LayoutInflater.from(context) ;
		this.context =context;
		app = (EClassApplication) context
				.getApplicationContext();
		((AlbumView)context).itemSelectedChanged(-1, null);
	}
	@Override
	public int getCount() {
		// Counts every list entry, including index 0, whose model is never read because that slot
		// always renders as the camera tile.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return (position == 0 ? TYPE_CAMERA : TYPE_NORMAL);
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int TYPE = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderCam holdercam = null;
		if(convertView == null){
			switch (TYPE) {
			case TYPE_NORMAL:
				holder = new ViewHolder();
				// Inflated without a parent, so the root layout params in the item XML are not
				// applied against the grid.
				convertView = mInflater.inflate(R.layout.album_grid_item, null) ;	
				holder.image = (ImageView)convertView.findViewById(R.id.image) ;
				holder.select = (ImageView)convertView.findViewById(R.id.select) ;
				holder.mask = (ImageView)convertView.findViewById(R.id.mask) ;
				convertView.setTag(holder) ;
				break;

			case TYPE_CAMERA:
				holdercam = new ViewHolderCam();
				convertView = mInflater.inflate(R.layout.album_grid_item, null) ;
				holdercam.image = (ImageView)convertView.findViewById(R.id.image) ;
				holdercam.select = (ImageView)convertView.findViewById(R.id.select) ;
				holdercam.mask = (ImageView)convertView.findViewById(R.id.mask) ;
				//拍照图片不需要显示选中图片
				holdercam.select.setVisibility(View.GONE);
				holdercam.image.setBackgroundResource(R.drawable.send_image_cam);
				convertView.setTag(holdercam) ;
				break;
			}
		}else{
			switch (TYPE) {
			case TYPE_NORMAL:
				holder = (AlbumAdapter.ViewHolder)convertView.getTag() ;
				break;

			case TYPE_CAMERA:
				holdercam = (AlbumAdapter.ViewHolderCam) convertView.getTag();
				break;
			}
		}
		
		switch (TYPE) {
		case TYPE_NORMAL:
			// If building or decoding the URI throws, filePath stays empty and ImageLoader is
			// still called with it.
			String filePath = "";
			try {
				Uri uri = Uri.fromFile(new File(list.get(position)
						.getFilePath()));
				// Decoding turns the file URI's percent escapes back into raw characters, for
				// example %20 into a space, before the string is passed to ImageLoader.
				String path = URLDecoder.decode(uri.toString(), "utf-8");
				filePath = path;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(filePath, holder.image,
					app.getAlbumListOptions());

			// Both branches set the hook drawable and the mask on every bind, because a recycled
			// row otherwise keeps the previous image's selection look.
			if (list.get(position).isSelect()) {
				holder.select.setBackgroundResource(R.drawable.send_hook_selected);
				holder.mask.setVisibility(View.VISIBLE) ;
			}else {
				holder.select.setBackgroundResource(R.drawable.send_hook_normal);
				holder.mask.setVisibility(View.GONE) ;
			}
			// The position tag is what the two listeners read back, so it must be reset on each
			// bind or a recycled row would report its old position.
			holder.select.setTag(position) ;
			holder.select.setOnClickListener(imageClickListener) ;
			//查看大图
			holder.image.setTag(position) ;
			holder.image.setOnClickListener(srcImageListener) ;
			break;

		case TYPE_CAMERA:
			holdercam.image.setOnClickListener(cameraClickListener) ;
			break;
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView  image ;
		ImageView  mask ;
		ImageView   select ;
		RelativeLayout layout ;
	}
	
	class ViewHolderCam{
		ImageView  image ;
		ImageView  mask ;
		ImageView   select ;
		RelativeLayout layout ;
	}
	
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This is the raw grid position with the camera slot included, unlike the index used
			// for previewing.
			int position = (Integer)v.getTag() ;
				((AlbumView)context).itemSelectedChanged(position, v) ;
		}
	} ;
	
	private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				((AlbumView)context).callCamera() ;
		}
	} ;
	
	private View.OnClickListener srcImageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag() ;
			//第一项是拍照入口，图片下标需减一
				((AlbumView)context).previewImpl(position - 1, 0) ;
		}
	};
	
	
}
