/*
 * Shows seven days starting from a Monday, with that Monday's year and month as the title and
 * today highlighted in green. The prev and next arrows shift the shared monday calendar by one
 * week and redraw. The header comes from MonthFragment.initHeader, so back pops the calendar, and
 * the switch stores false for key_week_calendar and replaces this fragment with a month view.
 * onCreateView must find tvTitle and days before showWeek runs, because showWeek writes into both.
 */
package cn.com.belterix.clover.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseFragment;

/**
 * The calendar app shown a week at a time, Monday first, today marked; the arrows move by a
 * week and the switch changes to the month view.
 */
public class WeekFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * First day of the week on screen; onClick moves it and showWeek reads it, so the week's
	 * position is kept only here between redraws.
	 */
	private final Calendar monday = Calendar.getInstance();
	private TextView tvTitle;
	private LinearLayout days;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar_week, null);
		MonthFragment.initHeader(this, view, new MonthFragment(), false);
		tvTitle = (TextView) view.findViewById(R.id.calendar_week_title);
		days = (LinearLayout) view.findViewById(R.id.calendar_week_days);
		view.findViewById(R.id.calendar_week_prev).setOnClickListener(this);
		view.findViewById(R.id.calendar_week_next).setOnClickListener(this);
		// First day of week is set to Monday before set(DAY_OF_WEEK), so on a Sunday the Calendar
		// moves back to the previous Monday rather than forward a day; opened on a Sunday, the
		// shown week ends on that Sunday.
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		showWeek();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both arrows share this listener, so any click other than next counts as back; adding
		// weeks lets Calendar cross month and year boundaries.
		monday.add(Calendar.WEEK_OF_YEAR, v.getId() == R.id.calendar_week_next ? 1 : -1);
		showWeek();
	}

	private void showWeek() {
		// The title follows Monday only, so a week that spans two months shows the earlier month.
		tvTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(monday.getTime()));
		days.removeAllViews();
		Calendar today = Calendar.getInstance();
		// A clone is walked through the seven days so that monday itself is not advanced.
		Calendar day = (Calendar) monday.clone();
		SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setText(weekday.format(day.getTime()) + "\n" + day.get(Calendar.DAY_OF_MONTH));
			// Today is matched by year and day of year, so the time of day plays no part.
			boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			if (isToday) {
				tv.setBackgroundColor(0xff3fb34f);
				tv.setTextColor(0xffffffff);
			}
			// Width 0 with weight 1 splits the row into seven equal columns.
			days.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
