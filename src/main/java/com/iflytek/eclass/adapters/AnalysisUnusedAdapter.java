/*
 * Builds the rows of a list of users, each row showing an avatar and the user's name taken from an
 * AnalysisUseModel. getView reuses recycled rows through the MyViewHolder stored as the view tag.
 * It then chooses one of three avatar sources: an inactive placeholder, an active placeholder, or
 * the remote middle-size avatar image fetched by the shared ImageLoader.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AnalysisUseModel;
import com.iflytek.utilities.MarqueeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnalysisUnusedAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AnalysisUseModel> unusedData;
    private LayoutInflater inflater;

    public AnalysisUnusedAdapter(Context context, ArrayList<AnalysisUseModel> unusedData) {

        this.context = context;

        inflater = LayoutInflater.from(context);

        this.unusedData = unusedData;

    }

    @Override
    public int getCount() {
        // The adapter keeps the caller's list itself, not a copy, so the count follows whatever
        // the caller has put in that list.
        return unusedData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index rather than the model, so a caller that needs the
        // AnalysisUseModel must index the list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyViewHolder holder;
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.analysis_unused_item, null);

            holder.unUsedImg = (ImageView) convertView.findViewById(R.id.unused_img);
            holder.unUsedName = (MarqueeTextView) convertView.findViewById(R.id.unused_name);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // A recycled row may still have a pending load for the user it showed before; cancelling
        // it first stops that late image from replacing this row's avatar.
        ImageLoader.getInstance().cancelDisplayTask(holder.unUsedImg);
        // Inactive users always get the inactive placeholder, whatever avatar they have. Active
        // users get the active placeholder when there is no avatar object or its middle URL is
        // null or empty.
        if (!unusedData.get(position).isActive()) {
            holder.unUsedImg.setImageResource(R.drawable.contact_inactive_photo_m);
        } else {
            if (unusedData.get(position).getAvatar() == null || TextUtils.isEmpty(unusedData.get(position).getAvatar().getMiddle())) {
                holder.unUsedImg.setImageResource(R.drawable.contact_active_photo_m);
            } else {
                // The image is cached in memory and on disk. The view is cleared before loading so
                // a recycled row never briefly shows the previous user's picture, and the active
                // placeholder is shown until the download finishes.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.contact_active_photo_m)
                        .build();
                ImageLoader.getInstance().displayImage(unusedData.get(position).getAvatar().getMiddle(), holder.unUsedImg, options);
            }
        }
        holder.unUsedName.setText(unusedData.get(position).getUserName());
        return convertView;
    }

    public class MyViewHolder {
        ImageView unUsedImg;
        MarqueeTextView unUsedName;
    }
}
