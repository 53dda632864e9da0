/*
 * Binds a list of class-record course entries to list rows, inflating one item layout per row and
 * reusing rows through a ViewHolder kept in each row's tag. setList swaps the backing list and
 * asks the widget to redraw. getView then fills each row with the course name, date, class name,
 * duration, counts and rate, and passes the thumbnail URL to the shared BitmapManager. The
 * source-app short name is looked up in the application-wide app-source map by the item's app key.
 */
package com.iflytek.clouddisk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.ClassRecordListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.StringUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudDiskRecordAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount and getView work before setList is first called.
	 */
	private List<ClassRecordListModel.DataBean.CourseListBean> items = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater = null;
	private Resources res;
	private BitmapManager bitmapManager;

	public CloudDiskRecordAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		res = this.context.getResources();
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Keeps the given list object itself rather than a copy, so later changes to it appear on the
	 * next redraw. Passing null makes the adapter report zero rows.
	 */
	public void setList(List<ClassRecordListModel.DataBean.CourseListBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list widget never calls getView against it.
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
		ClassRecordListModel.DataBean.CourseListBean item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root layout parameters of the item layout are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.item_cloud_disk_record, null);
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
			holder.recordMiss = (RelativeLayout) convertView.findViewById(R.id.record_miss);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_coursename.setText(item.getCourseName());

		String appKey = item.getAppkey();
		// Defaults to empty so an app key missing from the map falls into the no-name branch
		// below.
		String appName = "";
		HashMap<String, AppSourceModel> map = EClassApplication.getApplication()
				.getAppSourceMap();
		if(map.containsKey(appKey)){
			appName = map.get(appKey).getShortName();
		}

		// Without a short name, the duration block is hidden when the duration is zero and shown
		// otherwise. With a short name, the block is always shown.
		if(StringUtils.isEmpty(appName)){
			if (item.getDuration() == 0) {
				holder.recordMiss.setVisibility(View.GONE);
			}else {
				holder.recordMiss.setVisibility(View.VISIBLE);
				holder.tv_from_app.setText(appName);
				holder.tv_duration.setText(DateUtils.formatTime(item.getDuration()));
			}
		}else{
			holder.recordMiss.setVisibility(View.VISIBLE);
			holder.tv_from_app.setText(appName);
			holder.tv_duration.setText(DateUtils.formatTime(item.getDuration()));
		}
		// Set on every bind so a recycled row never keeps the previous item's source name.
		holder.tv_from_app.setText(appName);

		String time = item.getTime();
		// Keeps only the first 10 characters, so a 19-character date-time string shows just its
		// date part. Shorter or empty values are shown unchanged.
		if (!com.utils.StringUtils.isEmpty(time) && time.length() > 10)
			time = time.substring(0, 10);
		holder.tv_time.setText(time);

		holder.tv_classname.setText(item.getClassName());

		// The count is turned into a string by appending it to an empty string. The formatted
		// resource goes through Html.fromHtml, so markup in the string resource is rendered as
		// styled text.
		holder.tv_questions.setText(
				Html.fromHtml(res.getString(
						R.string.class_record_questions,
						item.getQuestions() + "")
				));
		holder.tv_records.setText(
				Html.fromHtml(res.getString(
						R.string.class_record_records,
						item.getRecords() + "")
				));
		holder.tv_attendance.setText(
				Html.fromHtml(res.getString(
						R.string.class_record_attendance,
						item.getAttendance() + "")
				));
		String rate = item.getRate();
		// A null or empty rate is shown as "0%" rather than a blank.
		rate = com.utils.StringUtils.isEmpty(rate) ? "0%" : rate;
		holder.tv_rate.setText(
				Html.fromHtml(res.getString(
						R.string.class_record_rate,
						rate)
				));
		bitmapManager.displayImage(item.getThumbnail(), holder.iv_cover);

		return convertView;
	}


	/**
	 * Static so that holders do not keep a reference to the adapter. It caches the row's child
	 * views so getView does not repeat findViewById when a row is recycled.
	 */
	private static class ViewHolder {
		ImageView iv_cover;

		TextView tv_coursename;
		TextView tv_time;
		TextView tv_classname;
		TextView tv_duration;
		TextView tv_questions;
		TextView tv_records;
		TextView tv_attendance;
		TextView tv_rate;
		RelativeLayout recordMiss;
		TextView tv_from_app;
	}
}
