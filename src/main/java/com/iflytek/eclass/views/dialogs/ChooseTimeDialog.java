/*
 * Shows a sheet with three WheelViews (day, hour, minute) and cancel and OK buttons for picking a
 * date and time. The constructor builds every wheel's labels in advance: 31 consecutive days
 * starting today in three formats, plus zero-padded hours and minutes. onCreate wires the buttons
 * and calls setChooseTime to preselect today or the next day and the given hour and minute.
 * getDate and getTime read back the current wheel positions. Neither button closes the dialog
 * itself, so that is left to the listeners set with setButtonLeftListener and
 * setButtonRightListener.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 
 * 选择时间对话框(滚轮)
 * 
 * @className : ChooseTimeDialog
 */
public class ChooseTimeDialog extends Dialog implements View.OnClickListener {

	public Button chooseTimeBtn;
	public Button chooseTimeCancelBtn;

	// 显示时间的滚轮.
	private WheelView datePickView;
	private WheelView hourPickView;
	private WheelView minPickView;

	// 可选日期的天数(截止日期) 31：1个月内
	private static final int DEADLINEDAYS = 31;
	private boolean cancelBtnFLag = false;
	private TextView title;
	private TextView notice_tips;
	private Context mContext;
	private String mTitle;
	private DialogInterface.OnClickListener leftListener, rightListener;
	/**
	 * Initial hour and minute for the wheels. An hourOfDay of 20 also makes onCreate show the
	 * notice text.
	 */
	private int hourOfDay;
	private int minute;
	/**
	 * true preselects today's entry and false preselects the next day's.
	 */
	private boolean isToady;

	private Calendar calendar;
	/**
	 * Parallel arrays indexed by day offset. dates holds the wheel labels, datesStr holds MM-dd,
	 * and selectedDateStr holds yyyy-MM-dd, which getDate returns.
	 */
	private String[] dates;
	private String[] datesStr;
	private String[] selectedDateStr;
	private String[] hours;
	private String[] minites;
	private SimpleDateFormat dtformat;

	public ChooseTimeDialog(Context context, boolean cancelBtnFLag, String title, int hourOfDay, int minute,
			boolean isToady) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
		this.cancelBtnFLag = cancelBtnFLag;
		this.mTitle = title;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.isToady = isToady;

		calendar = Calendar.getInstance();
		dates = new String[DEADLINEDAYS];
		datesStr = new String[DEADLINEDAYS];
		selectedDateStr = new String[DEADLINEDAYS];
		hours = new String[24];
		minites = new String[60];
		// The E pattern gives the day-of-week name in the default locale.
		dtformat = new SimpleDateFormat("MM.dd E");
		SimpleDateFormat sdtformat = new SimpleDateFormat("MM-dd");
		SimpleDateFormat selectedFormat = new SimpleDateFormat("yyyy-MM-dd");

		for (int i = 0; i < DEADLINEDAYS; i++) {
			// The first pass adds 0 days and each later pass adds 1, so entry i is today plus i
			// days. For example, i = 2 comes after two one-day steps. Calendar rolls over months
			// and years, so days past a new year carry the next year in selectedDateStr.
			calendar.add(Calendar.DATE, (i == 0 ? 0 : 1));
			dates[i] = dtformat.format(calendar.getTime());// 自后DEADLINEDAYS天的日期
			datesStr[i] = sdtformat.format(calendar.getTime());
			selectedDateStr[i] = selectedFormat.format(calendar.getTime());
		}

		for (int i = 0; i < 24; i++) {
			// Values below 10 are zero-padded, so 7 becomes "07", and each label's index equals
			// its numeric value.
			hours[i] = (i < 10 ? "0" : "") + i + "";
		}
		for (int i = 0; i < 60; i++) {
			minites[i] = (i < 10 ? "0" : "") + i + "";
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_choose_deadline_two);

		chooseTimeCancelBtn = (Button) findViewById(R.id.cancel_btn);
		// Without the flag the cancel button gets no listener, is made unclickable and gets a
		// different background.
		if (cancelBtnFLag) {
			chooseTimeCancelBtn.setOnClickListener(this);
		} else {
			chooseTimeCancelBtn.setClickable(false);
			chooseTimeCancelBtn.setBackgroundResource(R.drawable.bg_camera_cancel_selector);
		}

		setCanceledOnTouchOutside(true);
		setCancelable(true);

		datePickView = (WheelView) findViewById(R.id.date);
		hourPickView = (WheelView) findViewById(R.id.hour);
		minPickView = (WheelView) findViewById(R.id.min);

		chooseTimeBtn = (Button) findViewById(R.id.ok_btn);
		chooseTimeBtn.setOnClickListener(this);

		title = (TextView) findViewById(R.id.time_label);
		title.setText(mTitle);

		notice_tips = (TextView) findViewById(R.id.notice_tips);
		// The notice shows only when the preset hour is exactly 20.
		if (hourOfDay == 20) {
			notice_tips.setVisibility(View.VISIBLE);
		} else {
			notice_tips.setVisibility(View.GONE);
		}

		// Must come after the findViewById calls above, because setChooseTime uses all three
		// wheels. For the same reason it can only be called after onCreate.
		setChooseTime(isToady, hourOfDay, minute);

		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.onWindowAttributesChanged(wl);
		}
	}

	@Override
	public void onClick(View v) {
		// Listeners receive which 0 for cancel and 1 for OK. The dialog is not dismissed here.
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (leftListener != null) {
				leftListener.onClick(this, 0);
			}
			break;
		case R.id.ok_btn:
			if (rightListener != null) {
				rightListener.onClick(this, 1);
			}
			break;
		}
	}

	/**
	 * 点击"取消"按钮监听事件
	 * 
	 * @param onClickListener
	 */
	public void setButtonLeftListener(android.content.DialogInterface.OnClickListener onClickListener) {
		leftListener = onClickListener;
	}

	/**
	 * 点击"确定"按钮监听事件
	 * 
	 * @param onClickListener
	 */
	public void setButtonRightListener(android.content.DialogInterface.OnClickListener onClickListener) {
		rightListener = onClickListener;
	}

	/**
	 * Returns "yyyy-MM-dd" with the picked day's own year. It returns null before onCreate has run.
	 */
	public String getDate() {
		return datePickView != null ? selectedDateStr[datePickView.getSeletedIndex()] : null;
	}

	public String getTime() {
		// Joins the hour and minute wheels' selected labels with a colon, as in "08:05". It
		// returns null before onCreate has run.
		return hourPickView != null && minPickView != null ? hourPickView.getSeletedItem() + ":"
				+ minPickView.getSeletedItem() : null;
	}

	/**
	 * 设置上次选择的时间
	 * 
	 * @param isToady
	 */
	public void setChooseTime(boolean isToady, int hourOfDay, int minute) {
		// Only index 0 or 1 is ever preselected on the date wheel.
		if (isToady) {
			datePickView.iPos = 0;
			datePickView.setSeletion(0);
		} else {
			datePickView.iPos = 1;
			datePickView.setSeletion(1);
		}
		datePickView.setItems(Arrays.asList(dates));

		// Pads the hour the same way as the constructor to find its index, so 9 becomes "09" and
		// then index 9. An hour outside 0 to 23 is not found and gives -1.
		int hourSelectedIndex = Arrays.asList(hours).indexOf((hourOfDay < 10 ? "0" : "") + hourOfDay);
		hourPickView.iPos = hourSelectedIndex;
		hourPickView.setSeletion(hourSelectedIndex);
		hourPickView.setItems(Arrays.asList(hours));

		// Same lookup for minutes: 45 becomes "45" and then index 45, and a value outside 0 to 59
		// gives -1.
		int minSelectedIndex = Arrays.asList(minites).indexOf((minute < 10 ? "0" : "") + minute);
		minPickView.iPos = minSelectedIndex;
		minPickView.setSeletion(minSelectedIndex);
		minPickView.setItems(Arrays.asList(minites));
	}
}
