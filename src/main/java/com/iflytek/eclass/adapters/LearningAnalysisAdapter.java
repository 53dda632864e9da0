/*
 * Shows a list of strings as entries, with one selected position marked. The selected row's text
 * view is disabled and its line image shown, while every other row is enabled with the line
 * hidden. Selection starts at position 0. setSelectedPosition does not refresh the list, so
 * callers must redraw it themselves.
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

public class LearningAnalysisAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Must be non-null, since getCount and getView read it without a check.
	 */
	private ArrayList<String> analysisApps;
	private LayoutInflater inflater;
	/**
	 * Defaults to 0, so the first entry is marked until the caller selects another.
	 */
	private int selectPosition = 0;
	
	public LearningAnalysisAdapter(Context context, ArrayList<String> analysisApps){
		this.context = context;
		this.analysisApps = analysisApps;
		this.inflater = LayoutInflater.from(context);
	}
	
	public int getSelectedPosition(){
		return selectPosition;
	}
	
	public void setSelectedPosition(int position){
		this.selectPosition = position;
	}

	@Override
	public int getCount() {
		return analysisApps.size();
	}

	@Override
	public Object getItem(int position) {
		return analysisApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		AnalysisViewHolder analysisViewHolder = null;
		if(convertView == null){
			analysisViewHolder = new AnalysisViewHolder();
			convertView = this.inflater.inflate(R.layout.learning_analysis_item, null);
			analysisViewHolder.analysisAppName = (TextView) convertView.findViewById(R.id.learning_analysis_app_name);
			analysisViewHolder.analysisLine = (ImageView) convertView.findViewById(R.id.line);
			convertView.setTag(analysisViewHolder);
		}else{
			analysisViewHolder = (AnalysisViewHolder) convertView.getTag();
		}
		
		// This state is re-applied on every bind, so recycled rows never keep another row's
		// selected look.
		if(position == selectPosition){
			analysisViewHolder.analysisAppName.setEnabled(false);
			analysisViewHolder.analysisLine.setVisibility(View.VISIBLE);
		}else{
			analysisViewHolder.analysisAppName.setEnabled(true);
			analysisViewHolder.analysisLine.setVisibility(View.GONE);
		}
		
		analysisViewHolder.analysisAppName.setText(analysisApps.get(position));
		return convertView;
	}
	
	public class AnalysisViewHolder{
		TextView analysisAppName;
		ImageView analysisLine;
	}
	
}
