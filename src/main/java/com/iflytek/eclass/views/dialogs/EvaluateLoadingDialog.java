/*
 * Non-cancelable loading dialog whose title can be set before showing, when onCreate applies it,
 * or while showing, when the view updates at once.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class EvaluateLoadingDialog extends Dialog {
	private TextView mTextView;
	private String mTitle;

	public EvaluateLoadingDialog(Context context) {
		super(context, R.style.DialogUtil);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_evaluate_loading);
		mTextView = (TextView) findViewById(R.id.title);
		// An empty title keeps the layout's default text.
		if (!TextUtils.isEmpty(mTitle)) {
			mTextView.setText(mTitle);
		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public void setTitle(String title) {
		mTitle = title;
		// The isShowing check keeps this from touching mTextView before onCreate has assigned it.
		if (isShowing())
			mTextView.setText(title);
	}

}
