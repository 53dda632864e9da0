/*
 * Binds MessageLikeModel entries to list rows showing who acted, with role badge, avatar and name,
 * when they acted, and a MessageInfoView filled from the entry's feed info. Operation info and its
 * user may each be absent; the affected views then fall back to an empty or null value, and taps
 * on the avatar or name do nothing. Recycled rows reuse their ViewHolder tag and are rebound for
 * the entry at the given position, and taps open FeedPublishedView for the acting user's id.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.MessageLikeModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.commenviews.MessageInfoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageLikeAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller's later changes show once the adapter is notified.
	 */
	private List<MessageLikeModel> messageList;

	private LayoutInflater inflater;

	private Context context;
	private EClassApplication app;

	public MessageLikeAdapter(Context context, List<MessageLikeModel> messageList) {
		this.context = context;
		this.messageList = messageList;
		inflater = LayoutInflater.from(context);
		app = (EClassApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so it does not stay with an entry when the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so both click listeners can capture this row's entry.
		final MessageLikeModel message = messageList.get(position);
		// Only a new row is inflated and searched for its views; a recycled row returns its holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_message_like_item,
					null);
			holder.userAvatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.replyTimeView = (TextView) convertView
					.findViewById(R.id.reply_time);
			holder.messageInfoView = (MessageInfoView) convertView.findViewById(R.id.message_info_layout);
			holder.imgRole = (ImageView) convertView.findViewById(R.id.role_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The badge is updated on both branches, with a null role name when the acting user is
		// missing.
		if(message.getOperationInfo() != null && message.getOperationInfo().getUser() != null){
			UIhelper.setRoleImage(holder.imgRole, message.getOperationInfo().getUser().getRoleName());
		}else{
			UIhelper.setRoleImage(holder.imgRole, null);
		}
		
		// The middle avatar URL is used only when all four levels are present; otherwise a null
		// URI replaces any load left on the recycled view.
		if (message.getOperationInfo() != null
				&& message.getOperationInfo().getUser() != null
				&& message.getOperationInfo().getUser().getAvatar() != null
				&& message.getOperationInfo().getUser().getAvatar()
						.getMiddle() != null) {
			ImageLoader.getInstance().displayImage(
					message.getOperationInfo().getUser().getAvatar()
							.getMiddle(), holder.userAvatarView,
							app.getOptionsForRoundRectAvatar());
		} else {
			ImageLoader.getInstance().displayImage(null, holder.userAvatarView,
					app.getOptionsForRoundRectAvatar());
		}
		if (message.getOperationInfo() != null
				&& message.getOperationInfo().getUser() != null) {
			holder.userNameView.setText(message.getOperationInfo().getUser().getUserName());
		} else {
			holder.userNameView.setText("");
		}
		// The time needs only the operation info, so a row can show a time with an empty name when
		// the user is missing.
		if (message.getOperationInfo() != null) {
			holder.replyTimeView
					.setText(DateUtil.timeShow(message.getOperationInfo().getOperationTime()));
		} else {
			holder.replyTimeView.setText("");
		}
		// Runs on every bind so the embedded view reflects this entry's feed info rather than a
		// recycled row's.
		holder.messageInfoView.initdata(context,message.getFeedInfo());
		// Listeners are replaced on each bind; both check operation info and user before starting
		// the profile screen.
		holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == message.getOperationInfo() || null == message.getOperationInfo().getUser()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getOperationInfo().getUser().getUserId());
				context.startActivity(intent);
			}
		});
		holder.userNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == message.getOperationInfo() || null == message.getOperationInfo().getUser()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getOperationInfo().getUser().getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Views of one inflated row, looked up once and stored as the row's tag.
	 */
	public class ViewHolder {
		public ImageView userAvatarView;
		public TextView userNameView;
		public TextView replyTimeView;
		public MessageInfoView messageInfoView;
		public ImageView imgRole;
	}
}
