/*
 * Lets a user attach a mobile number to the account in the LoginResultModel carried by the host
 * activity's intent, in two network steps: request an SMS verification code, then confirm the
 * number with that code. Tapping the get-code text validates the number, starts a 60-step
 * countdown driven by delayed handler messages and posts the request. Any error reply or HTTP
 * failure on that request cuts the countdown short so a new code can be asked for. Two text
 * watchers enable the next button only while both fields hold text, and a successful bind routes
 * the user to class setup or the home page. The hasSentVericode flag is set when a code was sent
 * and cleared when the countdown ends or is reset; it decides whether leaving asks for
 * confirmation first.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.BasicRetModel;
import com.iflytek.eclass.models.BindResultModel;
import com.iflytek.eclass.models.LoginResultModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AddClassInfoActivity;
import com.iflytek.eclass.views.HomepageView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 *
 * Bind mobile number fragment.
 * 
 */
public class BindMobileFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "BindMobileFragment";

	// delay timer between handling message
	public static final long MILLS_TIMER = 1000;

	/**
	 * Starting value of mCountDown; with one tick per MILLS_TIMER the get-code text stays disabled
	 * for about this many seconds.
	 */
	public static final int COUNT_INTERVAL = 60; // seconds

	/**
	 * The only message code handleMessage acts on; each one advances the countdown by one step.
	 */
	public static final int MSG_COUNT_DOWN = 0;

	private TopBar mTopBar;

	// for mobile
	private EditText mMobileEdit;

	private ImageView mMobileIcon;

	private String mMobile;

	// for verify code

	private EditText mVerifyEdit;

	private ImageView mVerifyIcon;

	private String mVerifyCode;

	private TextView mGetVerifyText;

	private Button mNextButton;

	/**
	 * Seconds still to show on the get-code text: set to COUNT_INTERVAL on a request, decremented
	 * per tick, and forced to 0 by resetVerifyButton.
	 */
	private int mCountDown;

	/**
	 * Read from the launching intent in onCreate; its user supplies the userId and role used when
	 * binding, so the activity must be started with the login_result_model extra.
	 */
	private LoginResultModel mLoginModel;

	/**
	 * Created on first use by showChooseDialog, reused afterwards, and released in onDestroy.
	 */
	private ChooseDialog mChooseDialog;

	/**
	 * True only from a successful code request until the countdown ends or is reset; while true,
	 * leaving asks for confirmation.
	 */
	private boolean hasSentVericode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recieve model
		mLoginModel = (LoginResultModel) getActivity().getIntent()
				.getSerializableExtra("login_result_model");

		hasSentVericode = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bind_mobile, container,
				false);

		initTopBar(root);
		
		mMobileIcon = (ImageView) root.findViewById(R.id.icon_mobile);

		mMobileEdit = (EditText) root.findViewById(R.id.mobile_edit);

		mVerifyIcon = (ImageView) root.findViewById(R.id.icon_verify);

		mVerifyEdit = (EditText) root.findViewById(R.id.verify_edit);

		mGetVerifyText = (TextView) root.findViewById(R.id.get_verify_code);

		mNextButton = (Button) root.findViewById(R.id.next_step_button);

		// Each watcher also checks the other field, so the next button follows both inputs
		// whichever one changes.
		mMobileEdit.addTextChangedListener(mWatcher1);
		mVerifyEdit.addTextChangedListener(mWatcher2);
		mNextButton.setOnClickListener(this);
		mGetVerifyText.setOnClickListener(this);

		// Starts disabled because both fields are empty until the watchers see text.
		mNextButton.setEnabled(false);

		return root;
	}

	private void initTopBar(View root) {
		
		mTopBar = (TopBar) root.findViewById(R.id.top_bar);
		// This fragment is passed as the top bar's listener, and clicks on left_area are handled
		// in onClick.
		mTopBar.init(true, R.string.binding_mobile, this);
		mTopBar.setLeftText(R.string.label_return);
	}

	/**
	 * Shows the current count, then decrements it and reschedules itself through MSG_COUNT_DOWN.
	 * Starting at 60, the text shows 60, 59, ... 1 over about 59 seconds. The tick that finds 0
	 * restores the original label, re-enables the text and clears hasSentVericode.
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

	/**
	 * Ticks posted through getHandler arrive here.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_COUNT_DOWN:
			upateVerfiyButton();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code:
			mMobile = mMobileEdit.getText().toString().trim();
			// An empty number gets its own prompt before the format check.
			if (TextUtils.isEmpty(mMobile)) {
				ToastUtil.showNoticeToast(getActivity(),
						getResources().getString(R.string.input_mobile_number));
				return;
			}

			if (!StringUtils.isMobileNumber(mMobile)) {
				ToastUtil.showNoticeToast(
						getActivity(),
						getResources().getString(
								R.string.notice_wrong_mobile_format));
				return;
			}

			// Checked before the countdown starts, so an offline tap leaves the get-code text
			// usable.
			if (!Util.isNetOn()) {
				NetAlertEnum.NO_NET.showToast();
				return;
			}

			// count down
			mGetVerifyText.setEnabled(false);
			// The first tick is sent without delay so the count appears at once. The countdown
			// runs while the request is in flight, and resetVerifyButton cuts it short on failure.
			mCountDown = COUNT_INTERVAL;
			getHandler().sendEmptyMessage(MSG_COUNT_DOWN);

			doGetVerifyCode();

			break;

		case R.id.next_step_button:
			Util.hideKeyboardLayout(v);

			// Only the number's format is checked here; the watchers already require a non-empty
			// code before this button is enabled.
			mMobile = mMobileEdit.getText().toString().trim();
			mVerifyCode = mVerifyEdit.getText().toString().trim();

			if (!StringUtils.isMobileNumber(mMobile)) {
				ToastUtil.showNoticeToast(
						getActivity(),
						getResources().getString(
								R.string.notice_wrong_mobile_format));
				return;
			}

			doBindingMobile();
			break;

		case R.id.left_area:
			// Once a code was sent, leaving asks for confirmation instead of finishing right away.
			if (hasSentVericode) {
				showChooseDialog();
			} else {
				getActivity().finish();
			}
		}
	}

	private void showChooseDialog() {
		// Built once with a cancel action that only dismisses and a confirm action that also
		// finishes the host activity.
		if (mChooseDialog == null) {
			mChooseDialog = DialogUtil.createChooseDialog(getActivity(),
					getString(R.string.notice_msg_delay),
					getString(R.string.cancel), getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cancel
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// sure
							dialog.dismiss();
							getActivity().finish();
						}
					});

		}
		mChooseDialog.show();
	}

	private void doBindingMobile() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			return;
		}

		RequestParams requestParams = new RequestParams();

		// The code is sent as its MD5 digest, not as typed.
		requestParams.add("securityCode", Util.MD5(mVerifyCode));
		requestParams.add("mobile", mMobile);
		// The user id here comes from the login model, while doGetVerifyCode takes it from the
		// application's current user.
		requestParams.add("userId", mLoginModel.getUser().getUserId());
		String url = UrlConfig.BIND_MOBILE_CONFIRM;

		// the params carry the hashed verify code, so they are not logged
		LogUtil.info(TAG, "doBindingMobile", "url: " + url);
		EClassApplication.getApplication().getClient()
				.post(getActivity(), url, requestParams, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						LogUtil.info(TAG, "doBindingMobile", "response: "
								+ responseString);

						Gson gson = new Gson();
						BindResultModel basicRetModel = gson.fromJson(
								responseString, BindResultModel.class);

						LogUtil.info(TAG, "doBindingMobile",
								"BasicRetModel: " + basicRetModel);

						// On status 0 the stored current user's mobile is updated. Teachers
						// missing subject data then go to class setup; everyone else goes to the
						// home page with FLAG_ACTIVITY_CLEAR_TOP.
						if (basicRetModel.getStatusCode() == 0) {
							// set current user
							EClassApplication.getApplication()
									.getCurrentUser().setMobile(mMobile);
							// teacher or others
							if (mLoginModel.getUser().getRoleName()
									.equals("teacher")) {
								if (mLoginModel.isMissingSubject()) {
									Intent intent = new Intent(getActivity(),
											AddClassInfoActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(),
											HomepageView.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(getActivity(),
										HomepageView.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						} else if (basicRetModel.getStatusCode() == -1002) {
							// bind by other people(mobile bind by others)
							ToastUtil.showErrorToast(getActivity(), R.string.notice_number_bind_fail);
							// Ends the countdown at once so a new code can be requested for
							// another number.
							resetVerifyButton();
						} else {
							// Any other status shows the server's own message, using the
							// application context.
							ToastUtil.showErrorToast(EClassApplication
									.getApplication(), basicRetModel
									.getStatusMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						// A failed bind only shows a toast; the countdown keeps running.
						NetAlertEnum.showHttpFailureToast(statusCode);
					}

				});
	}

	/**
	 * Removing pending ticks first stops the delayed message chain. With the count at 0, the
	 * update then restores the label and clears hasSentVericode immediately.
	 */
	private void resetVerifyButton() {
		getHandler().removeMessages(MSG_COUNT_DOWN);
		mCountDown = 0;
		upateVerfiyButton();
	}

	private void doGetVerifyCode() {
		RequestParams requestParams = new RequestParams();
		// Only the mobile goes in the body. The user id is appended to the URL after '&', so the
		// base URL is expected to carry a query string already.
		requestParams.add("mobile", mMobile);

		// add user id
		String url = UrlConfig.BIND_MOBILE_GET_VERIFY + "&userId="
				+ EClassApplication.getApplication().getCurrentUser().getUserId();

		LogUtil.info(TAG, "doGetVerifyCode", "url: " + url
				+ ", requestParams: " + requestParams);

		// setTimeOut returns the client so the post can be chained; the 25000 ms timeout is set on
		// the application's shared client.
		EClassApplication.getApplication().getClient()
				.setTimeOut(25000)
				.post(getActivity(), url, requestParams, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						LogUtil.info(TAG, "doGetVerifyCode", "response: "
								+ responseString);

						Gson gson = new Gson();
						BasicRetModel basicRetModel = gson.fromJson(
								responseString, BasicRetModel.class);

						LogUtil.info(TAG, "doGetVerifyCode", "BasicRetModel: "
								+ basicRetModel);

						// Only status 0 marks a code as sent. Every other status, like an HTTP
						// failure, resets the countdown so the user can retry.
						if (basicRetModel.getStatusCode() == 0) {
							ToastUtil.showHookToast(getActivity(),
									R.string.msg_verify_code_sent);
							hasSentVericode = true;
						} else if (basicRetModel.getStatusCode() == -8003) {
							// has bound other account
							ToastUtil.showErrorToast(getActivity(),
									R.string.notice_number_bind_by_other);
							resetVerifyButton();
							hasSentVericode = false;
						} else if (basicRetModel.getStatusCode() == -7005) {
							// 短信发送操作过于频繁
							ToastUtil.showErrorToast(getActivity(),
									R.string.notice_msg_sent_two_many_times);
							resetVerifyButton();
							hasSentVericode = false;
						} else {
							ToastUtil.showErrorToast(
									EClassApplication.getApplication(),
									R.string.service_error);
							resetVerifyButton();
							hasSentVericode = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						NetAlertEnum.showHttpFailureToast(statusCode);

						// on http failure
						resetVerifyButton();
					}
				});
	}

	// constraint icon change
	private TextWatcher mWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
		}

		// An empty number gives a gray icon and a disabled button. Otherwise the icon turns blue,
		// and the button is enabled only if the code field also has text after trimming.
		@Override
		public void afterTextChanged(Editable s) {
			// check state of account
			String str = s.toString().trim();
			if (str.isEmpty()) {
				mMobileIcon.setImageResource(R.drawable.icon_mobile_gray);
				mNextButton.setEnabled(false);
			} else {
				mMobileIcon.setImageResource(R.drawable.icon_mobile_blue);
				// should check verify edit
				str = mVerifyEdit.getEditableText().toString().trim();
				if (str.isEmpty()) {
					mNextButton.setEnabled(false);
				} else {
					mNextButton.setEnabled(true);
				}
			}
		}
	};

	private TextWatcher mWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
		}

		// Mirrors the mobile watcher: the icon is orange when empty and blue otherwise, and the
		// button needs both fields non-empty. For example, a code of only spaces counts as empty.
		@Override
		public void afterTextChanged(Editable s) {
			// check state of verify code
			String str = s.toString().trim();
			if (str.isEmpty()) {
				mVerifyIcon.setImageResource(R.drawable.icon_verify_orange);
				mNextButton.setEnabled(false);
			} else {
				mVerifyIcon.setImageResource(R.drawable.icon_verify_blue);
				// should check mobile edit
				str = mMobileEdit.getEditableText().toString().trim();
				if (str.isEmpty()) {
					mNextButton.setEnabled(false);
				} else {
					mNextButton.setEnabled(true);
				}
			}
		}
	};

	@Override
	public int onBackKeyPressed() {
		// Same rule as the left_area click, so both exits behave alike.
		if (hasSentVericode) {
			showChooseDialog();
		} else {
			getActivity().finish();
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the lazily created dialog through DialogUtil and drops the reference with the
		// fragment.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = null;
	}

}
