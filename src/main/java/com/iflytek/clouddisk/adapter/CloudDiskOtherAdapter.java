/*
 * Binds cloud-disk file records to rows inflated from item_cloud_disk_other, with the same fields
 * and logic as CloudDiskFileItemAdapter. The host passes records in with setList and adjusts edit
 * mode, download-stop state and listeners, and setList and setEditMode trigger
 * notifyDataSetChanged so getView redraws. getView derives each row's widgets from the record, the
 * page type and a local-file check, and writes the downloaded flag, saved path and selection flag
 * back into the records. getSelectedItem returns what was chosen, and download-text taps go to
 * ItemClickListener.
 */
package com.iflytek.clouddisk.adapter;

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

import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudDiskOtherAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Once setList runs, this is the caller's own list object, so the host's later edits appear on
	 * the next redraw.
	 */
	private List<IflytekFileRecordWraper> mItems = new ArrayList<IflytekFileRecordWraper>();
	private boolean editMode = false;
	/**
	 * Only 2 is tested: it enables the edit-mode choose button, and any other value takes the
	 * downloaded-flag path.
	 */
	private int pageType;// 文件所属页面
	private ClickListener listener;
	private BitmapManager bitmapManager;
	private String savePath;
	private ItemClickListener itemlistener;

	/**
	 * Gets download-text taps with the record last bound to that row.
	 */
	public static interface ItemClickListener{
		void onDownloadClick(View v,IflytekFileRecordWraper item);
	}
	/**
	 * Used with stopItem to decide download box visibility for files not yet on disk.
	 */
	private boolean isStop = false;
	private IflytekFileRecordWraper stopItem;
	public CloudDiskOtherAdapter(Context context,int pageType,String savePath) {
		mContext = context;
		this.pageType = pageType;
		this.savePath = savePath;
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/* 是否在编辑模式操作 */
	public void setEditMode(boolean editMode) {
		// Turning edit mode off clears every selection flag, so getSelectedItem returns empty
		// afterwards.
		this.editMode = editMode;
		if (!editMode) {
			for (IflytekFileRecordWraper item : mItems) {
				item.setSelected(false);
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Stores the state without redrawing; rows reflect it only on the next notifyDataSetChanged or
	 * scroll.
	 */
	public void setStop(boolean isStop,IflytekFileRecordWraper item){
		this.isStop = isStop;
		this.stopItem = item;
	}
	/* 获取已选中的列表 */
	public List<IflytekFileRecordWraper> getSelectedItem() {
		// Returns a fresh list in mItems order that holds the same record objects.
		List<IflytekFileRecordWraper> selectedItem = new ArrayList<IflytekFileRecordWraper>();
		for (IflytekFileRecordWraper iflytekFileModel : mItems) {
			if (iflytekFileModel.isSelected()) {
				selectedItem.add(iflytekFileModel);
			}
		}
		return selectedItem;
	}

	public void setList(List<IflytekFileRecordWraper> list){
		this.mItems = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position rather than the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row once and caches its views in the tag; recycled rows reuse the holder, so
		// each bind must reset every view state.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_cloud_disk_other, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_file_time);
			holder.size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			holder.choose = (Button) (convertView.findViewById(R.id.rb_choose));
			holder.ll_function = (LinearLayout) convertView.findViewById(R.id.ll_function);
			holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.ll_download_box = (LinearLayout)convertView.findViewById(R.id.ll_download_box);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final IflytekFileRecordWraper item = mItems.get(position);
		String timeStr = "";
		// Seconds are scaled to milliseconds, so 1,600,000,000 becomes 1,600,000,000,000. A
		// positive createTime takes priority, then a positive updateTime, otherwise the text is
		// blank.
		if(item.getCreateTime() > 0) {
			timeStr = DateUtils.getDateToStr(item.getCreateTime() * 1000L);
		}else if(item.getUpdateTime()>0){
			timeStr = DateUtils.getDateToStr(item.getUpdateTime() * 1000L);
		}
		holder.time.setText(timeStr);
		holder.name.setText(CloudFileHelper.getFileNameById(item.getFileName())+"");
		
		// Folders hide the size; four fixed names get their own icons and three of them also a
		// string-resource name, and other folders use img_file.
		if(item.isDir()){
			holder.size.setVisibility(View.GONE); 
			if(item.getFileName().equals("云备课")){
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_bk_84));
				holder.name.setText(mContext.getResources().getString(R.string.prepare_class));
			}else if(item.getFileName().equals("云微课")){
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_wk_84));
				holder.name.setText(mContext.getResources().getString(R.string.micro_class));
			}else if(item.getFileName().equals("云作业")){
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_zy_84));
				holder.name.setText(mContext.getResources().getString(R.string.home_work));
			}else if(item.getFileName().equals("课堂实录")){
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_ktsl_84));
			}else{
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.img_file));
			}
		}else{
			holder.size.setVisibility(View.VISIBLE);
			String sizeStr = FileUtils.formatFileSize(item.getFileLength());
			holder.size.setText(sizeStr);
			// The four office extensions always show the type icon; other files show a non-empty
			// thumbPath image, else the type icon. The comparison is case-sensitive.
			if("doc".equals(item.getExtension()) || "docx".equals(item.getExtension()) || "ppt".equals(item.getExtension()) || "pptx".equals(item.getExtension())){
				holder.icon.setImageBitmap(UIhelper.getFileBm(mContext,item.getExtension()));
			}else{
				if(StringUtils.isEmpty(item.getThumbPath())){
					holder.icon.setImageBitmap(UIhelper.getFileBm(mContext,item.getExtension()));
				}else{
					bitmapManager.displayImageBySimpleHeader(item.getThumbPath(), holder.icon);
				}
			}
			
		}
		
		if(pageType == 2){
			//列表显示选择
			holder.ll_function.setVisibility(View.GONE);
			if(editMode){
				holder.choose.setVisibility(View.VISIBLE);
				holder.choose.setSelected(item.isSelected());
				// A final copy gives the click handler access to this row's button.
				final ViewHolder holder1 = holder;
				// Re-attached on every bind so that a recycled row toggles the record now at this
				// position.
				holder.choose.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Toggles the record flag, mirrors it on the button and reports the new
						// state.
						boolean isCheck = !item.isSelected();
						item.setSelected(isCheck);
						holder1.choose.setSelected(isCheck);
						if (listener != null) {
							listener.onChooseBtnClick(isCheck);
						}
					}});
			}else{
				holder.choose.setVisibility(View.GONE);
			}
		}else{
			//列表显示功能按钮
			if(CloudFileHelper.isFileExist(item.getFileId(), item.getExtension())){
				// The downloaded flag is recomputed from disk on each bind.
				item.setDown(true);
				holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
			}else{
				item.setDown(false);
				holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
			}
			if(item.isSys()){
				holder.ll_function.setVisibility(View.GONE);
			}else{
				holder.ll_function.setVisibility(View.GONE);
				holder.ll_function.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onFunctionBtnClick(item, position,v);
						}
					}
				});
			}
		}
			// Outside the page-type branch, so download taps are forwarded for every page type.
			holder.tv_download.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(itemlistener != null){
						itemlistener.onDownloadClick(v, item);
					}
				}});
			
			//根据文件信息去设置按钮状态
			
			//未下载
			if(item.getStatus() == 0){
				// Status 0 is treated as not downloaded, 1 as downloading (progress on a 0 to 100
				// bar) and any other value as downloaded; each branch resets the download widgets
				// for recycled rows.
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.tv_download.setVisibility(View.GONE);
				holder.tv_download.setText(R.string.download_text);
				holder.tv_download.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
				holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.white));
			}else if(item.getStatus() == 1){
				//下载中
				holder.tv_download.setText(R.string.download_cancel_text);
				holder.tv_download.setVisibility(View.VISIBLE);
				holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
				holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(item.getProgress());
			}else{
				//已下载
				holder.tv_download.setText(R.string.download_already);
				holder.tv_download.setVisibility(View.VISIBLE);
				holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
				holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			
			// Overrides the status result. An existing file forces download_already to show;
			// otherwise only status 1 stays visible, so status 2 with no file ends up hidden.
			if(CloudFileHelper.isFileExist(item.getFileId(), item.getExtension())){
				holder.tv_download.setVisibility(View.VISIBLE);
				holder.tv_download.setText(R.string.download_already);
				holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
				holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
			}else{
				if(item.getStatus() == 1){
					holder.tv_download.setVisibility(View.VISIBLE);
				}else{
					holder.tv_download.setVisibility(View.GONE);
				}
			}
		
		// An existing file shows the box and fills the record's path. Otherwise the box is hidden
		// while isStop is true, and when it is false the box shows only for the row whose file id
		// matches stopItem's.
		if(CloudFileHelper.isFileExist(item.getFileId(), item.getExtension())){
			holder.ll_download_box.setVisibility(View.VISIBLE);
			item.setFilepath(CloudFileHelper.getFileSavedFullName(item.getFileId(), item.getExtension()));
		}else{
			if(isStop){
				holder.ll_download_box.setVisibility(View.INVISIBLE);
			}else{
				if(stopItem != null){
					if(stopItem.getFileId().equals(item.getFileId())){
						holder.ll_download_box.setVisibility(View.VISIBLE);
					}else{
						holder.ll_download_box.setVisibility(View.INVISIBLE);
					}
				}else{
					holder.ll_download_box.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Builds savePath plus separator, name, a dot and extension; when that file exists, it stores
	 * the path on the record and returns true.
	 */
	private boolean isExist(IflytekFileRecordWraper item){
		String file_path = this.savePath + File.separator + item.getFileName() + "."+ item.getExtension();
		File down_file = new File(file_path);
		if (down_file.exists()) {
			item.setFilepath(file_path);
			return true;
		}
		return false;
	}
	
	/**
	 * Holds a row's child views so that lookups happen only at inflation.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView size;
		private Button choose;
		private LinearLayout ll_function;
		TextView tv_download;
		ProgressBar progressBar;
		LinearLayout ll_download_box;
	}
	
	/**
	 * Callbacks for the function area and for selection toggles.
	 */
	public static interface ClickListener {
		public void onFunctionBtnClick(IflytekFileRecordWraper item, int position,View v);
		
		public void onChooseBtnClick(boolean checked);
	}
	
	public void setClickListener(ClickListener listener){
		this.listener = listener;
	}
	public void setItemlistener(ItemClickListener itemlistener){
		this.itemlistener = itemlistener;
	}

}
