/*
 * Shows a ranked score list, one row per PaperScoreModel, reusing row views through a ViewHolder
 * kept in each view's tag. Each row shows name, score, rank and change since the previous exam,
 * with "/" in place of any missing value; rows alternate between two background colors.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.PaperScoreModel;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ReportSortListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PaperScoreModel> scorelist;
	private NumberFormat nf;
  
	public ReportSortListAdapter(Context context, ArrayList<PaperScoreModel> scorelist)
	{
		super();
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.scorelist = scorelist;
		// Locale-aware formatting capped at one decimal place, so a score of 92.46 shows as 92.5
		// and 90.0 as 90.
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1); 
	}
	
	@Override
	public int getCount() {
		return scorelist.size();
	}

	@Override
	public Object getItem(int position) {
		return scorelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
	
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.report_sortlist_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.progress = (TextView) convertView.findViewById(R.id.progress);
			viewHolder.progress_img = (ImageView) convertView.findViewById(R.id.progress_img);
			viewHolder.item_bg = (LinearLayout)convertView.findViewById(R.id.item_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		 // Every field and the arrow's visibility are set on each path, because a recycled view
		 // keeps whatever the previous row left in it.
		 if (position % 2 == 0) {
			 viewHolder.item_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
	     } else {
	    	 viewHolder.item_bg.setBackgroundColor(Color.parseColor("#F9F9F9"));
	     }
		 // An empty id or a negative score means no result, so every column shows "/" and the
		 // arrow is hidden.
		 if(scorelist.get(position).getId().length() == 0 || scorelist.get(position).getScore() < 0){//分数为-1为学生未考试
			 viewHolder.name.setText(scorelist.get(position).getName());
			 viewHolder.score.setText("/");
			 viewHolder.rank.setText("/");
			 viewHolder.progress.setText("/");
			 viewHolder.progress_img.setVisibility(View.INVISIBLE);
		 }
		 else{
			 viewHolder.name.setText(scorelist.get(position).getName());
			 
			 if (scorelist.get(position).getScore() < 0) {
				viewHolder.score.setText("/");
			 }
			 else {
				viewHolder.score.setText(String.valueOf(nf.format(scorelist.get(position).getScore()))); 
			 }
			 
			 if(scorelist.get(position).getRank() < 0){
				viewHolder.rank.setText("/");
			 }
			 else{
				viewHolder.rank.setText(String.valueOf(scorelist.get(position).getRank())); 
			 }
			 
			 // Change is shown only when both a previous rank and a previous score exist and
			 // progress is not -1000.
			 if (scorelist.get(position).getLastRank() < 0 || scorelist.get(position).getLastScore() < 0 || scorelist.get(position).getProgress() == -1000) {//lastRank == -1无排名, lastScore == -1无成绩
				 viewHolder.progress_img.setVisibility(View.INVISIBLE);
				 viewHolder.progress.setText("/");
			 }
			 else{
				viewHolder.progress_img.setVisibility(View.VISIBLE);
				 
				// Positive means the rank number fell, which is an improvement: last rank 5, now 3
				// gives 2 and the up arrow; an unchanged rank hides the arrow.
				int rank_cmp = scorelist.get(position).getLastRank() - scorelist.get(position).getRank();
				if (rank_cmp > 0) {
					viewHolder.progress_img.setVisibility(View.VISIBLE);
					viewHolder.progress_img.setBackgroundResource(R.drawable.round_arrow_up);
				}
				else if (rank_cmp < 0) {
					viewHolder.progress_img.setVisibility(View.VISIBLE);
					viewHolder.progress_img.setBackgroundResource(R.drawable.round_arrow_down);
				}
				else {
					viewHolder.progress_img.setVisibility(View.INVISIBLE);
				}
				// Only the magnitude of progress is shown, e.g. -3 as "3"; the direction comes
				// from the arrow.
				viewHolder.progress.setText(String.valueOf(Math.abs(scorelist.get(position).getProgress())));
			 }
		}
	  
		return convertView;
	}

	public class ViewHolder {
		LinearLayout item_bg;
		TextView name;
		TextView score;
		TextView rank;
		TextView progress;
		ImageView progress_img;
	}

}
