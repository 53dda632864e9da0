/*
 * Binds a list of CloudBeikeListModel.DataBean.FileListBean records to rows that show a name, a
 * source-app label, a date, a cover image and a download control. getView reads each record along
 * with state set from outside: the list from setList, and the stop flag and stop item from
 * setStop. The download text and the download box depend on the record's status and on whether
 * CloudFileHelper finds the file saved locally, and the local check wins. Taps on the download
 * text go to the ItemClickListener registered through setListener.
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
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.CloudBeikeListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.StringUtils;
import com.utils.BitmapManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CloudDiskBeikeAdapter extends BaseAdapter {
    private Context context;
    private List<CloudBeikeListModel.DataBean.FileListBean> items = new ArrayList<>();
    private LayoutInflater inflater = null;
    private BitmapManager bitmapManager;
    /**
     * When true, every row whose file is not saved locally hides its download box; it is set
     * together with stopItem through setStop.
     */
    private boolean isStop = false;
    /**
     * This row keeps its download box visible while isStop is false; rows are matched to it by
     * fid, not by reference.
     */
    private CloudBeikeListModel.DataBean.FileListBean stopItem;

    /**
     * Keeps the caller's list itself rather than a copy, then redraws; a null list makes getCount
     * return 0.
     */
    public void setList(List<CloudBeikeListModel.DataBean.FileListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stores the state and does not redraw; rows pick it up the next time they are bound, for
     * example after notifyDataSetChanged.
     */
    public void setStop(boolean isStop, CloudBeikeListModel.DataBean.FileListBean stopItem) {
        this.isStop = isStop;
        this.stopItem = stopItem;
    }

    public CloudDiskBeikeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        bitmapManager = AppContext.getInstance().getBitmapManager();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Row views are recycled, so every branch below must set visibility and text explicitly; a
        // skipped branch would leave the previous item's state on the reused view.
        final CloudBeikeListModel.DataBean.FileListBean item = items.get(position);
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.item_cloud_disk_beike, null);
            vh.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.tv_label = (TextView) view.findViewById(R.id.tv_label);
            vh.tv_date = (TextView) view.findViewById(R.id.tv_date);
            vh.tv_download = (TextView) view.findViewById(R.id.tv_download);
            vh.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            vh.ll_download_box = (LinearLayout) view.findViewById(R.id.ll_download_box);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.tv_name.setText(item.getFileName());
        String appKey = item.getFromApp();
        String appName = "";
        // The label shows the short name of the app the file came from; it is hidden when the key
        // is absent from the application-wide map or the short name is empty.
        HashMap<String, AppSourceModel> appSourceMap = EClassApplication.getApplication().getAppSourceMap();
        if (appSourceMap.containsKey(appKey)) {
            appName = appSourceMap.get(appKey).getShortName();
        }
        if (StringUtils.isEmpty(appName)) {
            vh.tv_label.setVisibility(View.GONE);
        } else {
            vh.tv_label.setText(appName);
            vh.tv_label.setVisibility(View.VISIBLE);
        }
        String dateStr="";
        // Modify time takes precedence over create time; both are treated as seconds and scaled to
        // milliseconds as a long, so a modifyTime of 86400 becomes 86,400,000 ms, one day past the
        // epoch, formatted as yyyy-MM-dd in the device time zone; if neither time is positive the
        // date stays blank.
        Calendar calendar = Calendar.getInstance();
        if(item.getModifyTime()>0){
            calendar.setTimeInMillis(Long.valueOf(item.getModifyTime())*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = sdf.format(calendar.getTime());
        }else if(item.getCreateTime() > 0) {
            calendar.setTimeInMillis(Long.valueOf(item.getCreateTime()) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = sdf.format(calendar.getTime());
        }
        vh.tv_date.setText(dateStr);
        // Without a thumbnail path the default cover drawable is set; otherwise BitmapManager
        // loads the thumbnail into the view.
        if (com.utils.StringUtils.isEmpty(item.getThumbPath())) {
            vh.iv_cover.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_ketangshilu_default));
        } else {
            bitmapManager.displayImage(item.getThumbPath(), vh.iv_cover);
        }

        // A new listener is attached on each bind, so a recycled view reports the item it shows
        // now, not the one it was created for.
        vh.tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDownloadClick(view, item);
                }
            }
        });

        // First pass styles the control from status: 1 gets the cancel text and a progress bar
        // from 0 to 100, 0 gets the blue download button but hidden, and any other value gets the
        // already-downloaded text.
        if (item.getStatus() == 0) {
            vh.progressBar.setVisibility(View.INVISIBLE);
            vh.tv_download.setVisibility(View.GONE);
            vh.tv_download.setText(R.string.download_text);
            vh.tv_download.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
            vh.tv_download.setTextColor(context.getResources().getColor(R.color.white));
        } else if (item.getStatus() == 1) {
            vh.tv_download.setText(R.string.download_cancel_text);
            vh.tv_download.setVisibility(View.VISIBLE);
            vh.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
            vh.tv_download.setTextColor(context.getResources().getColor(R.color.darkgray));
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.progressBar.setMax(100);
            vh.progressBar.setProgress(item.getProgress());
        } else {
            vh.tv_download.setText(R.string.download_already);
            vh.tv_download.setVisibility(View.VISIBLE);
            vh.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
            vh.tv_download.setTextColor(context.getResources().getColor(R.color.darkgrey));
            vh.progressBar.setVisibility(View.INVISIBLE);
        }

        // Second pass overrides the first: a file found locally always shows the
        // already-downloaded text, otherwise the control is visible only while status is 1, so
        // every other status ends hidden.
        boolean isFileExist = CloudFileHelper.isFileExist(item.getFid(), item.getExtension());
        if (isFileExist == true) {
            vh.tv_download.setVisibility(View.VISIBLE);
            vh.tv_download.setText(R.string.download_already);
            vh.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
            vh.tv_download.setTextColor(context.getResources().getColor(R.color.darkgray));
        } else if (item.getStatus() == 1) {
            vh.tv_download.setVisibility(View.VISIBLE);
        } else {
            vh.tv_download.setVisibility(View.GONE);
        }

        // Download box: shown for locally saved files; otherwise it is hidden while isStop is
        // true, and with isStop false it is shown only on the row whose fid equals stopItem's fid.
        if (isFileExist == true) {
            vh.ll_download_box.setVisibility(View.VISIBLE);
        } else {
            if (isStop==true) {
                vh.ll_download_box.setVisibility(View.GONE);
            }else{
                if(stopItem!=null&&stopItem.getFid().equals(item.getFid())){
                    vh.ll_download_box.setVisibility(View.VISIBLE);
                }else{
                    vh.ll_download_box.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Caches the row's child views in the view tag, so findViewById runs only once per inflated
     * row.
     */
    private static class ViewHolder {
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_label;
        TextView tv_date;
        TextView tv_download;
        ProgressBar progressBar;
        LinearLayout ll_download_box;
    }

    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped view and the record bound to that row when its download text is clicked.
     */
    public interface ItemClickListener {
        void onDownloadClick(View v, CloudBeikeListModel.DataBean.FileListBean item);
    }
}
