/*
 * Shows a success dialog with a close button and a share button, and forwards each tap to a
 * listener the caller registers. Clicks never dismiss the dialog on their own, so each listener
 * decides whether to close it. A tap whose listener is unset does nothing.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class ContactSuccessDialog extends Dialog implements
		View.OnClickListener {

	private DialogInterface.OnClickListener closeListener;
	private TextView mCloseBtn;
	private Context mContext;

	private TextView share_btn;
	private DialogInterface.OnClickListener shareListener;

	public ContactSuccessDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		mContext = context;
	}

	/**
	 * Runs on the first show(). Outside taps are ignored, but the back key can still cancel.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_dialog_success);

		setCanceledOnTouchOutside(false);
		setCancelable(true);

		mCloseBtn = (TextView) findViewById(R.id.close_btn);
		share_btn = (TextView) findViewById(R.id.share_btn);

		mCloseBtn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		init();
	}

	private void init() {

	}

	public void setButtonShare(DialogInterface.OnClickListener onClickListener) {
		this.shareListener = onClickListener;
	}

	public void setButtonClose(DialogInterface.OnClickListener onClickListener) {
		this.closeListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		// Close reports which 0 and share reports which 1, so one listener object can serve both
		// buttons.
		switch (v.getId()) {
		case R.id.close_btn:
			if (closeListener != null)
				closeListener.onClick(this, 0);
			break;
		case R.id.share_btn:
			if (shareListener != null)
				shareListener.onClick(this, 1);
			break;
		default:
			break;
		}
	}

	public void show() {
		super.show();
	}

}
