/*
 * Binds file and folder records to list rows, showing name, time, size, icon and a download area.
 * Each row's state comes from the record's status, whether a file with that name already exists
 * under savePath, and the stop state set through setStop. Callers load records with setList,
 * switch multi-select with setEditMode (used only when pageType is 2), and read the choices back
 * with getSelectedItem. Taps are passed on through two separate callbacks: ClickListener for the
 * choose and function buttons, and ItemClickListener for the download button. getView also writes
 * to the records it shows, setting each one's down flag and, when the file exists on disk, its
 * local path.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IflytekOnlineDiskFileAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount and setEditMode work before any setList call. setList replaces this
	 * reference with the caller's list, so selection flags are set on the caller's own records.
	 */
	private List<IflytekFileRecordWraper> mItems = new ArrayList<IflytekFileRecordWraper>();
	private Context mContext;

	/**
	 * A value of 2 gives the selection-button layout in getView. Any other value gives the
	 * download and function layout.
	 */
	private int pageType;
	private boolean editMode = false;
	private ClickListener listener;
	private BitmapManager bitmapManager;
	
	public IflytekOnlineDiskFileAdapter(Context context, int pageType, String savePath) {
		mContext = context;
		this.pageType = pageType;
		this.savePath = savePath;
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Leaving edit mode clears the flag on every record, so getSelectedItem then returns an empty
	 * list. Entering edit mode keeps any flags already set.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if(!this.editMode){
			for(IflytekFileRecordWraper fileRecordWraper : mItems){
				fileRecordWraper.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * When true, the download box is hidden on every row whose file is not already saved. When
	 * false, only the row whose file id equals stopItem's shows the box.
	 */
	private boolean isStop = false;
	private IflytekFileRecordWraper stopItem;	
	/**
	 * Nothing is refreshed here, so the new state shows only after the caller triggers a redraw.
	 */
	public void setStop(boolean isStop, IflytekFileRecordWraper item){
		this.isStop = isStop;
		stopItem = item;
	}
	
	public List<IflytekFileRecordWraper> getSelectedItem(){
		List<IflytekFileRecordWraper> selectedItems = new ArrayList<IflytekFileRecordWraper>();
		for(IflytekFileRecordWraper item : mItems){
			if(item.isSelected()){
				selectedItems.add(item);
			}
		}
		
		return selectedItems;
	}
	
	public void setList(List<IflytekFileRecordWraper> list){
		this.mItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the record. Callers needing the record use their
		// own list or getSelectedItem.
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		// Inflates and caches the child views only for a new row. Recycled rows reuse the holder,
		// so every view setting below must be applied again for the current record.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.online_disk_file_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_file_icon);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_file_name);
			viewHolder.time = (TextView)convertView.findViewById(R.id.tv_file_time);
			viewHolder.size = (TextView)convertView.findViewById(R.id.tv_file_size);
			viewHolder.choose = (Button)convertView.findViewById(R.id.rb_choose);
			viewHolder.ll_function = (LinearLayout) convertView.findViewById(R.id.ll_function);
			
			viewHolder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			viewHolder.ll_download_box = (LinearLayout) convertView.findViewById(R.id.ll_download_box);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		IflytekFileRecordWraper item = mItems.get(position);
		
		final String time;
		// Create time takes precedence over update time, and both are multiplied by 1000 before
		// formatting. For example, a createTime of 1500000000 is passed as 1500000000000. If both
		// times are zero or negative, the time text is blank.
		if(item.getCreateTime() > 0){
			time = DateUtils.getDateToStr(item.getCreateTime() * 1000);
		}else if(item.getUpdateTime() > 0){
			time = DateUtils.getDateToStr(item.getUpdateTime() * 1000);
		}else{
			time = "";
		}
		viewHolder.time.setText(time);
		viewHolder.name.setText(item.getFileName());
		
		// Folders hide the size field. Two fixed folder names get their own icons, and every other
		// folder gets the generic folder icon.
		if(item.isDir()){
			viewHolder.size.setVisibility(View.GONE);
			if(item.getFileName().equals("\u4e91\u5907\u8bfe")){
				viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.feed_attachmentlist_ybk));
			}else if(item.getFileName().equals("\u4e91\u5fae\u8bfe")){
				viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.feed_attachmentlist_ywk));
			}else{
				viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.feed_attachmentlist_folder));
			}
		}else {
			viewHolder.size.setVisibility(View.VISIBLE);
			final String fileSize = FileUtils.formatFileSize(item.getFileLength());
			viewHolder.size.setText(fileSize);
			
			// For doc, docx, ppt and pptx files the type icon is always used, even when a
			// thumbnail path exists. Other files use the thumbnail if one is present and the type
			// icon otherwise.
			if("doc".equals(item.getExtension()) || "docx".equals(item.getExtension()) || 
					"ppt".equals(item.getExtension()) || "pptx".equals(item.getExtension())){
				viewHolder.icon.setImageBitmap(UIhelper.getFileBm(mContext, item.getExtension()));
			}else{
				if(StringUtils.isEmpty(item.getThumbPath())){
					viewHolder.icon.setImageBitmap(UIhelper.getFileBm(mContext, item.getExtension()));
				}else{
					bitmapManager.displayImageBySimpleHeader(item.getThumbPath(), viewHolder.icon);
				}
			}
			
		}
		
		if(pageType == 2){
			viewHolder.ll_function.setVisibility(View.GONE);
			if(editMode){
				viewHolder.choose.setVisibility(View.VISIBLE);
				viewHolder.choose.setSelected(item.isSelected());
				// The listener is set again on every bind so that it captures this row's record.
				// It toggles the record and the button directly without refreshing the list, then
				// reports the new state.
				viewHolder.choose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean selected = item.isSelected() ? false : true;
						item.setSelected(selected);
						viewHolder.choose.setSelected(selected);
						if(listener != null){
							listener.onChooseBtnClick(selected);
						}
					}
				});
			}else{
				viewHolder.choose.setVisibility(View.GONE);
			}
		}else{
			// Besides setting the down flag, isExist stores the local path on the record when the
			// file is found.
			if(isExist(item)){
				item.setDown(true);
				viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
			}else{
				item.setDown(false);
				viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
			}
			if(item.isSys()){
				viewHolder.ll_function.setVisibility(View.GONE);
			}else{
				viewHolder.ll_function.setVisibility(View.GONE);
				// The function area is hidden in both branches; this listener is attached only for
				// records that are not system records.
				viewHolder.ll_function.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onFunctionBtnClick(item, position, v);
						}
					}
				});
			}
		}
		
		// Download taps go to itemlistener, which is separate from the choose and function
		// listener.
		viewHolder.tv_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemlistener != null){
					itemlistener.onDownloadClick(v,item);					
				}
			}
		});
		
		// Status 0 hides both the progress bar and the button. Status 1 shows the cancel label and
		// a 0–100 bar filled from getProgress. Any other value shows the already-downloaded label
		// with no bar.
		if(item.getStatus() == 0){
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.tv_download.setVisibility(View.GONE);
			viewHolder.tv_download.setText(R.string.download_text);
			viewHolder.tv_download.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
			viewHolder.tv_download.setTextColor(mContext.getResources().getColor(R.color.white));
		}else if(item.getStatus() == 1){			
			viewHolder.tv_download.setText(R.string.download_cancel_text);
			viewHolder.tv_download.setVisibility(View.VISIBLE);
			viewHolder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
			viewHolder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
			viewHolder.progressBar.setVisibility(View.VISIBLE);	
			viewHolder.progressBar.setMax(100);
			viewHolder.progressBar.setProgress(item.getProgress());
		}else{
			viewHolder.tv_download.setText(R.string.download_already);
			viewHolder.tv_download.setVisibility(View.VISIBLE);
			viewHolder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
			viewHolder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
		}
		
		// A file already on disk overrides the status branch above and always shows the
		// already-downloaded label. Otherwise the button stays visible only while status is 1.
		if(isExist(item)){
			viewHolder.tv_download.setVisibility(View.VISIBLE);
			viewHolder.tv_download.setText(R.string.download_already);
			viewHolder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
			viewHolder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
		}else if(item.getStatus() == 1){			
			viewHolder.tv_download.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_download.setVisibility(View.GONE);
		}
				
		// A saved file always shows the box. Without one, the stop state set by setStop decides.
		if(isExist(item)){
			viewHolder.ll_download_box.setVisibility(View.VISIBLE);
		}else if(isStop){
			viewHolder.ll_download_box.setVisibility(View.INVISIBLE);
			
		}else{
			if(stopItem !=null && stopItem.getFileId().equals(item.getFileId())){			
				viewHolder.ll_download_box.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ll_download_box.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Checks whether the file is already saved under savePath and, if so, records its path on the item.
	 * @param item
	 * @return
	 */
	private boolean isExist(IflytekFileRecordWraper item) {
		// Builds savePath + separator + name + "." + extension. For example, savePath "/d", name
		// "a" and extension "doc" give "/d/a.doc". getView calls this three times per row, and
		// each call checks the file system.
		boolean isExist = false;
		final String filepath = savePath + File.separator + item.getFileName() + "." + item.getExtension();
		File file = new File(filepath);
		if(file.exists()){
			item.setFilepath(filepath);
			isExist = true;
		}else {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Caches the child views of one row so findViewById runs only when the row is inflated.
	 */
	private static class ViewHolder{
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView size;
		private Button choose;
		private LinearLayout ll_function;
		
		TextView tv_download ;
		 ProgressBar progressBar ;
		 LinearLayout ll_download_box;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the function-area tap with its record, position and view, and the choose-button
	 * toggle with its new state.
	 */
	public interface ClickListener{
		void onFunctionBtnClick(IflytekFileRecordWraper item, int position, View view);
		void onChooseBtnClick(boolean selected);		
	}
	
	private ItemClickListener itemlistener;
	public void setItemlistener(ItemClickListener itemlistener) {
		this.itemlistener = itemlistener;
	}


	/**
	 * Receives a tap on a row's download button together with that row's record.
	 */
	public interface ItemClickListener{
		void onDownloadClick( View v,IflytekFileRecordWraper item);
	}

	/**
	 * Set once in the constructor and used only by isExist to locate downloaded files.
	 */
	private String savePath;
}
