/*
 * Lets the signed-in user replace their bound mobile number in two server steps: request an SMS
 * verification code for the new number, then confirm the number with that code. The two text
 * watchers keep the next-step button enabled only while both fields hold non-blank text. The
 * get-code click starts a 60-tick countdown driven by handler messages through handleMessage and
 * upateVerfiyButton, and sends the code request at the same time. hasSentVericode is set only
 * after the server accepts the code request and is cleared when the countdown ends or is reset;
 * while it is set, leaving via the top bar or back key asks for confirmation first.
 */
package com.iflytek.eclass.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.models.BasicRetModel;
import com.iflytek.eclass.models.BindResultModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 更换手机号
 */
public class SettingsEditMobileActivity extends InsideActivity {
	public static String TAG = "SettingsEditMobileActivity";
	private EClassApplication app;

	/**
	 * Message what posted to the activity's handler and routed by handleMessage to
	 * upateVerfiyButton, one per countdown tick.
	 */
	public static final int MSG_COUNT_DOWN = 0;
	/**
	 * Delay in milliseconds between countdown ticks, so COUNT_INTERVAL ticks take about 60
	 * seconds.
	 */
	public static final long MILLS_TIMER = 1000;
	public static final int COUNT_INTERVAL = 60;

	private ImageView mMobileIcon;
	private ImageView mVerifyIcon;
	private EditText mMobileEdit;
	private EditText mVerifyEdit;
	private TextView mGetVerifyText;
	private Button mNextButton;

	private String mMobile;
	private String mVerifyCode;

	/**
	 * Seconds left before another code can be requested; upateVerfiyButton shows it and then
	 * decrements it, and zero means the countdown is over.
	 */
	private int mCountDown;

	/**
	 * True only between a successful code request and the end or reset of the countdown; it
	 * decides whether leaving the screen needs confirmation.
	 */
	private boolean hasSentVericode;

	/**
	 * Created on first use by showChooseDialog, reused on later back presses, and cancelled in
	 * onDestroy.
	 */
	private ChooseDialog mChooseDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_edit_mobile_activity);

		app = (EClassApplication) getApplicationContext();
		
		// Any exception while reading the current user is swallowed here, so only the analytics
		// user ID is skipped and the screen still opens.
		try {
			if (app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
				FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
			}
		} catch (Exception e) {
			
		}
		
		initUI();

		hasSentVericode = false;

		// 当前账号不是最近登录的账号时，提示无法使用手机号登录
		if (!SettingsManager.getLatestLoginAccount().equals(
				EClassApplication.getApplication().getCurrentUser()
						.getLoginName())) {
			ChooseDialog dialog = DialogUtil.createChooseDialog(this, String
					.format(AppUtils.getString(R.string.formater_notice_cannot_login_by_mobile),
							EClassApplication.getApplication().getCurrentUser()
									.getLoginName()), AppUtils.getString(R.string.cancel), AppUtils.getString(R.string.sure), null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.setSingleButtonMode(true);
			dialog.show();
		}

	}

	private void initUI() {
		TopBar topBar = ((TopBar) findViewById(R.id.top_bar));
		// The top bar's back action follows the same confirmation rule as onBackKeyPressed.
		topBar.init(true, R.string.edit_mobile, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasSentVericode) {
					showChooseDialog();
				} else {
					finish();
				}

			}
		});
		((TopBar) findViewById(R.id.top_bar)).setLeftText(R.string.label_return);

		mMobileIcon = (ImageView) findViewById(R.id.icon_mobile);
		mMobileEdit = (EditText) findViewById(R.id.mobile_edit);
		mVerifyIcon = (ImageView) findViewById(R.id.icon_verify);
		mVerifyEdit = (EditText) findViewById(R.id.verify_edit);
		mGetVerifyText = (TextView) findViewById(R.id.get_verify_code);
		mNextButton = (Button) findViewById(R.id.next_step_button);

		mMobileEdit.addTextChangedListener(mWatcher1);
		mVerifyEdit.addTextChangedListener(mWatcher2);
		// Starts disabled because both fields are empty; the watchers enable it only once both
		// contain non-blank text.
		mNextButton.setEnabled(false);
		
		// The current number is shown only when one is bound; otherwise the layout's default text
		// stays.
		if(app.getCurrentUser().getMobile() != null && app.getCurrentUser().getMobile().length() > 0){
			TextView mobile = (TextView) findViewById(R.id.mobile);
			mobile.setText("当前手机号："+app.getCurrentUser().getMobile());
		}
	}

	/**
	 * 手机号输入框的事件监听
	 */
	private TextWatcher mWatcher1 = new TextWatcher() {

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
			// The button state depends on both fields, so this watcher reads the verification
			// field as well; text of only spaces counts as empty.
			String mobile = s.toString().trim();
			if (mobile.isEmpty()) {
				mMobileIcon.setImageResource(R.drawable.icon_mobile_gray);
				mNextButton.setEnabled(false);

			} else {
				mMobileIcon.setImageResource(R.drawable.icon_mobile_blue);
				if (mVerifyEdit.getEditableText().toString().trim().isEmpty()) {
					mNextButton.setEnabled(false);
				} else {
					mNextButton.setEnabled(true);
				}
			}
		}
	};

	/**
	 * 验证码输入框的事件监听
	 */
	private TextWatcher mWatcher2 = new TextWatcher() {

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
			// Mirrors mWatcher1 with the fields swapped, so typing in either field re-checks the
			// pair.
			String verify = s.toString().trim();
			if (verify.isEmpty()) {
				mVerifyIcon.setImageResource(R.drawable.icon_verify_orange);
				mNextButton.setEnabled(false);
			} else {
				mVerifyIcon.setImageResource(R.drawable.icon_verify_blue);
				if (mMobileEdit.getEditableText().toString().trim().isEmpty()) {
					mNextButton.setEnabled(false);
				} else {
					mNextButton.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Click handler for the get-code link and the next-step button.
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code:
			// 获取验证码
			mMobile = mMobileEdit.getText().toString().trim();

			// Checks run in order (empty, format, same as the bound number, network), and the
			// first failure shows a toast and stops the request.
			if (TextUtils.isEmpty(mMobile)) {
				ToastUtil.showNoticeToast(
						this,
						getResources().getString(R.string.input_mobile_number));
				break;
			}

			if (!StringUtils.isMobileNumber(mMobile)) {
				ToastUtil.showNoticeToast(
						this,
						getResources().getString(
								R.string.notice_wrong_mobile_format));
				break;
			}
			if (mMobile.equals(app.getCurrentUser().getMobile())) {
				ToastUtil.showNoticeToast(this, "该手机号与当前绑定的手机号相同");
				break;
			}

			if (!Util.isNetOn()) {
				NetAlertEnum.NO_NET.showToast();
				break;
			}

			// The link is disabled and the countdown starts before the request is sent; a failed
			// request undoes both through resetVerifyButton.
			mGetVerifyText.setEnabled(false);
			mCountDown = COUNT_INTERVAL;
			getHandler().sendEmptyMessage(MSG_COUNT_DOWN);
			doGetVerifyCode();
			break;

		case R.id.next_step_button:
			// 绑定手机号
			Util.hideKeyboardLayout(v);
			mMobile = mMobileEdit.getText().toString().trim();
			mVerifyCode = mVerifyEdit.getText().toString().trim();

			// Only the number format is checked again here; the watchers already keep the button
			// disabled while the code field is blank.
			if (!StringUtils.isMobileNumber(mMobile)) {
				ToastUtil.showNoticeToast(
						this,
						getResources().getString(
								R.string.notice_wrong_mobile_format));
				break;
			}

			doEditMobile();
			break;
		}
	};

	/**
	 * Worked example: after mCountDown is set to 60, the first tick shows 60 and stores 59, and
	 * each later tick runs MILLS_TIMER later. The tick that finds 0 restores the link text,
	 * re-enables it and clears hasSentVericode.
	 */
	public void upateVerfiyButton() {
		if (mCountDown > 0) {
			mGetVerifyText.setText(String.format(getResources().getString(
					R.string.formater_regain), mCountDown--));
			getHandler().sendEmptyMessageDelayed(MSG_COUNT_DOWN, MILLS_TIMER);
		} else {
			mGetVerifyText.setText(R.string.get_verify_code);
			mGetVerifyText.setEnabled(true);
			hasSentVericode = false;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_COUNT_DOWN:
			upateVerfiyButton();
			break;

		default:
			break;
		}
	}

	@Override
	public int onBackKeyPressed() {
		if (hasSentVericode) {
			showChooseDialog();
		} else {
			finish();
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = null;
	}

	/**
	 * The dialog's positive button dismisses it and finishes the activity; the negative button
	 * only dismisses it.
	 */
	private void showChooseDialog() {
		if (mChooseDialog == null) {
			mChooseDialog = DialogUtil.createChooseDialog(this,
					getString(R.string.notice_msg_delay),
					getString(R.string.cancel), getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		}
		mChooseDialog.show();
	}

	/**
	 * Confirms the new number with the server using the code the user typed; the next-step button
	 * stays disabled until a response or failure arrives.
	 */
	private void doEditMobile() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			return;
		}

		mNextButton.setEnabled(false);

		RequestParams params = new RequestParams();
		// The code is sent through Util.MD5, not as typed, while the number and user ID are sent
		// as plain parameters.
		params.add("securityCode", Util.MD5(mVerifyCode));
		params.add("mobile", mMobile);
		params.add("userId", app.getCurrentUser().getUserId());

		// 修改接口
		String url = UrlConfig.BIND_MOBILE_CONFIRM;
		EClassApplication.getApplication().getClient()
				.post(this, url, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						LogUtil.info(TAG, "doEditMobile", "response: " + arg2);
						mNextButton.setEnabled(true);

						Gson gson = new Gson();
						BindResultModel basicRetModel = gson.fromJson(arg2,
								BindResultModel.class);
						
						LogUtil.info(TAG, "doEditMobile", "BasicRetModel: " + basicRetModel);
						// On status 0 the new number is stored both on the in-memory user and
						// through SettingsController before the screen closes.
						if (basicRetModel.getStatusCode() == 0) {
							EClassApplication.getApplication().getCurrentUser()
									.setMobile(mMobile);
							SettingsController.INSTANCE.updateMyMobile(mMobile);
							ToastUtil.showHookToast(SettingsEditMobileActivity.this, "更换成功");
							finish();
						} else if (basicRetModel.getStatusCode() == -1002) {
							ToastUtil.showErrorToast(
									SettingsEditMobileActivity.this,
									R.string.notice_number_bind_fail);
							resetVerifyButton();
						} else  {
							// For any other status the server's own message is shown, and the
							// countdown keeps running.
							ToastUtil.showErrorToast(EClassApplication.getApplication(), basicRetModel.getStatusMsg());
						}
					}

					@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					NetAlertEnum.showHttpFailureToast(arg0);
					mNextButton.setEnabled(true);
				}
			});
	}

	/**
	 * Pending ticks are removed before the final update; otherwise a queued message would restart
	 * the countdown from 0 and run the reset twice.
	 */
	private void resetVerifyButton() {
		getHandler().removeMessages(MSG_COUNT_DOWN);
		mCountDown = 0;
		upateVerfiyButton();
	}

	/**
	 * Asks the server to send a code to mMobile; the user ID goes in the URL query and the number
	 * in the POST body.
	 */
	private void doGetVerifyCode() {
		RequestParams params = new RequestParams();
		params.add("mobile", mMobile);

		String url = UrlConfig.BIND_MOBILE_GET_VERIFY+"&userId=" + EClassApplication.getApplication().getCurrentUser().getUserId();
		// The client's timeout is raised to 25000 ms for this request.
		EClassApplication
				.getApplication()
				.getClient()
				.setTimeOut(25000)
				.post(this, url, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Gson gson = new Gson();
						BasicRetModel basicRetModel = gson.fromJson(arg2,
								BasicRetModel.class);

						// Only status 0 marks the code as sent; every other status shows an error
						// and ends the countdown so a new request can be made.
						if (basicRetModel.getStatusCode() == 0) {
							ToastUtil.showHookToast(
									SettingsEditMobileActivity.this,
									R.string.msg_verify_code_sent);
							hasSentVericode = true;
						} else if (basicRetModel.getStatusCode() == -8003) {
							ToastUtil.showErrorToast(
									SettingsEditMobileActivity.this,
									R.string.notice_number_bind_by_other);
							resetVerifyButton();
							hasSentVericode = false;
						} else if (basicRetModel.getStatusCode() == -7005) {
							ToastUtil
									.showErrorToast(
											SettingsEditMobileActivity.this,
											R.string.notice_msg_sent_two_many_times);
							resetVerifyButton();
						hasSentVericode = false;
						} else {
							ToastUtil.showErrorToast(SettingsEditMobileActivity.this,
									R.string.service_error);
							resetVerifyButton();
							hasSentVericode = false;
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// The HTTP status code picks the toast, and the reset also re-enables the
						// link and clears hasSentVericode.
						NetAlertEnum.showHttpFailureToast(arg0);
						resetVerifyButton();
					}
				});
	}

}
