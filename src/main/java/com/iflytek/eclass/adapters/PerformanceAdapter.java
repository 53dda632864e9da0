/*
 * Fills a timeline of teacher appraisals: each row shows the teacher name with a suffix, a sad or
 * smiling icon, the appraisal name and a date parsed from its create time. Dotted connector lines
 * appear only at the two ends of the list. The list given to the constructor is kept by reference,
 * and rows reuse views through MyViewHolder stored as the tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AppraiseItemGetModel;

import java.sql.Timestamp;
import java.util.ArrayList;

public class PerformanceAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<AppraiseItemGetModel> appraise = new ArrayList<AppraiseItemGetModel>();
	private LayoutInflater inflater;
	private boolean isShowingMore = false;
	private String studentName;
	public PerformanceAdapter(Context context,ArrayList<AppraiseItemGetModel> appraise,String studentName){
		this.appraise = appraise;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.studentName = studentName;
	}
	@Override
	public int getCount() {
		
		return appraise.size();
	}

	/**
	 * Returns the position itself rather than the appraisal model.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	public void setShowingNumber(boolean showNumber)
	{
		this.isShowingMore = showNumber;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		MyViewHolder myViewHolder = null;
		if(convertView == null){
			myViewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.archive_performance_rating, null);
			myViewHolder.performance_content = (TextView)convertView.findViewById(R.id.performance_contrent);
			myViewHolder.performance_type = (ImageView)convertView.findViewById(R.id.performance_type);
			myViewHolder.performance_teacher = (TextView)convertView.findViewById(R.id.performance_teacher);
			myViewHolder.performance_time_day = (TextView)convertView.findViewById(R.id.performance_time_day);
			myViewHolder.performance_time_month = (TextView)convertView.findViewById(R.id.performance_time_month);
			myViewHolder.performance_bottom_dotted = (ImageView)convertView.findViewById(R.id.archive_perform_botm_dotted);
			myViewHolder.performance_top_dotted = (ImageView)convertView.findViewById(R.id.archive_perform_top_dotted);
			convertView.setTag(myViewHolder);
		}else{
			myViewHolder = (MyViewHolder)convertView.getTag();
		}
		// Teacher name is followed by the archive_identity_teacher string.
		myViewHolder.performance_teacher.setText(appraise.get(position).getUserName()+context.getResources().getString(R.string.archive_identity_teacher));
		// Types 2 and 4 get the sad icon and every other type gets the smile; both branches show
		// the item name.
		if(appraise.get(position).getAppraiseItemType() == 2 || appraise.get(position).getAppraiseItemType() == 4){
			myViewHolder.performance_type.setImageResource(R.drawable.archive_perfor_cry);
				String text1=appraise.get(position).getAppraiseItemName();
				myViewHolder.performance_content.setText(text1);
		}else{
			myViewHolder.performance_type.setImageResource(R.drawable.archive_perfor_smile);
				String text1=appraise.get(position).getAppraiseItemName();
				myViewHolder.performance_content.setText(text1);
		}
		// Only end rows show dotted lines. A single row shows both, the first of several shows the
		// top, the last shows the bottom, and middle rows show none. With three rows, row 0 shows
		// top, row 1 nothing, and row 2 bottom. Every case sets both lines because views are
		// recycled.
		if(position != 0 && position != appraise.size()-1){
			myViewHolder.performance_top_dotted.setVisibility(View.GONE);
			myViewHolder.performance_bottom_dotted.setVisibility(View.GONE);
		}else{
			if(appraise.size() == 1){
				myViewHolder.performance_top_dotted.setVisibility(View.VISIBLE);
				myViewHolder.performance_bottom_dotted.setVisibility(View.VISIBLE);
			}else{
				if(position == 0){
					myViewHolder.performance_top_dotted.setVisibility(View.VISIBLE);
					myViewHolder.performance_bottom_dotted.setVisibility(View.GONE);
				}if(position == appraise.size()-1){
					myViewHolder.performance_top_dotted.setVisibility(View.GONE);
					myViewHolder.performance_bottom_dotted.setVisibility(View.VISIBLE);
				}
			}
		}
		Timestamp ts = appraise.get(position).getCreateTime();
		ArrayList<Integer> date = getDate(ts);
		// Index 1, the month, fills performance_time_day through archive_growth_month_day, and
		// index 2, the day, fills performance_time_month through archive_growth_day; the parsed
		// year is not shown.
		myViewHolder.performance_time_day.setText(context.getResources().getString(R.string.archive_growth_month_day, date.get(1)));
		myViewHolder.performance_time_month.setText(context.getResources().getString(R.string.archive_growth_day,date.get(2)));
		return convertView;
	}
	
	/**
	 * Splits the timestamp into year, month and day.
	 */
	private ArrayList getDate(Timestamp ts){
		ArrayList dates = new ArrayList();
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so splitting on dashes yields
		// year, month and a third part that starts with the day. The third part is cut at the
		// space before parsing. The raw list holds three Integers in year, month, day order.
		String[] date = ts.toString().split("-");
		for(int i = 0;i < 3;i++){
			if(i == 2){
				dates.add(Integer.parseInt(date[2].toString().split(" ")[0]));
			}else{
				dates.add(Integer.parseInt(date[i]));
			}
		}
		return dates;
	}
	public class MyViewHolder{
		ImageView performance_type,performance_top_dotted,performance_bottom_dotted;
		TextView performance_content,performance_time_day,performance_time_month,performance_teacher;
	}
	public void setStudentName(String studentName){
		this.studentName = studentName;
	}
}
