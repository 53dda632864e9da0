/*
 * Renders one row per homework analysis model: the title, a coloured submission summary, five-star
 * bars with text labels for average amount and difficulty, and an average finish time. getView
 * fills a recycled HomeworkHolder and formats the submission line from a string resource. It then
 * colours each count by computing character offsets from the label strings chosen for that row. A
 * delay count of -1 selects the format without a delay figure, and the delay span collapses to
 * zero length. Star bars and labels expect averages from 0 to 5, with 0 treated as no statistics.
 * getTime treats the average cost as minutes and turns it into hour and minute text.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AnalysisHomeworkModel;

import java.util.ArrayList;

/**
 * 作业列表适配器
 */
public class AnalysisHomeworkAdapter extends
		BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AnalysisHomeworkModel> homeWorks;
    /**
     * Both label lists are indexed directly by the average value. Index 0 is an empty placeholder
     * and 1 to 5 run from the lowest to the highest label. A nonzero value outside 1 to 5 makes
     * the lookup in getView throw IndexOutOfBoundsException.
     */
    private ArrayList<String> difficulty = new ArrayList<String>();
    private ArrayList<String> quantity = new ArrayList<String>();

  

	public AnalysisHomeworkAdapter(Context context,
			ArrayList<AnalysisHomeworkModel> homeWorks) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.homeWorks = homeWorks;
		
		quantity.add("");
		quantity.add("非常少");
		quantity.add("比较少");
		quantity.add("适中");
		quantity.add("比较多");
		quantity.add("非常多");

		difficulty.add("");
		difficulty.add("非常简单");
		difficulty.add("比较简单");
		difficulty.add("适中");
		difficulty.add("比较难");
		difficulty.add("非常难");
		
	}

	@Override
	public int getCount() {
		return homeWorks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the AnalysisHomeworkModel at that
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		HomeworkHolder homeworkHolder;
		if (convertView == null) {
			homeworkHolder = new HomeworkHolder();
			convertView = inflater.inflate(R.layout.learning_analysis_homework_item, null);
			// 标题
			homeworkHolder.analysis_homework_name = (TextView) convertView
					.findViewById(R.id.analysis_homework_name);
			// 详情页
			homeworkHolder.analysis_homework_detail = (LinearLayout) convertView
					.findViewById(R.id.analysis_homework_detail);
			// 提交进度
			homeworkHolder.analysis_homework_submit = (TextView) convertView
					.findViewById(R.id.analysis_homework_submit);

			// 作业量
			homeworkHolder.homework_quantity = (TextView) convertView
					.findViewById(R.id.homework_quantity);
			homeworkHolder.homework_quantity_img1 = (ImageView) convertView
					.findViewById(R.id.homework_quantity_star1);
			homeworkHolder.homework_quantity_img2 = (ImageView) convertView
					.findViewById(R.id.homework_quantity_star2);
			homeworkHolder.homework_quantity_img3 = (ImageView) convertView
					.findViewById(R.id.homework_quantity_star3);
			homeworkHolder.homework_quantity_img4 = (ImageView) convertView
					.findViewById(R.id.homework_quantity_star4);
			homeworkHolder.homework_quantity_img5 = (ImageView) convertView
					.findViewById(R.id.homework_quantity_star5);
			// 难度
			homeworkHolder.homework_difficulty = (TextView) convertView
					.findViewById(R.id.homework_difficulty);
			homeworkHolder.homework_difficulty_img1 = (ImageView) convertView
					.findViewById(R.id.homework_difficulty_star1);
			homeworkHolder.homework_difficulty_img2 = (ImageView) convertView
					.findViewById(R.id.homework_difficulty_star2);
			homeworkHolder.homework_difficulty_img3 = (ImageView) convertView
					.findViewById(R.id.homework_difficulty_star3);
			homeworkHolder.homework_difficulty_img4 = (ImageView) convertView
					.findViewById(R.id.homework_difficulty_star4);
			homeworkHolder.homework_difficulty_img5 = (ImageView) convertView
					.findViewById(R.id.homework_difficulty_star5);

			homeworkHolder.homework_finish_time = (TextView) convertView
					.findViewById(R.id.homework_finish_time);
			
			// Storing the holder on the view lets recycled rows skip every findViewById call in
			// the else branch.
			convertView.setTag(homeworkHolder);
		} else {
			homeworkHolder = (HomeworkHolder) convertView.getTag();
		}

		homeworkHolder.analysis_homework_name.setText(homeWorks.get(position).getTitle());
		String submitTmp;
		String submitTmpShow;
		String commitColorTag;
		String delayColorTag;
		String unCommitColorTag;
		// A delay count of -1 marks a row with no delayed-submission figure. The untimed format
		// receives an empty string in the delay slot, and the labels below leave out the delay
		// part.
		if (homeWorks.get(position).getCommitState().getDelayCommitCount() == -1) {
			submitTmp = context.getResources().getString(R.string.homework_submit_untime_show);
			submitTmpShow = String.format(submitTmp, homeWorks.get(position).getCommitState().getCommitCount(), "",
					homeWorks.get(position).getCommitState().getUnCommitCount());
            // These label strings must match the text the format resources put before each number,
            // because the span offsets below come purely from their lengths.
            commitColorTag ="已提交:";
            delayColorTag = "";
            unCommitColorTag = "人,未提交:";
		} else{
			submitTmp = context.getResources().getString(R.string.homework_submit_show);
			submitTmpShow = String.format(submitTmp, homeWorks.get(position).getCommitState().getCommitCount(),
					homeWorks.get(position).getCommitState().getDelayCommitCount(), homeWorks.get(position)
							.getCommitState().getUnCommitCount());
            commitColorTag ="准时提交:";
            delayColorTag = "人,延迟提交:";
            unCommitColorTag = "人,未提交:";
		}

        SpannableStringBuilder builder = new SpannableStringBuilder(submitTmpShow);

        // Worked case with 12 on time, 3 late and 5 missing: the labels have lengths 5, 7 and 6,
        // so the spans cover 5–7 for "12", 14–15 for "3" and 21–22 for "5".
        int commit_start = commitColorTag.length();
        int commit_end = commit_start + String.valueOf(homeWorks.get(position).getCommitState().getCommitCount()).length();

        int delay_start;
        int delay_end;
        
        if (homeWorks.get(position).getCommitState().getDelayCommitCount() == -1) {
			// With no delay number the delay span is empty at commit_end, so the missing-count
			// label is measured straight from the end of the committed count.
			delay_start = commit_end;
            delay_end = delay_start ;
		}else{
			delay_start = commit_end + delayColorTag.length();
            delay_end = delay_start + String.valueOf(homeWorks.get(position).getCommitState().getDelayCommitCount()).length();
			
		}
        
        int deliver_start = delay_end + unCommitColorTag.length();
        // String.valueOf gives the digit count, plus a minus sign for negatives, so every span
        // ends exactly after its number.
        int deliver_end = deliver_start + String.valueOf(homeWorks.get(position).getCommitState().getUnCommitCount()).length();

        // Each count is coloured from its own string resource, and Color.parseColor throws if that
        // resource is not a valid colour string. RelativeSizeSpan(1f) keeps the text at its normal
        // size.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.submit_timely_color))), commit_start, commit_end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1f), commit_start, commit_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.submit_delay_color))), delay_start, delay_end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1f), delay_start, delay_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.submit_deliver_color))), deliver_start, deliver_end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1f), deliver_start, deliver_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		homeworkHolder.analysis_homework_submit.setText(builder);
		// 作业量
		switch (homeWorks.get(position).getStatstic().getAverageAmount()) {
		case 0:
			// 显示没有数据
			homeworkHolder.homework_quantity_img1.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img2.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img3.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;
		case 1:
			homeworkHolder.homework_quantity_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img2.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img3.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 2:
			homeworkHolder.homework_quantity_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img3.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 3:
			homeworkHolder.homework_quantity_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img3.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_quantity_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 4:

			homeworkHolder.homework_quantity_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img3.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img4.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 5:
			homeworkHolder.homework_quantity_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img3.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img4.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_quantity_img5.setImageResource(R.drawable.homework_hard_star_yellow);
			break;
		default:
			break;
		}

		// 难度
		switch (homeWorks.get(position).getStatstic().getAverageDifficulty()) {
		case 0:
			// 显示没有数据
			homeworkHolder.homework_difficulty_img1.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img2.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img3.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 1:
			homeworkHolder.homework_difficulty_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img2.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img3.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 2:
			homeworkHolder.homework_difficulty_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img3.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 3:
			homeworkHolder.homework_difficulty_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img3.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img4.setImageResource(R.drawable.homework_hard_star_gray);
			homeworkHolder.homework_difficulty_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 4:
			homeworkHolder.homework_difficulty_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img3.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img4.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img5.setImageResource(R.drawable.homework_hard_star_gray);
			break;

		case 5:
			homeworkHolder.homework_difficulty_img1.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img2.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img3.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img4.setImageResource(R.drawable.homework_hard_star_yellow);
			homeworkHolder.homework_difficulty_img5.setImageResource(R.drawable.homework_hard_star_yellow);
			break;
		default:
			break;

		}
		homeworkHolder.analysis_homework_name.setText(homeWorks.get(position).getTitle());

		// The finish-time resource is a format with one string slot, filled with either the
		// average time text or the no-statistics text.
		String question = context.getResources().getString(R.string.homework_finish_time);
		String average = getTime(homeWorks.get(position).getStatstic().getAverageTimeCost());
		String answer;
		
		// Both the label's visibility and the placeholder choice depend on average amount alone,
		// not on time cost. INVISIBLE hides the label but keeps its layout space, so the row's
		// alignment does not shift.
		if (homeWorks.get(position).getStatstic().getAverageAmount() == 0) {
			homeworkHolder.homework_quantity.setVisibility(View.INVISIBLE);
			answer = String.format(question, "暂无统计");
		} else {
			homeworkHolder.homework_quantity.setVisibility(View.VISIBLE);
			homeworkHolder.homework_quantity.setText(quantity.get(homeWorks.get(position).getStatstic().getAverageAmount()));
			// A zero or negative time cost still goes through getTime and fills the slot with an
			// empty string.
			answer = String.format(question, average);
		}

		// A difficulty of 0 likewise hides its label while keeping its space; the finish-time text
		// does not depend on difficulty.
		if (homeWorks.get(position).getStatstic().getAverageDifficulty() == 0) {
			homeworkHolder.homework_difficulty.setVisibility(View.INVISIBLE);
		} else {
			homeworkHolder.homework_difficulty.setVisibility(View.VISIBLE);
			homeworkHolder.homework_difficulty.setText(difficulty.get(homeWorks
					.get(position).getStatstic().getAverageDifficulty()));
		}

		 // The builder carries no spans, so the formatted text is shown as it is.
		 SpannableStringBuilder builder3 = new SpannableStringBuilder(answer);
		 homeworkHolder.homework_finish_time.setText(builder3) ;
		
		return convertView;
	}

	/**
	 * Holds one row's views so binding needs no repeated lookups. img1 to img5 map to the ids
	 * star1 to star5 and are lit in that order.
	 */
	public class HomeworkHolder {
		TextView analysis_homework_name;
		LinearLayout analysis_homework_detail;
		TextView analysis_homework_submit;

		// 作业量
		TextView homework_quantity;
		ImageView homework_quantity_img1;
		ImageView homework_quantity_img2;
		ImageView homework_quantity_img3;
		ImageView homework_quantity_img4;
		ImageView homework_quantity_img5;

		// 难度
		TextView homework_difficulty;
		ImageView homework_difficulty_img1;
		ImageView homework_difficulty_img2;
		ImageView homework_difficulty_img3;
		ImageView homework_difficulty_img4;
		ImageView homework_difficulty_img5;

		TextView homework_finish_time;

	}

	/**
	 * 135 gives 2小时15分钟, 60 gives 1小时 and 45 gives 45分钟. Each part is added only when it is
	 * positive, so 0 or any negative input, for example -75 with h = -1 and m = -15, gives an
	 * empty string.
	 */
	public static String getTime(int time) {
		int m = time % 60;
		int h = time / 60;

		return (h > 0 ? h + "小时" : "") + (m > 0 ? m + "分钟" : "");
	}

}
