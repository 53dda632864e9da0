/*
 * Shows and edits the message push settings stored in the private SharedPreferences file
 * "SettingInfo". onCreate reads each stored flag and the limited-receive start and end times, then
 * sets the switches and time labels from them. It attaches listeners that commit every change
 * straight back under the same key. The new-message switch and the limited-receive switch also
 * show or hide their dependent layouts. Tapping a time row opens mShowDialog, which edits the time
 * on two wheels and writes the result to both the label and the preferences.
 */
package com.iflytek.eclass.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.SlipButton;
import com.iflytek.utilities.WheelView;

import java.util.Arrays;

/**
 * 消息推送管理页面
 *
 */
public class SettingsNotifyView extends InsideActivity {
	private static String TAG = "SettingNotifyView";

	private EClassApplication app;
	private SharedPreferences preference;
	/**
	 * 消息推送部分的布局
	 */
	private LinearLayout new_message_layout;
	/**
	 * SlipButton new_message_push_setting 新消息提醒的开关
	 */
	private SlipButton new_message_push_setting;
	/**
	 * 系统消息开关
	 */
	private SlipButton system_message_push_setting;
	/**
	 * 相关消息开关
	 */
	private SlipButton related_message_push_setting;
	/**
	 * 限制接收开关
	 */
	private SlipButton message_receive_time_btn;
	/**
	 * 限制接收下的布局
	 */
	private LinearLayout message_receive_time_layout;
	/**
	 * TextView notifyStartTextView 限制接收的开始时间
	 */
	private TextView notifyStartTextView;
	/**
	 * TextView notifyEndTextView 限制接收的结束时间
	 */
	private TextView notifyEndTextView;
	/**
	 * RelativeLayout start_time_layout 限制接收开始时间点击区域
	 */
	private RelativeLayout start_time_layout;
	/**
	 * RelativeLayout end_time_layout 限制接收结束时间点击区域
	 */
	private RelativeLayout end_time_layout;
	/**
	 * String[] hours 用于时间选择弹出框中，存放24小时填充的字符串
	 */
	private String[] hours;
	/**
	 * String[] minites 用于时间选择弹出框中，存放60分钟填充的字符串
	 */
	private String[] minites;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_message_push);

		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());

		preference = getSharedPreferences("SettingInfo",
				Context.MODE_PRIVATE);
		// Defaults when nothing is stored: the three push switches are on, limited receive is off,
		// and the limited window runs from 22:00 to 08:00.
		boolean isNewMessagePush = preference.getBoolean("isNewMessagePush",
				true);
		boolean isSystemMessagePush = preference.getBoolean(
				"isSystemMessagePush", true);
		boolean isRelatedMessagePush = preference.getBoolean(
				"isRelatedMessagePush", true);
		boolean isLimitedMessagePush = preference.getBoolean(
				"isLimitedMessagePush", false);
		String limitedStartTime = preference
				.getString("startTime", "22:00");
		String limitedEndTime = preference
				.getString("endTime", "08:00");

		new_message_layout = (LinearLayout) findViewById(R.id.message_push_setting);
		new_message_push_setting = (SlipButton) findViewById(R.id.new_message_push_btn);
		new_message_push_setting.setCheck(isNewMessagePush);
		// Visibility is set directly from the stored value here, because the listener that
		// normally does it is attached only afterwards.
		if (isNewMessagePush) {
			new_message_layout.setVisibility(View.VISIBLE);
		} else {
			new_message_layout.setVisibility(View.GONE);
		}
		new_message_push_setting
				.SetOnChangedListener(new SlipButton.OnChangedListener() {
					public void OnChanged(boolean CheckState) {
						if (CheckState) {
							new_message_layout.setVisibility(View.VISIBLE);
						} else {
							new_message_layout.setVisibility(View.GONE);
						}
						// commit writes synchronously, so the new value is stored before the
						// listener returns.
						preference.edit()
								.putBoolean("isNewMessagePush", CheckState)
								.commit();
					}
				});

		system_message_push_setting = (SlipButton) findViewById(R.id.system_message_push);
		system_message_push_setting.setCheck(isSystemMessagePush);
		system_message_push_setting
				.SetOnChangedListener(new SlipButton.OnChangedListener() {
					public void OnChanged(boolean CheckState) {
						// Only the stored flag changes here; this switch has no dependent layout,
						// and the related-message switch below works the same way.
						preference.edit()
								.putBoolean("isSystemMessagePush", CheckState)
								.commit();
					}
				});
		
		related_message_push_setting = (SlipButton) findViewById(R.id.related_message_push);
		related_message_push_setting.setCheck(isRelatedMessagePush);
		related_message_push_setting
				.SetOnChangedListener(new SlipButton.OnChangedListener() {
					public void OnChanged(boolean CheckState) {
						preference.edit()
								.putBoolean("isRelatedMessagePush", CheckState)
								.commit();
					}
				});
		message_receive_time_layout = (LinearLayout) findViewById(R.id.message_receive_time_setting);
		message_receive_time_btn = (SlipButton) findViewById(R.id.message_receive_time_btn);
		// Same pattern as the new-message switch: the check and visibility come from the stored
		// flag, and the listener keeps both in step afterwards.
		message_receive_time_btn.setCheck(isLimitedMessagePush);
		if (isLimitedMessagePush) {
			message_receive_time_layout.setVisibility(View.VISIBLE);
		} else {
			message_receive_time_layout.setVisibility(View.GONE);
		}
		message_receive_time_btn
				.SetOnChangedListener(new SlipButton.OnChangedListener() {
					public void OnChanged(boolean CheckState) {
						if (CheckState) {
							message_receive_time_layout
									.setVisibility(View.VISIBLE);
						} else {
							message_receive_time_layout
									.setVisibility(View.GONE);
						}
						preference.edit()
								.putBoolean("isLimitedMessagePush", CheckState)
								.commit();
					}
				});

		notifyStartTextView = (TextView) findViewById(R.id.notify_start_time);
		notifyEndTextView = (TextView) findViewById(R.id.notify_end_time);
		notifyStartTextView.setText(limitedStartTime);
		notifyEndTextView.setText(limitedEndTime);
		start_time_layout = (RelativeLayout) findViewById(R.id.start_time_layout);
		start_time_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 means the start time. The label's current text is passed so the wheels
				// open on it.
				mShowDialog(1, notifyStartTextView.getText().toString());

			}
		});

		end_time_layout = (RelativeLayout) findViewById(R.id.end_time_layout);
		end_time_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowDialog(2, notifyEndTextView.getText().toString());

			}
		});

	}

	/**
	 * Rebuilds the hour and minute tables on each call, preselects the wheels from time and, on
	 * OK, joins the two selections with a colon. time must be in "HH:mm" form. A string without a
	 * colon makes only_time[1] throw, and a non-numeric part makes parseInt throw. Any type other
	 * than 1 is treated as the end time, both for the layout and for the key written.
	 */
	private void mShowDialog(int type, String time) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();

		String[] only_time = time.split(":");
		hours = new String[24];
		minites = new String[60];
		for (int i = 0; i < hours.length; i++) {
			// Zero-pads to two digits, so index 5 holds "05" and index 12 holds "12"; each index
			// therefore equals its numeric value.
			hours[i] = (i < 10 ? "0" : "") + i + "";
		}
		for (int i = 0; i < minites.length; i++) {
			minites[i] = (i < 10 ? "0" : "") + i + "";
		}
		int layout_id = type == 1 ? R.layout.setting_start_time_dialog
				: R.layout.setting_end_time_dialog;
		View layout = LayoutInflater.from(this).inflate(layout_id, null);
		final WheelView hourPickView = (WheelView) layout
				.findViewById(R.id.hour);
		// Parsing "08" gives 8, which selects the "08" entry because each table index matches its
		// value.
		hourPickView.setSeletion(Integer.parseInt(only_time[0]));
		hourPickView.setItems(Arrays.asList(hours));

		final WheelView minPickView = (WheelView) layout.findViewById(R.id.min);
		minPickView.setSeletion(Integer.parseInt(only_time[1]));
		minPickView.setItems(Arrays.asList(minites));

		Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
		Button okBtn = (Button) layout.findViewById(R.id.ok_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With hour "07" and minute "30" selected, this yields "07:30", the same form the
				// split above reads back the next time.
				String text = hourPickView.getSeletedItem() + ":"
						+ minPickView.getSeletedItem();
				if (type == 1) {
					notifyStartTextView.setText(text);
					preference.edit().putString("startTime", text).commit();
				} else {
					notifyEndTextView.setText(text);
					preference.edit().putString("endTime", text).commit();
				}
				alertDialog.dismiss();

			}
		});
		// Uses the inflated layout as the whole dialog content, with no extra spacing around it.
		alertDialog.setView(layout, 0, 0, 0, 0);
		alertDialog.show();
	}

	/**
	 * Only the back button is handled, and it just closes the page because every change has
	 * already been committed.
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
