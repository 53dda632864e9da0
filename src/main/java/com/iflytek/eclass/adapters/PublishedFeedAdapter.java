/*
 * Backs a list of the user's published feed items, binding each row's date, text, pictures or
 * attachments, and a delete link. getView reuses recycled rows through a ViewHolder kept in the
 * view tag, then fills them from the FeedModel at that position. Tapping a picture opens a
 * full-screen pager, and tapping any other grid cell opens the feed's detail screen. Delete goes
 * through a confirmation dialog kept in mChooseDialog; on server success the feed is removed from
 * the shared list, the list refreshes, and EventBus events tell other screens about the deletion.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedCountModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.ImagePagerView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.RecordPlayerView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class PublishedFeedAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private EClassApplication app;
    /**
     * Kept by reference from the constructor, so a successful delete also removes the feed from
     * the caller's list.
     */
    private List<FeedModel> mFeedList;
    /**
     * Holds the one confirmation dialog currently shown, so the button listeners and
     * showChooseDialog can dismiss it.
     */
    private ChooseDialog mChooseDialog;
    private FeedCountModel feedCountModel;
    private int isPlayingFeedId = -1;
    private int percent = -1;

    public void setIsPlayingFeedId(int isPlayingFeedId) {
        this.isPlayingFeedId = isPlayingFeedId;
    }

    public void setFeedCountModel(FeedCountModel feedCountModel) {
        this.feedCountModel = feedCountModel;
    }

    public int getPercent() {
        return percent;
    }

    private RecordPlayerView playingView = null;

    public PublishedFeedAdapter(Context context,
                                List<FeedModel> feedList, FeedCountModel feedCountModel) {
        mFeedList = feedList;
        mContext = context;
        this.feedCountModel = feedCountModel;
        inflater = LayoutInflater.from(context);
        app = (EClassApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of failing.
        return mFeedList != null ? mFeedList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFeedList != null ? mFeedList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not feed ids, so they shift when a feed above is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Read before the recycling check, relying on ListView only asking for positions below
        // getCount.
        final FeedModel feed = mFeedList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params come from the inflated XML alone.
            convertView = inflater.inflate(R.layout.feed_published_item2, null);
            holder.publishedDay = (TextView) convertView.findViewById(R.id.published_day);
            holder.publishedMonth = (TextView) convertView.findViewById(R.id.published_month);
            holder.feedContent = (SpanTextView) convertView.findViewById(R.id.feed_content);
            holder.feedPictures = (MyGridView) convertView.findViewById(R.id.feed_pictures);
            holder.delete_txt = (TextView) convertView.findViewById(R.id.delete_txt);
            holder.attachView = (CommonAttachView) convertView
                    .findViewById(R.id.attach_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.publishedDay.setText(Util.getDate(Long.valueOf(feed.getCreateTime()), "day"));
        holder.publishedMonth.setText(Util.getDate(Long.valueOf(feed.getCreateTime()), "ch_month"));

        if (StringUtil.isBlank(feed.getContent())) {
            holder.feedContent.setVisibility(View.GONE);
        } else {
            holder.feedContent.setVisibility(View.VISIBLE);
        }

        // Task feeds (type 1 and 2) get a task title prefix in their content
        if (feed.getTypeExt() == 2 || feed.getTypeExt() == 1) {
            // Lets the clickable spans from the task title respond to taps; task feeds stay
            // visible even with blank content because the title prefix is always added.
            holder.feedContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.feedContent.setVisibility(View.VISIBLE);
            holder.feedContent.setText(TaskUtil.addTaskTitle(mContext, feed, true), TextView.BufferType.SPANNABLE);
            GroupUtil.startLink(mContext, holder.feedContent);
        } else {
            holder.feedContent.setVisibility(StringUtil.isBlank(feed.getContent()) ? View.GONE : View.VISIBLE);
            holder.feedContent.setText(feed.getContent(), TextView.BufferType.SPANNABLE);
            GroupUtil.startLink(mContext, holder.feedContent);
        }
        // The grid is used only for two or more attachments that are all pictures; for example,
        // three images go to the grid, while one image or a mix of an image and a file goes to the
        // attachment view.
        if (feed.getAttachments().size() > 1 && GroupUtil.isAttchAllPic(feed.getAttachments())) {
            PictureShowAdapter pictureShowAdapter = new PictureShowAdapter(
                    mContext, feed.getAttachments(),
                    2);
            holder.feedPictures.setAdapter(pictureShowAdapter);
            holder.attachView.setVisibility(View.GONE);
            holder.feedPictures.setVisibility(View.VISIBLE);
        } else {
            holder.attachView.setVisibility(View.VISIBLE);
            holder.feedPictures.setVisibility(View.GONE);
            holder.attachView.initdata(mContext, feed);
        }
        if (mFeedList.size() > 0) {
            // The delete link is shown when the current user owns the first feed in the list or
            // has role name "teacher", so every row gets the same answer.
            if (app.getCurrentUser().getUserId().equals(mFeedList.get(0).getOwner().getUserId()) || app.getCurrentUser().getRoleName().equals("teacher")) {
                holder.delete_txt.setVisibility(View.VISIBLE);
            } else {
                holder.delete_txt.setVisibility(View.GONE);
            }
        }

        // A copy of the attachments taken at bind time, so the click listener keeps the list this
        // row was drawn with.
        final ArrayList<FeedAttachmentModel> attachmentInfos = new ArrayList<FeedAttachmentModel>();
        attachmentInfos.addAll(feed.getAttachments());
        holder.feedPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long id) {
                // Positions within the attachment list open the image pager at that index; any
                // other cell position opens the feed's detail screen instead.
                if (i < attachmentInfos.size())
                    showImages(i, attachmentInfos);
                else
                    goIntent(feed);

            }
        });
        holder.delete_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseDialog(mContext.getResources().getString(R.string.group_delete_trend),
                        mContext.getResources().getString(R.string.cancel),
                        mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogUtil.cancelDialog(mChooseDialog);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    RequestParams params = new RequestParams();
                                    // The request names both the feed and its owner's user id, not
                                    // the current user's.
                                    params.add("feedId", feed.getId() + "");
                                    params.add("userId", feed.getOwner().getUserId());
                                    String url = UrlConfig.TrendDelete;
                                    String token = app.getToken(url);
                                    // Without a token no request is sent, and the dialog stays
                                    // open behind the error toast.
                                    if (token != null) {
                                        app.getClient().get(mContext, url, params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                // On failure only a toast is shown, and the
                                                // confirmation dialog is left open so the user can
                                                // retry or cancel.
                                                ToastUtil.showNoticeToast(mContext, mContext.getResources().getString(R.string.group_delete_fail));
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                try {
                                                    // Removes by object identity or equals, not by
                                                    // position, so rows that shifted since binding still
                                                    // remove the right feed.
                                                    mFeedList.remove(feed);
                                                    notifyDataSetChanged();
                                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_TREND,
                                                            Integer.valueOf(feed.getId())));
                                                    // Only type 2 feeds also post DELETE_TASK with the
                                                    // homework assignment id.
                                                    if (feed.getTypeExt() == 2)
                                                        EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_TASK, Integer.valueOf(feed.getHomeworkAssign().getHomeworkAssignId())));
                                                    DialogUtil.cancelDialog(mChooseDialog);
                                                    // Posted after the dialog closes, so listeners can
                                                    // refresh the feed counters.
                                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.FEED_COUNT_CHANGE));
                                                } catch (IndexOutOfBoundsException e) {
                                                    DialogUtil.cancelDialog(mChooseDialog);
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.showErrorToast(mContext,
                                                mContext.getResources().getString(R.string.info_token_fail));
                                    }
                                } catch (Exception e) {
                                    // Any exception while building or sending the request closes
                                    // the dialog without a message.
                                    DialogUtil.cancelDialog(mChooseDialog);
                                }
                            }
                        });
            }
        });
        return convertView;
    }

    /**
     * Builds the preview URL array in attachment order, so the index passed in points at the same
     * picture the user tapped.
     */
    private void showImages(int position,
                            List<FeedAttachmentModel> attachmentInfos) {
        String[] urls = new String[attachmentInfos.size()];
        for (int j = 0; j < attachmentInfos.size(); j++) {
            urls[j] = attachmentInfos.get(j).getPreviewUrl();
        }
        Intent intent = new Intent(mContext, ImagePagerView.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Same pager launch as showImages, but takes an already built URL array.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(mContext, ImagePagerView.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    private void goIntent(FeedModel feed) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Type 1 feeds open the task screen by homework assignment id, while every other type,
        // including type 2, opens the general feed detail with the whole feed serialized.
        if (feed.getTypeExt() != 1) {
            intent.setClass(mContext, FeedDetailView.class);
            bundle.putSerializable("feedInfo", feed);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            intent.setClass(mContext, TaskDetailView.class);
            bundle.putSerializable("taskId", feed.getHomeworkAssign().getHomeworkAssignId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Caches the row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        TextView publishedDay;
        TextView publishedMonth;
        SpanTextView feedContent;
        MyGridView feedPictures;
        CommonAttachView attachView;
        TextView commentCount;
        ImageView userAvatar;
        TextView userName;
        TextView trendCount;
        TextView zanCount;
        TextView zanedCount;
        public TextView delete_txt;
    }

    private void showChooseDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
        // Any earlier dialog is cancelled first, so repeated taps on delete never stack
        // confirmation dialogs.
        DialogUtil.cancelDialog(mChooseDialog);
        mChooseDialog = DialogUtil.createChooseDialog(mContext, title, lefttext
                , righttext, leftClickListener, rightClickListener);
        mChooseDialog.show();
    }

}
