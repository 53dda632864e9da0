/*
 * A ViewFlipper that slides between pages using crop-specific animations, which are loaded once
 * when the view is constructed. It counts forward and backward moves in curIndex, so callers can
 * map the page being shown back to its position in their own list.
 */
package com.iflytek.utilities.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import cn.com.belterix.clover.R;

public class CropContainer extends ViewFlipper {

	private Animation leftInAnimation;
	
	private Animation leftOutAnimation;
	
	private Animation rightInAnimation;
	
	private Animation rightOutAnimation;

	/**
	 * Starts at 0 for the first child. Each showNext adds one after the flip and each showPrevious
	 * subtracts one.
	 */
	private int curIndex = 0;

	
	public CropContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropContainer(Context context) {
		super(context);
		init();
	}

	private void init() {
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_in_crop);
		leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_out_crop);
		
		rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in_crop);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_crop);
	}

	@Override
	public void showNext() {
		// The animations are set before super.showNext so that this flip uses them. Forward moves
		// use the left pair and backward moves use the right pair.
		setInAnimation(leftInAnimation);
		setOutAnimation(leftOutAnimation);
		super.showNext();
		curIndex++;
	}

	@Override
	public void showPrevious() {
		setInAnimation(rightInAnimation);
		setOutAnimation(rightOutAnimation);
		super.showPrevious();
		curIndex--;
	}
	
	public int getCurIndex() {
		return curIndex;
	}
}
