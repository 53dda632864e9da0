/*
 * Binds weike (video) entries to list rows. Each row shows the source app and duration, a type
 * label looked up in the map given to setMap, a date from the modify or create time, a thumbnail
 * and a play count. The download button and progress bar are driven by the entry's status, and a
 * local-file check through CloudFileHelper can override them. Taps on the button go to the
 * ItemClickListener set with setListener. setStop stores a flag and an item that decide whether
 * the two download boxes show, and it takes effect on the next redraw.
 */
package com.iflytek.clouddisk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.CloudWeikeModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDiskWeikeAdapter extends BaseAdapter {

	private List<CloudWeikeModel.DataBean.WeikeListBean> lists;
	/**
	 * Maps a weike type id to its display text. It may be null, in which case every row shows an
	 * empty type label.
	 */
	private Map<String, String> map;
	private Context context;
	/**
	 * When true, the download boxes are hidden on every row whose file is not already on disk.
	 */
	private boolean isStop  = false;
	/**
	 * The one row whose fid matches this item's fid keeps its download boxes visible while isStop
	 * is false.
	 */
	private CloudWeikeModel.DataBean.WeikeListBean stopItem;
	private BitmapManager bitmapManager;

	public CloudDiskWeikeAdapter(Context context) {
		this.context = context;
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	public void setList(List<CloudWeikeModel.DataBean.WeikeListBean> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
		notifyDataSetChanged();
	}

    /**
     * Only stores the values and does not call notifyDataSetChanged. Visible rows update only when
     * something else triggers a redraw.
     */
    public void setStop( boolean isStop, CloudWeikeModel.DataBean.WeikeListBean bean){
        this.isStop = isStop;
        this.stopItem = bean;
    }

    @Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return !CollectionUtils.isEmpty(lists) ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final CloudWeikeModel.DataBean.WeikeListBean bean = lists.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_disk_weike, null);
            holder.imageThumb = (ImageView) convertView.findViewById(R.id.image_thumb);
            holder.tvVideoFrom = (TextView) convertView.findViewById(R.id.tv_video_from);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.tvWeikeTitle = (TextView) convertView.findViewById(R.id.tv_weike_title);
            holder.tvWeikeType = (TextView) convertView.findViewById(R.id.tv_weike_type);
            holder.ivWeikeType = (ImageView) convertView.findViewById(R.id.iv_weike_type);
            holder.tvWeikeCreateTime = (TextView) convertView.findViewById(R.id.tv_weike_create_time);
            holder.tvWeikePlayTimes = (TextView) convertView.findViewById(R.id.tv_weike_play_times);
            holder.btnDownload = (TextView) convertView.findViewById(R.id.btn_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.ll_download_box1 = (LinearLayout) convertView.findViewById(R.id.ll_download_box1);
            holder.ll_download_box2 = (LinearLayout) convertView.findViewById(R.id.ll_download_box2);
            holder.weikeMiss = (RelativeLayout) convertView.findViewById(R.id.weike_miss);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // There are three cases. If the source app is found with a non-empty short name, the name
        // and duration are shown. If the app is unknown or its short name is blank, the block is
        // hidden for a zero duration. Otherwise the duration is shown with the source text made
        // INVISIBLE, which keeps its space in the layout.
        HashMap<String, AppSourceModel> sourceMap = EClassApplication.getApplication().getAppSourceMap();
        if(sourceMap.get(bean.getFromApp()) != null){
            if(StringUtils.isEmpty(sourceMap.get(bean.getFromApp()).getShortName())){
                if(bean.getDuration() == 0){
                    holder.weikeMiss.setVisibility(View.GONE);
                }else{
                    holder.tvVideoFrom.setVisibility(View.INVISIBLE);
                    holder.weikeMiss.setVisibility(View.VISIBLE);
                    holder.tvDuration.setText(DateUtils.formatTime(bean.getDuration()));
                }
            }else{
                holder.weikeMiss.setVisibility(View.VISIBLE);
                holder.tvVideoFrom.setText(sourceMap.get(bean.getFromApp()).getShortName());
                holder.tvVideoFrom.setVisibility(View.VISIBLE);
                holder.tvDuration.setText(DateUtils.formatTime(bean.getDuration()));
            }
        }else {
            if(bean.getDuration() == 0){
                holder.weikeMiss.setVisibility(View.GONE);
            }else{
                holder.tvVideoFrom.setVisibility(View.INVISIBLE);
                holder.weikeMiss.setVisibility(View.VISIBLE);
                holder.tvDuration.setText(DateUtils.formatTime(bean.getDuration()));
            }
        }

		// A type id that is empty or has no mapped text clears the label and hides the type icon.
		// This resets recycled rows too.
		if (StringUtils.isEmpty(bean.getWeikeTypeId())) {
			holder.tvWeikeType.setText("");
			holder.ivWeikeType.setVisibility(View.GONE);
		} else {
			if (map == null || StringUtils.isEmpty(map.get(bean.getWeikeTypeId()))) {
				holder.tvWeikeType.setText("");
				holder.ivWeikeType.setVisibility(View.GONE);
			} else {
				holder.tvWeikeType.setText(map.get(bean.getWeikeTypeId()));
				holder.ivWeikeType.setVisibility(View.VISIBLE);
			}
		}
		holder.tvWeikeTitle.setText(bean.getFileName());
		String dateStr = "";
		Calendar cal = Calendar.getInstance();
		// Times are in seconds and are multiplied by 1000 for Calendar; for example 1500 becomes
		// 1,500,000 ms. The modify time wins when it is positive, the create time is the fallback,
		// and neither gives an empty date.
		if (bean.getModifyTime() > 0) {
			cal.setTimeInMillis(Long.valueOf(bean.getModifyTime()) * 1000);
			dateStr = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		} else if (bean.getCreateTime() > 0) {
			cal.setTimeInMillis(Long.valueOf(bean.getCreateTime()) * 1000);
			dateStr = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		holder.tvWeikeCreateTime.setText(dateStr);

        // Rows with no thumbnail path get the default drawable, so a recycled row never shows the
        // previous item's image.
        if (StringUtils.isEmpty(bean.getThumbPath())) {
            holder.imageThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_ketangshilu_default));
        } else {
            bitmapManager.displayImage(bean.getThumbPath(), holder.imageThumb);
        }
        holder.tvWeikePlayTimes.setText(context.getString(R.string.weike_play_times, String.valueOf(bean.getViewCount())));
        // The click listener is re-bound on every call because holders are reused. The final bean
        // makes a tap report this row's item, and the listener field is read at click time, so
        // calling setListener later still takes effect.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDownloadClick(v, bean);
            }
        });
		// Status 0 hides the button and the progress bar. Status 1 shows a cancel label with
		// progress out of 100 taken from the bean. Any other status shows the already-downloaded
		// label and makes the button unclickable.
		if (bean.getStatus() == 0) {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.btnDownload.setVisibility(View.GONE);
			holder.btnDownload.setText(R.string.download_text);
			holder.btnDownload.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
			holder.btnDownload.setTextColor(context.getResources().getColor(R.color.white));
		} else if (bean.getStatus() == 1) {
			holder.btnDownload.setText(R.string.download_cancel_text);
			holder.btnDownload.setVisibility(View.VISIBLE);
			holder.btnDownload.setBackgroundResource(R.drawable.transparent_rect_bg);
			holder.btnDownload.setTextColor(context.getResources().getColor(R.color.dark_grey));

			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(bean.getProgress());
		} else {
			holder.btnDownload.setText(R.string.download_already);
			holder.btnDownload.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.btnDownload.setClickable(false);
			holder.btnDownload.setBackgroundResource(R.drawable.transparent_rect_bg);
			holder.btnDownload.setTextColor(context.getResources().getColor(R.color.dark_grey));
		}

        // The file check overrides the visibility set above. A file on disk always shows the
        // already-downloaded state. Without the file, only status 1 keeps the button, so any other
        // status ends with the button hidden.
        boolean exist = CloudFileHelper.isFileExist(bean.getFid(),bean.getExtension());
        if (exist){
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.btnDownload.setText(R.string.download_already);
            holder.btnDownload.setClickable(false);
            holder.btnDownload.setBackgroundResource(R.drawable.transparent_rect_bg);
            holder.btnDownload.setTextColor(context.getResources().getColor(R.color.dark_grey));
        }else if(bean.getStatus() == 1){
            holder.btnDownload.setVisibility(View.VISIBLE);
        }else{
            holder.btnDownload.setVisibility(View.GONE);
        }

        // Both download boxes show when the file exists. Otherwise they are hidden while isStop is
        // true, and when it is false they show only on the row matching stopItem.
        if(exist){
            holder.ll_download_box1.setVisibility(View.VISIBLE);
            holder.ll_download_box2.setVisibility(View.VISIBLE);
        }else{
            if(isStop){
                holder.ll_download_box1.setVisibility(View.GONE);
                holder.ll_download_box2.setVisibility(View.GONE);
            }else{
                if(stopItem != null && stopItem.getFid().equals(bean.getFid())){
                    holder.ll_download_box1.setVisibility(View.VISIBLE);
                    holder.ll_download_box2.setVisibility(View.VISIBLE);
                }else {
                    holder.ll_download_box1.setVisibility(View.GONE);
                    holder.ll_download_box2.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

	/**
	 * Caches the row's child views in the row tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		ImageView imageThumb;
		ImageView ivWeikeType;
		TextView tvVideoFrom;
		TextView tvDuration;
		TextView tvWeikeTitle;
		TextView tvWeikeType;
		TextView tvWeikeCreateTime;
		TextView tvWeikePlayTimes;
		TextView btnDownload;
		ProgressBar progressBar;
	    LinearLayout ll_download_box1;
	    LinearLayout ll_download_box2;
        RelativeLayout weikeMiss;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Null until setListener is called; download taps are ignored while it is null.
	 */
	private ItemClickListener listener;

	/**
	 * Receives download-button taps together with the entry of the row that was tapped.
	 */
	public interface ItemClickListener {
		void onDownloadClick(View view, CloudWeikeModel.DataBean.WeikeListBean item);
	}
}
