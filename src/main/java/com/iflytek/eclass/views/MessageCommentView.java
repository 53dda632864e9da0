/*
 * Shows the current user's comment messages in a pull-to-refresh list, loaded 20 at a time from
 * the comment endpoint through GroupMsgController. onCreate builds the list and then starts the
 * first load. Pull-down and pull-up call the same loader with a type code, and the list view's tag
 * carries the next page number between calls. Each successful response is merged into commentList,
 * the whole list is saved as JSON in SharedPreferences, and the adapter is told to redraw. Tapping
 * a row opens FeedDetailView for that comment's feed.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.MessageCommentAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.MessageCommentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCommentView extends InsideActivity {

    /**
     * Besides naming the screen, this string is the suffix of the per-user SharedPreferences key
     * built in onCreate.
     */
    private final String TAG = "MessageCommentView";

    /**
     * Pull-to-refresh list whose tag object holds the next page number to request, starting at 1.
     */
    private XListView mFeedListView;
    private MessageCommentAdapter adapter;
    private EClassApplication app;
    /**
     * Adapter data: page 1 responses replace it and later pages append to it, and its indexes are
     * row positions minus one.
     */
    private List<MessageCommentModel> commentList;
    private View headerView;
    private LinearLayout noContentLayout;
    private SharedPreferences preferences;
    private String cacheString;
    /**
     * Key "<userId>_MessageCommentView" inside the "UserComment" preferences file, so each
     * signed-in user gets a separate entry.
     */
    private String spName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_comment_view);

        /**初始化变量*/
        app = (EClassApplication) getApplicationContext();
        /**科大讯飞取花开始*/
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        String tempTag = app.getCurrentUser().getUserId().toString();
        spName = tempTag + "_" + TAG;
        preferences = getSharedPreferences("UserComment", Context.MODE_PRIVATE);

        commentList = new ArrayList<MessageCommentModel>();
        // The placeholder header stays visible until the first response, success or failure, hides
        // it.
        headerView = (View) findViewById(R.id.list_header_view);
        headerView.setVisibility(View.VISIBLE);
        adapter = new MessageCommentAdapter(this, commentList);

        mFeedListView = (XListView) findViewById(R.id.message_list);
        // Hidden until a response arrives, so an empty list is not shown while the first load is
        // running.
        mFeedListView.setVisibility(View.GONE);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setPullLoadEnable(true);

        mFeedListView.setAdapter(adapter);
        // Page counter for load-more; the success handler advances it to page+1 only when the
        // loaded list fills every requested page.
        mFeedListView.setTag(1);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

        mFeedListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        if (position > 0) {//header
                            // Row positions are offset by one, so tapping position 3 reads
                            // commentList index 2, and position 0 does nothing.
                            MessageCommentModel message = commentList.get(position - 1);
                            //封装意图
                            Intent intent = new Intent();
                            // CLEAR_TOP closes the activities above any existing FeedDetailView in
                            // the task instead of stacking another detail screen on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(MessageCommentView.this, FeedDetailView.class);
                            intent.putExtra("feedId", message.getFeedInfo().getId());
                            startActivity(intent);
                        }
                    }
                });

        mFeedListView.setXListViewListener(
                new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-up is switched back on because an earlier short page may have
                        // disabled it; the refresh itself reloads page 1.
                        mFeedListView.setPullLoadEnable(true);
                        ListMessageCommentAsyncTask(1);
                    }

                    @Override
                    public void onLoadMore() {
                        // An empty list has nothing to page after, so the load-more spinner is
                        // just stopped.
                        if (!Util.isEmptyList(commentList)) {
                            ListMessageCommentAsyncTask(2);
                        } else {
                            mFeedListView.stopLoadMore();
                        }
                    }
                });

        // Type 0 is the first load: page 1, with no refresh or load-more spinner to stop
        // afterwards.
        ListMessageCommentAsyncTask(0);
    }

    /**
     * 我的评论信息列表
     *
     * @param type 0、首次加载 1、下拉刷新 2、上拉加载更多
     */
    private void ListMessageCommentAsyncTask(int type) {
        int page = 1;
        // Only load-more reads the page from the tag, and the first load and refresh always ask
        // for page 1. Example: after two full pages the tag is 3, so the next pull-up requests
        // page 3.
        if (type == 2) {
            page = (Integer) mFeedListView.getTag();
        }
        // Final copy so the anonymous handler can tell a page-1 response from a later page.
        final int inPage = page;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", app.getCurrentUser().getUserId());
        params.put("page", page);
        params.put("limit", 20);

        String urlString = UrlConfig.MessageGet_Comment;
        String token = app.getToken(urlString);
        // With no token, no request is sent: the user gets an error toast and any running spinner
        // is stopped so the list is not left in a loading state.
        if (token == null) {
            ToastUtil.showErrorToast(MessageCommentView.this, getResources().getString(R.string.info_token_fail));
            if (type == 1) {
                mFeedListView.stopRefresh();
            } else if (type == 2) {
                mFeedListView.stopLoadMore();
            }
        } else {
            GroupMsgController.INSTANCE.getCommentMessage(this, params, new OnControllerResponseHandler<List<MessageCommentModel>>() {
                @Override
                public void onSuccess(MessageModel msg, List<MessageCommentModel> object) {
                    try {
                        // Hide the placeholder header on the first response.
                        if (headerView.getVisibility() == View.VISIBLE) {
                            headerView.setVisibility(View.GONE);
                        }
                        Gson gson = new Gson();
                        List<MessageCommentModel> result = object;
                        // Feeds with typeExt 1 or 2 go through the matching GroupUtil helper
                        // before display; if one item throws, it is left as is and the loop moves
                        // on to the next.
                        for (int j = 0; j < result.size(); j++) {
                            try {
                                if (result.get(j).getFeedInfo().getTypeExt() == 1) {
                                    GroupUtil.peiHeJieKou1(result.get(j).getFeedInfo());
                                } else if (result.get(j).getFeedInfo().getTypeExt() == 2) {
                                    GroupUtil.peiHeJieKou2(result.get(j).getFeedInfo());
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The empty-state layout is decided only on page 1, so an empty later page
                        // leaves it as it was.
                        if (result.size() == 0 && inPage == 1) {
                            noContentLayout.setVisibility(View.VISIBLE);
                        } else if (inPage == 1) {
                            noContentLayout.setVisibility(View.GONE);
                        }
                        // Page 1 replaces the list, later pages append.
                        if (inPage == 1)
                            commentList.clear();
                        commentList.addAll(result);
                        // The whole merged list, not just this page, is written as JSON, and
                        // commit() writes synchronously on the calling thread.
                        preferences.edit().putString(spName, gson.toJson(commentList)).commit();
                        if (type == 1) {
                            mFeedListView.stopRefresh();
                        } else if (type == 2) {
                            mFeedListView.stopLoadMore();
                        }
                        // More pages are offered only while every requested page came back full.
                        // Example: on page 2 with 40 items, 40 is not below 40, so the tag becomes
                        // 3; if page 2 brought 7 items, 27 < 40 turns pull-up off.
                        if (commentList.size() < inPage * 20) {
                            mFeedListView.setPullLoadEnable(false);
                        } else {
                            mFeedListView.setTag(inPage + 1);
                        }
                    } catch (Exception e) {
                        // Any error while processing shows a bad-response toast, and the list is
                        // still revealed and redrawn below.
                        e.printStackTrace();
                        NetAlertEnum.RESPONSE_INCORRECT.showToast();
                    }
                    if (mFeedListView.getVisibility() == View.GONE) {
                        mFeedListView.setVisibility(View.VISIBLE);
                    }
                    // Redraw the rows after both success and caught errors.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(MessageModel msg) {
                    // A failed request also ends the loading state without touching commentList:
                    // the header is hidden, the list is shown, the spinner is stopped and the
                    // server message is toasted.
                    if (headerView.getVisibility() == View.VISIBLE) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (mFeedListView.getVisibility() == View.GONE) {
                        mFeedListView.setVisibility(View.VISIBLE);
                    }
                    if (type == 1) {
                        mFeedListView.stopRefresh();
                    } else if (type == 2) {
                        mFeedListView.stopLoadMore();
                    }
                    ToastUtil.showErrorToast(MessageCommentView.this, msg.getMessage());
                }
            });
        }

    }


    /**
     * Click handler that takes a View; only the back control's id is handled, and it closes this
     * screen.
     */
    public void buttonClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

        }
    }


    @Override
    protected void onDestroy() {
        // Asks the shared HttpRequester to cancel its pending requests before the activity is torn
        // down.
        HttpRequester.getInstance().cancelAllRequest();
        super.onDestroy();
    }
}
