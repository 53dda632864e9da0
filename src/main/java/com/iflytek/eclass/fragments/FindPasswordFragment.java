/*
 * First step of password recovery: checks a mobile number, sends an SMS code for an account bound
 * to that number, and verifies the code. Pressing "get code" queries the accounts for the number
 * and shows a picker. Picking an account stores its login name, starts a 60-second countdown on
 * the button, and requests the code. "Next step" posts the number with the MD5 of the entered
 * code. On success it opens ResetPasswordActivity with the number, the hashed code and the login
 * name, then finishes this activity. The countdown runs on the BaseFragment handler: handleMessage
 * calls upateVerfiyButton for each MSG_COUNT_DOWN, and the button is re-enabled by the final tick
 * or by resetVerifyButton on any failure.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.databody.FindPwdAccountsData;
import com.iflytek.eclass.models.BasicRetModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.ResetPasswordActivity;
import com.iflytek.eclass.views.dialogs.FindPasswordAccountsDialog;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordFragment extends BaseFragment implements
		View.OnClickListener, TextWatcher {
	public static final String TAG = "FindPasswordFragment";

	/**
	 * Delay in milliseconds between countdown ticks.
	 */
	public static final long MILLS_TIMER = 1000;

	public static final int MSG_COUNT_DOWN = 0;
	/**
	 * Seconds the countdown starts from when an account is picked.
	 */
	public static final int COUNT_INTERVAL = 60;

	private EditText mMobileEdit;
	private EditText mVerifyEdit;
	private Button mGetVerifyButton;
	private Button mNextStepButton;
	private TopBar mTopBar;

	/**
	 * Trimmed number read on the last button press. When the view is recreated, onCreateView puts
	 * it back into the field.
	 */
	private String mMobile;

	private String mVerifyCode;

	/**
	 * Login name of the account picked in the dialog. It stays null until a pick, and
	 * doAccountVerify refuses to run while it is null.
	 */
	private String mLoginName;

	/**
	 * Seconds left on the verify button. A value above 0 means ticks are still queued.
	 */
	private int mCountDown;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountDown = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_find_password, container, false);

		mTopBar = (TopBar) root.findViewById(R.id.top_bar);
		mMobileEdit = (EditText) root.findViewById(R.id.edit_mobile);
		mVerifyEdit = (EditText) root.findViewById(R.id.edit_verify);
		mGetVerifyButton = (Button) root.findViewById(R.id.btn_get_verify);
		mNextStepButton = (Button) root.findViewById(R.id.btn_next_step);

		mTopBar.init(true, R.string.find_password, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideKeyboardLayout(v);
				getActivity().finish();
			}
		});
		mTopBar.setLeftText(R.string.label_return);
		mGetVerifyButton.setText(R.string.get_verify_code);

		mMobileEdit.addTextChangedListener(this);
		mVerifyEdit.addTextChangedListener(this);
		// Stays disabled until afterTextChanged sees text in both fields.
		mNextStepButton.setEnabled(false);

		mGetVerifyButton.setOnClickListener(this);
		mNextStepButton.setOnClickListener(this);

		if (!TextUtils.isEmpty(mMobile)) {
			mMobileEdit.setText(mMobile);
			mMobileEdit.setSelection(mMobile.length());
		}

		return root;
	}

	/**
	 * Each call shows the current count, decrements it, and queues the next tick a second later.
	 * Trace from 60: the labels run 60 down to 1, then the tick at 0 restores the original text
	 * and re-enables the button, about 61 seconds in all.
	 */
	public void upateVerfiyButton() {
		if (mCountDown > 0) {
			mGetVerifyButton.setText(String.format(getResources().getString(R.string.formater_regain), mCountDown--));
			getHandler().sendEmptyMessageDelayed(MSG_COUNT_DOWN, MILLS_TIMER);
		} else {
			mGetVerifyButton.setText(R.string.get_verify_code);
			mGetVerifyButton.setEnabled(true);
		}
	}

	private void resetVerifyButton() {
		// Removing the queued tick and zeroing the count makes the following call take the else
		// branch at once, restoring the label and enabling the button.
		getHandler().removeMessages(MSG_COUNT_DOWN);
		mCountDown = 0;
		upateVerfiyButton();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_get_verify:
				Util.hideKeyboardLayout(view);
				mMobile = mMobileEdit.getText().toString().trim();
				if (TextUtils.isEmpty(mMobile)) {
					ToastUtil.showNoticeToast(getActivity(), getResources().getString(R.string.input_mobile_number));
				} else if (!StringUtils.isMobileNumber(mMobile)) {
					ToastUtil.showNoticeToast(getActivity(), getResources().getString(R.string.notice_wrong_mobile_format));
				} else {
					// 先查询手机号的帐号
					doQueryUserList();
				}
				break;

			case R.id.btn_next_step:
				Util.hideKeyboardLayout(view);
				mMobile = mMobileEdit.getText().toString().trim();
				mVerifyCode = mVerifyEdit.getText().toString().trim();
				// Only the format is checked here. Empty fields cannot reach this branch because
				// the button is disabled while either field is empty.
				if (!StringUtils.isMobileNumber(mMobile)) {
					ToastUtil.showNoticeToast(getActivity(), getResources().getString(R.string.notice_wrong_mobile_format));
				} else {
					if (!Util.isNetOn()) {
						NetAlertEnum.NO_NET.showToast();
					} else {
						doAccountVerify();
					}
				}
				break;
		}
	}

	private void showAccountListDialog(final List<UserModel> users) {
		List<FindPwdAccountsData> dataList = new ArrayList<>();
		for (UserModel userModel : users) {
			// Rows are built in the same order as users, so a dialog position indexes users
			// directly. Every user must have a non-null avatar.
			FindPwdAccountsData data = new FindPwdAccountsData(userModel.getAvatar().getMiddle(), userModel.getUserName(), userModel.getLoginName());
			dataList.add(data);
		}

		final FindPasswordAccountsDialog dialog = new FindPasswordAccountsDialog(getActivity(), dataList);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The countdown starts as soon as an account is picked, before the request is
				// sent. Every failure path calls resetVerifyButton to undo it.
				mGetVerifyButton.setEnabled(false);
				mCountDown = COUNT_INTERVAL;
				getHandler().sendEmptyMessage(MSG_COUNT_DOWN);

				UserModel userModel = users.get(position);
				// This is the only place mLoginName is set, which unlocks doAccountVerify.
				mLoginName = userModel.getLoginName();
				doGetVerifyCode(userModel.getUserId());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void doGetVerifyCode(String userId) {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			resetVerifyButton();
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.add("phoneNum", mMobile); // 手机号
		String url = UrlConfig.GET_VERIFY_CODE;
		LogUtil.info(TAG, "doGetVerifyCode", "url" + ": " + url + ", " + "requestParams" + ": " + requestParams);
		// The code request uses a 25-second timeout on the shared client and posts only the phone
		// number.
		EClassApplication.getApplication().getClient().setTimeOut(25000).post(getActivity(),
				url, requestParams, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response) {
						processGetVeriCodeOK(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable throwable) {
						NetAlertEnum.showHttpFailureToast(statusCode);
						resetVerifyButton();
					}
				});
	}

	/**
	 * A status of 0 shows the "code sent" toast and leaves the countdown running. Each known
	 * negative status maps to its own error message, and every non-zero status resets the button.
	 * Example: -7005 shows msg_error_too_many_times.
	 */
	private void processGetVeriCodeOK(String response) {
		LogUtil.info(TAG, "doGetVerifyCode", "response" + ": " + response);
		Gson gson = new Gson();
		BasicRetModel basicRetModel = gson.fromJson(response, BasicRetModel.class);
		LogUtil.info(TAG, "doGetVerifyCode", "BasicRetModel" + ": " + basicRetModel);
		if (basicRetModel.getStatusCode() == 0) {
			ToastUtil.showHookToast(EClassApplication.getApplication(), R.string.msg_verify_code_sent);
		} else {
			if (basicRetModel.getStatusCode() == -7005) {
				ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.msg_error_too_many_times);
			} else if (basicRetModel.getStatusCode() == -7003) {
				ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.msg_user_not_exist);
			} else if (basicRetModel.getStatusCode() == -7002) {
				ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.msg_sms_send_error);
			} else if (basicRetModel.getStatusCode() == -7001) {
				ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.msg_vericode_generate_error);
			} else {
				ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.service_error);
			}
			resetVerifyButton();
		}
	}

	private void doAccountVerify() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			return;
		}

		if (mLoginName == null) {
			ToastUtil.showNoticeToast(getActivity(), R.string.please_get_vericode_first);
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.add("mobile", mMobile); // 手机号
		// The code is sent as the MD5 of the trimmed input, and the same hash is passed on to the
		// reset screen.
		requestParams.add("securityCode", Util.MD5(mVerifyCode)); // 验证码
		String url = UrlConfig.VERIFY_MOBILE_ACCOUNT;
		LogUtil.info(TAG, "doAccountVerify", "url" + ": " + url);

		EClassApplication.getApplication().getClient()
				.post(getActivity(), url, requestParams, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						LogUtil.info(TAG, "doAccountVerify", "response" + ": " + response);
						Gson gson = new Gson();
						BasicRetModel basicRetModel = gson.fromJson(response, BasicRetModel.class);
						LogUtil.info(TAG, "doAccountVerify", "BasicRetModel" + ": " + basicRetModel);
						if (basicRetModel.getStatusCode() == 0) {
							// 跳到重设密码页
							Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
							intent.putExtra("mobile", mMobile);
							intent.putExtra("securityCode", Util.MD5(mVerifyCode));
							intent.putExtra("login_name", mLoginName);
							startActivity(intent);
							// Finishing the activity keeps Back from returning to this step after
							// the reset screen opens.
							getActivity().finish();
						} else {
							// Only -7004 has its own message. Any other non-zero status shows the
							// generic service error.
							if (basicRetModel.getStatusCode() == -7004) {
								ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.msg_verify_code_fail);
							} else {
								ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.service_error);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
						NetAlertEnum.showHttpFailureToast(statusCode);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void doQueryUserList() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			resetVerifyButton();
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.add("phone", mMobile);
		String url = UrlConfig.QUERY_USER_LIST;
		EClassApplication.getApplication().getClient().post(getActivity(),
				url, requestParams, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							int resultStatusCode = jsonObject.optInt("statusCode");
							// A non-zero statusCode or a missing result array ends without any
							// message.
							if (resultStatusCode == 0) {
								JSONArray jsonArray = jsonObject.optJSONArray("result");
								if (jsonArray != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<UserModel>>() {
									}.getType();
									ArrayList<UserModel> users = gson.fromJson(jsonArray.toString(), type);
									// An empty or absent user list is reported as "user not exist"
									// and no dialog opens.
									if (Util.isEmptyList(users)) {
										ToastUtil.showErrorToast(getActivity(), R.string.msg_user_not_exist);
									} else {
										// 展示账号选择框
										showAccountListDialog(users);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not a JSON object shows the incorrect-response toast.
							NetAlertEnum.RESPONSE_INCORRECT.showToast();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable throwable) {
						NetAlertEnum.showHttpFailureToast(statusCode);
					}
				});
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_COUNT_DOWN:
				upateVerfiyButton();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String mobile = mMobileEdit.getText().toString().trim();
		String veriCode = mVerifyEdit.getText().toString().trim();

		if (!mobile.isEmpty() && !veriCode.isEmpty()) {
			mNextStepButton.setEnabled(true);
		} else {
			mNextStepButton.setEnabled(false);
		}
	}

}
