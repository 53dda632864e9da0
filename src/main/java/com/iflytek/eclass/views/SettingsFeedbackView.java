/*
 * Lets the user type feedback and a contact, then submits them through
 * SettingsController.INSTANCE.feedBack with the current user's id. Two text watchers keep each
 * clear button enabled only while its box has text, and keep send enabled only while the feedback
 * box has text. buttonClick routes taps. Both the back button and the back key go through onBack,
 * which asks for confirmation when unsent feedback remains. The single confirmation dialog is held
 * in mChooseDialog; it is replaced on each show and cancelled in onDestroy.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线反馈页面
 *
 */
public class SettingsFeedbackView extends InsideActivity {
	private final String TAG = SettingsFeedbackView.class.getSimpleName();

	private EClassApplication app;
	private Context context;
	private ChooseDialog mChooseDialog;
	/**
	 * Button clear1 清除意见、建议按钮
	 */
	private Button clear1;
	/**
	 * Button clear2 清除联系方式的按钮
	 */
	private Button clear2;
	/**
	 * TextView send 发送按钮
	 */
	private TextView send;
	/**
	 * EditText edit1 意见、建议的输入框
	 */
	private EditText edit1;
	/**
	 * EditText edit2 联系方式的输入框
	 */
	private EditText edit2;
	/**
	 * InputMethodManager imm获取手机当前输入法状态的对象
	 */
	private InputMethodManager imm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
		context = this;
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// initView must run first because it finds the fields and attaches the watchers. The
		// setText below then already finds edit2, and its watcher turns clear2 on when a number is
		// filled in.
		initView();
		// Prefills the contact box with the user's mobile number. Any exception here is swallowed
		// and leaves the box empty.
		try {
			String contactstr = app.getCurrentUser().getMobile();
			edit2.setText(contactstr);
		} catch (Exception e) {
		}
	}

	private void initView() {
		clear1 = (Button) findViewById(R.id.clear1);
		clear2 = (Button) findViewById(R.id.clear2);
		send = (TextView) findViewById(R.id.send);

		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);

		edit1.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace counts as content here, unlike the trimmed check in onBack: typing
				// one space gives length 1 and enables clear1 and send.
				if (edit1.getText().length() > 0) {
					clear1.setEnabled(true);
					send.setEnabled(true);
				} else {
					clear1.setEnabled(false);
					send.setEnabled(false);
				}
			}
		});

		edit2.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edit2.getText().length() > 0) {
					clear2.setEnabled(true);
				} else {
					clear2.setEnabled(false);
				}
			}
		});

	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;

		case R.id.send: {

			// Without a network only a toast is shown and send stays enabled, so no request is
			// made.
			if (!Util.isNetOn()) {
				NetAlertEnum.NO_NET.showToast();
				return;
			}
			// Send stays disabled while the request is in flight, and each of the two callbacks
			// below turns it back on.
			send.setEnabled(false);
			Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("userId", app.getCurrentUser().getUserId());
			try {
				// htmlEncode escapes markup characters, so "a<b" is sent as "a&lt;b". If encoding
				// throws, an empty content is sent instead; contact below follows the same rule.
				requestParams.put("content", TextUtils.htmlEncode(edit1
						.getText().toString()));
			} catch (Exception e) {
				requestParams.put("content", "");
				e.printStackTrace();
			}
			try {
				requestParams.put("contact", TextUtils.htmlEncode(edit2
						.getText().toString()));
			} catch (Exception e) {
				requestParams.put("contact", "");
				e.printStackTrace();
			}

			// On success the hook toast is shown, the keyboard is hidden from both boxes and the
			// page closes. On failure only a toast appears, and the typed text stays for another
			// try.
			SettingsController.INSTANCE.feedBack(context, requestParams,new OnControllerResponseHandler<String>(){
                       
					@Override
					public void onSuccess(MessageModel msg, String jsonString) {
						send.setEnabled(true);
						MessageConfig.showHookToast(context, msg);
						imm.hideSoftInputFromWindow(
								edit1.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(
								edit2.getWindowToken(), 0);
						finish();
					}        
					
					@Override
					public void onFailure(MessageModel msg) {
						send.setEnabled(true);
						MessageConfig.showToast(context, msg);
					}         
						
						
				});
		}
			break;
		case R.id.clear1:
			edit1.setText("");
			break;
		case R.id.clear2:
			edit2.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Swallows the back key and routes it to onBack. Every other key returns false without calling
	 * the superclass.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return false;
	}

	public void onBack() {
		// Trimmed, so a box holding only spaces counts as empty and the page closes without
		// asking.
		if ((edit1.getText().toString().trim()).length() > 0) {
			// The left button only cancels the dialog and keeps the page open; the right button
			// hides the keyboard from both boxes and finishes.
			showChooseDialog("内容尚未发送\n确定退出吗？", "取消", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mChooseDialog);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							imm.hideSoftInputFromWindow(
									edit1.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(
									edit2.getWindowToken(), 0);
							finish();
						}
					});
		} else {
			imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edit2.getWindowToken(), 0);
			finish();
		}
	}

	private void showChooseDialog(String title, String lefttext,
			String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
		// Cancels any dialog still held before building a new one, so mChooseDialog refers to the
		// latest dialog.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil
				.createChooseDialog(this, title, lefttext,
						righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
	}

	@Override
	public void onDestroy() {
		// Cancels the dialog before the activity is torn down, so it is not left showing over a
		// finished window.
		DialogUtil.cancelDialog(mChooseDialog);
		super.onDestroy();
	}

}
