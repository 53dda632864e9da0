/*
 * Row of up to six toggle buttons that act as answer options for a question, in single- or
 * multiple-choice mode. Checked and enabled flags live in two parallel arrays indexed by option
 * position. Each change writes those arrays first, and then updateOptionStatus pushes them onto
 * the first mOptionCount toggles. Option texts come from the options_array resource, so an option
 * is addressed either by index or by its text. When a LibSubQuestionData is attached, every click
 * that gets past the single-mode guard rewrites its answer list from the checked flags.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseItemView extends LinearLayout {
	
	/**
	 * The inflated opt_container must hold at least this many ToggleButton children, because
	 * initOptions casts children 0 through 5.
	 */
	public static final int MAX_OPT_NUM = 6;	
	
	private boolean[] mOptStatus = new boolean[MAX_OPT_NUM];
	private boolean mSingleMode = true;
	private boolean[] mEnableStatus = new boolean[MAX_OPT_NUM];
	/**
	 * Number of visible options; initData sets it to 4, and only setOptionCount changes it
	 * afterwards.
	 */
	private int mOptionCount;
	/**
	 * Consulted only in single mode: when false, tapping the checked option cannot uncheck it.
	 */
	private boolean mSingleCancelable = true;
	
	private String[]   mOptTxtArray;

	private LinearLayout mOptionContainer;
	
	private LibSubQuestionData subQuestionData;
	
	public ChooseItemView(Context context) {
		super(context);
		initData();
		initViews(context);
	}

	public ChooseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
		initViews(context);
	}

	public ChooseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		initViews(context);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogUtil.createEventLog();
			int pos;
			ToggleButton t;
			
			// The tag is the option index assigned in initOptions.
			pos = (Integer) v.getTag();
			
			t = (ToggleButton) v;
			mOptStatus[pos] = t.isChecked();
			if(mSingleMode) {
				// Re-checks the toggle and returns early, so the attached answer list is not
				// rewritten for this click.
				if(!mSingleCancelable && !t.isChecked()) {
					t.setChecked(true);
					mOptStatus[pos] = true;
					return;
				}
				if(t.isChecked()) {
					// Checking one option in single mode clears every other visible one: with B
					// checked, tapping D leaves only D checked.
					for (int n = 0; n < mOptionCount; n++) {
						if(n != pos) {
							mOptStatus[n] = false;
						}
						updateOptionStatus();
					}
				}
			}
			
			if(null != subQuestionData){
				List<String> myAnswers = new ArrayList<String>();
				// Scans all six flags and maps each checked index to its option text, in index
				// order.
				for (int i = 0; i < mOptStatus.length; i++) {
					if(mOptStatus[i]){
						myAnswers.add(mOptTxtArray[i]);
					}
				}
				subQuestionData.setMyAnswers(myAnswers);
			}
		}
	};
	
	/**
	 * Restores saved answers by their text. Each one goes through setOptionStatusChecked, so in
	 * single mode only the last matching answer stays checked, and unknown texts are ignored. Only
	 * the first mOptionCount texts are matched, so call setOptionCount before this.
	 */
	public void setSubQuestionData(LibSubQuestionData subQuestionData){
		this.subQuestionData = subQuestionData;
		
		List<String> answers = subQuestionData.getMyAnswers();
		if(!ListUtils.isEmpty(answers)){
			for (String answer : answers) {
				setOptionStatusChecked(answer);
			}
		}
	}

	private void initData() {
		mOptTxtArray = getResources().getStringArray(R.array.options_array);
		for (int i = 0; i < mOptStatus.length; i++) {
			mOptStatus[i] = false;
			mEnableStatus[i] = true;
		}
		mOptionCount = 4;
	}
	
	private void initViews(Context context) {
		inflate(context, R.layout.layout_choose_item_view, this);
		mOptionContainer = (LinearLayout) findViewById(R.id.opt_container);
		
		initOptions();
		
		updateOptionStatus();
	}
	
	private void initOptions() {
		int i;
		ToggleButton toggle;
		
		for (i = 0; i < this.mOptionCount; i++) {
			toggle = (ToggleButton) mOptionContainer.getChildAt(i);
			toggle.setVisibility(View.VISIBLE);
			toggle.setEnabled(mEnableStatus[i]);
			toggle.setTextOn(mOptTxtArray[i]);
			toggle.setTextOff(mOptTxtArray[i]);
			toggle.setTag(i);
			toggle.setOnClickListener(mOnClickListener);
		}
		
		if(mOptionCount < MAX_OPT_NUM) {
			for (i = mOptionCount; i < MAX_OPT_NUM; i++) {
				toggle = (ToggleButton) mOptionContainer.getChildAt(i);
				toggle.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Accepts 1 to 6. It re-runs initOptions to show or hide toggles, and earlier checked flags
	 * are kept.
	 */
	public void setOptionCount(int optCount) {
		if(optCount <= 0 || optCount > MAX_OPT_NUM) {
			throw new RuntimeException("option account must less than 6 and more than 0");
		}
		mOptionCount = optCount;
		initOptions();
		updateOptionStatus();
	}
	
	private void updateOptionStatus() {
		int i;
		ToggleButton toggle;
		
		for (i = 0; i < mOptionCount; i++) {
			toggle = (ToggleButton) mOptionContainer.getChildAt(i);
			toggle.setChecked(mOptStatus[i]);
			toggle.setEnabled(mEnableStatus[i]);
		}
	}
	
	public void setOptionStatusChecked(String opt) {
		int i;
		int pos = -1;
		for (i = 0; i < mOptionCount; i++) {
			if(mOptTxtArray[i].equals(opt)) {
				pos = i;
				break;
			}
		}
		if(pos != -1) {
			mOptStatus[pos] = true;
			
			if(mSingleMode) {
				for (i = 0; i < mOptionCount; i++) {
					if(i != pos) {
						mOptStatus[i] = false;
					}
				}
			}
			
			updateOptionStatus();
		}
	}
	
	/**
	 * A position outside 0..mOptionCount-1 checks nothing, yet in single mode it still clears
	 * every visible option; for example, -1 empties the selection.
	 */
	public void setOptionStatusChecked(int pos) {
		
		if(pos >= 0 && pos < mOptionCount){
			mOptStatus[pos] = true;	
		}
		
		if(mSingleMode) {
			for (int i = 0; i < mOptionCount; i++) {
				if(i != pos) {
					mOptStatus[i] = false;
				}
			}
		}
		
		updateOptionStatus();
	}
	
	
	/**
	 * Returns the texts of checked visible options in index order; the list is empty when nothing
	 * is checked.
	 */
	public ArrayList<String> getOptionStatus() {
		ArrayList<String> ret = new ArrayList<String>();
		
		for (int i = 0; i < mOptionCount; i++) {
			if(mOptStatus[i]) {
				ret.add(mOptTxtArray[i]);
			}
		}
		return ret;
	}
	
	/**
	 * Only flips the mode; options already checked stay checked.
	 */
	public void setMultipleChoiceMode(boolean b) {
		this.mSingleMode = !b;
	}
	
	public void setItemCancelable(boolean cancelable) {
		this.mSingleCancelable = cancelable;
	}
	
	/**
	 * Affects only the toggles visible now; toggles revealed later by setOptionCount keep their
	 * old background.
	 */
	public void setItemBackgroundResource(int resid) {
		int i;
		ToggleButton toggle;
		
		for (i = 0; i < mOptionCount; i++) {
			toggle = (ToggleButton) mOptionContainer.getChildAt(i);
			toggle.setBackgroundResource(resid);
		}
		
	}
	
	/**
	 * Only the first mOptionCount flags change, so options shown later by setOptionCount keep
	 * their previous enabled state.
	 */
	public void setAllItemEnabled(boolean enable) {
		for (int i = 0; i < mOptionCount; i++) {
			mEnableStatus[i] = enable;
		}
		updateOptionStatus();
	}
	
	/**
	 * Hides unchecked toggles without touching the flags; setOptionCount makes them visible again
	 * through initOptions.
	 */
	public void setOtherUncheckedGone() {
		
		for (int i = 0; i < mOptionCount; i++) {
			ToggleButton toggle = (ToggleButton) mOptionContainer.getChildAt(i);
			if(!mOptStatus[i]) {
				toggle.setVisibility(View.GONE);
			}
		}
		
	}

}
