/*
 * Binds cloud disk directories and files to rows that show an icon, a name, a date, a size and
 * download controls, with a selection button when pageType is 2 and edit mode is on. Selection is
 * stored on the records: the choose button flips a record's flag, setEditMode(false) clears every
 * flag, and getSelectedItem collects the flagged records. In getView, download state from setStop
 * and from each record's status and progress is combined with a local-file check by
 * CloudFileHelper, which also writes the saved path into the record. Function and choose events go
 * to one listener, download taps to another.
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
import com.iflytek.eclass.adapters.IflytekOnlineDiskFileAdapter;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网盘文件列表适配器
 */
public class CloudDiskFileAdapter extends BaseAdapter {
    private List<IflytekFileRecordWraper> mItems = new ArrayList<IflytekFileRecordWraper>();
    private Context mContext;
    private boolean editMode = false;  // 是否为编辑模式
    private String savePath; // 文件保存路径
    /**
     * A value of 2 selects the selection layout in getView; any other value takes the branch that
     * checks for a local file.
     */
    private int pageType; // 页面类型
    /**
     * Set together with stopItem by setStop; the two decide download-box visibility for rows whose
     * file is not saved locally.
     */
    private boolean isStop = false;
    private IflytekFileRecordWraper stopItem;
    private BitmapManager bitmapManager;

    /**
     * Leaving edit mode unselects every record, so a later getSelectedItem starts empty; entering
     * it keeps existing flags, and the redraw shows or hides the choose buttons.
     */
    public void setEditMode(boolean b) {
        editMode = b;
        if (b == false) {
            // 退出编辑模式，清除所有已选中的项
            for (IflytekFileRecordWraper record : mItems) {
                record.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Stores the state only; rows pick it up on their next bind, so callers redraw afterwards.
     */
    public void setStop(boolean isStop, IflytekFileRecordWraper item) {
        this.isStop = isStop;
        this.stopItem = item;
    }


    /**
     * Builds a new list of the records whose selected flag is set, in list order; it is empty when
     * none are chosen.
     */
    public List<IflytekFileRecordWraper> getSelectedItem() {
        List<IflytekFileRecordWraper> list = new ArrayList<IflytekFileRecordWraper>();
        for (IflytekFileRecordWraper item : mItems) {
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    public CloudDiskFileAdapter(Context context, int pageType, String path) {
        this.mContext = context;
        this.pageType = pageType;
        this.savePath = path;
        bitmapManager=AppContext.getInstance().getBitmapManager();
    }

    /**
     * Keeps the given list itself, not a copy, so selection flags and paths written by the rows
     * land in the caller's records.
     */
    public void setList(List<IflytekFileRecordWraper> list) {
        this.mItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.online_disk_file_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_file_time);
            holder.size = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.choose = (Button) convertView.findViewById(R.id.rb_choose);
            holder.ll_function = (LinearLayout) convertView.findViewById(R.id.ll_function);
            holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.ll_download_box = (LinearLayout) convertView.findViewById(R.id.ll_download_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The record and the holder are captured as finals by the click listeners below, so each
        // bind replaces the listeners with ones tied to the current row.
        final IflytekFileRecordWraper item = mItems.get(position);
        final ViewHolder chooseHolder = holder;
        // Create time takes precedence over update time here, the reverse of
        // CloudDiskBeikeAdapter; both are treated as seconds and scaled by 1000 for DateUtils, and
        // an entry with neither time positive gets a blank date.
        String dateStr = "";
        if (item.getCreateTime() > 0) {
            dateStr = DateUtils.getDateToStr(item.getCreateTime() * 1000);
        } else if (item.getUpdateTime() > 0) {
            dateStr = DateUtils.getDateToStr(item.getUpdateTime() * 1000);
        }
        holder.time.setText(dateStr);
        holder.name.setText("" + CloudFileHelper.getFileNameById(item.getFileName()));
        // Directories hide the size and pick an icon by exact name: four fixed names have their
        // own icons, three of those also replace the name with a string resource, and any other
        // directory uses img_file.
        if (item.isDir()) {

            holder.size.setVisibility(View.GONE);
            if (item.getFileName().equals("云备课")) {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_bk_84));
                holder.name.setText(mContext.getResources().getString(R.string.prepare_class));
            } else if (item.getFileName().equals("云微课")) {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_wk_84));
                holder.name.setText(mContext.getResources().getString(R.string.micro_class));
            } else if (item.getFileName().equals("云作业")) {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_zy_84));
                holder.name.setText(mContext.getResources().getString(R.string.home_work));
            } else if (item.getFileName().equals("课堂实录")) {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_ktsl_84));
            } else {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_file));
            }

        } else {
            // Files show a formatted size; doc, docx, ppt and pptx always use the type icon from
            // UIhelper even when a thumbnail exists, while other types use the thumbnail when its
            // path is non-empty and fall back to the type icon.
            holder.size.setVisibility(View.VISIBLE);
            String size = FileUtils.formatFileSize(item.getFileLength());
            holder.size.setText(size);
            if ("doc".equals(item.getExtension()) || "docx".equals(item.getExtension()) || "ppt".equals(item.getExtension()) || "pptx".equals(item.getExtension())) {
                holder.icon.setImageBitmap(UIhelper.getFileBm(mContext, item.getExtension()));
            } else {
                if(StringUtils.isEmpty(item.getThumbPath())) {
                    holder.icon.setImageBitmap(UIhelper.getFileBm(mContext, item.getExtension()));
                }else{
                    bitmapManager.displayImageBySimpleHeader(item.getThumbPath(),holder.icon);
                }
            }
        }

        // With pageType 2 the function row is hidden, and in edit mode the choose button mirrors
        // and toggles the record's selected flag.
        if (pageType == 2) {
            holder.ll_function.setVisibility(View.GONE);
            if (editMode) {
                holder.choose.setVisibility(View.VISIBLE);
                holder.choose.setSelected(item.isSelected());
                holder.choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates the record first, then the button, so the choice survives
                        // recycling; the listener gets the new value, so tapping an unselected row
                        // passes true.
                        boolean selected = !item.isSelected();
                        item.setSelected(selected);
                        chooseHolder.choose.setSelected(selected);
                        if (listener != null) {
                            listener.onChooseBtnClick(selected);
                        }
                    }
                });
            } else {
                holder.choose.setVisibility(View.GONE);
            }
        } else {
            // 检查文件是否已经下载
            if (CloudFileHelper.isFileExist(item.getFileId(), item.getExtension())) {
                item.setDown(true);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
            } else {
                item.setDown(false);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
            }

            // The function row stays hidden in both cases; only non-system entries get a click
            // handler, which reports the record, the row position and the tapped view.
            if (item.isSys()) {  // 系统自带目录
                holder.ll_function.setVisibility(View.GONE);
            } else {  // 自定义目录或文件
                holder.ll_function.setVisibility(View.GONE);
                holder.ll_function.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFunctionBtnClick(item, position, v);
                        }
                    }
                });
            }
        }

        // Download taps go to itemlistener, kept apart from the listener used for function and
        // choose events.
        holder.tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemlistener != null) {
                    itemlistener.onDownloadClick(view, item);
                }
            }
        });

        // First pass styles the control from status: 1 shows the cancel text and a progress bar
        // from 0 to 100, 0 shows the download button but hidden, and any other value shows the
        // already-downloaded text.
        if (item.getStatus() == 0) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.tv_download.setVisibility(View.GONE);
            holder.tv_download.setText(R.string.download_text);
            holder.tv_download.setBackgroundResource(R.drawable.bg_rectangle_shape_blue);
            holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (item.getStatus() == 1) {
            holder.tv_download.setText(R.string.download_cancel_text);
            holder.tv_download.setVisibility(View.VISIBLE);
            holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
            holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(item.getProgress());
        } else {
            holder.tv_download.setText(R.string.download_already);
            holder.tv_download.setVisibility(View.VISIBLE);
            holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
            holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // The local-file check then overrides that: saved files always show the already-downloaded
        // text, and unsaved ones keep the control only while status is 1.
        boolean isFileExist=CloudFileHelper.isFileExist(item.getFileId(), item.getExtension());
        if (isFileExist
            ) {
            holder.tv_download.setVisibility(View.VISIBLE);
            holder.tv_download.setText(R.string.download_already);
            holder.tv_download.setBackgroundResource(R.drawable.transparent_rect_bg);
            holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.darkgray));
        } else if (item.getStatus() == 1) {
            holder.tv_download.setVisibility(View.VISIBLE);
        } else {
            holder.tv_download.setVisibility(View.GONE);
        }
        // Saved files show the download box and get their full saved path written into the record;
        // otherwise the box is INVISIBLE and keeps its space, unless isStop is false and the row's
        // file id equals stopItem's.
        if (CloudFileHelper.isFileExist(item.getFileId(), item.getExtension())) {
            holder.ll_download_box.setVisibility(View.VISIBLE);
            item.setFilepath(CloudFileHelper.getFileSavedFullName(item.getFileId(),item.getExtension()));
        } else {
            if (isStop) {
                holder.ll_download_box.setVisibility(View.INVISIBLE);
            } else {
                if (stopItem != null && stopItem.getFileId().equals(item.getFileId())) {
                    holder.ll_download_box.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_download_box.setVisibility(View.INVISIBLE);
                }
            }

        }
        return convertView;
    }


    private boolean isExist(IflytekFileRecordWraper item) {
        boolean flag = false;
        String filePath = savePath + File.separator + item.getFileName() + "." + item.getExtension();
        File file = new File(filePath);
        if (file.exists()) {
            item.setFilepath(filePath);
            flag = true;
        }
        return flag;
    }

    /**
     * Holds the row's child views in the tag, so each inflated row is looked up only once.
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
     * Receives function-row clicks and choose-button toggles; its type is the listener interface
     * nested in IflytekOnlineDiskFileAdapter.
     */
    private IflytekOnlineDiskFileAdapter.ClickListener listener;

    public void setClickListener(IflytekOnlineDiskFileAdapter.ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the function row, which gets the record, an int and the tapped view, and for
     * the choose button, which gets the new selected state.
     */
    public static interface ClickListener {

        void onFunctionBtnClick(IflytekFileRecordWraper item, int id, View view);

        void onChooseBtnClick(boolean isSelected);
    }


    /**
     * Receives download taps; while it is null, taps on the download text do nothing.
     */
    private IflytekOnlineDiskFileAdapter.ItemClickListener itemlistener;

    public void setItemlistener(IflytekOnlineDiskFileAdapter.ItemClickListener listener) {
        this.itemlistener = listener;
    }

    /**
     * Callback for a download tap, given the tapped view and the record bound to that row.
     */
    public static interface ItemClickListener {
        void onDownloadClick(View v, IflytekFileRecordWraper item);
    }
}
