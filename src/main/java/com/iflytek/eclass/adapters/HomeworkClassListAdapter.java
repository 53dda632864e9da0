/*
 * Lists classes for selection, marking the row at currentPosition with a tick and orange text and
 * showing every other row in black without a tick. setCurrentPosition only stores the new index,
 * so the caller must call notifyDataSetChanged before the mark moves. An index that matches no
 * row, such as -1, leaves every row unmarked.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.models.ClazzModel;

import java.util.List;

public class HomeworkClassListAdapter extends BaseAdapter{
	private List<ClazzModel> list;
	private Context context;
	/**
	 * The index of the selected row, compared with each row's position when it is bound.
	 */
	private int currentPosition;
	
	public HomeworkClassListAdapter(Context context, List<ClazzModel> list, int currentPosition) {
		super();
		this.context = context;
		this.list = list;
		this.currentPosition = currentPosition;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null ) {
			viewHolder = new ViewHolder();
			// The layout is inflated with no parent and attachToRoot false, and its holder is kept
			// as the tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.clazz_select_item, null, false);
			viewHolder.className = (TextView)convertView.findViewById(R.id.className);
			viewHolder.class_item = (LinearLayout)convertView.findViewById(R.id.class_item);
			viewHolder.class_select = (ImageView)convertView.findViewById(R.id.select_tick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ClazzModel clazz = (ClazzModel)this.getItem(position);
		viewHolder.className.setText(clazz.getClassName());
		// Both branches set visibility and colour, so a recycled row never keeps a previous row's
		// selection styling.
		if (currentPosition == position ) {
			viewHolder.class_select.setVisibility(View.VISIBLE);
			viewHolder.className.setTextColor(context.getResources().getColor(R.color.orange_txt));
		} else {
			viewHolder.class_select.setVisibility(View.GONE);
			viewHolder.className.setTextColor(AppUtils.getColor(R.color.black));
		}
		return convertView;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	class ViewHolder {
		LinearLayout class_item;
		TextView className;
		ImageView class_select;
	}

}
