/*
 * Collects a new password twice and keeps the commit button disabled until both fields contain
 * text. On commit it checks the format and that the two entries match, then posts the encrypted
 * password to the reset endpoint. The request also carries the login name and security code taken
 * from the host activity's intent. A zero status code clears auto login, opens the login screen
 * with the mobile extra and finishes the host activity. The top bar's left area asks for
 * confirmation in a choose dialog before leaving.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.BasicRetModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.EncodeUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.LoginView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher{

	public static final String TAG = "ResetPasswordFragment";
	
	private TopBar mTopBar;
	
	private EditText mEditNewPwd,mEditPwdAgain;
	private Button mButtonCommit;
	private ChooseDialog mChooseDialog;
	
	/**
	 * Set in onClick before checkPassword and doCommitment run, and both read it, so it must be
	 * assigned first.
	 */
	private String mPassword;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
		mEditNewPwd = (EditText)view.findViewById(R.id.edit_new_password);
		mEditPwdAgain = (EditText)view.findViewById(R.id.edit_password_again);
		mButtonCommit = (Button)view.findViewById(R.id.btn_commit);
		mTopBar = (TopBar)view.findViewById(R.id.top_bar);
		mButtonCommit.setOnClickListener(this);
		// Passing this as the listener routes the top bar's left area to the left_area case of
		// onClick.
		mTopBar.init(true, R.string.set_new_password, this);
		mTopBar.setLeftText(R.string.label_return);
		mEditNewPwd.addTextChangedListener(this);
		mEditPwdAgain.addTextChangedListener(this);
		// Starts disabled because afterTextChanged only runs after the first edit, so both empty
		// fields would otherwise leave it enabled.
		mButtonCommit.setEnabled(false);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_area:
			doBackPress();
			
			break;
		case R.id.btn_commit:
			Util.hideKeyboardLayout(v);
			mPassword = mEditNewPwd.getText().toString();
			String password_again = mEditPwdAgain.getText().toString();
			// Format is checked before equality, so "abc" typed twice gets the format notice
			// rather than the mismatch notice.
			if(!checkPassword()){
				ToastUtil.showNoticeToast(getActivity(), getString(R.string.input_number_alpha_combination));
			}else if(!mPassword.equals(password_again)){
				ToastUtil.showNoticeToast(getActivity(), getString(R.string.msg_two_pwd_not_same));
			}else{
				// With no network the request is never built and only a no-network toast is shown.
				if (Util.isNetOn()){
					doCommitment();
				}else{
					NetAlertEnum.NO_NET.showToast();
				}
			}
			break;
		}
	}

	private boolean checkPassword(){
		// Accepts 6 to 16 ASCII letters or digits; the anchors make find() match the whole string,
		// so "abc123" passes while "abc12" (five characters) and "abc_123" (underscore) fail.
		String regEx = "^[0-9a-zA-Z]{6,16}$";  
	    Pattern   p   = Pattern.compile(regEx);  
	    Matcher   m   = p.matcher(mPassword);  
	    return m.find();
	}

	private void doCommitment(){
		RequestParams requestParams = new RequestParams();
		// Read here so the success callback can copy it into the login intent.
		String mobile = getActivity().getIntent().getStringExtra("mobile");
		String loginName = getActivity().getIntent().getStringExtra("login_name");
		// The login name is sent as a value paired with a key that names its field, together with
		// the security code passed to the host activity.
		requestParams.add("key","login_name");
		requestParams.add("value",loginName);
		requestParams.add("securityCode",getActivity().getIntent().getStringExtra("securityCode"));
		try {
			requestParams.add("newPassword",new EncodeUtil().encrypt(mPassword));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = UrlConfig.RESET_PASSWORD;
		LogUtil.info(TAG, "doCommitment", "url: " + url);
		EClassApplication.getApplication().getClient().post(getActivity(), url, requestParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				LogUtil.info(TAG, "doCommitment", "response: " + responseString);
				Gson gson = new Gson();
				BasicRetModel basicRetModel = gson.fromJson(responseString,BasicRetModel.class);
				LogUtil.info(TAG, "doCommitment", "BasicRetModel: " + basicRetModel);
				// Only status code 0 counts as success; any other code shows the service error
				// toast and stays on this screen.
				if(basicRetModel.getStatusCode() == 0){
					ToastUtil.showHookToast(EClassApplication.getApplication(), R.string.commit_success);
					Intent intent = new Intent(EClassApplication.getApplication(),LoginView.class);
					// CLEAR_TOP removes the activities above an existing LoginView in the task
					// instead of stacking a new one on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("com.eclass.views.loginview:resetpassord");
					intent.putExtra("mobile", mobile);
					// Auto login is switched off before the login screen is opened.
					SettingsManager.setAutoLogin(false);
					// The response can arrive after the fragment is detached, when getActivity()
					// returns null and the screen the user left opens nothing.
					if (getActivity() != null) {
						startActivity(intent);
						getActivity().finish();
					}
					
				}else{
					ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.service_error);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// The HTTP status code chooses which failure toast is shown.
				NetAlertEnum.showHttpFailureToast(statusCode);
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields are read on every edit because the same watcher is attached to each, and the
		// button tracks whether both are non-empty; spaces count as text.
		String num1 = mEditNewPwd.getEditableText().toString();
		String num2 = mEditPwdAgain.getEditableText().toString();
		if(!num1.isEmpty() && !num2.isEmpty()){
			mButtonCommit.setEnabled(true);
		}else{
			mButtonCommit.setEnabled(false);
		}
	}
	
	/**
	 * Runs from the top bar's left area and shows a two-button confirmation instead of leaving at
	 * once.
	 */
	public void doBackPress(){
		Util.hideKeyboardLayout(mEditNewPwd);
		showChooseDialog(getString(R.string.msg_exit_reset_pwd), getString(R.string.cancel), getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The left (cancel) button only closes the dialog; the right button also
						// finishes the host activity.
						DialogUtil.cancelDialog(mChooseDialog);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.cancelDialog(mChooseDialog);
						getActivity().finish();
					}
				});
	}
	
	private void showChooseDialog(String title, String lefttext,String righttext, DialogInterface.OnClickListener leftClickListener,DialogInterface.OnClickListener rightClickListener) {
		// Any earlier dialog is dismissed before the field is replaced, so at most one choose
		// dialog is shown at a time.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(getActivity(),title, lefttext, righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
