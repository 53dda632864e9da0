/*
 * Renders one teacher appraisal entry in a growth-archive timeline: the constructors inflate
 * archivie_record_performance and collect its views into a PerHolder, which getHolder exposes.
 * PerHolder.initData reads the AppraiseItemGetModel at position and builds a praise or criticism
 * sentence with the quoted item name highlighted. It compares the entry's date with thisDateTime
 * to pick the time label, and with preDateTime (kept in prePositionTime) to decide whether to hide
 * the date column. It returns the entry's [year, month, day, hour] list.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.interf.ArchiveGrowthViewHolder;
import com.iflytek.eclass.models.AppraiseItemGetModel;
import com.iflytek.eclass.mvc.EClassApplication;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ArchiveGrowthAppraiseView extends LinearLayout{
	/**
	 * initData writes through this field, so it reaches the views of the enclosing instance.
	 */
	PerHolder perHolder = null; //班主任每次评语
	private Context _context;
	public ArchiveGrowthAppraiseView(Context context) {
		super(context);
		_context = context;
		initView();
		
	}
	public ArchiveGrowthAppraiseView(Context context,AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}
	
	private void initView(){
		perHolder = new PerHolder(); //初始化班主任每次评价
		// Inflation must precede the findViewById calls below, which would otherwise find nothing.
		View.inflate(_context, R.layout.archivie_record_performance, this);
		//班主任每次评价PerHolder
		perHolder.growth_performance_content = (TextView)findViewById(R.id.growth_performance_content);
		perHolder.growth_performance_type = (ImageView)findViewById(R.id.growth_performance_img);
		perHolder.growth_performance_teacher = (TextView)findViewById(R.id.growth_performance_teacher);
		perHolder.growth_performance_day = (TextView)findViewById(R.id.growth_day);
		perHolder.growth_performance_month = (TextView)findViewById(R.id.growth_month);
		perHolder.growth_performance_time = (TextView)findViewById(R.id.growth_performance_time);
		perHolder.growth_performance_dotted = (ImageView)findViewById(R.id.growth_performance_dotted);
		perHolder.growth_performance_lay_left = (LinearLayout)findViewById(R.id.archive_record_perf_lay);
	}
	public ArchiveGrowthViewHolder getHolder() {
        return perHolder;
    }
	public class PerHolder implements ArchiveGrowthViewHolder{
		TextView growth_performance_content;
		ImageView growth_performance_type;
		TextView growth_performance_teacher;
		TextView growth_performance_day;
		TextView growth_performance_month;
		TextView growth_performance_time;
		ImageView growth_performance_dotted;
		LinearLayout growth_performance_lay_left;
		/**
		 * Date of the previous entry as [year, month, day, hour]; while it is empty, isSameDay
		 * returns false.
		 */
		ArrayList<Integer> prePositionTime = new ArrayList<Integer>();
		@Override
		public ArrayList<Integer> initData(Context context, EClassApplication application, final ArrayList growth, int position, String classId,
				ArrayList<Integer> thisDateTime,String userName,ArrayList<Integer> preDateTime) {
			prePositionTime = preDateTime;
			//班主任评价内容
			if(((AppraiseItemGetModel)growth.get(position)).getAppraiseItemType() != 2 && ((AppraiseItemGetModel)growth.get(position)).getAppraiseItemType() != 4){
				perHolder.growth_performance_type.setImageResource(R.drawable.archive_group_smile);
				String subjectName = ((AppraiseItemGetModel)growth.get(position)).getSubjectName();
				// A non-empty subject is wrapped in parentheses; null or empty becomes "" so the
				// format never prints null.
				if(subjectName != null && !subjectName.isEmpty()){
					subjectName = "("+subjectName+")";
				}else{
					subjectName = "";
				}
	    		String ts = context.getResources().getString(R.string.contact_fragment_praise_add_contnet);
	    		String stu = context.getResources().getString(R.string.praise_perfor_content);
	    		String appraisContent = ((AppraiseItemGetModel)growth.get(position)).getAppraiseItemName();
				String preText = String.format(ts, ((AppraiseItemGetModel)growth.get(position)).getUserName(),subjectName);
				preText += String.format(stu,userName);
				String text1 = preText + "“" + appraisContent+"”" + 
						context.getResources().getString(R.string.contact_fragment_praise_contnet);
				
				// ToDBC swaps characters one for one, so the length is unchanged and the span
				// offsets computed from preText still match.
				text1 = ToDBC(text1);
				SpannableStringBuilder style2 = new SpannableStringBuilder(text1);	
				//高亮引号中的评价内容
				int startPosition = preText.length()+ "”".length();  
				int endPosition = startPosition+appraisContent.length();
				style2.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.contact_order_color))),   
						startPosition, endPosition,Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
				style2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),startPosition, endPosition,  
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);	
				style2.setSpan(new RelativeSizeSpan(1f), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				perHolder.growth_performance_content.setText(style2);
			}else{
				perHolder.growth_performance_type.setImageResource(R.drawable.archive_group_cry);
				String appraisContent = ((AppraiseItemGetModel)growth.get(position)).getAppraiseItemName();
				String subjectName = ((AppraiseItemGetModel)growth.get(position)).getSubjectName();
				if(subjectName != null && !subjectName.isEmpty()){
					subjectName = "("+subjectName+")";
				}else{
					subjectName = "";
				}
				String ts = context.getResources().getString(R.string.contact_fragment_critism_add_contnet);
	    		String stu = context.getResources().getString(R.string.critism_perfor_content);
				String preText = String.format(ts, ((AppraiseItemGetModel)growth.get(position)).getUserName(),subjectName);
				preText += String.format(stu, userName);
				String text1 = preText + "“" + appraisContent+"”"+
					context.getResources().getString(R.string.contact_fragment_critism_contnet);
				text1 = ToDBC(text1);
				SpannableStringBuilder style1 = new SpannableStringBuilder(text1);		    
				//高亮引号中的评价内容
				int startPosition = "”".length() + preText.length();
				int endPosition = startPosition + appraisContent.length();
				style1.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_perfomance_criti_color))),   
						startPosition, endPosition,Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
				style1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),startPosition, endPosition,  
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);	
				style1.setSpan(new RelativeSizeSpan(1f), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				perHolder.growth_performance_content.setText(style1);
			}
			//班主任评价时间
			Timestamp ts = ((AppraiseItemGetModel)growth.get(position)).getCreateTime();
			ArrayList<Integer> newDateTime = getDate(ts);
			String time = timeShow(newDateTime,thisDateTime);
			// An entry on the same day as the previous one hides its dotted line and date and time
			// views and uses the left background, so it reads as part of the previous entry's
			// group.
			if(isSameDay(newDateTime)){
				perHolder.growth_performance_dotted.setVisibility(View.GONE);
				perHolder.growth_performance_time.setVisibility(View.GONE);
				perHolder.growth_performance_day.setVisibility(View.GONE);
				perHolder.growth_performance_month.setVisibility(View.GONE);
				perHolder.growth_performance_lay_left.setBackgroundResource(R.drawable.archive_record_perf_bg_left);
			}else{
				// otherDay and lastyear show the day and month views; today and yesterday labels
				// go into the time view instead.
				if(time.equals("otherDay") || time.equals("lastyear")){
					perHolder.growth_performance_time.setVisibility(View.GONE);
					perHolder.growth_performance_day.setVisibility(View.VISIBLE);
					perHolder.growth_performance_month.setVisibility(View.VISIBLE);
					String sday = context.getResources().getString(R.string.archive_growth_day);
					String day = String.format(sday, newDateTime.get(2));
					perHolder.growth_performance_day.setText(day);
					String text1;
					// Within the current year only the month (index 1) is formatted; another year
					// formats year (index 0) and month together.
					if(time.equals("otherDay")){
						String sFormat1 = context.getResources().getString(R.string.archive_growth_month_day);
						text1 = String.format(sFormat1,newDateTime.get(1));
					}else{
						String sFormat1 = context.getResources().getString(R.string.archive_growth_month);
						text1 = String.format(sFormat1, newDateTime.get(0),newDateTime.get(1));
					}
					perHolder.growth_performance_month.setText(text1);
				}else{
					perHolder.growth_performance_time.setVisibility(View.VISIBLE);
					perHolder.growth_performance_day.setVisibility(View.GONE);
					perHolder.growth_performance_month.setVisibility(View.GONE);
					perHolder.growth_performance_time.setText(time);
				}
				perHolder.growth_performance_dotted.setVisibility(View.VISIBLE);
				perHolder.growth_performance_lay_left.setBackgroundResource(R.drawable.archive_record_perf_normal);
			}
			//班主任评语“上午课后评价”
			String perfTime = timePerformanceShow(newDateTime);
			perHolder.growth_performance_teacher.setText(perfTime);
			prePositionTime = newDateTime;
			return prePositionTime;
		}	

		 /**
		  * Converts full-width characters to half-width: ideographic space 12288 becomes an ASCII
		  * space, and 65281 to 65374 shift down by 65248 to ASCII '!' to '~'; e.g. full-width 'Ａ'
		  * (65313) becomes 'A' (65).
		  */
		 private String ToDBC(String input) {  
		        char[] c = input.toCharArray();  
		        for (int i = 0; i < c.length; i++) {  
		            if (c[i] == 12288) {  
		                c[i] = (char) 32;  
		                continue;  
		            }  
		 
		            if (c[i] > 65280 && c[i] < 65375)  
		                c[i] = (char) (c[i] - 65248);  
		        }  
		        return new String(c);  
		    }  
		 
		/**
		 * Buckets the hour at index 3: 7 to 11 gives the morning after-class caption, 12 to 13
		 * midday, 14 to 17 afternoon after-class, and 0 to 6 or 18 to 23 the evening caption.
		 */
		public String timePerformanceShow(ArrayList<Integer> newDateTime ){
			String time;
			if ((6 < newDateTime.get(3))&&(newDateTime.get(3) < 12)){
				time = "上午课后评价";
			}else if((12 <= newDateTime.get(3))&&(newDateTime.get(3) <= 13)){
				time = "午间评价";
			}else if((13 < newDateTime.get(3))&&(newDateTime.get(3) <= 17)){
				time = "下午课后评价";
			}else{
				time = "晚间评价";
			}
			return time;
		}
		
		/**
		 * A different year gives lastyear. With the same year and month, an equal day gives 今天 and
		 * a thisDateTime day one greater gives 昨天. Every other case, including a different month,
		 * stays otherDay; e.g. this day 9 and entry day 8 in the same month give 昨天.
		 */
		public String timeShow(ArrayList<Integer> newDateTime,ArrayList<Integer> thisDateTime ){
			String time = "otherDay";
			if(thisDateTime.get(0).equals(newDateTime.get(0))){
				if(thisDateTime.get(1).equals(newDateTime.get(1))){
					if(thisDateTime.get(2).equals(newDateTime.get(2))){
						time = "今天";
					}else if(thisDateTime.get(2).equals(newDateTime.get(2)+1)){
						time = "昨天";
					}
				}
			
			}else{
				time = "lastyear";
			}
			return time;
		}
		/**
		 * Same parsing as in the add view: year, month, day and hour read from Timestamp.toString.
		 */
		private ArrayList getDate(Timestamp ts) {
			ArrayList dates = new ArrayList();
			String []  date = ts.toString().split("-");
			
			for(int i = 0; i < 3; i++){
				if(i==2){
					String []  dayAndTime = date[2].toString().split(" ");
					dates.add(Integer.parseInt(dayAndTime[0]));
					String []  nowTime = dayAndTime[1].toString().split(":");
					dates.add(Integer.parseInt(nowTime[0]));
				}else{
					dates.add(Integer.parseInt(date[i]));
				}
			}
			
			return dates;
		}
		
		/**
		 * True only when prePositionTime is non-empty and its year, month and day equal the
		 * entry's; the hour is ignored.
		 */
		public boolean isSameDay(ArrayList<Integer> newDateTime){
			boolean isSameDay = false;
			if(prePositionTime.size() > 0){
				if(prePositionTime.get(0).equals(newDateTime.get(0))){
					if(prePositionTime.get(1).equals(newDateTime.get(1))){
						if(prePositionTime.get(2).equals(newDateTime.get(2))){
							isSameDay = true;
						}
					}
				}
			}
			return isSameDay;
		}
	}
}
