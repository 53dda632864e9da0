/*
 * Binds a list of course records to rows showing the course and class name, a date, a duration,
 * four counters and a cover image. Each row looks up the short name of its source app in the
 * application's source map, using the record's app key. The counters are filled into string
 * resources and passed through Html.fromHtml, so the templates may carry markup. setList swaps the
 * whole list, and rows are recycled through a holder kept in the view's tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.ClassRecordListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassRecordItemAdapter extends BaseAdapter {

    private List<ClassRecordListModel.DataBean.CourseListBean> items = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;
    private Resources res;
    private BitmapManager bitmapManager;
	public ClassRecordItemAdapter(Context context) {
		this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.res = this.context.getResources();
        // Obtained once from the application context and used for every row's cover image.
        this.bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Replaces the reference rather than copying it, then refreshes the view; a null list gives a
	 * count of zero.
	 */
	public void setList(List<ClassRecordListModel.DataBean.CourseListBean> items) {
		this.items = items;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		ClassRecordListModel.DataBean.CourseListBean item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.class_record_item, null);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_coursename = (TextView) convertView.findViewById(R.id.tv_coursename);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.tv_questions = (TextView) convertView.findViewById(R.id.tv_questions);
            holder.tv_records = (TextView) convertView.findViewById(R.id.tv_records);
            holder.tv_attendance = (TextView) convertView.findViewById(R.id.tv_attendance);
            holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.tv_from_app = (TextView) convertView.findViewById(R.id.tv_from_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_coursename.setText(item.getCourseName());
        String appKey = item.getAppkey();
        // Starts empty so that a record whose key is absent from the map clears any name left from
        // a recycled row.
        String appName = "";
        HashMap<String, AppSourceModel> sourceMap = EClassApplication.getApplication().getAppSourceMap();
        if (sourceMap.containsKey(appKey)) {
            appName = sourceMap.get(appKey).getShortName();
        }
        holder.tv_from_app.setText(appName);
        String time = item.getTime();
        // Keeps only the first ten characters of a longer time string; a 19-character value is cut
        // to its leading 10, while shorter or empty values pass through unchanged.
        if (!StringUtils.isEmpty(time) && time.length() > 10) {
            time = time.substring(0, 10);
        }
        holder.tv_time.setText(time);
        holder.tv_classname.setText(item.getClassName());
        // A zero duration hides the field; the formatted text is still set below in both cases.
        if (item.getDuration() == 0) {
        	holder.tv_duration.setVisibility(View.GONE);
        } else {
        	holder.tv_duration.setVisibility(View.VISIBLE);
        }
        holder.tv_duration.setText(DateUtils.formatTime(item.getDuration()));

        holder.tv_questions.setText(Html.fromHtml(res.getString(R.string.class_record_questions, item.getQuestions())));
        holder.tv_records.setText(Html.fromHtml(res.getString(R.string.class_record_records, item.getRecords())));
        holder.tv_attendance.setText(Html.fromHtml(res.getString(R.string.class_record_attendance, item.getAttendance())));
        String rate = item.getRate();
        // An empty or missing rate is shown as 0% instead of filling the template with an empty
        // argument.
        if (StringUtils.isEmpty(rate)) {
            rate = "0%";
        }
        holder.tv_rate.setText(Html.fromHtml(res.getString(R.string.class_record_rate, rate)));

        // The thumbnail URL is passed on every bind, so a recycled ImageView is pointed at this
        // record's cover.
        bitmapManager.displayImage(item.getThumbnail(), holder.iv_cover);

		return convertView;
	}


    private static  class ViewHolder {
		ImageView iv_cover;
		TextView tv_classname;
		TextView tv_coursename;
		TextView tv_time;
		TextView tv_duration;
		TextView tv_questions;
		TextView tv_records;
		TextView tv_attendance;
		TextView tv_rate;
		TextView tv_from_app;
	}
}
