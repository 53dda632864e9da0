/*
 * Shows a list of homework categories. Selected entries show a marker image and text in the banner
 * colour; the others hide the image and use black text. The selected flag is read from each model
 * on every bind, so a change to the models shows once the list view rebinds.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.HomeworkCategoryValueModel;

import java.util.ArrayList;

public class HomeworkSelectAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	Context context;
	/**
	 * Kept as passed, not copied; positions index straight into the caller's list.
	 */
	private ArrayList<HomeworkCategoryValueModel> selectData;

	public HomeworkSelectAdapter(Context context, ArrayList<HomeworkCategoryValueModel> selectData) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectData = selectData;
	}

	@Override
	public int getCount() {
		return selectData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the model, so getItem gives no access to the
		// category.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		SelectHolder selectHolder;
		if (convertView == null) {
			selectHolder = new SelectHolder();
			convertView = inflater.inflate(R.layout.homework_book_list_item, null);
			selectHolder.select_content = (TextView) convertView.findViewById(R.id.select_content);
			selectHolder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
			selectHolder.select_item = (LinearLayout) convertView.findViewById(R.id.select_item);
			convertView.setTag(selectHolder);
		} else {
			selectHolder = (SelectHolder) convertView.getTag();
		}
		
		// Both branches set the image visibility and the text colour, because recycled rows
		// otherwise keep the previous row's selected look.
		if (selectData.get(position).isSelect()) {
			selectHolder.select_img.setVisibility(View.VISIBLE);
			ColorStateList csl = context.getResources().getColorStateList(R.color.banner_color);
			selectHolder.select_content.setTextColor(csl);
		} else {
			selectHolder.select_img.setVisibility(View.GONE);
			ColorStateList csl = context.getResources().getColorStateList(R.color.black);
			selectHolder.select_content.setTextColor(csl);
		}
		selectHolder.select_content.setText(selectData.get(position).getName());
		return convertView;
	}

	public class SelectHolder {
		TextView select_content;
		ImageView select_img;
		LinearLayout select_item;
	}
}
