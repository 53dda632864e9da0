/*
 * Lays out people's names from ScanPersonModel data, reusing cells through MyViewHolder. Each
 * cell's divider and background depend on its position and view type, and tapping a cell whose
 * person has a user id opens FeedPublishedView for that user.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ScanPersonModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.FeedPublishedView;

import java.util.ArrayList;

public class ScanPeopleAdapter extends BaseAdapter {
	private Context context ;
	private LayoutInflater inflater;
	private ArrayList<ScanPersonModel> taskSubmitpeople =new ArrayList<ScanPersonModel>(); 
	private EClassApplication app;
	
	
	private class  MyViewHolder{
		public TextView name;
		public ImageView rightDivde;
		public ImageView downDivde;
		public LinearLayout submitLayout;
	}
	
	public ScanPeopleAdapter(Context context , ArrayList<ScanPersonModel>taskSubmitpeople){
		this.context = context;
		// Stored by reference, so changes the caller makes to the list appear after
		// notifyDataSetChanged.
		this.taskSubmitpeople = taskSubmitpeople;
		this.inflater = LayoutInflater.from(context);
		this.app = (EClassApplication)context.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return this.taskSubmitpeople.size();
	}
	
	@Override
	public Object getItem(int i) {
		return this.taskSubmitpeople.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		MyViewHolder viewHolder;
		if(convertView ==null){
			viewHolder =new MyViewHolder();
			convertView =this.inflater.inflate(R.layout.feed_detail_scan_people, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.sunmit_name);
			viewHolder.downDivde = (ImageView)convertView.findViewById(R.id.down_divider);
			viewHolder.rightDivde = (ImageView)convertView.findViewById(R.id.right_divider);
			viewHolder.submitLayout=(LinearLayout)convertView.findViewById(R.id.submit_layout);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder =(MyViewHolder)convertView.getTag();
		}
		viewHolder.name.setText(this.taskSubmitpeople.get(i).getUserName());
		// Every fourth item (positions 3, 7, 11…) drops its right divider as the end of a row of
		// four; both branches set visibility so recycled cells keep no stale state.
		if((i+1)%4 == 0){
			viewHolder.rightDivde.setVisibility(View.GONE);}
		else{
			viewHolder.rightDivde.setVisibility(View.VISIBLE);}
		// View type 0 gets a transparent background; any other value gets the triangle drawable.
		if(this.taskSubmitpeople.get(i).getViewType() == 0){
			viewHolder.submitLayout.setBackgroundColor(this.context.getResources().getColor(R.color.transparent));
		}else{
			Drawable back = this.context.getResources().getDrawable(R.drawable.group_ico_triangle);
			viewHolder.submitLayout.setBackgroundDrawable(back);
		}
		
		// A new listener is set on each call so a recycled cell opens the person now at position
		// i, not the one it showed before.
		viewHolder.submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(taskSubmitpeople.get(i).getUserId() != null){
				Intent intent =new Intent();
				intent.setClass(context, FeedPublishedView.class);
				// The id is passed as a string under "user_id"; when it is null the tap does
				// nothing.
				intent.putExtra("user_id", taskSubmitpeople.get(i).getUserId()+"");
				context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

}
