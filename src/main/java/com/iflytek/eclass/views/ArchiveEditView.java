/*
 * Edits one text value passed in the "uid", "key", "content" and "childId" intent extras, then
 * sends it to the archive set-user-info URL through the application's HTTP client. On success it
 * returns uid, key and the saved text to the caller with RESULT_OK. The back button and back key
 * both return RESULT_CANCELED. The clear and save buttons are enabled or disabled as the text
 * changes and a request starts or fails. Half a second after creation, a background thread asks
 * the main thread to focus the editor and show the soft keyboard.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ArchiveEditView extends InsideActivity {
	private final String TAG = "ArchiveEditView";

	/**
	 * These start empty and are replaced from the intent in onCreate. After a successful save, uid
	 * may be replaced by the userId the server returns.
	 */
	private String key = "";
	private String content = "";
	private String uid = "";
	private String childId = "";

	private EditText edit;
	private TextView save;
	private Button clear;
	private InputMethodManager imm;

	private EClassApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here, before any view exists, so buttonClick, onKeyDown, save and UIThread
		// can all hide or show the keyboard.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.archive_edit_view);

		edit = (EditText) findViewById(R.id.edit);
		save = (TextView) findViewById(R.id.save);
		clear = (Button) findViewById(R.id.clear);

		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());

		Intent intent = getIntent();
		try {
            uid = intent.getStringExtra("uid");
			key = intent.getStringExtra("key");
			content = intent.getStringExtra("content");
			childId= intent.getStringExtra("childId");
		} catch (Exception e) {
		}

		// Prefilled text is shown with the cursor moved to its end; "abc" puts the cursor at 3.
		// With no prefill, clear keeps its layout state until the first edit.
		if (content.length() > 0) {
			edit.setText(content);
			try {
				edit.setSelection(content.length());
			} catch (Exception e) {

			}
			clear.setEnabled(true);
		}

		edit.addTextChangedListener(new TextWatcher() {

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
				if (edit.getText().length() > 0) {
					clear.setEnabled(true);
				} else {
					clear.setEnabled(false);
				}
				save.setEnabled(true);
			}
		});

		// Delays focus so the keyboard is requested only after the screen is up; see UIThread.
		UIThread thread = new UIThread();
		thread.start();

	}

	/**
	 * Chooses the action by the clicked view's id; ids not listed are ignored.
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.save:
			save();
			break;
		case R.id.clear:
			// Emptying the text fires afterTextChanged, which disables clear and enables save.
			edit.setText("");
			break;
		}

	}

	private void save() {
		// Stored in the field so the success handler can put exactly the sent text into the
		// result.
		content = edit.getText().toString();

		// Blocks a second submit while this one is pending. onFailure or the next edit enables it
		// again.
		save.setEnabled(false);

		RequestParams params = new RequestParams();
		params.add("userId", uid);
		params.add("key", key);

		try {
			params.add("value", content);
		} catch (Exception e) {
			params.add("value", "");
			e.printStackTrace();
		}

		params.add("childId", childId);

		String url = UrlConfig.ARCHIVE_SET_USERINFO;

		String reqToken = app.getToken(url);

		// Without a token for the URL, the request is not sent and only an error toast appears.
		if (reqToken == null) {
			ToastUtil.showErrorToast(
					ArchiveEditView.this,
					getResources().getString(R.string.info_token_fail));
		} else {
			// Sent as a GET, so userId, key, value and childId travel as query parameters.
			app.getClient().get(ArchiveEditView.this, url, params,
					new TextHttpResponseHandler() {
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								// The body must be JSON with a "userId" string. Anything else
								// throws here and goes to the failure toast, and the screen stays
								// open. An empty userId keeps the current uid.
								JSONObject jsonObj = new JSONObject(responseString);
								String userId = jsonObj.getString("userId");
								if (userId.length() > 0) {
									uid = userId;
								}
								ToastUtil.showHookToast(
										ArchiveEditView.this,
										getResources().getString(
												R.string.info_edit_success));
								Intent intent = new Intent();
								intent.putExtra("uid", uid);
								intent.putExtra("key", key);
								intent.putExtra("content", content);
								setResult(Activity.RESULT_OK, intent);
								imm.hideSoftInputFromWindow(edit.getWindowToken(),
										0);
								finish();
							} catch (Exception e) {
								ToastUtil
										.showErrorToast(
												ArchiveEditView.this,
												getResources().getString(
														R.string.info_edit_fail));
							}
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Lets the user retry; the toast text is picked from the HTTP status
							// code.
							save.setEnabled(true);
							NetAlertEnum.showHttpFailureToast(statusCode);
						}
	
					});

		}
	}

	/**
	 * Sleeps 500 ms off the main thread so onCreate is not blocked; if interrupted, focus and
	 * keyboard are never requested.
	 */
	private class UIThread extends Thread {

		@Override
		public void run() {
			try {
				sleep(500);
				// Focus and the keyboard are the main thread's: only it may touch the views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						edit.requestFocus();
						imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the back button. Other keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
