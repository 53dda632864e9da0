/*
 * Shows each user's usage duration as a row with the name, a formatted time text and a horizontal
 * bar whose width is proportional to that duration. On every getView call, the longest duration is
 * taken from the first or last list entry, whichever is larger. Each row's duration is divided by
 * it to scale the bar image against a dimension resource. The static getTime turns milliseconds
 * into an hours/minutes or seconds label.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AnalysisUseModel;
import com.iflytek.utilities.MarqueeTextView;

import java.util.ArrayList;

public class AnalysisUsedTimeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AnalysisUseModel> usedTimeModels;
    private LayoutInflater inflater;
    /**
     * Starts at one day in milliseconds, but getView overwrites it before each use, so the
     * starting value never reaches the bar calculation.
     */
    private long usedLongestTime = 24 * 60 * 60 * 1000;

    public AnalysisUsedTimeAdapter(Context context, ArrayList<AnalysisUseModel> usedTimeModels) {

        this.context = context;

        inflater = LayoutInflater.from(context);

        this.usedTimeModels = usedTimeModels;
    }

    @Override
    public int getCount() {
        return usedTimeModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyViewHolder holder;
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.analysis_used_time_item, null);

            holder.usedTimeImg = (ImageView) convertView.findViewById(R.id.used_time_img);
            holder.usedName = (MarqueeTextView) convertView.findViewById(R.id.used_name);
            holder.usedTime = (TextView) convertView.findViewById(R.id.used_time);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Only the two ends of the list are compared, so the maximum is found as long as the list
        // is sorted by duration in either direction. For example, if the ends are 1800000 and
        // 7200000 ms, the longest becomes 7200000.
        long firstPosTime = usedTimeModels.get(0).getDurTime();
        long lastPosTime = usedTimeModels.get(usedTimeModels.size() - 1).getDurTime();
        if (firstPosTime - lastPosTime < 0) {
            firstPosTime = lastPosTime;

        }
        usedLongestTime = firstPosTime;
        String name = usedTimeModels.get(position).getUserName();
        if (!TextUtils.isEmpty(name)) {
            // Names of one or two characters get four spaces after the first character, presumably
            // to line them up with longer names. "AB" becomes "A    B", and "A" becomes "A    "
            // because substring(1, 1) is empty.
            if (name.length() < 3) {
                name = name.substring(0, 1) + "    " + name.substring(1, name.length());
            }
        }
        holder.usedName.setText(name);
        holder.usedTime.setText(getTime(usedTimeModels.get(position).getDurTime()));
        float progress = 0;
        // A longest duration of zero would divide by zero, so every bar stays at width 0 in that
        // case.
        if (usedLongestTime != 0) {
            progress = (float) usedTimeModels.get(position).getDurTime() / (float) usedLongestTime;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ViewGroup.LayoutParams para;
        para = holder.usedTimeImg.getLayoutParams();
        // The bar width is the ratio times the full width from analysis_used_time_width. With a
        // longest duration of 7200000 and an item of 3600000, the ratio is 0.5, so the bar is
        // drawn at half that width.
        para.width = (int) (progress * context.getResources().getDimension(R.dimen.analysis_used_time_width));
        holder.usedTimeImg.setLayoutParams(para);
        return convertView;

    }

    public class MyViewHolder {
        ImageView usedTimeImg;
        MarqueeTextView usedName;
        TextView usedTime;
    }

    /**
     * Whole seconds are split into hour, minute and second. 3725000 ms gives 3725 s, and so
     * "1小时2分钟" (hours, minutes). 60000 ms gives "1分钟" with no hour part. 45000 ms gives "45秒"
     * (seconds). Seconds are dropped whenever the total is a minute or more, and a negative input
     * yields an empty string.
     */
    public static String getTime(long time) {
        time = time / 1000;
        int second = (int) (time % 60);
        int minute = (int) (time / 60 % 60);
        int hour = (int) (time / 3600);
        String result = "";
        if (time >= 60 || hour > 0) {
            result = (hour > 0 ? (hour + "小时") : "") + (minute >= 0 ? (minute + "分钟") : "");
        } else if (second >= 0) {
            result = second + "秒";
        }
        return result;
    }
}
