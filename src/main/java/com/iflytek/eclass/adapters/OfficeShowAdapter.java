/*
 * Lists PowerPoint and Word attachments of a homework detail, one row each with icon, name and
 * formatted size. Tapping a row opens FeedAttachmentPptWordDetailView for that attachment. The
 * constructor keeps the given list by reference, so later changes to it appear after
 * notifyDataSetChanged. Rows reuse their views through MyViewHolder, stored as the view tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.views.FeedAttachmentPptWordDetailView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业详情布 用于显示ppt和word的适配器
 *
 */
public class OfficeShowAdapter extends BaseAdapter
{
	
	/**
	 * office集合
	 */
	private ArrayList<FeedAttachmentModel> offices = new ArrayList<FeedAttachmentModel>();
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	private LayoutInflater inflater;
	
	private EClassApplication app;
	
	public OfficeShowAdapter(Context context,ArrayList<FeedAttachmentModel> offices)
	{
		this.context = context;
		this.offices = offices;
		this.inflater = LayoutInflater.from(context);
		app = (EClassApplication)context.getApplicationContext();
	}
	
	@Override
	public int getCount()
	{
		return offices.size();
	}

	@Override
	public Object getItem(int i)
	{
		return offices.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	/**
	 * Resources.getDrawable(int) is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int i, View v, ViewGroup viewGroup)
	{
		View view = null;
		MyViewHolder viewHolder;
		// A row is inflated only when no recycled view is passed in; otherwise its holder is read
		// back from the tag.
		if(v == null)
		{
			viewHolder = new MyViewHolder();
			view = inflater.inflate(R.layout.offic_item, null);
			
			viewHolder.office_pic = (ImageView)view.findViewById(R.id.office_type);
			viewHolder.office_name = (TextView)view.findViewById(R.id.office_name);
			viewHolder.office_size = (TextView)view.findViewById(R.id.office_size);
			viewHolder.office_layout = (LinearLayout)view.findViewById(R.id.office_layout);
			view.setTag(viewHolder);
		}
		else
		{
			view = v;
			viewHolder = (MyViewHolder)view.getTag();
		}
		
		Drawable img = null;
		// Attach type 4 gets the PPT icon; every other type, not just Word, gets the Word icon.
		if(offices.get(i).getAttachType() == 4)
		{
			img = context.getResources().getDrawable(R.drawable.office_ico_ppt_s);
		}
		else
		{
			img = context.getResources().getDrawable(R.drawable.office_ico_word_s);
		}
		viewHolder.office_pic.setImageDrawable(img);
		viewHolder.office_name.setText(offices.get(i).getAttachName());
		// byteConversion formats the byte count with the #.0 pattern.
		viewHolder.office_size.setText(GroupUtil.byteConversion(offices.get(i).getAttachSize(), "#.0"));
		// The listener is replaced on every bind, so a recycled row opens the attachment at its
		// current position.
		viewHolder.office_layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent=new Intent();
				intent.setClass(context, FeedAttachmentPptWordDetailView.class);
				Bundle bundle=new Bundle();
				// The model is cast to Serializable for the bundle; a model not implementing it
				// would throw ClassCastException on click.
				bundle.putSerializable("EXTRA_FEED_ATTACHMENT_MODEL", (Serializable) offices.get(i));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	private class MyViewHolder
	{
		public ImageView office_pic;
		public TextView office_name;
		public TextView office_size;
		public LinearLayout office_layout;
	}

}
