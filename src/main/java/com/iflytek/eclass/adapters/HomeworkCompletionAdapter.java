/*
 * Lists each student's commit detail for one homework: the name, the time spent formatted as hours
 * and minutes, and a text grade. Rows alternate between two background colours. orderList sorts
 * the list in place by time spent and then refreshes, and since that list is the caller's own, the
 * caller's order changes too.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AnalysisHomeworkModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 作业完成情况
 */
public class HomeworkCompletionAdapter extends BaseAdapter {
	

	private Context context;

	private List<AnalysisHomeworkModel.CommitDetail> items;
	
	/**
	 * Indexed by appraise + 1, so appraise -1 shows "-" and 0 to 3 map to the four grade texts.
	 * The model's appraise must lie in -1..3 to index this array.
	 */
	private static final String [] APPRAISE_TEXTS = new String[]{"-", "待合格", "合格", "良好", "优秀"};

	public HomeworkCompletionAdapter(Context context,
			List<AnalysisHomeworkModel.CommitDetail> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the item root's layout params are not resolved
			// against the list view.
			convertView = LayoutInflater
					.from(context)
					.inflate(
							R.layout.homework_analysis_detai_completion_list_iteml,
							null);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.completionTime = (TextView) convertView
					.findViewById(R.id.completion_time);
			holder.appraise = (TextView) convertView.findViewById(R.id.appraise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AnalysisHomeworkModel.CommitDetail comitDetail = 
				(AnalysisHomeworkModel.CommitDetail) getItem(position);
		holder.userName.setText(comitDetail.getUserName());
		
		int timeCostSecs = comitDetail.getTimeCost();
		String timeText = "-";
		// Zero or negative cost shows "-". Otherwise the seconds are split into whole hours and
		// remaining whole minutes, e.g. 7500 gives "2小时5分钟".
		if(timeCostSecs > 0){
			timeText = String.valueOf(timeCostSecs/3600) + "小时" + String.valueOf((timeCostSecs%3600)/60) + "分钟";
		}
		holder.completionTime.setText(timeText);
		
		// Example: an appraise of 2 reads index 3, the fourth text.
		holder.appraise.setText(APPRAISE_TEXTS[comitDetail.getAppraise()+1]);
		
		View containerView = convertView.findViewById(R.id.completion_list_item_container);
		
		// Even positions get the first colour and odd positions the second, e.g. rows 0 and 2
		// match and rows 1 and 3 match. The colour is set on every call because recycled views
		// keep the colour of their previous row.
		if(position %2 == 0){
			containerView.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			containerView.setBackgroundColor(Color.parseColor("#f9f9f8"));
		}
		
		return convertView;
	}

	/**
	 * 按花费时间升 / 降序
	 */
	public void orderList(boolean asc){
		CommitDetailComparator comparator = new CommitDetailComparator(asc);
		// Sorts the list given to the constructor, not a copy, then notifies so the list view
		// rebinds in the new order.
		Collections.sort(items, comparator);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView userName;
		TextView completionTime;
		TextView appraise;
	}

	private class CommitDetailComparator implements Comparator<AnalysisHomeworkModel.CommitDetail>{

		private boolean asc;
		
		CommitDetailComparator(boolean asc){
			this.asc = asc;
		}
		
		@Override
		public int compare(AnalysisHomeworkModel.CommitDetail lhs, AnalysisHomeworkModel.CommitDetail rhs) {
			// Ascending returns lhs minus rhs, so the smaller time cost comes first; descending
			// swaps the operands. Example: costs 60 and 300 give -240 when ascending, so 60 sorts
			// first.
			return asc ? lhs.getTimeCost() - rhs.getTimeCost() : rhs.getTimeCost() - lhs.getTimeCost();
		}
		
	}
	
}
