/*
 * Binds a list of MessageScoreModel entries to list rows, each showing the sender's avatar, name,
 * content and formatted send time. getView inflates group_message_score_item only when no recycled
 * view is given and caches its children in a MyViewHolder kept as the view's tag, so later binds
 * only refill data. Tapping the avatar or the name opens FeedPublishedView with that row's user
 * id. The constructor keeps the caller's list itself, so rows change when the caller edits that
 * list and then tells the adapter the data changed.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.MessageScoreModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageScoreAdapter extends BaseAdapter {

	/**
	 * Kept because the click listeners need it to start FeedPublishedView.
	 */
	private Context context;
	private ArrayList<MessageScoreModel> messageInfos;
	private LayoutInflater inflater;
    private EClassApplication app;
	
	public MessageScoreAdapter(Context context, ArrayList<MessageScoreModel> messageInfos) {
		this.context = context;
		this.messageInfos = messageInfos;
		inflater = LayoutInflater.from(context);
		// The application context is cast to EClassApplication to reach its shared avatar display
		// options, so the app must run with that Application class or this throws
		// ClassCastException.
		app = (EClassApplication) context.getApplicationContext();
	}
	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return messageInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so an id matches an item only while the list order stays
		// the same.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MyViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new MyViewHolder();
			// Inflating with a null root means the parent's layout params are not applied here; a
			// holder is built only for a fresh view, and recycled views reuse the one stored as
			// the tag.
			view = inflater.inflate(R.layout.group_message_score_item, null);
			viewHolder.user_avatar = (ImageView)view.findViewById(R.id.user_avatar);
			viewHolder.user_name_tv = (TextView)view.findViewById(R.id.message_name);
			viewHolder.message_info_tv = (SpanTextView)view.findViewById(R.id.comment_content);
			viewHolder.message_layout = (LinearLayout)view.findViewById(R.id.message_layout);
			viewHolder.newCommentShow = (ImageView)view.findViewById(R.id.new_commend);
			viewHolder.send_time = (TextView)view.findViewById(R.id.send_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) view.getTag();
		}
		// Fetched by position, so a position outside the list throws IndexOutOfBoundsException.
		final MessageScoreModel message = (MessageScoreModel)getItem(i);
		if(message!=null){
			viewHolder.send_time.setText(DateUtil.timeShow(message.getCreateTime()));
			// The SPANNABLE buffer type lets SpanTextView attach spans to the content after it is
			// set.
			viewHolder.message_info_tv.setText(message.getContent(), TextView.BufferType.SPANNABLE);
			viewHolder.user_name_tv.setText(message.getUserName());
			ImageLoader.getInstance().displayImage(message.getAvatar(), viewHolder.user_avatar, app.getOptionsForRoundRectAvatar());
		}
		//设置是否显示“new”图标
		viewHolder.newCommentShow.setVisibility(View.GONE);
		// A new listener replaces the previous item's listener on each bind, so a tap always uses
		// the message now shown in the row.
		viewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getUserId());
				context.startActivity(intent);
			}
		});
		
		viewHolder.user_name_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getUserId());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Holds the looked-up child views of one row; one instance lives in each inflated view's tag.
	 */
	private class MyViewHolder {
		public ImageView user_avatar;
		public TextView user_name_tv;
		public SpanTextView message_info_tv;
		public LinearLayout message_layout;
		public ImageView newCommentShow;
		public TextView send_time;
	}
}
