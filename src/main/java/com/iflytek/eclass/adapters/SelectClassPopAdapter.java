/*
 * Lists the application's classes for a class picker, reading them from EClassApplication on every
 * call instead of keeping a copy, so rows follow the current list once notifyDataSetChanged runs.
 * The selected class shows a tick and an orange name; the others show black names with no tick.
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
import com.iflytek.eclass.mvc.EClassApplication;

public class SelectClassPopAdapter extends BaseAdapter {

	private EClassApplication app ;
	private Context context;
	private LayoutInflater inflater;
	public SelectClassPopAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The context's application context must be an EClassApplication, or this cast throws
		// ClassCastException.
		this.app =(EClassApplication)context.getApplicationContext();
	}
	@Override
	public int getCount() {
		return this.app.getClassList().size();
	}

	@Override
	public Object getItem(int position) {
		return this.app.getClassList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView =inflater.inflate(R.layout.clazz_select_item, null);
			viewHolder.class_item =(LinearLayout)convertView.findViewById(R.id.class_item);
			viewHolder.className =(TextView)convertView.findViewById(R.id.className);
			viewHolder.class_select =(ImageView)convertView.findViewById(R.id.select_tick);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.className.setText(this.app.getClassList().get(position).getClassName());
		// Both branches set the tick and the color, so a recycled row never keeps the previous
		// class's highlight.
		if(this.app.getClassList().get(position).isSelected()){
			viewHolder.class_select.setVisibility(View.VISIBLE);
			viewHolder.className.setTextColor(AppUtils.getColor(R.color.orange_txt));
		}else{
			viewHolder.class_select.setVisibility(View.GONE);
			viewHolder.className.setTextColor(AppUtils.getColor(R.color.black));
		}
		return convertView;
	}
	
	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder{
		TextView className;
		LinearLayout class_item;
		ImageView class_select;
	}

}
