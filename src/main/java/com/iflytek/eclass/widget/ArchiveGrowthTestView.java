/*
 * Builds one row of a growth-archive timeline that shows a single test result. The outer
 * LinearLayout inflates archivie_growth_test and hands its child views to a TestHolder, which
 * getHolder exposes through the ArchiveGrowthViewHolder interface. TestHolder.initData then binds
 * the first score of the entry at the given position. It fills in the subject, paper, score
 * statistics, the ranking and ranking change (hidden unless authority allows), a date label, and a
 * click that opens ReportView. Rows depend on their predecessor: initData compares this row's date
 * with the preTime list it receives and returns this row's date list. A caller binding rows in
 * order passes that list into the next call, which collapses the date header for rows on the same
 * day.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.interf.ArchiveGrowthViewHolder;
import com.iflytek.eclass.models.ScoreGetModel;
import com.iflytek.eclass.models.ScoreModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.ReportView;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ArchiveGrowthTestView extends LinearLayout {

	private Context _context;
	/**
	 * Created and filled once in initView, so each view instance owns a single holder; binding it
	 * again replaces the previous row's texts and click listener.
	 */
	TestHolder testHolder = null;
	
	public ArchiveGrowthTestView(Context context) {
		super(context);
		_context = context;
		initView();
	}
	
	public ArchiveGrowthTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}

	private void initView() {
		testHolder = new TestHolder();
		// Inflating with this as the root attaches the layout's children here, which must happen
		// before the findViewById calls below or they would return null.
		inflate(_context, R.layout.archivie_growth_test, this);
		
		testHolder.growth_subject_name = (TextView) findViewById(R.id.growth_subject_name);
		testHolder.growth_test_name = (TextView) findViewById(R.id.growth_test_name);
		testHolder.growth_test_ranking_type = (ImageView) findViewById(R.id.growth_ranking_type);
		testHolder.growth_test_score = (TextView) findViewById(R.id.growth_test_score);
		testHolder.growth_ranking = (TextView) findViewById(R.id.growth_ranking);
		testHolder.growth_total_ranking = (TextView) findViewById(R.id.growth_total_ranking);
		testHolder.growth_ranking_number = (TextView) findViewById(R.id.growth_ranking_number);
		testHolder.growth_average_grade = (TextView) findViewById(R.id.growth_average_grade);
		testHolder.growth_max_grade = (TextView) findViewById(R.id.growth_max_grade);
		testHolder.growth_test_day = (TextView) findViewById(R.id.growth_test_day);
		testHolder.growth_test_month = (TextView) findViewById(R.id.growth_test_month);
		testHolder.growth_test_time = (TextView) findViewById(R.id.growth_test_time);
		testHolder.growth_test_dotted = (ImageView) findViewById(R.id.growth_test_dotted);
		testHolder.growth_test_lay_left = (LinearLayout) findViewById(R.id.archive_record_test_lay);
		testHolder.test_rangking_total_lay = (LinearLayout) findViewById(R.id.test_rangking_before_lay);
		testHolder.test_rangking_lay = (LinearLayout) findViewById(R.id.test_rangking_after_lay);
		testHolder.not_allow_view = (TextView) findViewById(R.id.not_allow_view);
		testHolder.test_lay = (LinearLayout) findViewById(R.id.test_lay);
		
	}
	
	/**
	 * Content is set only through the returned holder's initData; the view itself binds nothing.
	 */
	public ArchiveGrowthViewHolder getHolder(){
		return testHolder;
	}
	
	public static class TestHolder implements ArchiveGrowthViewHolder {
		public TextView growth_subject_name;
		public TextView growth_test_name;
		private ImageView growth_test_ranking_type;
		public TextView growth_test_score;
		public TextView growth_ranking;
		public TextView growth_total_ranking;
		public TextView growth_ranking_number;
		public TextView growth_average_grade;
		public TextView growth_max_grade;
		public TextView growth_test_day;
		public TextView growth_test_month;
		public TextView growth_test_time;
		public ImageView growth_test_dotted;
		public LinearLayout growth_test_lay_left;
		public LinearLayout test_rangking_total_lay;
		public LinearLayout test_rangking_lay;
		public TextView not_allow_view;
		private LinearLayout test_lay;
		/**
		 * Authority value that unlocks the ranking, the ranking change and the report click; any
		 * other value hides or disables them.
		 */
		private final int ALLOW_VIEW = 1;
		/**
		 * Date list [year, month, day, hour] of the previously bound row; initData overwrites it
		 * with preTime, then with this row's date before returning it. An empty list means there
		 * is no previous row, so isSameDay gives false.
		 */
		ArrayList<Integer> prePositionTime = new ArrayList<Integer>();
		private String classId;

		public TestHolder() {

		}

		
		@Override
		public ArrayList<Integer> initData(final Context context,
				final EClassApplication app,
				final ArrayList growth, final int position,
				String classId, ArrayList<Integer> today,
				String studentName,	ArrayList<Integer> preTime) {

			// Score, average and maximum are shown with at most one decimal digit in the default
			// locale, e.g. 86.67 becomes "86.7" and 90.0 becomes "90".
			NumberFormat num = NumberFormat.getNumberInstance();
			num.setMaximumFractionDigits(1);
			this.prePositionTime = preTime;
			this.classId = classId;
			// Only the first ScoreModel of the entry is displayed; an empty score list throws
			// IndexOutOfBoundsException here.
			ScoreModel scoreModel = ((ScoreGetModel) growth.get(position))
					.getScoreList().get(0);

			growth_subject_name.setText(((ScoreGetModel) growth.get(position))
					.getSubjectName());
			growth_test_name.setText(scoreModel.getPaperName());
			String tempStr2 = context.getResources().getString(R.string.archive_place, Math.abs(scoreModel.getProgress()));//格式化字符串
			SpannableStringBuilder style = new SpannableStringBuilder(tempStr2);
			// Digit count of the absolute change, used as the span end so that only that many
			// leading characters are coloured, e.g. progress -12 gives 2.
			int progressNum = String.valueOf(Math.abs(scoreModel.getProgress())).length();//排名变化的位数
			// A progress of -9999, or an authority other than ALLOW_VIEW, hides the arrow and
			// shows a grey "--" in place of the change.
			if (-9999 != scoreModel.getProgress() && scoreModel.getAuthority() == ALLOW_VIEW) {
				//显示排名变化
				growth_test_ranking_type.setVisibility(View.VISIBLE);
				// Zero counts as a rise and gets the up arrow and the progress colour.
				if (scoreModel.getProgress() >= 0) {
					//设置上升
					growth_test_ranking_type.setImageResource(R.drawable.archive_score_up);
					style.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_progress_color))), 0, progressNum, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					growth_ranking_number.setText(style);
				} else {
					//设置下降
					growth_test_ranking_type.setImageResource(R.drawable.archive_score_falling);
					style.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_ranking_color))), 0, progressNum, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					growth_ranking_number.setText(style);
				}
			} else {
				growth_test_ranking_type.setVisibility(View.GONE);
				style = new SpannableStringBuilder("--");
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, "--".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				growth_ranking_number.setText(style);
			}
			growth_test_score.setText(num.format(scoreModel.getScore()));
			growth_average_grade.setText(context.getResources().getString(R.string.archive_average_score, num.format(scoreModel.getAverage())));
			growth_max_grade.setText(context.getResources().getString(R.string.archive_max_score, num.format(scoreModel.getMaxScore())));
			// Without authority the ranking lines are hidden, the not-allowed notice is shown and
			// the ranking reads "--"; the total count below is set either way.
			if (scoreModel.getAuthority() == ALLOW_VIEW) {
				growth_ranking.setText("" + scoreModel.getRanking());
				growth_ranking.setTextColor(context.getResources().getColor(R.color.archive_ranking_color));
				test_rangking_total_lay.setVisibility(View.VISIBLE);
				test_rangking_lay.setVisibility(View.VISIBLE);
				not_allow_view.setVisibility(View.GONE);
			} else {
				test_rangking_total_lay.setVisibility(View.GONE);
				test_rangking_lay.setVisibility(View.GONE);
				not_allow_view.setVisibility(View.VISIBLE);
				growth_ranking.setText("--");
				growth_ranking.setTextColor(context.getResources().getColor(R.color.archive_module_color));
			}
			growth_total_ranking.setText("" + scoreModel.getTotalNum());

			Timestamp time = scoreModel.getCreateTime();
			// Reduces the timestamp to [year, month, day, hour] as built by getDate.
			ArrayList createTime = getDate(time);
			String timeStatus = timeShow(createTime, today);
			// A row dated the same day as the previous row drops its date labels and dotted marker
			// and takes the plain left background, so each day is labelled once.
			if (isSameDay(createTime)) {
				//同一天的数据
				growth_test_month.setVisibility(View.GONE);
				growth_test_day.setVisibility(View.GONE);
				growth_test_dotted.setVisibility(View.GONE);
				growth_test_time.setVisibility(View.GONE);
				growth_test_lay_left
						.setBackgroundResource(R.drawable.archive_record_perf_bg_left);// background
			} else {
				// otherDay shows the day plus the month, lastyear shows the day plus year and
				// month; 今天 or 昨天 is shown as it is in growth_test_time.
				if (timeStatus.equals("otherDay") || timeStatus.equals("lastyear")) {
					growth_test_time.setVisibility(View.GONE);
					growth_test_day.setVisibility(View.VISIBLE);
					growth_test_month.setVisibility(View.VISIBLE);
					String tempDay = context.getResources().getString(R.string.archive_growth_day);
					String day = String.format(tempDay, createTime.get(2));
					growth_test_day.setText(day);
					String tempMonth = null;
					if (timeStatus.equals("otherDay")) {
						//月日
						tempMonth = context.getResources().getString(R.string.archive_growth_month_day);
						tempMonth = String.format(tempMonth, createTime.get(1));
					} else {
						//年月
						tempMonth = context.getResources().getString(R.string.archive_growth_month);
						tempMonth = String.format(tempMonth, createTime.get(0), createTime.get(1));
					}
					growth_test_month.setText(tempMonth);
					
				} else {
					//直接显示
					growth_test_time.setVisibility(View.VISIBLE);
					growth_test_month.setVisibility(View.GONE);
					growth_test_day.setVisibility(View.GONE);
					growth_test_time.setText(timeStatus);
				}
				growth_test_dotted.setVisibility(View.VISIBLE);
				growth_test_lay_left
						.setBackgroundResource(R.drawable.archive_record_perf_normal);// background
			}
			// Kept so the returned list can serve as the next row's preTime.
			prePositionTime = createTime;
			
			test_lay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks the entry up again at click time, so the report opened follows the
					// current contents of growth at this position.
					ScoreModel scoreModel = ((ScoreGetModel) growth.get(position))
							.getScoreList().get(0);
					if (scoreModel.getAuthority() == ALLOW_VIEW) {
						Intent intent = new Intent();
						intent.setClass(context, ReportView.class);
						intent.putExtra("classId", classId);
						intent.putExtra("paperId",scoreModel.getPaperId());
						context.startActivity(intent);
					}
				}
			});

			return prePositionTime;

		}
		
		/**
		 * 计算与当前日期的差值
		 * @param createTime	date
		 * @param today
		 * @return String
		 */
		public String timeShow(ArrayList<Integer> createTime, ArrayList<Integer> today) {
			
			// Stays otherDay unless a rule below matches. For example, with today [2015, 3, 8], a
			// creation date of [2015, 3, 7] gives 昨天. [2015, 2, 28] gives otherDay, because
			// yesterday is matched only within the same month. Any year different from today's
			// gives lastyear.
			String timeStatus = "otherDay";
			if (today.get(0).equals(createTime.get(0))) {
				if (today.get(1).equals(createTime.get(1))) {
					if (today.get(2).equals(createTime.get(2))) {
						//今天
						timeStatus = "今天";
					} else if (today.get(2).equals((int)createTime.get(2) + 1)) {
						//昨天
						timeStatus = "昨天";
					}
				}
			} else {
				timeStatus = "lastyear";
			}
			return timeStatus;
		}

		/**
		 * 是否是同一天
		 * @param createTime date
		 * @return boolean
		 */
		public boolean isSameDay(ArrayList<Integer> createTime) {
			// Compares year, month and day only; the hour at index 3 is ignored.
			boolean isSame = false;
			if (prePositionTime.size() > 0) {
				if (prePositionTime.get(0).equals(createTime.get(0))) {
					if (prePositionTime.get(1).equals(createTime.get(1))) {
						if (prePositionTime.get(2).equals(createTime.get(2))) {
							isSame = true;
						}
					}
				}
			}
			return isSame;
		}

		/**
		 * 解析日期 
		 * @param time
		 * @return ArrayList
		 */
		private ArrayList getDate(Timestamp time) {
			ArrayList dates = new ArrayList();
			// Timestamp.toString() yields yyyy-mm-dd hh:mm:ss.fffffffff, so splitting on "-"
			// leaves the day and the time together in the third part.
			String[] date = time.toString().split("-");
			int length = 3;
			// Produces four entries, e.g. 2015-03-07 14:05:00.0 becomes [2015, 3, 7, 14]; the
			// third pass splits the day from the time and keeps only the hour.
			for (int i = 0; i < length; i++) {
				if (i == 2) {
					String[] dayAndTime = date[2].toString().split(" ");
					dates.add(Integer.parseInt(dayAndTime[0]));
					//时间
					String[] nowTime = dayAndTime[1].toString().split(":");
					dates.add(Integer.parseInt(nowTime[0]));
				} else {
					dates.add(Integer.parseInt(date[i]));
				}
			}
			return dates;
		}

	}
	

}
