/*
 * Provides the add-entry row of a growth-archive list by inflating archive_add_lay into this
 * LinearLayout and exposing an AddHolder through getHolder. The holder's initData makes the button
 * open AddGrowthView and returns the current time as [year, month, day, hour], the same list shape
 * the appraise holder returns.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.interf.ArchiveGrowthViewHolder;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.AddGrowthView;
import com.iflytek.utilities.Util;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ArchiveGrowthAddView extends LinearLayout{
	private AddHolder addHolder;
	private Context _context;
	public ArchiveGrowthAddView(Context context) {
		super(context);
		_context = context;
		initView();
	}
	public ArchiveGrowthAddView(Context context,AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}
	private void initView(){
		addHolder = new AddHolder(); 
		// Inflation must run before findViewById, because add_btn exists only once archive_add_lay
		// is attached to this layout.
		View.inflate(_context, R.layout.archive_add_lay, this);
		addHolder.add_growth_btn = (Button)findViewById(R.id.add_btn);
		
	}
	public ArchiveGrowthViewHolder getHolder() {
        return addHolder;
    }
	public class AddHolder implements ArchiveGrowthViewHolder{
		Button add_growth_btn;
		ArrayList<Integer> prePositionTime = new ArrayList<Integer>();
		@Override
		public ArrayList<Integer> initData(final Context context,EClassApplication application, final ArrayList growth, int position, String classId,
				ArrayList<Integer> thisDateTime,String userName,ArrayList<Integer> preDateTime) {
			prePositionTime = preDateTime;
			// setOnClickListener replaces any earlier listener, so binding the same holder again
			// does not stack click handlers.
			add_growth_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The activity starts only when Util.isAddFastDoubleClick returns false; a
					// click it flags is dropped.
					if (!Util.isAddFastDoubleClick()) {
							Intent intent = new Intent();
							intent.setClass(context, AddGrowthView.class);
							context.startActivity(intent);
					}
				}
			});
			// The returned date comes from the clock, not from growth or preDateTime, so it
			// overwrites the value assigned from preDateTime above.
			Timestamp ts = new Timestamp(System.currentTimeMillis());
					ArrayList<Integer> newDateTime = getDate(ts);
					prePositionTime = newDateTime;
					return prePositionTime;
		
		}
		/**
		 * Parses Timestamp.toString's yyyy-mm-dd hh:mm:ss.f form: splitting on '-' gives year,
		 * month and "dd hh:mm:ss.f", and that last part is split on ' ' and ':' to add day and
		 * hour, giving four Integers.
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
	
		
	}

}
