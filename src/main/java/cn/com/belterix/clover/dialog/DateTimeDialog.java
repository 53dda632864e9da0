/*
 * Shows a date picker stacked over a 24-hour time picker, inside a scroll view in an alert dialog,
 * each time init is called. OK formats both pickers into one string and hands it to the listener;
 * cancel does nothing. The listener is read at click time, so one set after init still takes
 * effect.
 */
package cn.com.belterix.clover.dialog;

import java.util.Calendar;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Picks a date and a time (the time a notice goes out); the choice reaches the DateTimeChange
 * as "yyyy-MM-dd HH:mm".
 */
public class DateTimeDialog {

	public interface DateTimeChange {
		void onDateTimeChange(String dateTime);
	}

	private final Context context;
	private DateTimeChange listener;

	public DateTimeDialog(Context context) {
		this.context = context;
	}

	public void setOnDateTimeChanged(DateTimeChange listener) {
		this.listener = listener;
	}

	/** Shows the pickers, set to now. */
	public void init() {
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		// The earliest pickable date is today, taken as now minus one second.
		datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The scroll view lets both pickers be reached on screens too short to show them together.
		android.widget.ScrollView scroll = new android.widget.ScrollView(context);
		scroll.addView(layout);
		new AlertDialog.Builder(context).setView(scroll)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// DatePicker months run 0 to 11, hence the +1, and Locale.US keeps the
							// digits ASCII. Example: month index 2 with day 5, hour 9 and minute 7
							// gives month 03, day 05 and time 09:07.
							listener.onDateTimeChange(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
									datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
									timePicker.getHour(), timePicker.getMinute()));
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
