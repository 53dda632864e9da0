/*
 * Shows a list of classes, each row with its name and a hook image that is coloured when
 * isSelected() is true and grey otherwise. Rows use a cached view holder, and the divider line is
 * kept out of sight on the last row only. The caller's list is held directly, so flags changed on
 * its models appear after the next rebind.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ChooseClassModel;

import java.util.ArrayList;

public class ChooseClassAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<ChooseClassModel> mList;
	private LayoutInflater mInflater;
	private int mFrom;
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView className;	
		TextView numberOfPerson;
		ImageView hook;
		View divider;
		RelativeLayout chooseClassItem;
	}
	/**
	 * The list is kept by reference, not copied; from is stored in mFrom, which only the click
	 * listener reads.
	 */
	public ChooseClassAdapter(Context context,ArrayList<ChooseClassModel> list,int from) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mFrom = from;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_choose_class_item, null);
			viewHolder.className = (TextView) convertView.findViewById(R.id.class_name);
			viewHolder.numberOfPerson = (TextView) convertView.findViewById(R.id.class_number);
			viewHolder.hook = (ImageView) convertView.findViewById(R.id.class_hook);
			viewHolder.divider = convertView.findViewById(R.id.divider_line);
			viewHolder.chooseClassItem = (RelativeLayout) convertView.findViewById(R.id.choose_class_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The last row hides its divider with INVISIBLE rather than GONE, so it keeps its space
		// and every row keeps the same height.
		if(position == mList.size()-1){
			viewHolder.divider.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		viewHolder.className.setText(mList.get(position).getClassName());
		
		// The hook drawable is set on every bind, in both branches, so a recycled row never keeps
		// the previous item's selection state.
		if(mList.get(position).isSelected()){
			viewHolder.hook.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_hook));
		}else{
			viewHolder.hook.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_hook_gray));
		}
		viewHolder.chooseClassItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mFrom == 1 || mFrom == 2){
					
				}else{
					
				}
			}
		});
		return convertView;
	}

}
