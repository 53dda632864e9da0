/*
 * Title bar built by inflating layout_top_bar into this LinearLayout. The left and right areas
 * send clicks to this view, and onClick forwards them by view id to listeners stored by the
 * setters; each listener may be null, in which case the click does nothing. The centre title
 * forwards clicks only once setTitleListener has been given a non-null listener. The init
 * overloads set the left icon, the title and the left listener in one call.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class TopBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Public so callers can compare v.getId() in their own listener against the area that was
	 * clicked.
	 */
	public static final int VIEW_ID_LEFT = R.id.left_area;
	public static final int VIEW_ID_RIGHT = R.id.right_area;

	private TextView mLeftText;
	private TextView mRightText;
	private TextView mTitleText;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private OnClickListener mLeftListener;
	private OnClickListener mRightListener;
	private OnClickListener mTitleListener;

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopBar(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		// The inflated children must exist before the findViewById calls below, or those calls
		// find nothing.
		inflate(context, R.layout.layout_top_bar, this);

		View left = findViewById(R.id.left_area);
		View right = findViewById(R.id.right_area);

		left.setOnClickListener(this);
		right.setOnClickListener(this);

		mLeftText = (TextView) left.findViewById(R.id.left_text);
		mLeftIcon = (ImageView) left.findViewById(R.id.left_img);
		mRightText = (TextView) right.findViewById(R.id.right_text);
		mRightIcon = (ImageView) right.findViewById(R.id.right_img);
		mTitleText = (TextView) findViewById(R.id.center_text);
	}

	public void setLeftText(int resid) {
		mLeftText.setText(resid);
		// Also makes the text visible, so one call both fills and shows it.
		mLeftText.setVisibility(View.VISIBLE);
	}

	public void setLeftText(String s) {
		mLeftText.setText(s);
		mLeftText.setVisibility(View.VISIBLE);
	}

	public void setLeftIcon(int resid) {
		mLeftIcon.setImageResource(resid);
		mLeftIcon.setVisibility(View.VISIBLE);
	}

	public void setTitle(int resid) {
		mTitleText.setText(resid);
	}

	public void setTitle(String s) {
		mTitleText.setText(s);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden icon takes no space in the bar.
	 */
	public void setLeftIconVisible(boolean bool) {
		if (bool) {
			mLeftIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化TopBar样式
	 * 
	 * @param leftIconVisible
	 * @param titleId
	 * @param lefClickListener
	 */
	public void init(boolean leftIconVisible, int titleId,
			OnClickListener lefClickListener) {
		setLeftIconVisible(leftIconVisible);
		setTitle(titleId);
		setLeftListener(lefClickListener);
	}

	/**
	 * 初始化TopBar样式
	 * 
	 * @param leftIconVisible
	 * @param title
	 * @param lefClickListener
	 */
	public void init(boolean leftIconVisible, String title,
			OnClickListener lefClickListener) {
		setLeftIconVisible(leftIconVisible);
		setTitle(title);
		setLeftListener(lefClickListener);
	}

	public void setTitleRightIcon(int resid) {
		mTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
		// Puts the drawable at the title's end with a gap of 5 passed through Util.dip2px.
		mTitleText.setCompoundDrawablePadding(Util.dip2px(getContext(), 5));
	}

	public void setRightText(int resid) {
		mRightText.setText(resid);
		mRightText.setVisibility(View.VISIBLE);
	}

	public void setRightText(String s) {
		mRightText.setText(s);
		mRightText.setVisibility(View.VISIBLE);
	}

	public void setRightTextVisible(boolean visible) {
		if (visible) {
			mRightText.setVisibility(View.VISIBLE);
		} else {
			mRightText.setVisibility(View.GONE);
		}
	}

	public void setRightIcon(int resid) {
		mRightIcon.setImageResource(resid);
		mRightIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The view passed on is the whole area, not the inner text or icon.
		switch (v.getId()) {
		case R.id.left_area:
			if (null != mLeftListener) {
				mLeftListener.onClick(v);
			}
			break;

		case R.id.center_text:
			if (null != mTitleListener) {
				mTitleListener.onClick(v);
			}
			break;

		case R.id.right_area:
			if (null != mRightListener) {
				mRightListener.onClick(v);
			}
			break;

		default:
			break;
		}
	}

	public void setLeftListener(OnClickListener listener) {
		this.mLeftListener = listener;
	}

	public void setTitleListener(OnClickListener listener) {
		this.mTitleListener = listener;
		// A null listener leaves any earlier title wiring in place, and onClick then skips the
		// call.
		if (mTitleListener != null) {
			mTitleText.setOnClickListener(this);
			mTitleText.setEnabled(true);
		}
	}

	public void setRightListener(OnClickListener listener) {
		this.mRightListener = listener;
	}

}
