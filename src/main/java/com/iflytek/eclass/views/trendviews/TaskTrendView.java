/*
 * Shows one task (homework) feed item as a list row. Each constructor inflates the row layout into
 * the view itself and collects its children in a MyViewHolder, which a list adapter reaches
 * through getHolder. The holder's notify then binds the item at a position: the submitted count,
 * chosen by the screen and the teacher's class, the task title with links, the send time, the
 * deadline, the visibility line, the owner's name, role and avatar, and the source app. It also
 * sets click handlers for the profile and task screens, which instead close the comment layout
 * while comments are open.
 */
package com.iflytek.eclass.views.trendviews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.JXTMain;
import com.iflytek.JXTUIhelper;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.TrendsAdapter;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.views.TrendsFilteredByTagActivity;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskTrendView extends LinearLayout {

    /**
     * Filled once in initView and returned by getHolder.
     */
    public  MyViewHolder taskViewHolder;

    private Context context;


    public TaskTrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor stores the context and runs initView, so the holder is ready as soon as
        // the view exists.
        this.context = context;
        initView(context);
    }

    public TaskTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public TaskTrendView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }


    private void initView(Context context){
        taskViewHolder = new MyViewHolder();
        // The layout is inflated with this view as parent and attached to it, so the findViewById
        // calls below find its children; they must come after this line.
        inflate(context, R.layout.group_task_list_item, this);
        taskViewHolder.send_time = (TextView) findViewById(R.id.send_time);
        taskViewHolder.dead_line_txt = (TextView) findViewById(R.id.deadline_txt);
        taskViewHolder.user_avatar = (ImageView) findViewById(R.id.user_avatar);
        taskViewHolder.user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        taskViewHolder.talk_info_tv = (SpanTextView) findViewById(R.id.talk_info_tv);
        taskViewHolder.role_img = (ImageView) findViewById(R.id.role_img);
        taskViewHolder.submit_num = (TextView) findViewById(R.id.submit_people_num);
        taskViewHolder.app_from = (TextView)findViewById(R.id.send_from);
        taskViewHolder.task_layout = (LinearLayout)findViewById(R.id.task_layout);
        taskViewHolder.feed_layout = (LinearLayout)findViewById(R.id.feed_layout);
        taskViewHolder.receiver_text = (TextView) findViewById(R.id.receiver_text);
        taskViewHolder.topSpace = findViewById(R.id.top_block);
    }
    public IViewHolder getHolder() {
        return taskViewHolder;
    }

    public static class MyViewHolder implements IViewHolder {
        public TextView send_time;
        public TextView dead_line_txt;
        public ImageView user_avatar;
        public TextView user_name_tv;
        public SpanTextView talk_info_tv;
        public ImageView role_img;
        public TextView submit_num;
        public TextView app_from;
        public LinearLayout task_layout,feed_layout;
        public TextView receiver_text;
        View topSpace;


        @Override
        public void notify(final Context context, ArrayList<FeedModel> feedModels,
                           int position, final boolean isCommentShow,TrendsAdapter adapter) {
            // The top spacer is hidden only for the first row.
            if (position == 0) {
                topSpace.setVisibility(View.GONE);
            } else {
                topSpace.setVisibility(View.VISIBLE);
            }
            final FeedModel itemData = feedModels.get(position);
            int count = 0;
            String cid = "";
            // cid stays empty unless a teacher views the row in JXTMain, which uses the group's
            // current class id, or in TrendsFilteredByTagActivity, which asks GroupUtil for the
            // class id.
            if (context instanceof JXTMain && AppUtils.isTeacher()) {
                cid = EClassApplication.getApplication().curGroupClassId;
            } else if (context instanceof TrendsFilteredByTagActivity && AppUtils.isTeacher()) {
                cid = GroupUtil.getTAGFragmentClassId((TrendsFilteredByTagActivity)context);
            }

            // With no class id, the total commit count is shown.
            if (TextUtils.isEmpty(cid)) {
                count = itemData.getHomeworkAssign().getCommitCount();
            } else {
                // With a class id, an entry "0" whose value is 0 still selects the total;
                // otherwise the count under cid is shown, or 0 when commitState is null or lacks
                // cid. E.g. {"c1": 5} with cid c1 gives 5, while {"0": 0, "c1": 5} gives the
                // total.
                HashMap<String, Integer> commitState = itemData.getHomeworkAssign().getCommitState();
                Integer state = commitState != null ? commitState.get("0") : null;
                if (state!=null && state == 0) {
                    count = itemData.getHomeworkAssign().getCommitCount();
                } else {
                    if (commitState != null && commitState.containsKey(cid)) {
                        count = commitState.get(cid);
                    }
                }
            }
            // The count is prefixed to the label text, e.g. 5 followed by the group_submit_num
            // string.
            submit_num.setText(count + AppUtils.getString(R.string.group_submit_num));

            try {
                // LinkMovementMethod lets taps reach the clickable spans in the text.
                talk_info_tv.setMovementMethod(LinkMovementMethod.getInstance());
                talk_info_tv.setText(TaskUtil.addTaskTitle(context, itemData, true), TextView.BufferType.SPANNABLE);
                GroupUtil.startLink(context,talk_info_tv);
            } catch (NullPointerException e) {
                // If building the task title throws a NullPointerException, the plain content is
                // shown with the same link handling.
                talk_info_tv.setMovementMethod(LinkMovementMethod.getInstance());
                talk_info_tv.setText(itemData.getContent(), TextView.BufferType.SPANNABLE);
                GroupUtil.startLink(context,talk_info_tv);
            }

            send_time.setTextColor(context.getResources().getColor(R.color.gray_text));
            // createTime has to be a numeric string, since Long.valueOf parses it before DateUtil
            // formats it.
            send_time.setText(DateUtil.timeShow(Long.valueOf(itemData.getCreateTime())));
            // A null or empty deadline hides the deadline line, and so does a ParseException.
            if (itemData.getDeadline() != null && !itemData.getDeadline().equals("")) {
                dead_line_txt.setVisibility(View.VISIBLE);
                try {
                    dead_line_txt.setText(context.getResources().getString(R.string.group_task_deadline) + DateUtil.deadLineShow(itemData.getDeadline()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    dead_line_txt.setVisibility(View.GONE);
                }
            } else {
                dead_line_txt.setVisibility(View.GONE);
            }

            // A non-null, non-empty visibility text is shown through the format_visible pattern;
            // otherwise the receiver line is hidden.
            String visibleText = GroupUtil.getTrendVisibilityText(itemData);
            if (!TextUtils.isEmpty(visibleText)) {
                receiver_text.setText(String.format(AppUtils.getString(R.string.format_visible), visibleText));
                receiver_text.setVisibility(View.VISIBLE);
            } else {
                receiver_text.setVisibility(View.GONE);
            }

            // getOwner is read without a check here and below, so every item has to carry an
            // owner.
            user_name_tv.setText(itemData.getOwner().getUserName());

            if (itemData.getOwner().getRoleName() != null) {
                UIhelper.setRoleImage(role_img, itemData.getOwner().getRoleName());
            } else {
                UIhelper.setRoleImage(role_img, null);
            }

            // A missing avatar passes an empty URI to ImageLoader.
            ImageLoader.getInstance().displayImage(
                    itemData.getOwner().getAvatar() != null ? itemData.getOwner().getAvatar().getMiddle() : "", user_avatar
                    , EClassApplication.getApplication().getOptionsForRoundRectAvatar());

            // app_from is made visible first, then JXTUIhelper fills it from fromApp and
            // fromAppkey.
            app_from.setVisibility(View.VISIBLE);
            JXTUIhelper.setAppFromName(context,app_from, itemData.getFromApp(), itemData.getFromAppkey());


            // Listeners are set again on each notify, replacing those of the row's previous item,
            // so a click always acts on the current itemData. While comments are open, a tap posts
            // an event to close the comment layout, using the tag variant inside
            // TrendsFilteredByTagActivity; otherwise it opens the owner's profile.
            user_avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCommentShow){
                        if(context instanceof TrendsFilteredByTagActivity){
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
                        }else{
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
                        }
                    }else {
                        Intent intent = new Intent();
                        CommonUtil.goPersonalProfilePage(context, intent, itemData.getOwner().getUserId(), itemData.getOwner().getUserName(), itemData.getOwner().getRoleName(), false, 0);
                    }
                }
            });

            // Behaves exactly like the avatar listener above.
            user_name_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCommentShow){
                        if(context instanceof TrendsFilteredByTagActivity){
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
                        }else{
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
                        }
                    }else {
                        Intent intent = new Intent();
                        CommonUtil.goPersonalProfilePage(context, intent, itemData.getOwner().getUserId(), itemData.getOwner().getUserName(), itemData.getOwner().getRoleName(), false, 0);
                    }
                }
            });


            // The feed area and the task area both pass the item and the comment flag to
            // GroupUtil.goTaskIntent.
            feed_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupUtil.goTaskIntent(context, itemData, isCommentShow);
                }
            });

            task_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupUtil.goTaskIntent(context, itemData, isCommentShow);
                }
            });
        }
    }
}
