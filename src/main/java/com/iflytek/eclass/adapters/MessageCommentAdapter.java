/*
 * Binds message-comment records to rows showing the commenter's avatar, role image, name, reply
 * time, reply content with attachments, and a summary of the related feed. Every access through
 * the comment info and its sender is null-checked. Missing values fall back to empty text, a null
 * role name or a null image URL. Tapping the avatar or the name opens FeedPublishedView with the
 * sender's user id in the "user_id" extra. Both taps do nothing when the record has no comment
 * info or no sender.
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

import com.iflytek.eclass.models.MessageCommentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.commenviews.MessageInfoView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息互动adapter
 */
public class MessageCommentAdapter  extends BaseAdapter{
    private Context context;
    private List<MessageCommentModel> messageList;
    private LayoutInflater inflater;
    private EClassApplication app;
    /**
     * The list is kept by reference and read without a null check. The context's application must
     * be an EClassApplication, because it supplies the rounded avatar display options.
     */
    public MessageCommentAdapter(Context context,List<MessageCommentModel> messageList){
        this.context = context;
        this.messageList = messageList;
        inflater = LayoutInflater.from(context);
        app = (EClassApplication)  context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final MessageCommentModel message = messageList.get(i);
        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.group_message_comment_item,null);
            holder.userAvatarView = (ImageView)view.findViewById(R.id.user_avatar);
            holder.userNameView = (TextView)view.findViewById(R.id.user_name);
            holder.replyTimeView = (TextView)view.findViewById(R.id.reply_time);
            holder.replyContentView = (SpanTextView)view.findViewById(R.id.reply_content);
            holder.messageInfoView = (MessageInfoView)view.findViewById(R.id.message_info_layout);
            holder.imgRole = (ImageView) view.findViewById(R.id.role_img);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        // Runs on every bind, passing null when there is no sender, so a recycled row's role image
        // is always set again.
        if(message.getCommentInfo() != null && message.getCommentInfo().getFromUser() != null){
            UIhelper.setRoleImage(holder.imgRole, message.getCommentInfo().getFromUser().getRoleName());
        }else {
            UIhelper.setRoleImage(holder.imgRole, null);
        }

        // When any link from comment info to middle avatar URL is missing, displayImage is still
        // called with null instead of being skipped. This re-binds the image view for the current
        // row.
        if(message.getCommentInfo() != null && message.getCommentInfo().getFromUser() != null &&
                message.getCommentInfo().getFromUser().getAvatar() != null &&
                message.getCommentInfo().getFromUser().getAvatar().getMiddle() != null){
            ImageLoader.getInstance().displayImage(message.getCommentInfo().getFromUser().getAvatar().getMiddle(), holder.userAvatarView,
                    app.getOptionsForRoundRectAvatar());
        }else {
            ImageLoader.getInstance().displayImage(null, holder.userAvatarView, app.getOptionsForRoundRectAvatar());
        }
        holder.userNameView.setText(message.getCommentInfo() != null && message.getCommentInfo().getFromUser() != null
                ? message.getCommentInfo().getFromUser().getUserName() : "");
        // Without comment info, both the time and the content are cleared so a recycled row does
        // not show the previous message's text. fillNonText combines the content with its
        // attachments.
        if(message.getCommentInfo() != null){
            holder.replyTimeView.setText(DateUtil.timeShow(Long.valueOf(message.getCommentInfo().getCreateTime())));
            holder.replyContentView.setText(GroupUtil.fillNonText(message.getCommentInfo().getContent(),message.getCommentInfo().getAttachments()));
        }else {
            holder.replyTimeView.setText("");
            holder.replyContentView.setText("");
        }
        // The feed info is passed without a null check, so MessageInfoView handles a missing feed.
        holder.messageInfoView.initdata(context,message.getFeedInfo());

        // Listeners are created on each bind so they capture this row's message. The sender is
        // checked again at tap time.
        holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == message.getCommentInfo() || null == message.getCommentInfo().getFromUser()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, FeedPublishedView.class);
                intent.putExtra("user_id", message.getCommentInfo().getFromUser().getUserId());
                context.startActivity(intent);
            }
        });

        holder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == message.getCommentInfo() || null == message.getCommentInfo().getFromUser()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, FeedPublishedView.class);
                intent.putExtra("user_id", message.getCommentInfo().getFromUser().getUserId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches one row's child views so findViewById runs only when the row is inflated.
     */
    public class ViewHolder{
        public ImageView userAvatarView;
        public TextView userNameView;
        public TextView replyTimeView;
        public SpanTextView replyContentView;
        public MessageInfoView messageInfoView;
        public ImageView imgRole;
    }
}
