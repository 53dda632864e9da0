/*
 * Shows a right toggle and a wrong toggle as a pair where at most one is checked and neither is
 * allowed. Each click unchecks the other button if needed. The result is then written to
 * subQuestionData as a single-element answer list. Any state where the right button is unchecked,
 * including when neither is checked, is recorded as N.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class JudgeItemView extends LinearLayout implements View.OnClickListener{

	private ToggleButton mRightButton;
	private ToggleButton mWrongButton;
	private LibSubQuestionData subQuestionData;
	
	public void setSubQuestionData(LibSubQuestionData subQuestionData) {
		this.subQuestionData = subQuestionData;
	}
	/**
	 * Does nothing until setSubQuestionData has been called.
	 */
	private void onToggled() {
		if(subQuestionData != null) {
			List<String> myAnswers = new ArrayList<String>();
			if(mRightButton.isChecked()) {
				myAnswers.add("Y");
				subQuestionData.setMyAnswers(myAnswers);
			} else {
				myAnswers.add("N");
				subQuestionData.setMyAnswers(myAnswers);
			}
		}
	}
	public JudgeItemView(Context context) {
		super(context);
		initViews(context);
	}
	public JudgeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	public JudgeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.layout_judge_item_view, this);
		mRightButton = (ToggleButton) findViewById(R.id.right_toggle);
		mWrongButton = (ToggleButton) findViewById(R.id.wrong_toggle);
		mRightButton.setOnClickListener(this);
		mWrongButton.setOnClickListener(this);
	}
	/**
	 * 设置状态 ，参数只能为Y或者N
	 */
	public void setItemCheckedStatus(String status) {
		// setChecked does not fire onClick, so setting the status from code leaves subQuestionData
		// unchanged. Any value other than Y or N throws.
		if(status.equals("Y")) {
			mRightButton.setChecked(true);
			mWrongButton.setChecked(false);
		} else if(status.equals("N")) {
			mRightButton.setChecked(false);
			mWrongButton.setChecked(true);
		} else {
			throw new IllegalArgumentException("parameter must be Y or N!");
		}
	}
	@Override
	public void onClick(View v) {
		LogUtil.createEventLog();
		switch(v.getId()) {
		case R.id.right_toggle:
			ToggleButton t1 = (ToggleButton) v;
			if(t1.isChecked()){
				mWrongButton.setChecked(false);
			}
			onToggled();
			break;
		case R.id.wrong_toggle:
			ToggleButton t2 = (ToggleButton) v;
			if(t2.isChecked()) {
				mRightButton.setChecked(false);
			}
			onToggled();
			break;
		}
	}
	/**
	 * 获取Button的选中状态
	 * @return Y代表mRightButton选中，N代表mWrongButton选中,当mRightButton和mWrongButton都没选中即都不选，返回null
	 */
	public String getCheckedStatus() {
		String ret = null;
		// The right button is checked first, so it wins if both buttons are somehow checked.
		if(mRightButton.isChecked()) {
			ret = "Y";
		} else {
			if(mWrongButton.isChecked()) {
				ret = "N";
			} 
		}
		return ret;
	}
	/**
	 * 获取选中的position即mRightButton为0,mewrongButton为1,两个都不选返回-1
	 */
	public int getCheckedPosition() {
		int ret = -1;
		if(mRightButton.isChecked()) {
			ret = 0;
		} else {
			if(mWrongButton.isChecked()) {
				ret = 1;
			}
		}
		return ret;
	}
	/**
	 * 设置item 的底层背景
	 */
	public void setItemBackgroundResource(int resid) {
		mRightButton.setBackgroundResource(resid);
		mWrongButton.setBackgroundResource(resid);
	}
	/**
	 * 设置所有item的可点击与不可点击
	 */
	public void setAllItemEnabled(boolean enable) {
		mRightButton.setEnabled(enable);
		mWrongButton.setEnabled(enable);
	}
	/**
	 * Hides each button that is not checked; when neither is checked, both are hidden.
	 */
	public void setOtherUncheckedGone() {
		if(!mRightButton.isChecked()){
			mRightButton.setVisibility(View.GONE);
		}
		if(!mWrongButton.isChecked()){
			mWrongButton.setVisibility(View.GONE);
		}
	}

}
