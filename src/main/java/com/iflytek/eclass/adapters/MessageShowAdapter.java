/*
 * Binds FeedModel entries to rows showing the owner's avatar, name and role icon, HTML-rendered
 * content, send time and a "new comment" badge. Views are inflated from group_message_show_item
 * once and their children cached in a MyViewHolder stored as the tag. Every bind sets each shown
 * field again, because recycled rows still carry the previous item's values. The owner is
 * optional: with no owner the name is blanked, the role image gets an empty role name and taps on
 * the avatar or name do nothing. With an owner, those taps open FeedPublishedView with the owner's
 * user id.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageShowAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FeedModel> messageInfos;
	private LayoutInflater inflater;
    private EClassApplication app;
	
	public MessageShowAdapter(Context context, ArrayList<FeedModel> messageInfos) {
		this.context = context;
		this.messageInfos = messageInfos;
		inflater = LayoutInflater.from(context);
		// The application must be an EClassApplication, because its round avatar display options
		// are read on each bind.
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
		// The position is the id, so ids follow list order rather than the feed itself.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MyViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new MyViewHolder();
			view = inflater.inflate(R.layout.group_message_show_item, null);
			viewHolder.user_avatar = (ImageView)view.findViewById(R.id.user_avatar);
			viewHolder.user_name_tv = (TextView)view.findViewById(R.id.message_name);
			viewHolder.message_info_tv = (SpanTextView)view.findViewById(R.id.comment_content);
			viewHolder.message_layout = (LinearLayout)view.findViewById(R.id.message_layout);
			viewHolder.newCommentShow = (ImageView)view.findViewById(R.id.new_commend);
			viewHolder.send_time = (TextView)view.findViewById(R.id.send_time);
			viewHolder.imgRole = (ImageView)view.findViewById(R.id.role_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) view.getTag();
		}
		final FeedModel message = (FeedModel)getItem(i);
		// The role image is set on both paths so a recycled row never keeps the previous owner's
		// role icon.
		if (message.getOwner() != null) {
    		UIhelper.setRoleImage(viewHolder.imgRole, message.getOwner().getRoleName());
    	} else {
    		UIhelper.setRoleImage(viewHolder.imgRole, "");
    	}
		if(message!=null){
			// createTime is parsed with Long.valueOf before formatting, so it must hold a decimal
			// number or NumberFormatException is thrown.
			viewHolder.send_time.setText(DateUtil.timeShow(Long.valueOf(message.getCreateTime())));
			// The content is parsed as HTML, so tags in it render as styled text instead of
			// showing as markup.
			viewHolder.message_info_tv.setHtmlText(Html.fromHtml(message.getContent()));
			if (message.getOwner() != null) {
				viewHolder.user_name_tv.setText(message.getOwner().getUserName());
				// The middle-size avatar URL is the one shown in the row.
				ImageLoader.getInstance().displayImage(message.getOwner().getAvatar().getMiddle(), viewHolder.user_avatar, app.getOptionsForRoundRectAvatar());
			} else {
				viewHolder.user_name_tv.setText("");
				// Without an owner the loader is still called, with a null URL, so the avatar is
				// bound again for this row rather than left from an earlier use.
				ImageLoader.getInstance().displayImage(null, viewHolder.user_avatar, app.getOptionsForRoundRectAvatar());
			}
			//设置是否显示“new”图标
			if(message.isHasNewComment()){
				viewHolder.newCommentShow.setVisibility(View.VISIBLE);
			}else{
				viewHolder.newCommentShow.setVisibility(View.GONE);
			}
		}
		viewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A feed with no owner has no user id to open, so the tap is ignored.
				if (null == message.getOwner()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getOwner().getUserId());
				context.startActivity(intent);
			}
		});
		
		viewHolder.user_name_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null == message.getOwner()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getOwner().getUserId());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Caches one row's child views; imgRole exists only in this adapter's row layout.
	 */
	private class MyViewHolder {
		public ImageView user_avatar;
		public TextView user_name_tv;
		public SpanTextView message_info_tv;
		public LinearLayout message_layout;
		public ImageView newCommentShow;
		public TextView send_time;
		public ImageView imgRole ;
	}
}
