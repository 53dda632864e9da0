/*
 * Non-cancelable loading dialog whose title line can be hidden at construction; the one-argument
 * constructor keeps it visible.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class LoadingDialog extends Dialog {
	private TextView loadingTitle;
	private String mTitle;
	/**
	 * Fixed at construction. False hides the title view in onCreate, and setTitle still writes
	 * text into the hidden view.
	 */
	private boolean showTextView;

	public LoadingDialog(Context context) {
		this(context, true);
	}

    public LoadingDialog(Context context, boolean showTextView) {
        super(context, R.style.DialogUtil);
        this.showTextView = showTextView;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jxt_dialog_loading);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		loadingTitle = (TextView) findViewById(R.id.title);
		if (!showTextView) {
			loadingTitle.setVisibility(View.GONE);
        } else {
            // A title set before the first show() is applied here; an empty one keeps the layout's
            // default text.
            if(!TextUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
                loadingTitle.setText(mTitle);
            }
        }
	}

	public void setTitle(String title) {
		mTitle = title;
		if (isShowing()) {
			loadingTitle.setText(mTitle);
		}
	}
}
