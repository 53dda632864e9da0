package com.iflytek;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行使用同一个布局，子类在 loadDataForViews 中填充视图
 */
public abstract class GeneralAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;
	private final int layoutId;

	public GeneralAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeneralViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new GeneralViewHolder(convertView);
		} else {
			holder = (GeneralViewHolder) convertView.getTag();
		}
		loadDataForViews(holder, position);
		return convertView;
	}

	public abstract void loadDataForViews(GeneralViewHolder holder, int position);
}
