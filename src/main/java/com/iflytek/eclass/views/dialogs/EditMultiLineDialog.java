/*
 * Multi-line text entry dialog with a title, two buttons, a hint and preset content. Setters store
 * these values until init() copies them into the views during onCreate, which runs on the first
 * show(). Only the content can also be replaced while the dialog is showing. show() requests the
 * soft keyboard for the text field, and button taps go to caller listeners with which 0 for left
 * and 1 for right.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.Util;

public class EditMultiLineDialog extends Dialog implements View.OnClickListener {

	private Button editMultiLineLeftButton;
	private Button editMultiLineRightButton;
	private TextView editMultiLineTitle;
	/**
	 * Public and null until onCreate, so callers reading it directly must wait until the dialog
	 * has been shown.
	 */
	public EditText editMultiLineContent;
	private String mTitle;
	private String mLeftText;
	private String mRightText;
	private String mContent;
	private String mHint;
	private DialogInterface.OnClickListener leftListener;
	private DialogInterface.OnClickListener rightListener;

	public EditMultiLineDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_multi_line);

		setCanceledOnTouchOutside(false);
		setCancelable(true);

		editMultiLineContent = (EditText) findViewById(R.id.define_content);

		editMultiLineTitle = (TextView) findViewById(R.id.title);
		editMultiLineLeftButton = (Button) findViewById(R.id.left);
		editMultiLineRightButton = (Button) findViewById(R.id.right);

		editMultiLineLeftButton.setOnClickListener(this);
		editMultiLineRightButton.setOnClickListener(this);
		init();
	}

	private void init() {
		if (!TextUtils.isEmpty(mTitle)) {
			editMultiLineTitle.setText(mTitle);
		}
		if (!TextUtils.isEmpty(mLeftText))
			editMultiLineLeftButton.setText(mLeftText);
		if (!TextUtils.isEmpty(mRightText))
			editMultiLineRightButton.setText(mRightText);
		if (!TextUtils.isEmpty(mHint))
			editMultiLineContent.setHint(mHint);
		// Unlike the other values, content is checked only for null, so an empty string still
		// clears the field.
		if (mContent != null)
			editMultiLineContent.setText(mContent);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setButtonLeft(String text,
			DialogInterface.OnClickListener onClickListener) {
		mLeftText = text;
		this.leftListener = onClickListener;
	}

	public void setButtonRight(String text,
			DialogInterface.OnClickListener onClickListener) {
		mRightText = text;
		this.rightListener = onClickListener;
	}

	public void setContent(String content) {
		mContent = content;
		// The text is written to the field while the dialog is showing; otherwise it is stored
		// and applied in init().
		if (isShowing())
			editMultiLineContent.setText(mContent);
	}

	public void setHint(String hint) {
		mHint = hint;
	}

	public String getEditContent() {
		// Returns null whenever the dialog is not showing, including after dismiss. Read it from a
		// button listener before dismissing.
		return isShowing() ? editMultiLineContent.getEditableText().toString()
				: null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Only the left button hides the keyboard before its listener runs; the right button
			// leaves the keyboard as it is.
			Util.hideKeyboardLayout(v);
			if (leftListener != null)
				leftListener.onClick(this, 0);
			break;
		case R.id.right:
			if (rightListener != null)
				rightListener.onClick(this, 1);
			break;
		default:
			break;
		}
	}

	public void show() {
		super.show();
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after super.show(), which creates the views on the first call, so the field is set
        // by the time it is used here.
        inputManager.showSoftInput(editMultiLineContent, 0);
	}
}
