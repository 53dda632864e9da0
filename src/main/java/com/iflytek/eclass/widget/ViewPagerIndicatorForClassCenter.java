/*
 * Lays out one equal-width TextView tab for each title resource id and draws a short underline
 * that moves across the tabs as a pager scrolls. setTitles must run first: it computes the tab
 * count, the line width and the line's inset, then rebuilds the child views. After that, callers
 * feed page positions to scroll(), which moves the line, and updateTextColor(), which highlights
 * the selected tab's text. setOnPageTitleClickListener only reaches tabs that already exist.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicatorForClassCenter extends LinearLayout
{
	private static final int COLOR_TEXT_NORMAL = Color.BLACK;
	private static final int COLOR_INDICATOR_COLOR = Color.parseColor("#4285f4");
	private int mTabCount;

	// 滚动
	private float mTranslationX;

	// 画笔
	private Paint mPaint;
	/**
	 * Holds the last colour passed to setIndicatorColor; the paint starts with the theme colour,
	 * not with this default.
	 */
	private int mIndicatorColor = COLOR_INDICATOR_COLOR;

	private int[] mTitles;
	/**
	 * Length of the underline in pixels: 120 density-independent units scaled by the screen
	 * density.
	 */
	private int mTabWidth;
	private List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Left inset that centres the underline inside one tab, computed in setTitles.
	 */
	private  int offet;
	public ViewPagerIndicatorForClassCenter(Context context)
	{
		this(context, null);
	}

	public ViewPagerIndicatorForClassCenter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.theme_color));
		// The line is drawn with a stroke 2 dp thick.
		mPaint.setStrokeWidth(CommonUtil.dip2px(context, 2));
	}

	/**
	 * Expects a non-empty array, since the tab count divides the screen width and the first tab is
	 * highlighted; calling it again replaces the previous tabs.
	 */
	public void setTitles(int[] titles)
	{
		mTitles = titles;
		mTabCount = titles.length;
		mTabWidth = (int) (120 * UIhelper.getDensity());
		// Example: screen 1080 px, 2 tabs, density 3 gives a tab width of 540 and a line of 360,
		// so the inset is (540 - 360) / 2 = 90.
		offet = (UIhelper.getScreenWidth() / mTabCount - mTabWidth) / 2;
		generateTitleView();
	}

	public void setIndicatorColor(int indicatorColor)
	{
		this.mIndicatorColor = indicatorColor;
		mPaint.setColor(indicatorColor);
		invalidate();
	}

	/**
	 * 绘制指示器
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		// Saving and restoring keeps the translation from affecting anything drawn on this canvas
		// afterwards.
		canvas.save();
		// 画笔平移到正确的位置
		canvas.translate(mTranslationX, getHeight() - 2);
		canvas.drawLine(offet, 0, offet + mTabWidth, 0, mPaint);
		canvas.restore();
	}

	/**
	 * 根据页面滚动位置移动指示器
	 * 
	 * @param position
	 * @param offset
	 */
	public void scroll(int position, float offset)
	{
		// getWidth() / mTabCount is integer division before the float multiply; e.g. width 1080, 3
		// tabs, position 1, offset 0.5 gives 360 * 1.5 = 540.
		mTranslationX = getWidth() / mTabCount * (position + offset);
		invalidate();
	}

	/**
	 * 设置Tab点击监听
	 * 
	 * @param l
	 */
	public void setOnPageTitleClickListener(OnClickListener l)
	{
		// 设置Tab点击事件
		for (int i = 0; i < getChildCount(); i++)
		{
			// The tag is the tab index, which lets one shared listener tell which tab was tapped;
			// tabs added by a later setTitles call get no listener.
			View view = getChildAt(i);
			view.setTag(i);
			view.setOnClickListener(l);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 生成文字
	 */
	private void generateTitleView()
	{
		if (getChildCount() > 0)
			this.removeAllViews();
		textViews.clear();
		int count = mTitles.length;
		// A weight sum equal to the count, with a weight of 1 and a width of 0 on every tab,
		// splits the width evenly.
		setWeightSum(count);
		for (int i = 0; i < count; i++)
		{
			TextView tv = new TextView(getContext());
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tv.setGravity(Gravity.CENTER);
			tv.setTag(i);
			tv.setTextColor(COLOR_TEXT_NORMAL);
			tv.setText(mTitles[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setLayoutParams(lp);
			this.addView(tv);
			textViews.add(tv);
		}
		// The first tab starts highlighted until updateTextColor is called.
		textViews.get(0).setTextColor(getResources().getColor(R.color.theme_color));
	}
	
	public void updateTextColor(int position)
	{
		// Positions outside the tab range are ignored and leave the colours unchanged.
		if (position < 0 || position >= textViews.size())
		{
			return;
		}
		for (TextView view : textViews)
		{
			view.setTextColor(COLOR_TEXT_NORMAL);
		}
		textViews.get(position).setTextColor(getResources().getColor(R.color.theme_color));
	}
}
