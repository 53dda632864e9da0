/*
 * Binds a list of FeedModel entries to list rows. Each row shows the owner's role badge, avatar
 * and name, a formatted deadline, the text content and an attachment picture with an optional
 * overlay badge. getView reuses a recycled row through the ViewHolder stored as its tag, then
 * rewrites each view for the current entry so nothing from a previous entry stays visible. Tapping
 * the avatar or the name opens FeedPublishedView with the owner's user id.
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
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class MessageDeadlineAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getItem read the caller's list directly;
	 * after changing it, the caller must notify the adapter before the list view sees the change.
	 */
	private List<FeedModel> messageList;

	private LayoutInflater inflater;

	private Context context;
	/**
	 * Cast from the application context, so construction fails with a ClassCastException if the
	 * application is not an EClassApplication; it supplies the round avatar image options.
	 */
	private EClassApplication app;

	public MessageDeadlineAdapter(Context context, List<FeedModel> messageList) {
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
		// The id is just the position, so it does not follow an entry when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Declared final so the click listeners created at the end of this method can capture this
		// entry.
		final FeedModel message = messageList.get(position);
		// Inflation and the findViewById lookups happen only for a new row; the holder set as the
		// tag lets later binds of a recycled row skip them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.group_message_deadline_item, null);
			holder.userAvatarView = (ImageView) convertView
					.findViewById(R.id.user_avatar);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.deadLine = (TextView) convertView
					.findViewById(R.id.deadline);
			holder.content = (SpanTextView) convertView
					.findViewById(R.id.user_content);
			holder.attachPic = (ImageView) convertView
					.findViewById(R.id.task_pic);
			holder.imgRole = (ImageView) convertView.findViewById(R.id.role_img);

			holder.attachBeyond = (ImageView) convertView
					.findViewById(R.id.attach_beyond);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The badge is set on both branches so a recycled row is updated for this entry; a missing
		// owner passes a null role name.
		if(message.getOwner() != null){
			UIhelper.setRoleImage(holder.imgRole,message.getOwner().getRoleName());
		}else{
			UIhelper.setRoleImage(holder.imgRole,null);
		}
		
		// The middle-size avatar URL is used only when owner, avatar and URL are all present;
		// otherwise a null URI is still passed to ImageLoader so this view's load is replaced
		// instead of keeping the previous row's avatar.
		if (message.getOwner() != null && message.getOwner().getAvatar() != null
				&& message.getOwner().getAvatar().getMiddle() != null) {
			ImageLoader.getInstance().displayImage(
					message.getOwner().getAvatar().getMiddle(),
					holder.userAvatarView,
					app.getOptionsForRoundRectAvatar());
		} else {
			ImageLoader.getInstance().displayImage(null,
					holder.userAvatarView,
					app.getOptionsForRoundRectAvatar());
		}
		// An entry without an owner gets an empty name, which clears a recycled row's text.
		holder.userNameView.setText(message.getOwner() != null ? message.getOwner().getUserName() : "");
		// If the deadline cannot be parsed, the exception is printed and the label is cleared.
		try {
			holder.deadLine.setText("截止时间: "
					+ DateUtil.deadLineShow(message.getDeadline()));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.deadLine.setText("");
		}
		// Content is written when it is present or when typeExt is non-zero; with neither, the
		// empty string below clears the row. For any other non-zero type, or a null title, the raw
		// content is set as it is.
		if (message.getContent()!=null|| message.getTypeExt() != 0) {
			// types 1 and 2 carry a homework assignment whose title is shown as a tag
			if ((message.getTypeExt() == 1
					|| message.getTypeExt() == 2)
					&& message.getHomeworkAssign().getTitle() != null) {
				// Title wrapped in # marks, then the content or nothing: title "Essay" with
				// content "due soon" gives "#Essay#due soon", and with null content gives
				// "#Essay#".
				holder.content.setText("#"+message.getHomeworkAssign().getTitle()+"#"+(message.getContent() != null ? message.getContent() : ""), TextView.BufferType.SPANNABLE);
			} else
				holder.content.setText(message.getContent(),TextView.BufferType.SPANNABLE);
		} else {
			holder.content.setText("", TextView.BufferType.SPANNABLE);
		}
		// Holds either the overlay badge or the fallback picture, depending on the branch taken
		// below.
		Drawable drawableBeyond;
		// A null list and an empty list both end in the default deadline picture with the badge
		// hidden.
		if (message.getAttachments() != null) {
			if (message.getAttachments().size() > 0) {
                // A pair where either attachment is audio (type 1) shows the audio badge and takes
                // the thumbnail from the first attachment if it is type 0, otherwise from the
                // second. For example types [0, 1] load the first thumbnail and [1, 0] load the
                // second.
                if (message.getAttachments().size()==2&&
                        (message.getAttachments().get(0).getAttachType()==1||
                                message.getAttachments().get(1).getAttachType()==1)){
                    drawableBeyond = EClassApplication.getApplication().getResources()
                            .getDrawable(R.drawable.message_news_btn_audio);
                    holder.attachBeyond.setVisibility(View.VISIBLE);
                    holder.attachBeyond.setImageDrawable(drawableBeyond);
                    if (message.getAttachments().get(0).getAttachType()==0){
                        ImageLoader.getInstance().displayImage(
                                message.getAttachments().get(0).getThumbUrl(),
                                holder.attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                    }else {
                        ImageLoader.getInstance().displayImage(
                                message.getAttachments().get(1).getThumbUrl(),
                                holder.attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                    }
                }else {
                    // Any other count or pair is decided by the first attachment alone; later
                    // attachments are ignored.
                    if (message.getAttachments().get(0).getAttachType() == 0) {
                        ImageLoader.getInstance().displayImage(
                                message.getAttachments().get(0).getThumbUrl(),
                                holder.attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                        // An image thumbnail shows no badge, so the badge is hidden in case the
                        // recycled row had one.
                        holder.attachBeyond.setVisibility(View.GONE);
                    } else if (message.getAttachments().get(0).getAttachType() == 1) {
                        drawableBeyond = EClassApplication.getApplication().getResources()
                                .getDrawable(R.drawable.message_news_btn_audio);
                        holder.attachBeyond.setVisibility(View.VISIBLE);
                        holder.attachBeyond.setImageDrawable(drawableBeyond);
                        // Audio has no thumbnail, so the picture is cleared and only the audio
                        // badge is shown.
                        holder.attachPic.setImageDrawable(null);
                    } else if (message.getAttachments().get(0).getAttachType() == 2) {
                        ImageLoader.getInstance().displayImage(
                                message.getAttachments().get(0).getThumbUrl(),
                                holder.attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                        drawableBeyond = EClassApplication.getApplication().getResources()
                                .getDrawable(R.drawable.message_news_btn_vedio);
                        holder.attachBeyond.setVisibility(View.VISIBLE);
                        holder.attachBeyond.setImageDrawable(drawableBeyond);
                    } else if (message.getAttachments().get(0).getAttachType() == 4
                            || message.getAttachments().get(0).getAttachType() == 5
                            || message.getAttachments().get(0).getAttachType() == 6) {
                        // Types 4, 5 and 6 show office_ico_ppt_s, office_ico_word_s and
                        // office_ico_icw_s as the picture itself, with no badge.
                        holder.attachBeyond.setVisibility(View.GONE);
                        if (message.getAttachments().get(0).getAttachType() == 4)
                            drawableBeyond = context.getResources().getDrawable(R.drawable.office_ico_ppt_s);
                        else if (message.getAttachments().get(0).getAttachType() == 5)
                            drawableBeyond = context.getResources().getDrawable(R.drawable.office_ico_word_s);
                        else
                            drawableBeyond = context.getResources().getDrawable(R.drawable.office_ico_icw_s);
                        holder.attachPic.setImageDrawable(drawableBeyond);
                    } else {
                        // Any other type, for example 3, falls back to the default deadline
                        // picture.
                        drawableBeyond = EClassApplication.getApplication().getResources()
                                .getDrawable(R.drawable.message_news_pic_deadline_default);
                        holder.attachPic.setImageDrawable(drawableBeyond);
                        holder.attachBeyond.setVisibility(View.GONE);
                    }
                }
			} else {
				drawableBeyond = EClassApplication.getApplication().getResources()
						.getDrawable(R.drawable.message_news_pic_deadline_default);
				holder.attachPic.setImageDrawable(drawableBeyond);
				holder.attachBeyond.setVisibility(View.GONE);
			}
		} else {
			drawableBeyond = EClassApplication.getApplication().getResources()
					.getDrawable(R.drawable.message_news_pic_deadline_default);
			holder.attachPic.setImageDrawable(drawableBeyond);
			holder.attachBeyond.setVisibility(View.GONE);
		}
		// Listeners are set on every bind so a recycled view's listener is replaced by one that
		// captures this row's entry.
		holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An entry without an owner makes the tap do nothing.
				if (null == message.getOwner()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				// The profile screen receives the owner's id under the "user_id" key.
				intent.putExtra("user_id", message.getOwner().getUserId());
				context.startActivity(intent);
			}
		});
		// The name opens the same profile screen as the avatar.
		holder.userNameView.setOnClickListener(new View.OnClickListener() {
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
		return convertView;
	}

	/**
	 * Caches the views of one inflated row; it is stored as the row's tag and read back when the
	 * row is recycled.
	 */
	public class ViewHolder {
		public ImageView userAvatarView;
		public TextView userNameView;
		public ImageView attachPic;
		public ImageView attachBeyond;
		public TextView deadLine;
		public SpanTextView content;
		public ImageView imgRole;
	}
}
