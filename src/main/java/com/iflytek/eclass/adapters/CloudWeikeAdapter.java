/*
 * Binds list entries with a title, source app, type id, duration, dates, thumbnail, view count and
 * download state to list rows. The host supplies rows through setList and type labels through
 * setMap, sets a click callback through setListener and marks one item through setStop, and
 * getView reads all of these on every bind. Setting the list or the map redraws the list; setting
 * the mark does not. The download button follows the entry's status and is then overridden by
 * whether a file named fid.extension exists under Constants.buildFilePath(). Two download boxes
 * always share one visibility, chosen from that file check and the stored mark.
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
import com.iflytek.eclass.models.CloudWeikeModel.DataBean.WeikeListBean;
import com.iflytek.eclass.mvc.EClassApplication;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudWeikeAdapter extends BaseAdapter {
	private Context context;
	
    /**
     * May be null or empty; getCount then reports zero rows.
     */
    private List<WeikeListBean> lists;

    private BitmapManager bitmapManager;
    
    /**
     * Maps a type id to its display label. It may be null, and then no row shows a type.
     */
    private Map<String, String> map;

    public CloudWeikeAdapter(Context context) {
    	this.context = context;
    	bitmapManager = AppContext.getInstance().getBitmapManager();
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws so visible rows rebind.
     */
    public void setList(List<WeikeListBean> lists) {
    	this.lists = lists;
    	notifyDataSetChanged();
    }

    /**
     * Redraws because the type labels of visible rows come from this map.
     */
    public void setMap(Map<String, String> map) {
    	this.map = map;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return !CollectionUtils.isEmpty(lists) ? lists.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it does not follow an entry across list changes.
        return i;
    }
    
    /**
     * Used only when no local file exists: isStop true hides every row's boxes; otherwise only the
     * row whose fid equals stopItem's fid shows them. setStop does not redraw, so the caller must
     * notify for the change to appear.
     */
    private boolean isStop = false;
    private WeikeListBean stopItem;
    public void setStop(boolean isStop1, WeikeListBean stopItem1) {
    	isStop = isStop1;
    	stopItem = stopItem1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
    	
    	final WeikeListBean bean = lists.get(i);
    	
    	ViewHolder viewHolder;
        if (null == view) {
        	viewHolder = new ViewHolder();
            // Inflated with a null parent, and only when no recycled view is passed in; the holder
            // in the tag caches every lookup.
            view = LayoutInflater.from(context).inflate(R.layout.item_cloud_weike_list, null);
            viewHolder.imageThumb = (ImageView) view.findViewById(R.id.image_thumb);
            viewHolder.tvVideoFrom = (TextView) view.findViewById(R.id.tv_video_from);
            viewHolder.tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            viewHolder.tvWeikeTitle = (TextView) view.findViewById(R.id.tv_weike_title);
            viewHolder.tvWeikeType = (TextView) view.findViewById(R.id.tv_weike_type);
            viewHolder.ivWeikeType = (ImageView) view.findViewById(R.id.iv_weike_type);
            viewHolder.tvWeikeCreateTime = (TextView) view.findViewById(R.id.tv_weike_create_time);
            viewHolder.tvWeikePlayTimes = (TextView) view.findViewById(R.id.tv_weike_play_times);
            viewHolder.btnDownload = (TextView) view.findViewById(R.id.btn_download);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            viewHolder.ll_download_box1 = (LinearLayout) view.findViewById(R.id.ll_download_box1);
            viewHolder.ll_download_box2 = (LinearLayout) view.findViewById(R.id.ll_download_box2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The source label shows only when the app map has an entry with a non-empty short name.
        // INVISIBLE keeps its space in the layout, where GONE would remove it.
        HashMap<String, AppSourceModel> appMap = EClassApplication.getApplication().getAppSourceMap();
        if (appMap.get(bean.getFromApp()) != null) {
        	if (StringUtils.isEmpty(appMap.get(bean.getFromApp()).getShortName())){
        		viewHolder.tvVideoFrom.setVisibility(View.INVISIBLE);
        	} else {
        		viewHolder.tvVideoFrom.setText(appMap.get(bean.getFromApp()).getShortName());
        		viewHolder.tvVideoFrom.setVisibility(View.VISIBLE);
        	}
        } else {
        	viewHolder.tvVideoFrom.setVisibility(View.INVISIBLE);
        }
        
        // The label and icon show only when the type id is non-empty and the map gives a non-empty
        // label for it. For example, id "3" with a map holding "3" to "Lecture" shows "Lecture"; a
        // missing key blanks both.
        if (StringUtils.isEmpty(bean.getWeikeTypeId())) {
        	viewHolder.tvWeikeType.setText("");
        	viewHolder.ivWeikeType.setVisibility(View.GONE);
        } else {
        	if ((null != map) && !StringUtils.isEmpty(map.get(bean.getWeikeTypeId()))) {
        		viewHolder.tvWeikeType.setText(map.get(bean.getWeikeTypeId()));
        		viewHolder.ivWeikeType.setVisibility(View.VISIBLE);
        	} else {
        		viewHolder.tvWeikeType.setText("");
        		viewHolder.ivWeikeType.setVisibility(View.GONE);
        	}
        }
        viewHolder.tvWeikeTitle.setText(bean.getFileName());
        
        // A zero duration hides the view, but its text is still set below, so it is current when a
        // later bind shows it.
        if (bean.getDuration() == 0) {
        	viewHolder.tvDuration.setVisibility(View.GONE);
        } else {
        	viewHolder.tvDuration.setVisibility(View.VISIBLE);
        }
        viewHolder.tvDuration.setText(DateUtils.formatTime(bean.getDuration()));
        
        String monthDay = "";
		Calendar canlendar = Calendar.getInstance();		
		// Seconds are turned into milliseconds in long arithmetic, e.g. 60 becomes 60000. Modify
		// time takes priority over create time, and if neither is positive the date is blank.
		if(bean.getModifyTime() > 0){
			canlendar.setTimeInMillis(Long.valueOf(bean.getModifyTime()) * 1000L);
			monthDay = new SimpleDateFormat("yyyy-MM-dd").format(canlendar.getTime());
		}else{
			if(bean.getCreateTime() > 0){
				canlendar.setTimeInMillis(Long.valueOf(bean.getCreateTime()) * 1000L);
				monthDay = new SimpleDateFormat("yyyy-MM-dd").format(canlendar.getTime());
			}
		}			
		viewHolder.tvWeikeCreateTime.setText(monthDay);
        
        // Both branches set the image, so a recycled row never shows the previous thumbnail.
        if (StringUtils.isEmpty(bean.getThumbPath())){
        	viewHolder.imageThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_ketangshilu_default));
		} else {
			bitmapManager.displayImage(bean.getThumbPath(), viewHolder.imageThumb);
		}
        // The view count is turned into a string and passed as the format argument of the
        // weike_play_times resource.
        viewHolder.tvWeikePlayTimes.setText(context.getString(R.string.weike_play_times, String.valueOf(bean.getViewCount())));

        // Android's setOnClickListener makes the view clickable again, undoing a
        // setClickable(false) left by an earlier bind of this recycled view. The
        // setClickable(false) calls below must therefore come after this line to take effect.
        viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener !=null) {
					listener.onDownloadClick(v, bean);
				}
			}
		});
        
        // Status 0 hides the button and progress bar, status 1 shows the cancel label and progress
        // out of 100, and any other value shows the done label with clicks blocked.
        if(bean.getStatus() ==0){
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.btnDownload.setVisibility(View.GONE);
			viewHolder.btnDownload.setText(R.string.download_text);
			viewHolder.btnDownload.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
			viewHolder.btnDownload.setTextColor(context.getResources().getColor(R.color.white));
		}else if(bean.getStatus() == 1){
			viewHolder.btnDownload.setText(R.string.download_cancel_text);
			viewHolder.btnDownload.setVisibility(View.VISIBLE);
			viewHolder.btnDownload.setBackgroundResource(R.drawable.transparent_rect_bg);
			viewHolder.btnDownload.setTextColor(context.getResources().getColor(R.color.dark_grey));
			
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setMax(100);
			viewHolder.progressBar.setProgress(bean.getProgress());
		}else{
			viewHolder.btnDownload.setText(R.string.download_already);
			viewHolder.btnDownload.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.btnDownload.setClickable(false);
			viewHolder.btnDownload.setBackgroundResource(R.drawable.transparent_rect_bg);
			viewHolder.btnDownload.setTextColor(context.getResources().getColor(R.color.dark_grey));
		}
        // For fid "a1" and extension "mp4" this checks the path prefix followed by "a1.mp4".
        String path = Constants.buildFilePath() + bean.getFid()+"."+bean.getExtension();
		// This runs after the status branch and overrides it: an existing file forces the
		// non-clickable done label; without one, the button shows only for status 1.
		if(FileUtils.isFileExist(path)){
			viewHolder.btnDownload.setVisibility(View.VISIBLE);
			viewHolder.btnDownload.setText(R.string.download_already);
			viewHolder.btnDownload.setClickable(false);
			viewHolder.btnDownload.setBackgroundResource(R.drawable.transparent_rect_bg);
			viewHolder.btnDownload.setTextColor(context.getResources().getColor(R.color.dark_grey));
		}else{
			if(
					bean.getStatus() ==1
					){
				viewHolder.btnDownload.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btnDownload.setVisibility(View.GONE);
			}
		}
		// Both boxes are always given the same visibility: visible when the file exists, otherwise
		// following the stop mark.
		if(FileUtils.isFileExist(path)){
			viewHolder.ll_download_box1.setVisibility(View.VISIBLE);
			viewHolder.ll_download_box2.setVisibility(View.VISIBLE);
		}else{
			if(isStop){
				viewHolder.ll_download_box1.setVisibility(View.GONE);
				viewHolder.ll_download_box2.setVisibility(View.GONE);
			}else{
				if(stopItem==null){
					viewHolder.ll_download_box1.setVisibility(View.GONE);
					viewHolder.ll_download_box2.setVisibility(View.GONE);
				}else{
					// Rows are matched by fid, so a reloaded entry with the same fid still shows
					// its boxes.
					if(stopItem.getFid().equals(bean.getFid())){
						viewHolder.ll_download_box1.setVisibility(View.VISIBLE);
						viewHolder.ll_download_box2.setVisibility(View.VISIBLE);
					}else{
						viewHolder.ll_download_box1.setVisibility(View.GONE);
						viewHolder.ll_download_box2.setVisibility(View.GONE);
					}
				}
			}
		}
        return view;
    }

	/**
	 * May be null; clicks are then ignored.
	 */
	private ItemClickListener listener;
	
	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}
	
	public interface ItemClickListener{
		
		void onDownloadClick(View viwe, WeikeListBean weikeListBean);
	}

    /**
     * Caches the row's views on the row view's tag so rebinding skips findViewById.
     */
    static class ViewHolder {
        ImageView imageThumb; 
        TextView tvVideoFrom; 
        TextView tvDuration;  
        TextView tvWeikeTitle; 
        TextView tvWeikeType; 
        ImageView ivWeikeType; 
        TextView tvWeikeCreateTime; 
        TextView tvWeikePlayTimes;  
        TextView btnDownload; 
        ProgressBar progressBar;
        LinearLayout ll_download_box1;
        LinearLayout ll_download_box2;
    }
}
