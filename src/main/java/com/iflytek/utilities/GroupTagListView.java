/*
 * Lays out TextView tags left to right and wraps to a new row when the next one would pass the
 * available width. Each tag method inflates a TextView, URL-decodes its text as UTF-8, stores the
 * id as the view's tag and appends it; the add button and receiver line are appended with tag -1.
 * onMeasure and onLayout walk the children with the same wrapping rule and share the row step
 * through mLineHeight, so layout depends on measurement having run first. Acting as its own
 * hierarchy listener, it reports every TextView child added or removed to each TagListener.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

public class GroupTagListView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
	
	/**
	 * Fired for any TextView child, so the add button and the receiver line reach listeners as
	 * well as real tags.
	 */
	public interface TagListener {
		void onAddedTag(TextView textView);

		void onRemovedTag(TextView textView);
	}

	private final int mHorizontalSpacing = 0;
	private final int mVerticalSpacing = 0;
	/**
	 * Starts in dp and is turned into pixels once in the constructor; every child is laid out at
	 * this height whatever it measured to.
	 */
	private int tagHeight = 20;
	private final ArrayList<String> mTags = new ArrayList<String>();
	private final LayoutInflater mInflater;
	private final ArrayList<TagListener> mListeners;
	private int tagBackgroundRes = 0 ;

	private int tagTextColor;
	
	public GroupTagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final DisplayMetrics m = new DisplayMetrics();

		float density = getResources().getDisplayMetrics().density;
		// The cast truncates, e.g. 20 dp at density 1.5 gives 30 px and at density 2 gives 40 px.
		tagHeight = (int) (tagHeight * density);

		mInflater = LayoutInflater.from(context);
		mListeners = new ArrayList<TagListener>();

		// Registering on itself makes every addView and removeView on this group reach the
		// TagListener callbacks below.
		setOnHierarchyChangeListener(this);
	}

	public void setTagTextColor(int tagTextColor) {
		this.tagTextColor = tagTextColor;
	}

	public GroupTagListView(Context context) {
		this(context, null);
	}

	public GroupTagListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void addTagListener(TagListener l) {
		// A listener already present is not added again, so it gets each event once.
		if (!mListeners.contains(l))
			mListeners.add(l);
	}

	public void removeTagListener(TagListener l) {
		mListeners.remove(l);
	}

	public void addTag(String txt, int id) {
		mTags.add(txt);
		inflateTagView(txt, id);
	}
	public void addDefineBtn() {
		TextView tagBtn = (TextView) mInflater.inflate(R.layout.feed_tag_add,
				null);
		// -1 marks the button so it cannot be mistaken for a tag id read from getTag().
		tagBtn.setTag(-1);
		addView(tagBtn); 
	}
	public void removeDefineBtn() {
		// Relies on the add button being the last child, as addDefineBtn appends it.
		removeViewAt(getChildCount() - 1);
	}
	
	
	public void setTagBackgroundResource(int resid){
		tagBackgroundRes = resid;
	}

	private void inflateTagView(String txt, int id) {
		TextView tv = (TextView) mInflater.inflate(R.layout.feed_tag, null);
		try {
			// Turns escapes such as "a%20b" into "a b" and '+' into a space; if decoding throws,
			// the raw text is shown unchanged.
			txt= URLDecoder.decode(txt,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tv.setText(txt); 
		tv.setTag(id);

		// 0 means no background was chosen, so the background from the inflated layout stays.
		if (tagBackgroundRes != 0) {
			tv.setBackgroundResource(tagBackgroundRes);
		}
		addView(tv);

	}

	// Flows the tags into rows; every row is tagHeight plus the vertical spacing tall.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		assert (widthMode != MeasureSpec.UNSPECIFIED);

		final int width = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		int height = 0;

		final int childCount = getChildCount();

		int lineHeight = 0;

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		// With no padding and a width of 300, children 120, 120 and 120 wide go to x = 0 and 120,
		// then the third would end at 360 > 300, so it starts a new row at x = 0.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.measure(
						MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(height,
								MeasureSpec.AT_MOST));

				int childw = child.getMeasuredWidth(); 
				// Ends as tagHeight plus the largest vertical spacing among visible children, and
				// is used as the step between every pair of rows.
				lineHeight = Math.max(lineHeight, tagHeight
						+ lp.mVerticalSpacing);
				if (xpos + childw > width) {
					xpos = getPaddingLeft();
					ypos += lineHeight;
				}

				xpos += childw + lp.mHorizontalSpacing;
			}
		}

		this.mLineHeight = lineHeight;
		// The last row's top plus one row height; with no visible children lineHeight stays 0, so
		// the height is just the top padding.
		height = ypos + lineHeight + 0;
		setMeasuredDimension(width, height);
	}

	/**
	 * Row step written by onMeasure and read by onLayout.
	 */
	private int mLineHeight;

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params, as the inflated tags are, get zero spacing and sit edge
		// to edge.
		return new LayoutParams(0, 0);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Both passes cast every child's params to this class.
		return p instanceof LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int width = r - l;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childWidth = child.getMeasuredWidth();
				// The child's own measured height is ignored; each row item is exactly tagHeight
				// tall.
				final int childHeight = tagHeight;
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				if (xpos + childWidth > width) {
					xpos = getPaddingLeft();
					ypos += mLineHeight;
				}

				child.layout(
						xpos,
						ypos, xpos + childWidth, ypos
								+ childHeight);
				xpos += childWidth + lp.mHorizontalSpacing;
			}
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if (child instanceof TextView) {
			TextView textView = (TextView) child;
			for (TagListener l : mListeners)
				l.onAddedTag(textView);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child instanceof TextView) {
			TextView textView = (TextView) child;
			for (TagListener l : mListeners)
				l.onRemovedTag(textView);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int mHorizontalSpacing;
		public final int mVerticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(0, 0);
			mHorizontalSpacing = horizontalSpacing;
			mVerticalSpacing = verticalSpacing;
		}
	}

	/**
	 * When isShowGroup is false nothing is stored or shown.
	 */
	public void addTag(String tagName, int id, boolean isShowGroup) {
		if (isShowGroup) {
			mTags.add(tagName);
			inflateTagViewInClassify(tagName, id);
		}
	}

	public void addReceiverView(String name) {

		TextView tv = (TextView) mInflater.inflate(
				R.layout.group_receivers_behind_tag, null);
		tv.setText(String.format(AppUtils.getString(R.string.format_visible),
				name));
		tv.setTag(-1);
		
		
		// Only the receiver line placed first in an empty group loses its padding.
		if (getChildCount() == 0) {
			tv.setPadding(0, 0, 0, 0);
		}
		addView(tv);

	}
	private void inflateTagViewInClassify(String txt, int id) {
		TextView tv = (TextView) mInflater.inflate(R.layout.group_feed_tag,
				null);
		try {
			txt= URLDecoder.decode(txt,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv.setText(txt);
		// A colour of 0 means none was set; any other value is applied as the text colour.
		if (tagTextColor != 0) {
			tv.setTextColor(tagTextColor);
		}
		tv.setTag(id);

		if (tagBackgroundRes != 0) {
			tv.setBackgroundResource(tagBackgroundRes);
		}
		// Only the first tag gets 5 dp left and 7 dp right padding; later tags keep the padding
		// from their layout.
		if (getChildCount() == 0) {
			tv.setPadding(Util.dip2px(getContext(), 5.0F), 0,
					Util.dip2px(getContext(), 7.0F), 0);
		}
		addView(tv);

	}

	/**
	 * Listeners are cleared before the views, so removing the views reports nothing to them.
	 */
	public void clearTag() {
		mTags.clear();
		mListeners.clear();
		removeAllViews();
	}
}
