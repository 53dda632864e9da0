/*
 * Shares one adapter base for lists set through setList: counting and item lookup come from mList,
 * and each subclass only builds its rows in getView.
 */
package cn.com.belterix.clover.adapter;

import java.util.List;

import android.app.Activity;
import android.widget.BaseAdapter;

/**
 * Adapter over a list that subclasses fill through setList; subclasses only write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	protected Activity mContext;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Before the first setList the list is null and the adapter shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}
}
