/*
 * Feeds a list with one header row for a feed post followed by one row per comment. Position 0
 * maps to the FeedModel and position n to comment n-1, and getItemViewType uses the same split so
 * that recycled rows come back with the right holder type. The header shows the role icon, HTML
 * content, time, an optional deadline and the attachments, either as one large thumbnail or as a
 * grid. Taps on the owner's avatar or name open FeedPublishedView, and taps on pictures go through
 * imageBrower to ImagePagerView. A tap on a comment row casts the context to
 * FeedMessageDetailView, so the adapter must be created with that activity.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.views.FeedMessageDetailView;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.ImagePagerView;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;

public class GroupMsgDetailsAdapter extends BaseAdapter {

	/**
	 * The two view types, 0 and 1, must stay below this count or the list's view recycling breaks.
	 */
	final int VIEW_TYPE_COUNT = 2;
	final int VIEW_HEADER = 0;
	final int VIEW_COMMENT = 1;
	private LayoutInflater inflater;
	/**
	 * This placeholder list is replaced in the constructor by the feed's own comment list.
	 */
	private ArrayList<CommentModel> commentInfos = new ArrayList<CommentModel>();
	private Context context;
	private FeedModel feedDetails = new FeedModel();
	private PictureShowAdapter pictureShowAdapter;
	private EClassApplication app;

	public GroupMsgDetailsAdapter(Context context, FeedModel feedDetails) {
		this.context = context;
		this.feedDetails = feedDetails;
		// Comments are read from the feed once, here; getCount and getView index this reference
		// afterwards.
		this.commentInfos = feedDetails.getComments();
		this.inflater = LayoutInflater.from(context);
		// The application context must be EClassApplication or this cast throws; it supplies the
		// image display options used below.
		app = (EClassApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// One extra row holds the header, so a feed with no comments still yields a count of 1.
		return commentInfos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (0 == position) {
			return feedDetails;
		} else {

			// Comment rows are shifted by one for the header; position 3, for example, returns
			// comment index 2.
			return commentInfos.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_HEADER;
		} else {
			return VIEW_COMMENT;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHeadViewHolder headViewHolder = null;
		MyCommentViewHolder commentViewHolder = null;
		// A fresh view is inflated only when nothing is recycled, and its holder is stored as the
		// tag so that later binds skip findViewById.
		if (null == convertView) {

			switch (getItemViewType(position)) {
			case VIEW_HEADER:
				headViewHolder = new MyHeadViewHolder();
				convertView = inflater.inflate(R.layout.group_message_detail_header, null);
				headViewHolder.send_time = (TextView) convertView.findViewById(R.id.send_time);
				headViewHolder.dead_line_img = (ImageView) convertView.findViewById(R.id.deadline);
				headViewHolder.dead_line_tv = (TextView) convertView.findViewById(R.id.deadline_tv);
				headViewHolder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				headViewHolder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
				headViewHolder.talk_info_tv = (SpanTextView) convertView.findViewById(R.id.talk_info_tv);
				headViewHolder.talk_pictures = (MyGridView) convertView.findViewById(R.id.talk_pitcure);
				headViewHolder.talk_single_picture = (ImageView) convertView.findViewById(R.id.talk_single_picture);
				headViewHolder.imgRole = (ImageView) convertView.findViewById(R.id.role_img);
				convertView.setTag(headViewHolder);
				break;
			case VIEW_COMMENT:
				commentViewHolder = new MyCommentViewHolder();
				convertView = inflater.inflate(R.layout.group_comment_normol_item, null);
				commentViewHolder.commentCotent = (SpanTextView) convertView.findViewById(R.id.comment_content);
				commentViewHolder.commentName = (TextView) convertView.findViewById(R.id.comment_name);
				commentViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				commentViewHolder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
				commentViewHolder.userAvater = (ImageView) convertView.findViewById(R.id.user_avatar);
				commentViewHolder.bottomDivider = (ImageView) convertView.findViewById(R.id.bottom_divider);
				commentViewHolder.imgRole = (ImageView) convertView.findViewById(R.id.role_img);
				convertView.setTag(commentViewHolder);
				break;
			default:
				break;
			}
		} else {
			// Because both view types are declared, a recycled view always carries the holder
			// class that matches this position's type.
			switch (getItemViewType(position)) {
			case VIEW_HEADER:
				headViewHolder = (MyHeadViewHolder) convertView.getTag();
				break;
			case VIEW_COMMENT:
				commentViewHolder = (MyCommentViewHolder) convertView.getTag();
				break;

			default:
				break;
			}

		}

		switch (getItemViewType(position)) {
		case VIEW_HEADER:
			// A new grid adapter is built on every header bind from the feed's current
			// attachments.
			pictureShowAdapter = new PictureShowAdapter(context,
					feedDetails.getAttachments());
			
			//角色图标显示
			if (feedDetails.getOwner() != null) {
				UIhelper.setRoleImage(headViewHolder.imgRole, feedDetails.getOwner().getRoleName());
			} else {
				UIhelper.setRoleImage(headViewHolder.imgRole, null);
			}

			// Empty content hides the text view, but setText still runs on it; getContent must not
			// be null.
			if (feedDetails.getContent().length() < 1) {
				headViewHolder.talk_info_tv.setVisibility(View.GONE);
			} else {
				headViewHolder.talk_info_tv.setVisibility(View.VISIBLE);
			}
			headViewHolder.talk_info_tv.setText(Html.fromHtml(feedDetails.getContent()));
			// The create time is parsed with Long.valueOf, so a non-numeric value throws
			// NumberFormatException here.
			headViewHolder.send_time.setText(DateUtil.timeShow(Long.valueOf(feedDetails.getCreateTime())));
			// A deadline that is null or empty hides both the deadline icon and its text.
			if (feedDetails.getDeadline() == null || feedDetails.getDeadline().equals("")) {
				headViewHolder.dead_line_img.setVisibility(View.GONE);
				headViewHolder.dead_line_tv.setVisibility(View.GONE);
			} else {
				headViewHolder.dead_line_img.setVisibility(View.VISIBLE);
				headViewHolder.dead_line_tv.setVisibility(View.VISIBLE);
				// If the deadline cannot be parsed, the text view stays visible with whatever text
				// it already had.
				try {
					headViewHolder.dead_line_tv.setText(context
							.getResources()
							.getString(R.string.group_fragment_deadline)
							+ DateUtil.deadLineShow(feedDetails.getDeadline()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// With no attachments, neither picture view has its visibility changed, so the layout
			// defaults stay in effect.
			if (feedDetails.getAttachments().size() > 0) {
				// Only a single attachment of type 0 uses the large image. Two attachments, or one
				// attachment of any other type, go to the grid instead.
				if (feedDetails.getAttachments().get(0).getAttachType() == 0 && feedDetails.getAttachments().size() == 1) {
					ImageLoader.getInstance().displayImage(feedDetails.getAttachments().get(0).getThumbUrl(), headViewHolder.talk_single_picture, app.getOptionsForThumb());
					headViewHolder.talk_single_picture.setVisibility(View.VISIBLE);
					headViewHolder.talk_pictures.setVisibility(View.GONE);
				} else {
					headViewHolder.talk_pictures.setAdapter(pictureShowAdapter);
					headViewHolder.talk_single_picture.setVisibility(View.GONE);
					headViewHolder.talk_pictures.setVisibility(View.VISIBLE);
				}
			}
			// Without an owner, the name and avatar are left as they were; with an owner,
			// getAvatar must be non-null.
			if (feedDetails.getOwner() != null) {
				headViewHolder.user_name_tv.setText(feedDetails.getOwner().getUserName());
				String avatarUrl = feedDetails.getOwner().getAvatar().getMiddle();
				ImageLoader.getInstance().displayImage(avatarUrl ,headViewHolder.user_avatar, app.getOptionsForRoundRectAvatar());
			}
			// 点击头像或用户名，跳转到用户详情
			headViewHolder.user_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null == feedDetails.getOwner()) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, FeedPublishedView.class);
					intent.putExtra("user_id", feedDetails.getOwner().getUserId());
					context.startActivity(intent);
				}
			});

			headViewHolder.user_name_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null == feedDetails.getOwner()) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, FeedPublishedView.class);
					intent.putExtra("user_id", feedDetails.getOwner().getUserId());
					context.startActivity(intent);
				}

			});

			// The grid cell index is used directly as the start index, because every attachment's
			// preview URL is added in the same order.
			headViewHolder.talk_pictures.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
					ArrayList<String> full = new ArrayList<String>();
					for (int i = 0; i < feedDetails.getAttachments().size(); i++) {
						String f = "";
						f = feedDetails.getAttachments().get(i).getPreviewUrl();
						full.add(f);
					}
					imageBrower(itemPosition, full.toArray(new String[full.size()]));
				}
			});

			// The single-picture path only exists for a one-attachment feed, so the browser always
			// opens at index 0 of a one-item array.
			headViewHolder.talk_single_picture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> full = new ArrayList<String>();
					String f = "";
					f = feedDetails.getAttachments().get(0).getPreviewUrl();
					full.add(f);
					imageBrower(0, full.toArray(new String[full.size()]));
				}
			});

			break;
		case VIEW_COMMENT:
			// Name, avatar and role icon come from the sender; without one they are cleared.
			if (null != commentInfos.get(position - 1).getFromUser()) {
				// For a comment with a sender, the role name must be non-null; only the value
				// "teacher" shows the role icon.
				if(commentInfos.get(position - 1).getFromUser().getRoleName().equals("teacher")){
					commentViewHolder.imgRole.setVisibility(View.VISIBLE);
				}else{
					commentViewHolder.imgRole.setVisibility(View.GONE);
				}
				commentViewHolder.commentName.setText(commentInfos.get(position - 1).getFromUser().getUserName());
				ImageLoader.getInstance().displayImage(commentInfos.get(position - 1).getFromUser().getAvatar().getMiddle(), commentViewHolder.userAvater, app.getOptionsForRoundRectAvatar());
			} else {
				commentViewHolder.imgRole.setVisibility(View.GONE);
				commentViewHolder.commentName.setText("");
				// Passing a null URI makes the image loader replace whatever avatar a recycled row
				// was showing.
				ImageLoader.getInstance().displayImage(null, commentViewHolder.userAvater, app.getOptionsForRoundRectAvatar());
			}
			// A comment with a target user is prefixed by the reply string, then the target's name
			// in a coloured font tag and a full-width colon, before the comment content.
			if (null == commentInfos.get(position - 1).getToUser()) {
				commentViewHolder.commentCotent.setHtmlText(commentInfos.get(position - 1).getContent());
			} else {
				commentViewHolder.commentCotent.setHtmlText(context.getResources().getString(R.string.group_fragment_answer)
						+ "<font color=#576b95>" + commentInfos.get(position - 1).getToUser().getUserName() + "</font>："
						+ commentInfos.get(position - 1).getContent());
			}
			// Comment rows run from 1 to size, so only the last comment equals size and loses its
			// bottom divider.
			if (position == commentInfos.size()) {
				commentViewHolder.bottomDivider.setVisibility(View.GONE);
			} else {
				commentViewHolder.bottomDivider.setVisibility(View.VISIBLE);
			}
			// The comment's create time goes through the same Long.valueOf parse as the header's.
			commentViewHolder.sendTime.setText(DateUtil.timeShow(Long.valueOf(commentInfos.get(position - 1).getCreateTime())));
			// The captured final position picks the comment at click time; its sender may be null
			// and is passed on as is.
			commentViewHolder.commentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((FeedMessageDetailView) context).clickComment(commentInfos.get(position - 1).getFromUser());
				}
			});
			
			// A tap on the avatar opens the sender's published feed, and does nothing if the
			// comment has no sender.
			commentViewHolder.userAvater.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null == commentInfos.get(position - 1).getFromUser()) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, FeedPublishedView.class);
					intent.putExtra("user_id", commentInfos.get(position - 1).getFromUser().getUserId());
					context.startActivity(intent);
					
				}
			});

			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Holds the header row's views so a rebind does not look them up again.
	 */
	private class MyHeadViewHolder {
		public TextView send_time;
		public ImageView dead_line_img;
		public TextView dead_line_tv;
		public ImageView user_avatar;
		public ImageView imgRole;
		public TextView user_name_tv;
		public SpanTextView talk_info_tv;
		public MyGridView talk_pictures;
		public ImageView talk_single_picture;
	}

	/**
	 * Holds the comment row's views, stored as the tag of each comment row.
	 */
	private class MyCommentViewHolder {
		public SpanTextView commentCotent;
		public TextView commentName;
		public ImageView imgRole;
		public TextView sendTime;
		public LinearLayout commentLayout;
		public ImageView userAvater;
		private ImageView bottomDivider;
	}

	/**
	 * Starts the image pager with all URLs and the index of the picture to show first.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
}
