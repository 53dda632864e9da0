/*
 * Shows a list of strings with a selection background per row, using a separate Boolean list kept
 * index-aligned with the strings. Only the first size minus 8 strings become rows, and the last of
 * those gets the long divider instead of the short one. initSelected and setSelected rebuild the
 * flag list rather than editing it, and neither refreshes the view, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDefineAdapter extends BaseAdapter{
private Context context;
private List<String> evaluate_define_data;
    private LayoutInflater inflater; 
    private List<Boolean> isSelected;
    
	public EvaluateDefineAdapter(Context context, List<String> evaluate_define_data, List<Boolean> isSelected) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.evaluate_define_data = evaluate_define_data;
		this.isSelected = isSelected;
	}
	
	@Override
	public int getCount() {
		// The last eight strings are never shown; for example, 12 strings give 4 rows at positions
		// 0 to 3.
		return evaluate_define_data.size()-8;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class MyViewHolder {
		TextView define_content;
		ImageView evaluate_long_divider,evaluate_short_divider;
	}
	
	public View getView(final int position, View view, ViewGroup viewGroup) {
		MyViewHolder myViewHolder = null;
		if (view == null) {
			myViewHolder = new MyViewHolder();
			view = inflater.inflate(R.layout.evaluate_define_item, null);
			myViewHolder.define_content = (TextView)view.findViewById(R.id.define_content);
			myViewHolder.evaluate_short_divider = (ImageView)view.findViewById(R.id.evaluate_short_divider);
			myViewHolder.evaluate_long_divider = (ImageView)view.findViewById(R.id.evaluate_long_divider);
			view.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) view.getTag();
		}
		myViewHolder.define_content.setText(evaluate_define_data.get(position));
		// size minus 9 is the index of the last shown row; with 12 strings that is position 3.
		if(position == evaluate_define_data.size()-9){
			myViewHolder.evaluate_long_divider.setVisibility(View.VISIBLE);
			myViewHolder.evaluate_short_divider.setVisibility(View.GONE);
		}else{
			myViewHolder.evaluate_long_divider.setVisibility(View.GONE);
			myViewHolder.evaluate_short_divider.setVisibility(View.VISIBLE);
		}
		// The flag list must have an entry for every displayed position.
		if(isSelected.get(position)){
			myViewHolder.define_content.setBackgroundResource(R.drawable.evaluate_define_select);
		}else{
			myViewHolder.define_content.setBackgroundResource(R.drawable.evaluate_define_unselect);
		}
		
		return view;
	}
	
	public void initSelected(){
		// Replaces the list given to the constructor with a fresh all-false one the length of the
		// data, so that caller's list is no longer read.
		isSelected = new ArrayList<Boolean>();
		for(int i=0;i<evaluate_define_data.size();i++){
			isSelected.add(false);
		}
	}
	
	/**
	 * Builds a fresh list where only the given position holds selectValue; for example, position 2
	 * with true gives [false, false, true, false, ...]. A position outside the data leaves every
	 * flag false.
	 */
	public void setSelected(boolean selectValue,int position){
		isSelected = new ArrayList<Boolean>();
		for(int i=0;i<evaluate_define_data.size();i++){
			if(i==position){
				isSelected.add(selectValue);
			}else{
				isSelected.add(false);
			}
		}
	}
}
