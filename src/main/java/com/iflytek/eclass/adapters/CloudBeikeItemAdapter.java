/*
 * Binds file entries to list rows, each showing a name, a source app short name, a date, a cover
 * image and a download control with a progress bar. The host supplies rows through setList, a
 * click callback through setListener and one marked item through setStop, and getView reads all
 * three every time a row is drawn. The download button and box of a row depend on three things:
 * the entry's status, whether a file named fid.extension exists under Constants.buildFilePath(),
 * and the stored mark. The local file check runs last and wins over the other two.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.CloudBeikeListModel.DataBean.FileListBean;
import com.iflytek.eclass.mvc.EClassApplication;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 云端课件适配器
 */
public class CloudBeikeItemAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * setList may replace this list with null, and getCount then reports zero rows.
	 */
	private List<FileListBean> items   = new ArrayList<FileListBean>();
	private LayoutInflater inflater    = null;
	private BitmapManager bitmapManager;
	
	/**
	 * Keeps the caller's list itself, not a copy, then calls notifyDataSetChanged so visible rows
	 * rebind against it.
	 */
	public void setList(List<FileListBean> items){
		this.items = items;
		notifyDataSetChanged();
	}

	public CloudBeikeItemAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}
	@Override
	public int getCount() {
		return items == null ? 0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an entry when setList reorders or
		// replaces rows.
		return position;
	}

	/**
	 * Read only when no local file exists: isStop true hides every row's download box; otherwise
	 * only the row whose fid equals stopItem's fid shows it. setStop does not call
	 * notifyDataSetChanged, so the caller must trigger a redraw for visible rows to change.
	 */
	private boolean isStop = false;
	private FileListBean stopItem;
	public void setStop(boolean isStop1, FileListBean stopItem1) {
		isStop = isStop1;
		stopItem = stopItem1;
		
	}


	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		final FileListBean item = items.get(position);

		// Views are inflated only when none is recycled; the holder stored in the tag means
		// findViewById runs once per inflated view.
		if(convertView == null){
			holder = new ViewHolder();
			convertView   = inflater.inflate(R.layout.cloud_beike_item, null);			
			holder.iv_cover = (ImageView)convertView.findViewById(R.id.iv_cover);
			holder.tv_name = (TextView)convertView.
					findViewById(R.id.tv_name);
			holder.tv_label = (TextView)convertView.
					findViewById(R.id.tv_label);
			holder.tv_date = (TextView)convertView.
					findViewById(R.id.tv_date);
			holder.tv_download = (TextView)convertView.findViewById(R.id.tv_download);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar);
			holder.ll_download_box = (LinearLayout) convertView.findViewById(R.id.ll_download_box);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}	
		
		//设置课件名称
		holder.tv_name.setText(item.getFileName());

		//设置课件来源
		String appKey = item.getFromApp();
		// An unknown fromApp key leaves the label empty, which also clears a recycled row's old
		// text.
		String appName = "";
		HashMap<String, AppSourceModel> appMap = EClassApplication.getApplication().getAppSourceMap();
		if (appMap.containsKey(appKey)) {
			appName = appMap.get(appKey).getShortName();
		}
		holder.tv_label.setText(appName);
		
		String monthDay = "";
		Calendar canlendar = Calendar.getInstance();		
		// Times are in seconds and the L suffix keeps the product in long arithmetic, e.g. 60
		// becomes 60000 ms. Modify time wins; create time is used only when modify time is not
		// positive, and if neither is positive the date is blank.
		if(item.getModifyTime() > 0){
			canlendar.setTimeInMillis(Long.valueOf(item.getModifyTime()) * 1000L);
			monthDay = new SimpleDateFormat("yyyy-MM-dd").format(canlendar.getTime());
		}else{
			if(item.getCreateTime() > 0){
				canlendar.setTimeInMillis(Long.valueOf(item.getCreateTime()) * 1000L);
				monthDay = new SimpleDateFormat("yyyy-MM-dd").format(canlendar.getTime());
			}
		}			
		holder.tv_date.setText(monthDay);
		
		// Both branches set the image, so a recycled view never keeps the previous row's cover.
		if (StringUtils.isEmpty(item.getThumbPath())){
			holder.iv_cover.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_ketangshilu_default));
		} else {
			bitmapManager.displayImage(item.getThumbPath(), holder.iv_cover);
		}
		
		// A new listener is set on each bind so it captures this row's item; the listener field is
		// read at click time, so setListener works even after rows are drawn.
		holder.tv_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener !=null){
					listener.onDownloadClick(v, item);
				}
				
			}
		});
		
		// Status 0 hides the button and progress, status 1 shows the cancel label and progress out
		// of 100, and any other value shows the done label.
		if(item.getStatus() ==0){
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.tv_download.setVisibility(View.GONE);
			holder.tv_download.setText(R.string.download_text);
			holder.tv_download.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
			holder.tv_download.setTextColor(context.getResources().getColor(R.color.white));
		}else if(item.getStatus() == 1){
			holder.tv_download.setText(R.string.download_cancel_text);
			holder.tv_download.setVisibility(View.VISIBLE);
			holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
			holder.tv_download.setTextColor(context.getResources().getColor(R.color.darkgray));
			
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(item.getProgress());
		}else{
			holder.tv_download.setText(R.string.download_already);
			holder.tv_download.setVisibility(View.VISIBLE);
			holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
			holder.tv_download.setTextColor(context.getResources().getColor(R.color.darkgray));
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		// For fid "a1" and extension "pdf" this checks the path prefix followed by "a1.pdf".
		String path = Constants.buildFilePath() + item.getFid()+"."+item.getExtension();
		// This overrides the visibility and text set above: an existing file forces the done
		// label; without one, the button shows only for status 1.
		if(com.tools.FileUtils.isFileExist(path)){
			holder.tv_download.setVisibility(View.VISIBLE);
			holder.tv_download.setText(R.string.download_already);
			holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
			holder.tv_download.setTextColor(context.getResources().getColor(R.color.darkgray));
		}else{
			if(item.getStatus() ==1){
				holder.tv_download.setVisibility(View.VISIBLE);
			}else{
				holder.tv_download.setVisibility(View.GONE);
			}
		}
		if(com.tools.FileUtils.isFileExist(path)){
			holder.ll_download_box.setVisibility(View.VISIBLE);
		}else{
			if(isStop){
				holder.ll_download_box.setVisibility(View.GONE);
			}else{
				if(stopItem==null){
					holder.ll_download_box.setVisibility(View.GONE);
				}else{
					// Rows are matched by fid, not object identity, so a freshly loaded entry with
					// the same fid still matches.
					if(stopItem.getFid().equals(item.getFid())){
						holder.ll_download_box.setVisibility(View.VISIBLE);
					}else{
						holder.ll_download_box.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_date;
		TextView tv_label;
		TextView tv_download;
		ProgressBar progressBar;
		LinearLayout ll_download_box;
	}
	/**
	 * May be null; clicks are then ignored.
	 */
	private ItemClickListener listener;
	
	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}
	
	public interface ItemClickListener{
		
		void onDownloadClick(View viwe,FileListBean info);
	}
	
	
}
