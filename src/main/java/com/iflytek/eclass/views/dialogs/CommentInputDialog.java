/*
 * Shows a full-width text box at the bottom of the screen with a send button, and opens the soft
 * keyboard when shown. Sending non-empty text cancels the dialog, passes the text to the
 * OnSendListener and clears the box. Send, an outside tap and back all close the dialog through
 * cancel(). Its listener hides the keyboard and then dismisses the dialog, so the keyboard goes
 * away on each of these paths.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class CommentInputDialog extends Dialog {
	private EditText mEdit;
	private Button mSendBtn;
	private OnSendListener listener;
	private InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);
	private View praise;
	private View comment;

	public CommentInputDialog(Context context) {
		super(context, R.style.FoxDialog);
		setContentView(R.layout.layout_simple_input);
		mEdit = (EditText) findViewById(R.id.etComment);
		mEdit.setFocusable(true);
		mSendBtn = (Button) findViewById(R.id.send_comment_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = mEdit.getText().toString();
				// With empty text or no listener set, the tap does nothing and the dialog stays
				// open. cancel runs first, so the keyboard is already being hidden when onSend is
				// called.
				if (!TextUtils.isEmpty(msg) && listener != null) {
					CommentInputDialog.this.cancel();
					listener.onSend(msg);
					mEdit.setText("");

				}
			}
		});
		praise = findViewById(R.id.praise);
		comment = findViewById(R.id.comment);
		// Of these three views, only the send button is left visible.
		praise.setVisibility(View.GONE);
		comment.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.VISIBLE);
		setCanceledOnTouchOutside(true);
		// The window takes the width UIhelper reports for the screen and sits at the bottom edge.
		int width = UIhelper.getScreenWidth();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setImeVisibility(false);
				CommentInputDialog.this.dismiss();
			}
		});
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consume = false;
				// Back is handled by cancelling and consuming the key, so the default back
				// handling does not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					CommentInputDialog.this.cancel();
					consume = true;
				}
				return consume;
			}
		});
	}

	public void setOnSendListener(OnSendListener listener) {
		this.listener = listener;
	}

	public static interface OnSendListener {
		public void onSend(String str);
	}

	/**
	 * Bound to the thread that creates the dialog and used to defer the keyboard request.
	 */
	private Handler handler = new Handler();
	private Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mEdit, 0);
			}
		}
	};

	/**
	 * Overridden so that each display also requests the keyboard.
	 */
	public void show() {
		super.show();
		setImeVisibility(true);
	}

	private void setImeVisibility(boolean visible) {
		if (visible) {
			// Posting delays showSoftInput to a later pass of the message loop, after show has
			// returned.
			handler.post(mShowImeRunnable);

		} else {
			// Removing the queued runnable keeps a pending show request from reopening the
			// keyboard after the dialog is cancelled.
			handler.removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			}
		}
	}

}
