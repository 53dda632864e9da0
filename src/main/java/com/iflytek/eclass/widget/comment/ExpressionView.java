package com.iflytek.eclass.widget.comment;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.eclass.emoji.EmojiData;
import com.iflytek.eclass.emoji.Emojicon;
import com.iflytek.utilities.superEdit.ExpressionAdapter;
import com.iflytek.utilities.superEdit.ScrollLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Emoji panel of the comment box: pages of 23 emoji and a delete key, 6 columns, with a page
 * marker below. A tapped cell goes to the item listener: its tag is the Emojicon, or none for the
 * delete key.
 */
public class ExpressionView extends LinearLayout {

	private static final float APP_PAGE_SIZE = 24.0f;

	private ScrollLayout mScrollLayout;

	public ExpressionView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mScrollLayout = new ScrollLayout(context);
		addView(mScrollLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (200 * getResources().getDisplayMetrics().density)));
		ImageView page = new ImageView(context);
		addView(page, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		List<Emojicon> emojiList = Arrays.asList(EmojiData.DATA);
		int pageCount = (int) Math.ceil(emojiList.size() / APP_PAGE_SIZE);
		for (int i = 0; i < pageCount; i++) {
			GridView appPage = new GridView(context);
			appPage.setAdapter(new ExpressionAdapter(context, emojiList, i));
			appPage.setNumColumns(6);
			appPage.setVerticalSpacing(5);
			mScrollLayout.addView(appPage);
		}
		mScrollLayout.setTagImage(page);
	}

	public void setOnItemClickedListener(AdapterView.OnItemClickListener listener) {
		for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
			((GridView) mScrollLayout.getChildAt(i)).setOnItemClickListener(listener);
		}
	}
}
