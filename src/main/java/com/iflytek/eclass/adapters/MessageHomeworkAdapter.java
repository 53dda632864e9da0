/*
 * Binds MessageHomeworkModel entries to list rows. Each row shows a teacher's avatar and name, the
 * signed-in user's name, the appraisal time, a grade label, the homework title with the answer,
 * and an attachment picture with an optional overlay badge. Recycled rows come back through the
 * ViewHolder tag and are rebound for the entry at the given position. Taps on the teacher's avatar
 * or name open FeedPublishedView for the teacher's uid, and a tap on the user name opens it for
 * the signed-in user's id.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.MessageHomeworkModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 作业评奖adapter
 */
public class MessageHomeworkAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the caller makes appear only after the adapter is
	 * notified.
	 */
	private List<MessageHomeworkModel> messageList;

	private LayoutInflater inflater;

	private Context context;
	/**
	 * Cast from the application context; it provides the avatar options and the signed-in user
	 * shown in every row.
	 */
	private EClassApplication app;

	public MessageHomeworkAdapter(Context context, List<MessageHomeworkModel> messageList) {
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
		// The position doubles as the id, so ids are not stable across reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so the listeners created below capture this row's entry.
		final MessageHomeworkModel message = messageList.get(position);
		// Views are looked up once per inflated row and cached in the holder set as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_message_homework_item,
					null);
			holder.teacherAvatarView = (ImageView) convertView
					.findViewById(R.id.teacher_avater);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.appraiseTime = (TextView) convertView
					.findViewById(R.id.appraise_time);
			holder.teacherNameView = (TextView) convertView
					.findViewById(R.id.teacher_name);
			holder.taskContent = (SpanTextView) convertView
					.findViewById(R.id.user_content);
			holder.taskLevel = (TextView) convertView
					.findViewById(R.id.task_level);
			holder.attachPic = (ImageView) convertView
					.findViewById(R.id.task_pic);
			holder.attachBeyond = (ImageView) convertView
					.findViewById(R.id.attach_beyond);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Without a teacher, the avatar and the teacher name are cleared for this row.
		if (message.getTeacher() != null
				&& message.getTeacher().getAvatar() != null) {
			// A null URI is still passed in the else branch so the recycled view's earlier avatar
			// load is replaced.
			ImageLoader.getInstance().displayImage(
					message.getTeacher().getAvatar(), holder.teacherAvatarView,
					app.getOptionsForRoundRectAvatar());
		} else {
			ImageLoader.getInstance().displayImage(null, holder.teacherAvatarView,
					app.getOptionsForRoundRectAvatar());
		}
		if (message.getTeacher() != null) {
			holder.teacherNameView.setText(message.getTeacher().getUserName());
		} else {
			holder.teacherNameView.setText("");
		}
		// The label comes from the signed-in user, not from the entry, with a colon appended: a
		// user name "u1" shows as "u1:".
		if (app != null) {
			holder.userNameView.setText(app.getCurrentUser().getUserName()
					+ ":");
		}
		// The appraisal time is written only when it is present, and cleared otherwise.
		if (message.getAppraiseTime() != null) {
			holder.appraiseTime.setText(DateUtil.timeShow(message
					.getAppraiseTime()));
		} else {
			holder.appraiseTime.setText("");
		}
		// Grades 0 and 1 both show task_CH, 2 shows task_ZH, 3 shows task_L and 4 shows task_Y.
		// Any other value clears the label.
		switch (message.getAppraise()) {
		case 0:
		case 1:
			holder.taskLevel.setText(context.getResources().getText(
					R.string.task_CH));
			break;
		case 2:
			holder.taskLevel.setText(context.getResources().getText(
					R.string.task_ZH));
			break;
		case 3:
			holder.taskLevel.setText(context.getResources().getText(
					R.string.task_L));
			break;
		case 4:
			holder.taskLevel.setText(context.getResources().getText(
					R.string.task_Y));
			break;
		default:
			holder.taskLevel.setText("");
			break;
		}
		// TextUtils.isEmpty covers both null and empty answers. The title is always framed by #
		// marks: title "Essay" with answer "done" gives "#Essay#done", and a missing answer gives
		// "#Essay#".
		if (!TextUtils.isEmpty(message.getAnswerContent())) {
			holder.taskContent.setText("#" + message.getHomeworkTitle() + "#"
					+ message.getAnswerContent(), TextView.BufferType.SPANNABLE);
		} else {
			holder.taskContent.setText("#" + message.getHomeworkTitle() + "#",
					TextView.BufferType.SPANNABLE);
		}
		// The attachment picture follows the same rules as the deadline rows, except that the
		// fallback is the homework default picture and there is no office-type branch, so types 4
		// to 6 also get the default.
		if (message.getAttachList() != null) {
			if (message.getAttachList().size() > 0) {
				// Two attachments with an audio one show the audio badge and take the thumbnail
				// from the first attachment when its type is 0, otherwise from the second; types
				// [1, 0] load the second thumbnail.
				if (message.getAttachList().size()==2&&(message.getAttachList().get(0).getType()==1
						||message.getAttachList().get(1).getType()==1)){
					Drawable drawableBeyond = EClassApplication.getApplication().getResources()
							.getDrawable(R.drawable.message_news_btn_audio);
					holder.attachBeyond.setVisibility(View.VISIBLE);
					holder.attachBeyond.setImageDrawable(drawableBeyond);
					if (message.getAttachList().get(0).getType()==0){
						ImageLoader.getInstance().displayImage(
								message.getAttachList().get(0).getThumbUrl(),
								holder.attachPic,
								EClassApplication.getApplication().getOptionsForThumb());
					}else {
						ImageLoader.getInstance().displayImage(
								message.getAttachList().get(1).getThumbUrl(),
								holder.attachPic,
								EClassApplication.getApplication().getOptionsForThumb());
					}
				}else {
					// Other counts and pairs are decided by the first attachment only.
					if (message.getAttachList().get(0).getType() == 0) {
						ImageLoader.getInstance().displayImage(
								message.getAttachList().get(0).getThumbUrl(),
								holder.attachPic,
								EClassApplication.getApplication().getOptionsForThumb());
						// An image thumbnail has no badge, so a recycled row's badge is hidden.
						holder.attachBeyond.setVisibility(View.GONE);
					} else if (message.getAttachList().get(0).getType() == 1) {
						Drawable drawableBeyond = EClassApplication.getApplication().getResources()
								.getDrawable(R.drawable.message_news_btn_audio);
						holder.attachBeyond.setVisibility(View.VISIBLE);
						holder.attachBeyond.setImageDrawable(drawableBeyond);
						// Audio has no thumbnail, so the picture is cleared and the badge alone
						// marks it.
						holder.attachPic.setImageDrawable(null);
					} else if (message.getAttachList().get(0).getType() == 2) {
						ImageLoader.getInstance().displayImage(
								message.getAttachList().get(0).getThumbUrl(),
								holder.attachPic,
								EClassApplication.getApplication().getOptionsForThumb());
						Drawable drawableBeyond = EClassApplication.getApplication().getResources()
								.getDrawable(R.drawable.message_news_btn_vedio);
						holder.attachBeyond.setVisibility(View.VISIBLE);
						holder.attachBeyond.setImageDrawable(drawableBeyond);
					} else {
						// Any type other than 0, 1 or 2 gets the default homework picture with the
						// badge hidden.
						Drawable drawableBeyond = EClassApplication.getApplication().getResources()
								.getDrawable(R.drawable.message_news_pic_homework_default);
						holder.attachPic.setImageDrawable(drawableBeyond);
						holder.attachBeyond.setVisibility(View.GONE);
					}
				}
			} else {
				// An empty attachment list shows the same default as a null one.
				Drawable drawableBeyond = EClassApplication.getApplication().getResources()
						.getDrawable(R.drawable.message_news_pic_homework_default);
				holder.attachPic.setImageDrawable(drawableBeyond);
				holder.attachBeyond.setVisibility(View.GONE);
			}
		} else {
			Drawable drawableBeyond = EClassApplication.getApplication().getResources()
					.getDrawable(R.drawable.message_news_pic_homework_default);
			holder.attachPic.setImageDrawable(drawableBeyond);
			holder.attachBeyond.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind so they refer to this row's entry rather than a
		// recycled one's.
		holder.teacherAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row without a teacher ignores the tap.
				if (message.getTeacher() == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				// The teacher is identified by getUid here, while the user-name listener below
				// uses getUserId of the signed-in user.
				intent.putExtra("user_id", message.getTeacher().getUid());
				context.startActivity(intent);
			}
		});
		holder.teacherNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getTeacher() == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", message.getTeacher().getUid());
				context.startActivity(intent);
			}
		});
		holder.userNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No entry data is needed here; the target is the signed-in user read from the
				// application when tapped.
				Intent intent = new Intent();
				intent.setClass(context, FeedPublishedView.class);
				intent.putExtra("user_id", app.getCurrentUser().getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Per-row cache of looked-up views, kept as the row's tag between binds.
	 */
	public class ViewHolder {
		public ImageView teacherAvatarView;
		public TextView userNameView;
		public ImageView attachPic;
		public ImageView attachBeyond;
		public TextView appraiseTime;
		public TextView taskLevel;
		public SpanTextView taskContent;
		public TextView teacherNameView;
	}
}
