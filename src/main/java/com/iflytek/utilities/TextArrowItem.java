/*
 * Wraps an inflated RelativeLayout row that holds leftTv, rightTv and rightIv. It sets the left
 * label and the row's click listener, and hides the right text and arrow until setRightTv or
 * showRightIv shows them.
 */
package com.iflytek.utilities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class TextArrowItem {
	private TextView leftTv, rightTv;
	private ImageView rightIv;
	private String leftText;
	private RelativeLayout item;

	public TextArrowItem(RelativeLayout item, String text,
			View.OnClickListener listener) {
		this.item = item;
		this.leftText = text;

		item.setOnClickListener(listener);
		init();
	}

	private void init() {
		leftTv = (TextView) item.findViewById(R.id.leftTv);
		rightTv = (TextView) item.findViewById(R.id.rightTv);
		rightIv = (ImageView) item.findViewById(R.id.rightIv);
		leftTv.setText(leftText);
		rightTv.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
	}

	public void setRightTv(boolean isShow, String text) {
		rightTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// The text is set even when hidden, so a later show displays it.
		rightTv.setText(text);
	}

	public void showRightIv(boolean visible) {
		rightIv.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
