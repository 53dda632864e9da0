package com.iflytek;

import android.util.SparseArray;
import android.view.View;

/**
 * GeneralAdapter 的行视图缓存：按 id 查找子视图，查到后缓存
 */
public class GeneralViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	public GeneralViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getViewById(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}
}
