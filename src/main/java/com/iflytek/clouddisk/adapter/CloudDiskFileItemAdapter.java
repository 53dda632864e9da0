/*
 * Binds a list of cloud-disk file records to list rows, showing each record's name, time, size,
 * icon and download state. The host supplies records with setList and changes edit mode,
 * download-stop state and listeners; setList and setEditMode call notifyDataSetChanged so that
 * getView redraws. getView combines each record's fields, the page type and a local-file check to
 * set every row widget, and it also writes back into the records: the downloaded flag, the saved
 * file path and, through the choose button, the selection flag. getSelectedItem later collects
 * that selection, and taps on the download text go out through ItemClickListener with the row's
 * record.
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

public class CloudDiskFileItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * After setList this is the caller's own list object, so changes the host makes to it appear
	 * after the next notifyDataSetChanged.
	 */
	private List<IflytekFileRecordWraper> mItems = new ArrayList<IflytekFileRecordWraper>();
	private boolean editMode = false;
	/**
	 * Only the value 2 is tested: it shows the selection button in edit mode, and any other value
	 * takes the downloaded-flag path instead.
	 */
	private int pageType;// 文件所属页面
	private ClickListener listener;
	private BitmapManager bitmapManager;
	private String savePath;
	private ItemClickListener itemlistener;

	/**
	 * Receives taps on a row's download text, together with the record bound to that row at its
	 * last getView.
	 */
	public static interface ItemClickListener{
		void onDownloadClick(View v,IflytekFileRecordWraper item);
	}
	/**
	 * isStop and stopItem together decide whether the download box shows for files that are not
	 * yet on disk; see the end of getView.
	 */
	private boolean isStop = false;
	private IflytekFileRecordWraper stopItem;
	public CloudDiskFileItemAdapter(Context context,int pageType,String savePath) {
		mContext = context;
		this.pageType = pageType;
		this.savePath = savePath;
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/* 是否在编辑模式操作 */
	public void setEditMode(boolean editMode) {
		// Leaving edit mode clears every record's selection flag, so getSelectedItem then returns
		// an empty list until new picks are made.
		this.editMode = editMode;
		if (!editMode) {
			for (IflytekFileRecordWraper item : mItems) {
				item.setSelected(false);
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only stores the values and does not redraw, so rows change only at the next
	 * notifyDataSetChanged or scroll.
	 */
	public void setStop(boolean isStop,IflytekFileRecordWraper item){
		this.isStop = isStop;
		this.stopItem = item;
	}
	/* 获取已选中的列表 */
	public List<IflytekFileRecordWraper> getSelectedItem() {
		// Builds a new list on each call, in mItems order, holding the same record objects rather
		// than copies.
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
		// A null list counts as zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record, so callers must index their own list to get the
		// record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its child views are cached in the tag. A recycled row
		// reuses that holder, which is why every view state below is set again on each bind.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.online_disk_file_item, null);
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
		// Times are in seconds and are scaled to milliseconds, so 1,600,000,000 becomes
		// 1,600,000,000,000. A positive createTime wins; updateTime is used only when createTime
		// is 0 or less, and the text stays blank when both are.
		if(item.getCreateTime() > 0) {
			timeStr = DateUtils.getDateToStr(item.getCreateTime() * 1000L);
		}else if(item.getUpdateTime()>0){
			timeStr = DateUtils.getDateToStr(item.getUpdateTime() * 1000L);
		}
		holder.time.setText(timeStr);
		holder.name.setText(CloudFileHelper.getFileNameById(item.getFileName())+"");
		
		// Folders hide the size. Four fixed folder names get their own icons, and three of them
		// also replace the name set above with a string resource; any other folder gets img_file.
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
			// doc, docx, ppt and pptx always use the type icon, even when a thumbnail path exists.
			// Other files load the thumbnail when thumbPath is non-empty. The match is
			// case-sensitive, so "DOC" falls through to the thumbnail check.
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
				// A final copy lets the click handler reach this row's button.
				final ViewHolder holder1 = holder;
				// The handler is attached again on every bind because a recycled row must act on
				// the record now at this position.
				holder.choose.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Flips the record's flag, mirrors it on the button, then reports the new
						// state to the listener.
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
				// The downloaded flag is refreshed from disk on every bind; the name colour is the
				// same either way.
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
			// This sits outside the page-type branch, so rows of every page type forward download
			// taps.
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
				// Status 0 is treated as not downloaded, 1 as downloading with progress on a 0 to
				// 100 bar, and any other value as downloaded. Each branch sets the text,
				// background, colour and bar because the row may be recycled.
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
			
			// This overrides the status branch above. If the file exists, the text always shows
			// download_already. If it does not, only status 1 stays visible; for example, status 2
			// with the file missing gets the already-downloaded text but is then hidden.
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
		
		// When the file exists, the box shows and the record's path is filled in. Otherwise the
		// box is hidden while isStop is true. When isStop is false, the box shows only on the row
		// whose file id equals stopItem's: setStop(false, A) shows it on A's row and hides it on
		// all others.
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
	 * Joins savePath, the separator, the name, a dot and the extension; for example "/sd/x", "a"
	 * and "pdf" give "/sd/x/a.pdf". If that file exists, the path is stored on the record and the
	 * method returns true.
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
	 * Caches a row's child views so that findViewById runs only when a row is first inflated.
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
	 * Callbacks for the function area (record, position and tapped view) and for selection toggles
	 * (the new checked state).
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
