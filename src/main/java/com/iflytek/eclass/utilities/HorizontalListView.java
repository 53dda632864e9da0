/*
 * On every adapter change, fillItems empties the inner horizontal LinearLayout and builds one view
 * per position without recycling, so each item in the adapter costs a live view. A click listener
 * is attached to each item as it is built, and it reads the listener field only at click time.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways; it is rebuilt when the adapter's data
 * changes, and a tap on an item reaches the OnItemClickListener with its position.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout mContainer;

	private ListAdapter mAdapter;

	private AdapterView.OnItemClickListener mOnItemClickListener;

	/**
	 * Both callbacks rebuild the whole row, so notifyDataSetChanged and notifyDataSetInvalidated
	 * have the same effect.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
	}

	/**
	 * The old adapter is unregistered first, so its later changes no longer rebuild this row;
	 * passing null clears the items.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void fillItems() {
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// Passing null as convertView makes the adapter build a fresh view each time.
			final View item = mAdapter.getView(i, null, mContainer);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// The parent AdapterView argument is always null, so listeners must not
						// use it; position was captured as final when the item was built.
						mOnItemClickListener.onItemClick(null, item, position, mAdapter.getItemId(position));
					}
				}
			});
			mContainer.addView(item);
		}
	}
}
