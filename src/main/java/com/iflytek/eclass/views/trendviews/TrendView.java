/*
 * Renders one group feed item as a list row and wires up its taps. TrendView inflates the item
 * layout and copies each child view into a MyViewHolder. A list adapter then calls the holder's
 * notify with the feed list, a position and itself. notify reads the FeedModel at that position
 * and sets text, icons, counts and visibility. It installs click listeners that either change the
 * model in place and call adapter.notifyDataSetChanged so the row is bound again, send a request
 * through urlRequest, or post BaseEvents on the EventBus for the hosting screen. The static
 * GroupFragment.isBanSpeach flag is shared state: binding reads it and the praise listener writes
 * it.
 */
package com.iflytek.eclass.views.trendviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.JXTMain;
import com.iflytek.JXTUIhelper;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.CommentSimpleAdapter;
import com.iflytek.eclass.adapters.TrendsAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.events.LabelEvents;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.TrendsFilteredByTagActivity;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.MenuChoosingDialog;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CollapsibleTextView;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.GroupTagListView;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row view that builds its own holder when constructed. The adapter gets that holder back
 * through getHolder and calls notify on it for each position it shows.
 */
public class TrendView extends LinearLayout {


    /**
     * Holds the looked-up child views of one row and binds a FeedModel to them. The public view
     * fields are filled by TrendView.initView, so notify must not run before the row has been
     * constructed. The two dialog fields keep the dialog that is currently open, so the next one
     * can cancel it first.
     */
    public static class MyViewHolder implements IViewHolder {
        public TextView send_time;
        public ImageView dead_line;
        public ImageView user_avatar;
        public TextView user_name_tv;
        public CollapsibleTextView talk_info_tv;
        public TextView talk_collection_tv;
        public ImageView talk_collection_img;
        public LinearLayout talk_collection_layout;
        public ImageView talk_praise_img;
        public TextView talk_praise_tv;
        public LinearLayout talk_praise_layout;
        public ImageView talk_comment_img;
        public TextView talk_comment_tv;
        public LinearLayout talk_comment_layout;
        public TextView praise_people_tv;
        public LinearLayout zan_list_layout;
        public LinearLayout comment_Layout;

        public MyListView commemt_infos_lv;
        public LinearLayout feed_layout;
        public LinearLayout other_infos;
        public TextView show_all_comment;
        public ImageView role_img;
        public LinearLayout tagListContainer;
        public GroupTagListView tagListView;
        public TextView receiverText;
        public Button remark_btn;
        public ImageView remark_level;
        public LinearLayout remark_level_layout;
        public TextView remark_level_tv;
        public TextView app_from;
        public CommonAttachView attachView;

        /**
         * Set by showChooseDialog and cancelled before a replacement is created, so at most one
         * choose dialog per holder is kept here.
         */
        private ChooseDialog mChooseDialog;
        /**
         * Set by showMenuChoosingDialog. The remark option listeners in notify read this field to
         * close the menu after a choice.
         */
        private MenuChoosingDialog mMenuChoosingDialog;


        /**
         * Package-private, unlike the other views. It is filled by initView and hidden for the
         * first row only.
         */
        View topSpace;

        /**
         * Binds feedModels.get(position) to this row in one pass: spacing, text, upload state,
         * likers, counters, attachments, comments, tags, visibility line and homework appraisal.
         * Then it replaces every click listener so each one captures the current itemData.
         * isCommentShow means a comment input is open: tag, avatar and name taps only close it,
         * and it is passed on to GroupUtil.goIntent. adapter is the one notified after each
         * in-place model change, which rebinds the row with the new values.
         */
        @Override
        public void notify(final Context context, final ArrayList<FeedModel> feedModels,
                           final int position, final boolean isCommentShow, final TrendsAdapter adapter) {


            // The first row gets no top spacer, and every later row shows it. Both branches are
            // set because the same row can be bound to different positions.
            if (position == 0) {
                topSpace.setVisibility(View.GONE);
            } else {
                topSpace.setVisibility(View.VISIBLE);
            }
            final FeedModel itemData = feedModels.get(position);

            // Tags added by an earlier binding are cleared here and rebuilt from
            // itemData.getLabels() further down, so a reused row shows only this feed's labels.
            tagListView.clearTag();
            tagListView.addTagListener(new GroupTagListView.TagListener() {
                @Override
                public void onRemovedTag(TextView textView) {

                }

                @Override
                public void onAddedTag(TextView textView) {
                    // Each tag view added to the list gets its own click handler. The handler
                    // reads the tag's text at click time and passes the clicked view, whose
                    // Integer tag handleTagClicked checks.
                    final TextView mView = textView;
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When isCommentShow is true, clicks on tags, the avatar and the name
                            // post HIDE_COMMENTLAYOUT_TAG (filtered-by-tag screen) or HIDE_COMMENTLAYOUT
                            // (elsewhere) instead of opening a target.
                            if (isCommentShow) {
                                if (context instanceof TrendsFilteredByTagActivity) {
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
                                } else {
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
                                }
                            } else {
                                handleTagClicked(context, mView.getText().toString(),
                                        view, itemData);
                            }
                        }
                    });
                }
            });

            // Plain content is shown for typeExt 0, 3 and anything from 4 up, and is hidden when
            // the content is null or empty. Every other typeExt (1, 2 or a negative value) goes
            // through the homework branch: it shows the task title built by TaskUtil unless the
            // assignment's commitType is 1, in which case the text is hidden.
            if (itemData.getTypeExt() == 0 || itemData.getTypeExt() == 3 || itemData.getTypeExt() >= 4) {
                if (itemData.getContent() != null && itemData.getContent().length() >= 1) {
                    talk_info_tv.setDesc(itemData.getContent(), TextView.BufferType.SPANNABLE);
                    talk_info_tv.setVisibility(View.VISIBLE);
                } else {
                    talk_info_tv.setVisibility(View.GONE);
                }
            } else if (itemData.getHomeworkAssign().getCommitType() != 1) {
                talk_info_tv.setVisibility(View.VISIBLE);
                talk_info_tv.setDesc(TaskUtil.addTaskTitle(context, itemData, true), TextView.BufferType.SPANNABLE);
            } else {
                talk_info_tv.setVisibility(View.GONE);
            }

            // While uploading (status 2) the time slot shows a gray uploading label, and a stopped
            // upload (status 3) shows a red stop label. Only other statuses show the formatted
            // creation time. The color is reset in every branch because the row is reused.
            if (itemData.getUploadingStatus() == 2) {
                send_time.setTextColor(context.getResources().getColor(R.color.gray_text));
                send_time.setText(context.getResources().getString(R.string.upload_uploading_no_point));
            } else if (itemData.getUploadingStatus() == 3) {
                send_time.setTextColor(context.getResources().getColor(R.color.status_text_color_red));
                send_time.setText(context.getResources().getString(R.string.upload_stop));
            } else {
                send_time.setTextColor(context.getResources().getColor(R.color.gray_text));
                send_time.setText(DateUtil.timeShow(Long.valueOf(itemData.getCreateTime())));
            }

            // The same two upload states disable the collect, praise, comment and whole-feed
            // areas, so a feed still being sent or stopped takes no taps. Every other status turns
            // them all back on.
            if (itemData.getUploadingStatus() == 2 || itemData.getUploadingStatus() == 3) {
                talk_collection_layout.setEnabled(false);
                talk_praise_layout.setEnabled(false);
                talk_comment_layout.setEnabled(false);
                feed_layout.setEnabled(false);

            } else {
                talk_collection_layout.setEnabled(true);
                talk_praise_layout.setEnabled(true);
                talk_comment_layout.setEnabled(true);
                feed_layout.setEnabled(true);
            }

            // The deadline icon appears only when the deadline string is non-null and not empty.
            if (null != itemData.getDeadline() && !itemData.getDeadline().equals("")) {
                dead_line.setVisibility(View.VISIBLE);
            } else {
                dead_line.setVisibility(View.GONE);
            }

            user_name_tv.setText(itemData.getOwner().getUserName());

            String toUser = new String();
            for (int j = 0; j < itemData.getClazzs().size(); j++) {
                toUser = toUser + itemData.getClazzs().get(j).getClassName();
                if (j != itemData.getClazzs().size() - 1) {
                    toUser += ",";
                }
            }


            UIhelper.setRoleImage(role_img, itemData.getOwner().getRoleName());
            // 赞列表UI
            if (itemData.getListUped() == null || itemData.getListUped().size() == 0) {
                zan_list_layout.setVisibility(View.GONE);
                praise_people_tv.setText("");

            } else {
                zan_list_layout.setVisibility(View.VISIBLE);
                String zans = "";
                for (int j = 0; j < itemData.getListUped().size(); j++) {
                    zans = zans + itemData.getListUped().get(j).getUserName();
                    if (j != itemData.getListUped().size() - 1) {
                        zans += ", ";
                    }

                }
                // LinkMovementMethod is what lets the ClickableSpans from addClickableZan receive
                // taps. Without it the names would render as plain text.
                praise_people_tv.setMovementMethod(LinkMovementMethod.getInstance());
                praise_people_tv.setText(addClickableZan(context, zans, itemData.getListUped()), TextView.BufferType.SPANNABLE);
            }

            // With no owner or avatar the loader is still called with a null URI. The reused
            // ImageView then gets the loader's empty-URI image instead of the previous row's
            // avatar.
            if (itemData.getOwner() != null && itemData.getOwner().getAvatar() != null) {
                // 用户头像
                ImageLoader.getInstance().displayImage(itemData.getOwner().getAvatar().getMiddle(),
                        user_avatar, EClassApplication.getApplication()
                                .getOptionsForRoundRectAvatar());
            } else {
                ImageLoader.getInstance().displayImage(null, user_avatar,
                        EClassApplication.getApplication().getOptionsForRoundRectAvatar());
            }


            // When speech is banned, the praise and comment areas are both hidden. Otherwise a
            // liked feed always shows its count in the banner color with the pressed icon. An
            // unliked feed shows the count in the unsent color only when it is above zero, with
            // the plain icon.
            if (!GroupFragment.isBanSpeach) {
                talk_praise_layout.setVisibility(View.VISIBLE);
                if (itemData.isLiked()) {
                    talk_praise_tv.setVisibility(View.VISIBLE);
                    talk_praise_tv.setText("" + itemData.getLikeCount());
                    talk_praise_tv.setTextColor(context.getResources().getColor(R.color.banner_color));
                    Drawable img = context.getResources().getDrawable(R.drawable.group_ico_zan_pre);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    talk_praise_img.setImageDrawable(img);
                } else {
                    if (itemData.getLikeCount() > 0) {
                        talk_praise_tv.setVisibility(View.VISIBLE);
                        talk_praise_tv.setText("" + itemData.getLikeCount());
                        talk_praise_tv.setTextColor(context.getResources().getColor(R.color.comment_non_send));
                    } else {
                        talk_praise_tv.setVisibility(View.GONE);
                    }

                    Drawable img = context.getResources().getDrawable(R.drawable.feed_zan);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    talk_praise_img.setImageDrawable(img);
                }
            } else {
                talk_praise_layout.setVisibility(View.GONE);
            }


            // Collection follows the same rule as praise but ignores the ban flag. A collected
            // feed always shows its count highlighted. An uncollected feed shows the count only
            // when it is above zero.
            if (itemData.isCollected()) {
                talk_collection_tv.setVisibility(View.VISIBLE);
                talk_collection_tv.setText("" + itemData.getCollectCount());
                talk_collection_tv.setTextColor(context.getResources().getColor(R.color.banner_color));
                Drawable img = context.getResources().getDrawable(R.drawable.group_ico_collect_pre);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                talk_collection_img.setImageDrawable(img);
            } else {
                if (itemData.getCollectCount() > 0) {
                    talk_collection_tv.setVisibility(View.VISIBLE);
                    talk_collection_tv.setText("" + itemData.getCollectCount());
                    talk_collection_tv.setTextColor(context.getResources().getColor(R.color.comment_non_send));
                } else {
                    talk_collection_tv.setVisibility(View.GONE);
                }

                Drawable img = context.getResources().getDrawable(R.drawable.feed_collection);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                talk_collection_img.setImageDrawable(img);
            }

            if (!GroupFragment.isBanSpeach) {
                talk_comment_layout.setVisibility(View.VISIBLE);
                // With zero comments the label text is still set but the view is hidden, so only
                // the icon remains.
                if (itemData.getCommentCount() > 0) {
                    talk_comment_tv.setText("" + itemData.getCommentCount());
                    talk_comment_tv.setVisibility(View.VISIBLE);
                } else {
                    talk_comment_tv
                            .setText(context.getResources().getString(R.string.group_fragment_comment));
                    talk_comment_tv.setVisibility(View.GONE);
                }
            } else {
                talk_comment_layout.setVisibility(View.GONE);
            }


            app_from.setVisibility(View.VISIBLE);
            JXTUIhelper.setAppFromName(context, app_from, itemData.getFromApp(), itemData.getFromAppkey());

            // Attachments are shown only when the list is non-empty. The check after it then
            // forces the view on for typeExt 4 and 7 even with no attachments. For those types
            // with attachments, initdata runs twice in one binding.
            if (itemData.getAttachments().size() == 0) {
                attachView.setVisibility(View.GONE);
            } else {
                attachView.setVisibility(View.VISIBLE);
                attachView.initdata(context, itemData);
            }

            if (itemData.getTypeExt() == 4 || itemData.getTypeExt() == 7) {
                attachView.setVisibility(View.VISIBLE);
                attachView.initdata(context, itemData);
            }


            // The existing adapter is cast before it is checked. The first non-empty binding
            // installs a new CommentSimpleAdapter, and later bindings refill that adapter with
            // this feed's comments and refresh it. An empty comment list leaves the adapter
            // untouched; comment_Layout is hidden further down in that case.
            CommentSimpleAdapter commentSimpleadapter = (CommentSimpleAdapter) commemt_infos_lv.getAdapter();
            if (itemData.getComments().size() > 0) {
                if (commemt_infos_lv.getAdapter() == null) {
                    commemt_infos_lv
                            .setAdapter(new CommentSimpleAdapter(context, itemData
                                    .getComments(), itemData));
                } else if (commemt_infos_lv.getAdapter() instanceof CommentSimpleAdapter) {
                    commentSimpleadapter.initAdapter(itemData.getComments(), itemData);
                    commentSimpleadapter.notifyDataSetChanged();
                }



            }


            // Each label is added with its own tag value, which handleTagClicked later reads back
            // from the tag view. The container is hidden when the feed has no labels.
            if (itemData.getLabels().size() > 0) {
                tagListView.setTagBackgroundResource(R.drawable.group_click_with_whiteback);
                for (FeedLabelModel m : itemData.getLabels()) {
                    tagListView.addTag(m.getLabelName(), m.getTag(), true);

                }

                tagListContainer.setVisibility(View.VISIBLE);
            } else {
                tagListContainer.setVisibility(View.GONE);
            }

            // The visibility line shows only when GroupUtil returns non-empty text. It gets top
            // padding only when the tag list above it is hidden, so this check must stay after the
            // tag container's visibility is set.
            String visibleText = GroupUtil.getTrendVisibilityText(itemData);

            if (!TextUtils.isEmpty(visibleText)) {
                receiverText.setText(String.format(AppUtils.getString(R.string.format_visible), visibleText));
                receiverText.setVisibility(View.VISIBLE);
                if(tagListContainer.getVisibility() == View.GONE){

                    receiverText.setPadding(0, (int) AppUtils.getDimension(R.dimen.receiver_text_padding_t),0,0);
                }else {
                    receiverText.setPadding(0, 0,0,0);
                }
            } else {
                receiverText.setVisibility(View.GONE);
            }

            if (itemData.getComments() == null || itemData.getComments().size() == 0) {
                comment_Layout.setVisibility(View.GONE);
            } else {
                comment_Layout.setVisibility(View.VISIBLE);
            }

            // The block holding likers and comments is hidden only when both are empty. For
            // example, no comments and one liker keeps it visible.
            if (itemData.getComments().size() == 0
                    && (itemData.getListUped() == null || itemData.getListUped().size() == 0)) {
                other_infos.setVisibility(View.GONE);
            } else {
                other_infos.setVisibility(View.VISIBLE);
            }

            // The "all comments" link appears when the server count is greater than the comments
            // loaded in the model. For example, a count of 12 with 3 loaded shows the link
            // formatted with 12, while 3 of 3 hides it.
            if (itemData.getCommentCount() > itemData.getComments().size()) {
                show_all_comment.setVisibility(View.VISIBLE);
                String text = String.format(context.getResources()
                        .getString(R.string.group_all_comments), itemData.getCommentCount());
                show_all_comment.setText(text);

            } else {
                show_all_comment.setVisibility(View.GONE);
            }
            //HomeworkAppraise 计划及作业的评价
            if (itemData.getTypeExt() == 2) {
                // Appraise levels map to images and labels: 4, 3, 2 and 1 are the task_Y, task_L,
                // task_ZH and task_CH labels, and 0 hides the level. A value outside 0 to 4
                // matches no case, so the level layout keeps whatever the previous binding set.
                switch (itemData.getHomeworkAppraise()) {
                    case 0:
                        remark_level_layout.setVisibility(View.GONE);
                        break;
                    case 4:
                        remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.task_ico_youxiu));
                        remark_level_layout.setVisibility(View.VISIBLE);
                        remark_level_tv.setText(context.getResources().getText(R.string.task_Y));
                        break;
                    case 3:
                        remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.task_ico_lianghao));
                        remark_level_layout.setVisibility(View.VISIBLE);
                        remark_level_tv.setText(context.getResources().getText(R.string.task_L));
                        break;
                    case 2:
                        remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.task_ico_zhongdeng));
                        remark_level_layout.setVisibility(View.VISIBLE);
                        remark_level_tv.setText(context.getResources().getText(R.string.task_ZH));
                        break;
                    case 1:
                        remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.task_ico_cha));
                        remark_level_layout.setVisibility(View.VISIBLE);
                        remark_level_tv.setText(context.getResources().getText(R.string.task_CH));
                        break;
                }
                // The remark button shows only to the user who assigned the homework, and only
                // while it has no appraisal (level 0). After a level is chosen and the row
                // rebinds, the button disappears.
                if (EClassApplication.getApplication().getCurrentUser().getUserId()
                        .equals(itemData.getHomeworkAssign().getOwnerId()) && itemData.getHomeworkAppraise() == 0) {
                    remark_btn.setVisibility(View.VISIBLE);
                } else {
                    remark_btn.setVisibility(View.GONE);
                }
            } else {
                remark_level_layout.setVisibility(View.GONE);
                remark_btn.setVisibility(View.GONE);
            }


            // A praise tap first checks the ban state on the server. isSuccess true means banned:
            // the shared flag is set and nothing else happens, so the hidden layouts appear only
            // at the next binding. The context is cast to Activity here, so this row must live in
            // an Activity.
            talk_praise_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataProvider.isSpeechBanned((Activity) context, new DataProvider.DataCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess) {
                                GroupFragment.isBanSpeach = true;
                            } else {
                                GroupFragment.isBanSpeach = false;
                                if (!Util.isNetOn()) {
                                    NetAlertEnum.NO_NET.showToast();
                                } else {
                                    // The like is applied to the model before the request is sent
                                    // and is not reverted if the request fails. Unliking
                                    // decrements the count and removes the first liker whose
                                    // userId matches the current user. Liking increments it and
                                    // puts the current user at the head of the likers, creating
                                    // the list if it is null. isDelete tells the server which way
                                    // the toggle went.
                                    RequestParams params = new RequestParams();

                                    params.add("feedId", "" + itemData.getId());
                                    params.add("userId", EClassApplication.getApplication()
                                            .getCurrentUser().getUserId());
                                    params.add("operation", "like");
                                    if (itemData.isLiked()) {
                                        itemData.setLiked(false);
                                        itemData.setLikeCount(itemData.getLikeCount() - 1);
                                        params.add("isDelete", "true");
                                        for (int j = 0; j < itemData.getListUped()
                                                .size(); j++) {
                                            if (itemData.getListUped().get(j)
                                                    .getUserId()
                                                    .equals(EClassApplication
                                                            .getApplication()
                                                            .getCurrentUser().getUserId())) {
                                                itemData.getListUped().remove(j);
                                                break;

                                            }

                                        }
                                    } else {
                                        itemData.setLiked(true);
                                        itemData.setLikeCount(itemData.getLikeCount() + 1);
                                        params.add("isDelete", "false");
                                        if (itemData.getListUped() == null) {
                                            itemData.setListUped(new ArrayList<UserModel>());
                                        }
                                        itemData.getListUped().add(0,
                                                EClassApplication.getApplication().getCurrentUser());
                                    }

                                    // The request is sent first, and then the adapter refresh
                                    // rebinds the row from the already-updated model, so the icon,
                                    // count and likers change right away.
                                    urlRequest(context, UrlConfig.Operaters, params);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });

            talk_collection_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Collecting skips the ban check and needs only a network. Like praise, it
                    // flips the flag and count in the model, sends the same operations URL with
                    // operation "collect", and rebinds.
                    if(!Util.isNetOn()) {
                        NetAlertEnum.NO_NET.showToast();
                    }else {
                        RequestParams params = new RequestParams();

                        params.add("feedId", "" + itemData.getId());
                        params.add("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
                        params.add("operation", "collect");
                        if (itemData.isCollected()) {
                            itemData.setCollected(false);
                            itemData.setCollectCount(itemData.getCollectCount() - 1);
                            params.add("isDelete", "true");
                        } else {
                            itemData.setCollected(true);
                            itemData.setCollectCount(itemData.getCollectCount() + 1);
                            params.add("isDelete", "false");
                        }

                        urlRequest(context, UrlConfig.Operaters, params);
                        adapter.notifyDataSetChanged();

                    }

                }
            });

            // 点击评论
            talk_comment_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bundle carries the current user, empty reply-target fields and the feed
                    // id to whichever screen shows the comment input.
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", EClassApplication.getApplication()
                            .getCurrentUser().getUserId());
                    bundle.putString("toUserId", "");
                    bundle.putString("toUserName", "");
                    bundle.putString("feedId", "" + itemData.getId());
                    // 计算布局所在窗口的高度
                    int[] location = new int[2];

                    // ref_height is the bottom edge of the feed block in window coordinates, i.e.
                    // its top y plus its measured height. For example, a top at 300 and a height
                    // of 420 give 720.
                    feed_layout.getLocationInWindow(location);
                    int ref_height = location[1]
                            + feed_layout.getMeasuredHeight();

                    bundle.putInt("ref_height", ref_height);
                    // Only JXTMain (COMMENT_LAYOUT_SHOW) and TrendsFilteredByTagActivity
                    // (COMMENT_LAYOUT_SHOW_TAG) receive the comment request. From any other context the
                    // click posts nothing.
                    if (context instanceof JXTMain) {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_LAYOUT_SHOW, bundle));
                    } else if (context instanceof TrendsFilteredByTagActivity) {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_LAYOUT_SHOW_TAG, bundle));
                    }
                }
            });

            // Avatar and name taps follow the same rule as tags. While a comment input is open
            // they only post the matching hide event. Otherwise they open the owner's profile
            // page.
            user_avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isCommentShow) {
                        if (context instanceof TrendsFilteredByTagActivity) {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
                        } else {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
                        }
                    } else {
                        Intent intent = new Intent();
                        CommonUtil.goPersonalProfilePage(context, intent, itemData.getOwner().getUserId(), itemData.getOwner().getUserName(),
                                itemData.getOwner().getRoleName(), false, 0);
                    }

                }
            });

            user_name_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isCommentShow) {
                        if (context instanceof TrendsFilteredByTagActivity) {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
                        } else {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
                        }
                    } else {
                        Intent intent = new Intent();
                        CommonUtil.goPersonalProfilePage(context, intent, itemData.getOwner().getUserId(), itemData.getOwner().getUserName(),
                                itemData.getOwner().getRoleName(), false, 0);
                    }
                }
            });

            // The link and a tap on the feed body both go through GroupUtil.goIntent with the same
            // isCommentShow value, so the two taps behave alike.
            show_all_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupUtil.goIntent(context,itemData,isCommentShow);
                }
            });

            feed_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupUtil.goIntent(context,itemData,isCommentShow);
                }
            });

            // The four menu entries are offered in order from level 4 down to 1, matching the
            // switch above. A chosen level is stored in the model before the event is posted, so
            // the rebind shows it at once and hides the remark button.
            remark_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMenuChoosingDialog(context, context.getResources().getString(R.string.task_Y),
                            context.getResources().getString(R.string.task_L),
                            context.getResources().getString(R.string.task_ZH),
                            context.getResources().getString(R.string.task_CH),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Each of the four choices stores its level (4, 3, 2 or 1)
                                    // locally, posts Task_REMARK_GROUPMENT with the commit id and the
                                    // level as a string, closes the menu and rebinds the list. The
                                    // cancel choice only closes and rebinds.
                                    itemData.setHomeworkAppraise(4);
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("commitId", itemData.getHomeworkCommitId());
                                    data.put("level", "4");
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, data));  //发送评分
                                    DialogUtil.cancelDialog(mMenuChoosingDialog);
                                    adapter.notifyDataSetChanged();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    itemData.setHomeworkAppraise(3);
                                    HashMap<String, String> data1 = new HashMap<>();
                                    data1.put("commitId", itemData.getHomeworkCommitId());
                                    data1.put("level", "3");
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, data1));
                                    DialogUtil.cancelDialog(mMenuChoosingDialog);
                                    adapter.notifyDataSetChanged();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    itemData.setHomeworkAppraise(2);
                                    HashMap<String, String> data2 = new HashMap<>();
                                    data2.put("commitId", itemData.getHomeworkCommitId());
                                    data2.put("level", "2");
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, data2));
                                    DialogUtil.cancelDialog(mMenuChoosingDialog);
                                    adapter.notifyDataSetChanged();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    itemData.setHomeworkAppraise(1);
                                    HashMap<String, String> data3 = new HashMap<>();
                                    data3.put("commitId", itemData.getHomeworkCommitId());
                                    data3.put("level", "1");
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, data3));
                                    DialogUtil.cancelDialog(mMenuChoosingDialog);
                                    adapter.notifyDataSetChanged();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    DialogUtil.cancelDialog(mMenuChoosingDialog);
                                    adapter.notifyDataSetChanged();
                                }

                            });
                }
            });
        }

        /**
         * 点赞用户名加入独立点击链
         **/
        private SpannableStringBuilder addClickableZan(final Context context, String names, ArrayList<UserModel> userModels) {
            // Builds link spans over a copy of names by splitting on commas, and links the i-th
            // piece to userModels.get(i). This relies on the pieces lining up with the likers list
            // in order. Pieces after the first keep the leading space from the ", " separator, so
            // each of those links covers the space too.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(names);
            String[] likeUsers = names.split(",");
            if (likeUsers.length > 0) {
                int from = 0;
                for (int i = 0; i < likeUsers.length; i++) {
                    final String name = likeUsers[i];
                    // The span starts at the first occurrence of the piece in names after the
                    // previous piece, which is where the link is placed.
                    int start = names.indexOf(name, from);
                    from = start + name.length();
                    final UserModel modelTemp = userModels.get(i);
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent();
                            CommonUtil.goPersonalProfilePage(context, intent, modelTemp.getUserId(), modelTemp.getUserName(),
                                    modelTemp.getRoleName(), false, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Each link is drawn in the blue text color with no underline. The
                            // base call runs first, and these two settings then override its color
                            // and underline.
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.blue_txt));
                            ds.setUnderlineText(false);
                        }
                    }, start, start + name.length(), 0);
                }
            }
            // A space is appended after all spans are set, so it lies outside every link.
            ssb.append(" ");
            return ssb;
        }

        /**
         * Sends a like or collect operation as a GET through the application's shared HTTP client.
         * If no token is available for the URL, only an error toast is shown and no request goes
         * out. Failures are only logged, so the model change made by the caller stays as it is.
         */
        public void urlRequest(final Context context, String baseurl, RequestParams params) {//点赞或者评论

            LogUtil.debug("点赞或者评论", baseurl + "&" + params.toString());
            String url = baseurl;
            if (EClassApplication.getApplication().getToken(url) == null) {
                ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
            } else {
                EClassApplication.getApplication().getClient().get(context, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtil.debug("tAg", "点赞或者评论失败（TrendAdapter）");
                    }

                    @Override
                    public void onSuccess(int stateCode, Header[] headers, String str) {

                        // statusCode stays 0 if the body is not JSON or lacks the field, so only
                        // an explicit -3004 from the server shows the group_trend_ever_delete
                        // notice.
                        int statusCode = 0;
                        try {
                            JSONObject object = new JSONObject(str);
                            statusCode = object.getInt("statusCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (statusCode == -3004) {
                            ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.group_trend_ever_delete));
                        }
                        LogUtil.debug("成功", stateCode + " " + str);

                    }

                });
            }
        }

        /**
         * Runs only when the tapped tag view carries an Integer tag other than -1. It finds the
         * first label whose name equals the tag text. JXTMain receives a BaseEvents and
         * TrendsFilteredByTagActivity a LabelEvents, both with GROUP_LABEL_CLICKED. Other hosts
         * get no event, and the loop stops at the first match either way.
         */
        private void handleTagClicked(Context context, String mTag, View view, FeedModel itemData) {
            if ((Integer) view.getTag() != -1) {
                for (FeedLabelModel m : itemData.getLabels()) {
                    if (m.getLabelName().equals(mTag)) {
                        if (context instanceof JXTMain) {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.GROUP_LABEL_CLICKED, m));
                        } else if (context instanceof TrendsFilteredByTagActivity) {
                            EventBus.getDefault().post(new LabelEvents(EventsConfig.GROUP_LABEL_CLICKED, m));
                        }
                        break;
                    }
                }
            }
        }

        private void showChooseDialog(Context context, String title, String lefttext, String righttext,
                                      DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
            // Cancelling the stored dialog before creating a new one keeps repeated taps from
            // stacking dialogs on this holder.
            DialogUtil.cancelDialog(mChooseDialog);
            mChooseDialog = DialogUtil.createChooseDialog(context, title, lefttext, righttext, leftClickListener, rightClickListener);
            mChooseDialog.show();
        }

        private void showMenuChoosingDialog(Context context, String button1Text, String button2Text, String button3Text, String button4Text,
                                            DialogInterface.OnClickListener button1ClickListener, DialogInterface.OnClickListener button2ClickListener,
                                            DialogInterface.OnClickListener button3ClickListener, DialogInterface.OnClickListener button4ClickListener,
                                            DialogInterface.OnClickListener cancelClickListener) {
            // The field is replaced before the listeners can fire, so the option handlers in
            // notify close this new menu and not an older one.
            DialogUtil.cancelDialog(mMenuChoosingDialog);
            mMenuChoosingDialog = DialogUtil.createMenuChoosingDialog(context, button1Text, button2Text, button3Text, button4Text,
                    button1ClickListener, button2ClickListener, button3ClickListener, button4ClickListener, cancelClickListener);
            mMenuChoosingDialog.show();
        }
    }


    /**
     * All three constructors store the context and build the row the same way, so a row inflated
     * from XML or created in code gets a filled holder.
     */
    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public TrendView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private Context context;

    /**
     * The holder is created before inflating, and the layout is inflated into this view before any
     * lookup, since every findViewById call searches the children that inflate just attached. Any
     * id missing from the layout leaves its holder field null.
     */
    private void initView(Context context) {
        viewHolder = new MyViewHolder();
        inflate(context, R.layout.group_feed_list_item, this);
        viewHolder.send_time = (TextView) findViewById(R.id.send_time);
        viewHolder.dead_line = (ImageView) findViewById(R.id.deadline);
        viewHolder.user_avatar = (ImageView) findViewById(R.id.user_avatar);
        viewHolder.user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        viewHolder.talk_info_tv = (CollapsibleTextView) findViewById(R.id.talk_info_tv);
        viewHolder.talk_collection_tv = (TextView) findViewById(R.id.talk_collection_tv);
        viewHolder.talk_collection_img = (ImageView) findViewById(R.id.talk_collection_img);
        viewHolder.talk_collection_layout = (LinearLayout) findViewById(R.id.talk_collection_layout);
        viewHolder.talk_praise_img = (ImageView) findViewById(R.id.talk_praise_img);
        viewHolder.talk_praise_tv = (TextView) findViewById(R.id.talk_praise_tv);
        viewHolder.talk_praise_layout = (LinearLayout) findViewById(R.id.talk_praise_layout);
        viewHolder.talk_comment_img = (ImageView) findViewById(R.id.talk_comment_img);
        viewHolder.talk_comment_tv = (TextView) findViewById(R.id.talk_comment_tv);
        viewHolder.talk_comment_layout = (LinearLayout) findViewById(R.id.talk_comment_layout);
        viewHolder.praise_people_tv = (TextView) findViewById(R.id.praise_people_tv);
        viewHolder.zan_list_layout = (LinearLayout) findViewById(R.id.up_list_layout);
        viewHolder.commemt_infos_lv = (MyListView) findViewById(R.id.comments_list);
        viewHolder.feed_layout = (LinearLayout) findViewById(R.id.feed_layout);
        viewHolder.comment_Layout = (LinearLayout) findViewById(R.id.comment_layout);
        viewHolder.other_infos = (LinearLayout) findViewById(R.id.other_info);
        viewHolder.show_all_comment = (TextView) findViewById(R.id.all_comments_show);
        viewHolder.role_img = (ImageView) findViewById(R.id.role_img);
        viewHolder.tagListContainer = (LinearLayout) findViewById(R.id.tag_list_container);
        viewHolder.tagListView = (GroupTagListView) findViewById(R.id.tag_list_view);
        viewHolder.receiverText = (TextView) findViewById(R.id.receiver_text);
        viewHolder.remark_btn = (Button) findViewById(R.id.task_remark);
        viewHolder.remark_level = (ImageView) findViewById(R.id.task_level);
        viewHolder.remark_level_layout = (LinearLayout) findViewById(R.id.task_level_layout);
        viewHolder.remark_level_tv = (TextView) findViewById(R.id.task_level_tv);
        viewHolder.app_from = (TextView) findViewById(R.id.send_from);
        viewHolder.attachView = (CommonAttachView) findViewById(R.id.attach_layout);

        viewHolder.topSpace = findViewById(R.id.top_block);
    }

    /**
     * Public and set once by initView. getHolder hands the same instance to the adapter for the
     * life of the row.
     */
    public MyViewHolder viewHolder;


    /**
     * Returns the holder typed as IViewHolder, so the adapter can call notify without knowing the
     * concrete holder class.
     */
    public IViewHolder getHolder() {
        return viewHolder;
    }

}
