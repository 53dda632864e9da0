package com.iflytek.eclass.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView that sits inside a scroll view to the height of its rows.
 */
public class ListUtils {

	/** Shows every row. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView, Integer.MAX_VALUE);
	}

	/** Shows at most maxCount rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView, int maxCount) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = Math.min(adapter.getCount(), maxCount);
		setHeight(listView, measureRows(listView, 0, count), count);
	}

	/** Shows the first count rows when limited, else every row. */
	public static void setListViewHeightBasedOnChildren(ListView listView, boolean limited, int count) {
		setListViewHeightBasedOnChildren(listView, limited ? count : Integer.MAX_VALUE);
	}

	/**
	 * Grows the list after rows were added from index start: the rows before start are taken to be
	 * oldHeight high (start 0 measures all). Returns the height of the rows, for the next call.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView, int oldHeight, int start) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return oldHeight;
		}
		int count = adapter.getCount();
		int height = (start > 0 ? oldHeight : 0) + measureRows(listView, Math.min(start, count), count);
		setHeight(listView, height, count);
		return height;
	}

	private static int measureRows(ListView listView, int from, int to) {
		ListAdapter adapter = listView.getAdapter();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = from; i < to; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		return height;
	}

	private static void setHeight(ListView listView, int rowsHeight, int count) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = rowsHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
