/*
 * Single-line text entry dialog with a title, two buttons and a hint, all set through setters that
 * only store values. onCreate runs on the first show(), inflates the layout and calls init() to
 * copy those values into the views, so the setters must be called before showing. show() then asks
 * the input method to open the keyboard for the text field. Button taps go to caller listeners,
 * which decide whether to dismiss.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class EditDialog extends Dialog implements View.OnClickListener {

	private Button editLeftButton;
	private Button editRightButton;
	private TextView editTitle;
	private EditText editContent;
	private String mTitle;
	private String mLeftText;
	private String mRightText;
	private DialogInterface.OnClickListener leftListener;
	private DialogInterface.OnClickListener rightListener;
	private String mHint;
	private Context mContext;
	/**
	 * Maximum length of the entry. A value of 0, the default, or any negative value means no
	 * length filter is installed.
	 */
	private int mMaxNum;

	public EditDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		mContext = context;
		mMaxNum = 0;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit);

		setCanceledOnTouchOutside(false);
		setCancelable(true);

		editContent = (EditText) findViewById(R.id.define_content);

		editTitle = (TextView) findViewById(R.id.title);
		editLeftButton = (Button) findViewById(R.id.left);
		editRightButton = (Button) findViewById(R.id.right);

		editLeftButton.setOnClickListener(this);
		editRightButton.setOnClickListener(this);
		init();
	}

	private void init() {
		// An empty or null text leaves the layout's own title, label or hint in place.
		if (!TextUtils.isEmpty(mTitle)) {
			editTitle.setText(mTitle);
		}
		if (!TextUtils.isEmpty(mLeftText))
			editLeftButton.setText(mLeftText);
		if (!TextUtils.isEmpty(mRightText))
			editRightButton.setText(mRightText);

		// For example, a limit of 20 installs a LengthFilter that rejects typing past 20
		// characters. setFilters replaces any filters the layout declared.
		if (mMaxNum > 0) {
			editContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					mMaxNum) });
		}

		if (!TextUtils.isEmpty(mHint))
			editContent.setHint(mHint);

	}

	/**
	 * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument picks this
	 * method, which only stores the text for init().
	 */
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

	public void setHint(String hint) {
		mHint = hint;
	}

	/**
	 * @param num
	 *            - 最大字符数
	 */
	public void setEditContentMaxCharacterNum(int num) {
		mMaxNum = num;
	}

	public String getEditContent() {
		// Returns null before onCreate has created the field.
		return editContent != null ? editContent.getEditableText().toString()
				: null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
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

	public Button getEditRightButton() {
		return editRightButton;
	}

	public void show() {
		super.show();
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editContent, 0);
	}
}
