/*
 * Adapts a list of test scores into list rows, keeping its own copy of the scores in reverse
 * order. getView fills a cached view holder for each row. Each row shows the paper name, the
 * score, the average and the maximum, formatted through the shared NumberFormat. It also shows a
 * progress figure whose arrow, icon and colour depend on its sign. Rankings, the progress figure
 * and the tap-through to ReportView all depend on the score's authority equalling ALLOW_VIEW.
 * Dotted connector images mark only the first and last rows.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ScoreModel;
import com.iflytek.eclass.views.ReportView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ArchiveTestAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ScoreModel> scores=new ArrayList<ScoreModel>();
	private String classId;
	/**
	 * Shared by every row; the constructor caps it at one fraction digit, so a score of 87.46 is
	 * shown as "87.5" and 90.0 as "90".
	 */
	NumberFormat nf = NumberFormat.getNumberInstance();
	/**
	 * Authority value that unlocks the ranking, the progress figure and the report screen; any
	 * other value shows dashes and makes the row ignore taps.
	 */
	private final int ALLOW_VIEW=1;
	
	
	/**
	 * Copies the caller's scores backwards into this adapter's own list, so [A, B, C] becomes [C,
	 * B, A] and row 0 shows C; later adds or removals on the caller's list do not reach this
	 * adapter.
	 */
	public ArchiveTestAdapter(Context context,ArrayList<ScoreModel> scores,String classId){
		nf.setMaximumFractionDigits(1);
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.scores.clear();
		for(int i=scores.size()-1;i>=0;i--){
			this.scores.add(scores.get(i));
		}
		this.classId=classId;
	}

	@Override
	public int getCount() {
		return scores.size();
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		MyViewHolder myViewHolder=null;
		// Views are inflated and looked up only for a new row and cached in its tag; recycled rows
		// reuse them, so every branch below must set each visibility and text again or stale
		// values from another item would show.
		if (convertView == null) {
			myViewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.archive_test, null);			
			myViewHolder.test_time = (TextView) convertView
					.findViewById(R.id.growth_test_name);
			myViewHolder.test_ranking_type=(ImageView) convertView
					.findViewById(R.id.growth_ranking_type);
			myViewHolder.performance_type=(ImageView) convertView
					.findViewById(R.id.performance_type);
			myViewHolder.test_score = (TextView) convertView
					.findViewById(R.id.growth_test_score);
			myViewHolder.ranking=(TextView) convertView
					.findViewById(R.id.growth_ranking);
			myViewHolder.total_ranking=(TextView) convertView
					.findViewById(R.id.growth_total_ranking);
			myViewHolder.ranking_number=(TextView) convertView
					.findViewById(R.id.growth_ranking_number);
			myViewHolder.average_grade = (TextView) convertView
					.findViewById(R.id.growth_average_grade);
			myViewHolder.max_grade = (TextView) convertView
					.findViewById(R.id.growth_max_grade);
			myViewHolder.test_lay=(LinearLayout) convertView.findViewById(R.id.archive_test_lay);
			myViewHolder.test_rangking_total_lay=(LinearLayout) convertView.findViewById(R.id.test_rangking_before_lay);
			myViewHolder.test_rangking_lay=(LinearLayout) convertView.findViewById(R.id.test_rangking_after_lay);
			myViewHolder.not_allow_view=(TextView) convertView.findViewById(R.id.not_allow_view);

			myViewHolder.test_bottom_dotted=(ImageView) convertView.findViewById(R.id.archive_test_botm_dotted);
			myViewHolder.test_top_dotted=(ImageView) convertView.findViewById(R.id.archive_test_top_dotted);
			convertView.setTag(myViewHolder);
			
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}
		
		myViewHolder.test_time.setText(scores.get(position).getPaperName());
		// Only the absolute progress goes into the text; the sign is shown instead by the arrow
		// image and the span colour chosen below.
		String text = context.getResources().getString(
				R.string.archive_place,
				Math.abs(scores.get(position).getProgress()));
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// Digit count of the absolute progress, used as the end of the colour span over the start
		// of the formatted text; for progress -12 the value is "12", so the span covers characters
		// 0 to 2.
		int rankingLength=String.valueOf(Math.abs(scores.get(position).getProgress())).length();
		// A progress of -9999 or a missing view authority takes this branch: the arrow is hidden,
		// the default icon is shown and the whole text is replaced by a grey "--".
		if(-9999==scores.get(position).getProgress() || scores.get(position).getAuthority()!=ALLOW_VIEW){		
			myViewHolder.test_ranking_type.setVisibility(View.GONE);
			myViewHolder.performance_type.setImageResource(R.drawable.archive_test_default);
			style = new SpannableStringBuilder("--");
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
					0, "--".length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			myViewHolder.ranking_number.setText(style);
		}
		else{
			myViewHolder.test_ranking_type.setVisibility(View.VISIBLE);
			// Zero counts as progress, so a progress of 0 gets the up arrow and the progress
			// colour.
			if(scores.get(position).getProgress()>=0){
				myViewHolder.test_ranking_type.setImageResource(R.drawable.archive_score_up);
				myViewHolder.performance_type.setImageResource(R.drawable.archive_test_up);
				style.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_progress_color))),
						0,rankingLength,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				myViewHolder.ranking_number.setText(style);
			}else{
				myViewHolder.test_ranking_type.setImageResource(R.drawable.archive_score_falling);
				myViewHolder.performance_type.setImageResource(R.drawable.archive_test_falling);
				style.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_ranking_color))), 
						0,rankingLength,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				myViewHolder.ranking_number.setText(style);
			}
		}
		
		// With 3 rows, row 0 shows only the top line, row 2 only the bottom line and row 1
		// neither; a single row is both first and last, so it shows both lines.
		if(position==0 || position==(scores.size()-1)){
			if(scores.size() == 1){
				myViewHolder.test_top_dotted.setVisibility(View.VISIBLE);
				myViewHolder.test_bottom_dotted.setVisibility(View.VISIBLE);
			}else{
				if(position==0){
					myViewHolder.test_top_dotted.setVisibility(View.VISIBLE);
					myViewHolder.test_bottom_dotted.setVisibility(View.GONE);
				}if(position==(scores.size()-1)){
					myViewHolder.test_top_dotted.setVisibility(View.GONE);
					myViewHolder.test_bottom_dotted.setVisibility(View.VISIBLE);
				}
			}
		}else{
			myViewHolder.test_top_dotted.setVisibility(View.GONE);
			myViewHolder.test_bottom_dotted.setVisibility(View.GONE);
		}
		
		

		
		myViewHolder.test_score.setText(nf.format(scores.get(position).getScore()));
		myViewHolder.average_grade.setText(context.getResources().getString(
				R.string.archive_average_score,nf.format(scores.get(position).getAverage())));
		myViewHolder.max_grade.setText(context.getResources().getString(
				R.string.archive_max_score,nf.format(scores.get(position).getMaxScore())));
		
		// The ranking layouts are shown only with view authority; otherwise the ranking text
		// becomes "--" in the module colour and the not-allowed notice takes their place.
		if(scores.get(position).getAuthority()==ALLOW_VIEW){
			myViewHolder.test_rangking_total_lay.setVisibility(View.VISIBLE);
			myViewHolder.test_rangking_lay.setVisibility(View.VISIBLE);
			myViewHolder.not_allow_view.setVisibility(View.GONE);
			myViewHolder.ranking.setText(""+scores.get(position).getRanking());
			myViewHolder.ranking.setTextColor(context.getResources().getColor(R.color.archive_ranking_color));
		}else{
			myViewHolder.ranking.setText("--");
			myViewHolder.ranking.setTextColor(context.getResources().getColor(R.color.archive_module_color));
			myViewHolder.test_rangking_total_lay.setVisibility(View.GONE);
			myViewHolder.test_rangking_lay.setVisibility(View.GONE);
			myViewHolder.not_allow_view.setVisibility(View.VISIBLE);
		}
		
		myViewHolder.total_ranking.setText(""+scores.get(position).getTotalNum());
		
		// A new listener is set on every bind so that it captures the current position rather than
		// that of the item the recycled row showed before.
		myViewHolder.test_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ScoreModel scoreModel = scores.get(position);
	            // The authority is read again at tap time, so rows without view authority never
	            // open the report.
	            if(scoreModel.getAuthority()==ALLOW_VIEW) {
	                Intent intent = new Intent();
	                intent.setClass(context, ReportView.class);
	                // The new-task flag lets startActivity work when the context passed to the
	                // constructor is not an Activity.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.putExtra("classId", classId);
	                intent.putExtra("paperId", scores
							.get(position).getPaperId());
	                context.startActivity(intent);
	            }
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	public class MyViewHolder {
		TextView test_time;
		ImageView test_ranking_type;
		ImageView performance_type;

		TextView test_score;
		TextView ranking_number;
		TextView ranking;
		TextView total_ranking;
		TextView average_grade;
		TextView max_grade;
		TextView not_allow_view;
		LinearLayout test_lay;
		LinearLayout test_rangking_total_lay;
		LinearLayout test_rangking_lay;
		
		ImageView test_top_dotted;
		ImageView test_bottom_dotted;
		
	}
}
