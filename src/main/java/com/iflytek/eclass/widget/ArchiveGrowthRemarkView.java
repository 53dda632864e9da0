/*
 * Renders one remark entry in the same growth-archive timeline, following the same binding
 * contract as the feed row. The view inflates its layout into a RemarkHolder, and the caller calls
 * initData on getHolder() with the previous row's date. Binding shows the remark text, its owner
 * and a fixed icon. It then hides the date column when the remark falls on the same day as the
 * previous row, or otherwise shows a relative word or a day/month label. initData returns this
 * row's [year, month, day, hour] for the next call; no click handling is set.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.interf.ArchiveGrowthViewHolder;
import com.iflytek.eclass.models.RemarkModel;
import com.iflytek.eclass.mvc.EClassApplication;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ArchiveGrowthRemarkView extends LinearLayout{
	
	/**
	 * Created in initView; initData writes to the views through this field, which is the same
	 * object as the holder.
	 */
	RemarkHolder remarkHolder = null;
	private Context _context;
	
	public ArchiveGrowthRemarkView(Context context) {
		super(context);
		this._context = context;
		initView();
	}

	public ArchiveGrowthRemarkView(Context context,  AttributeSet attr) {
		super(context,attr);
		this._context = context;
		initView();
	}

	/**
	 * Runs in both constructors, so the cached views exist before initData dereferences them.
	 */
	private void initView() {
		remarkHolder = new RemarkHolder();
		inflate(_context, R.layout.archivie_record_send_word, this);

		remarkHolder.growth_sw_content = (TextView) findViewById(R.id.growth_sw_content);
		remarkHolder.growth_sw_teacher = (TextView) findViewById(R.id.growth_sw_teacher);
		remarkHolder.growth_sw_img = (ImageView) findViewById(R.id.growth_sw_image);
		remarkHolder.growth_sw_day = (TextView) findViewById(R.id.growth_sw_day);
		remarkHolder.growth_sw_month = (TextView) findViewById(R.id.growth_sw_month);
		remarkHolder.growth_sw_time  = (TextView) findViewById(R.id.growth_send_word_time);
		remarkHolder.growth_send_word_dotted = (ImageView) findViewById(R.id.growth_send_word_dotted);
		remarkHolder.growth_send_word_lay_left = (LinearLayout) findViewById(R.id.archive_record_send_word_lay);
	}

	public ArchiveGrowthViewHolder getHolder() {
		return remarkHolder;
	}
	
	/**
	 * Keeps the child views and the previous row's date for a single remark view.
	 */
	public class RemarkHolder implements ArchiveGrowthViewHolder{
		TextView growth_sw_content;
		TextView growth_sw_teacher;
		ImageView growth_sw_img;
		TextView growth_sw_day;
		TextView growth_sw_month;
		TextView growth_sw_time;
		ImageView growth_send_word_dotted ;
		LinearLayout growth_send_word_lay_left;
		/**
		 * Previous row's date as [year, month, day, hour], replaced by preTime at the start of
		 * each initData call.
		 */
		ArrayList<Integer> prePositionTime = new ArrayList<Integer>();

		@Override
		public ArrayList<Integer> initData(Context context, EClassApplication app,
				ArrayList growth, int position, String studentId,ArrayList<Integer> today,String userName,ArrayList<Integer> preTime) {
			prePositionTime = preTime;
			// growth[position] is cast to RemarkModel on every access, so that entry must hold a
			// RemarkModel.
			remarkHolder.growth_sw_content.setText(((RemarkModel)growth.get(position)).getRemarkName());
			String teacher = ((RemarkModel)growth.get(position)).getOwnerName();
			remarkHolder.growth_sw_teacher.setText(teacher);
			remarkHolder.growth_sw_img.setImageResource(R.drawable.archive_growth_send_word);
			// Here createTime already arrives as a Timestamp, so no conversion from milliseconds
			// is needed.
			Timestamp feedDate = ((RemarkModel)growth.get(position)).getCreateTime();
			ArrayList<Integer>curPositionTime = getDate(feedDate);
			String timePass = timeShow(curPositionTime,today);
			// Same day as the previous row: the date column is hidden and the undated background
			// drawable is used.
			if(isSameDay(curPositionTime)){
				remarkHolder.growth_sw_month.setVisibility(View.GONE);
				remarkHolder.growth_sw_day.setVisibility(View.GONE);
				remarkHolder.growth_send_word_dotted.setVisibility(View.GONE);
				remarkHolder.growth_sw_time.setVisibility(View.GONE);
				remarkHolder.growth_send_word_lay_left.setBackgroundResource(R.drawable.archive_record_perf_bg_left);
			}else{
				// otherDay formats the month label with the month alone; lastyear passes the year
				// and the month.
				if(timePass.equals("otherDay")||timePass.equals("lastyear")){
					remarkHolder.growth_sw_time.setVisibility(View.GONE);
					remarkHolder.growth_sw_day.setVisibility(View.VISIBLE);
					remarkHolder.growth_sw_month.setVisibility(View.VISIBLE);
					String msg = context.getResources().getString(R.string.archive_growth_day);
					String day = String.format(msg, curPositionTime.get(2));
					remarkHolder.growth_sw_day.setText(day);
					String month;
					if(timePass.equals("otherDay")){
						String msg_m = context.getResources().getString(R.string.archive_growth_month_day);
						month = String.format(msg_m, curPositionTime.get(1));
					}else{
						String msg_m = context.getResources().getString(R.string.archive_growth_month);
						month = String.format(msg_m, curPositionTime.get(0),curPositionTime.get(1));
					}
					remarkHolder.growth_sw_month.setText(month);
				}else{
					// Today or yesterday: only the relative word is shown.
					remarkHolder.growth_sw_time.setVisibility(View.VISIBLE);
					remarkHolder.growth_sw_month.setVisibility(View.GONE);
					remarkHolder.growth_sw_day.setVisibility(View.GONE);
					remarkHolder.growth_sw_time.setText(timePass);
				}

				remarkHolder.growth_send_word_dotted.setVisibility(View.VISIBLE);
				remarkHolder.growth_send_word_lay_left.setBackgroundResource(R.drawable.archive_record_perf_normal);
			}
			// Returned for the caller to pass as preTime to the next row.
			prePositionTime = curPositionTime;
			return prePositionTime;
		}
		
		/**
		 * The same day gives 今天, a day one less in the same month gives 昨天, and a different year
		 * gives lastyear; anything else is otherDay.
		 */
		public String timeShow(ArrayList<Integer> positionTime,ArrayList<Integer>todayTime){
			String ans = "otherDay";
			if(todayTime.get(0).equals(positionTime.get(0))){//是否同一年
				if(todayTime.get(1).equals(positionTime.get(1))){//是否是同一个月
					if(todayTime.get(2).equals(positionTime.get(2))){
						ans = "今天";
					}else if(todayTime.get(2).equals(positionTime.get(2)+1)){
						ans = "昨天";
					}
				}		
			}else{		//是不同年
				ans = "lastyear";
			}
			return ans;
		}
		
		/**
		 * Matches year, month and day of the previous row (the field) against the current row (the
		 * parameter). An empty previous list gives false.
		 */
		public boolean isSameDay(ArrayList<Integer> prePositionTime ){
			boolean ans = false;
			if(this.prePositionTime.size()>0 && this.prePositionTime.get(0).equals(prePositionTime.get(0)) && this.prePositionTime.get(1).equals(prePositionTime.get(1)) && this.prePositionTime.get(2).equals(prePositionTime.get(2))){
				ans = true;
			}
			return ans;
		}
		
		/**
		 * Splits Timestamp.toString() on "-", then on the space and on ":", to build [year, month,
		 * day, hour].
		 */
		private ArrayList getDate(Timestamp time){
			ArrayList ans = new ArrayList();
			String[] sDateAll = time.toString().split("-");
			for(int i=0; i<3; ++i){
				if(i==2){
					String[] dayAndTime = sDateAll[2].toString().split(" ");
					ans.add(Integer.parseInt(dayAndTime[0]));
					String[] nowTime = dayAndTime[1].toString().split(":");
					ans.add(Integer.parseInt(nowTime[0]));
				}else{
					ans.add(Integer.parseInt(sDateAll[i]));
				}
			}
			return ans;
		}
		
		public ArrayList<Integer> getPrePosTime(){
			return prePositionTime;
		}
	}
}
