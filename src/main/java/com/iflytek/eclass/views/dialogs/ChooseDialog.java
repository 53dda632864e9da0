/*
 * Shows a title and two buttons, or only the right button when single-button mode is set. The
 * title, button texts, listeners and mode are kept in fields and applied in onCreate, so they must
 * be set before the dialog is first shown. Only setTitle also updates a dialog that is already
 * showing. A button with a listener calls it with which 0 (left) or 1 (right) and leaves closing
 * the dialog to that listener. A button without a listener just dismisses the dialog.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * 两个按钮的选择框
 * 
 * @className : ChooseDialog
 */
public class ChooseDialog extends Dialog implements View.OnClickListener {

	private TextView chooseTitle;
	private Button chooseLeftButton, chooseRightButton;
	private DialogInterface.OnClickListener leftListener, rightListener;
	private String mTitle;
	private String mLeftText;
	private String mRightText;
	private boolean singleButtonFlag = false;

	public ChooseDialog(Context context) {
		super(context, R.style.DialogUtil);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose);

		setCanceledOnTouchOutside(true);
		setCancelable(true);

		chooseTitle = (TextView) findViewById(R.id.title);
		chooseLeftButton = (Button) findViewById(R.id.left);
		chooseRightButton = (Button) findViewById(R.id.right);
		chooseLeftButton.setOnClickListener(this);
		chooseRightButton.setOnClickListener(this);

		// The flag is read only here, so calling setSingleButtonMode after creation has no effect.
		// The left button's divider is hidden along with it.
		if (singleButtonFlag) {
			chooseLeftButton.setVisibility(View.GONE);
			findViewById(R.id.btn_divider).setVisibility(View.GONE);
		}

		init();
	}

	/**
	 * A null or empty value keeps the text the layout already gives that view.
	 */
	private void init() {
		if (!TextUtils.isEmpty(mTitle))
			chooseTitle.setText(mTitle);

		if (!TextUtils.isEmpty(mLeftText))
			chooseLeftButton.setText(mLeftText);

		if (!TextUtils.isEmpty(mRightText))
			chooseRightButton.setText(mRightText);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
		// The isShowing check avoids touching the label before onCreate has found it. In that case
		// the title is only stored, and init applies it later.
		if (this.isShowing())
			chooseTitle.setText(mTitle);
	}

	/**
	 * 设置按钮的名字及点击事件
	 */
	public void setButtonLeft(String text, android.content.DialogInterface.OnClickListener onClickListener) {
		this.mLeftText = text;
		this.leftListener = onClickListener;
	}

	/**
	 * 设置按钮右侧的显示文字以及点击事件
	 */
	public void setButtonRight(String text, android.content.DialogInterface.OnClickListener onClickListener) {
		this.mRightText = text;
		this.rightListener = onClickListener;
	}

	public void setSingleButtonMode(boolean single) {
		this.singleButtonFlag = single;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			if (leftListener != null) {
				leftListener.onClick(this, 0);
			} else {
				ChooseDialog.this.dismiss();
			}
			break;
		case R.id.right:
			if (rightListener != null) {
				rightListener.onClick(this, 1);
			} else {
				ChooseDialog.this.dismiss();
			}
			break;
		}
	}

}
