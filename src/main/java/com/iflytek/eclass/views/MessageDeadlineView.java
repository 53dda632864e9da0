/*
 * Lists the current user's feeds with approaching deadlines, loaded 20 per page from the deadline
 * endpoint through GroupMsgController, and opens a detail screen when a row is tapped. onCreate
 * sets up the pull-to-refresh list and starts the first load. Refresh and load-more reuse one
 * loader keyed by a type code, with the list view's tag holding the next page number. Successful
 * pages are merged into deadlineList, saved as JSON in SharedPreferences, and the adapter is
 * refreshed. A tap first fetches the full feed by id, then picks TaskDetailView or FeedDetailView
 * from its type and commit type.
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
import com.iflytek.eclass.adapters.MessageDeadlineAdapter;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.FeedModel;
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

public class MessageDeadlineView extends InsideActivity {

    /**
     * Used as the suffix of the per-user SharedPreferences key.
     */
    private final String TAG = "MessageDeadlineView";

    /**
     * Its tag carries the next page number for load-more, starting at 1.
     */
    private XListView mFeedListView;
    private MessageDeadlineAdapter adapter;
    private EClassApplication app;
    /**
     * Adapter data, indexed by row position minus one.
     */
    private List<FeedModel> deadlineList;
    private View headerView;
    private LinearLayout noContentLayout;
    private SharedPreferences preferences;
    /**
     * Key "<userId>_MessageDeadlineView" inside the "UserDeadline" preferences file, so entries
     * are kept apart per user.
     */
    private String spName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_deadline_view);

        /**初始化变量*/
        app = (EClassApplication) getApplicationContext();
        /**科大讯飞取花开始*/
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        String tempTag = app.getCurrentUser().getUserId().toString();
        spName = tempTag + "_" + TAG;
        preferences = getSharedPreferences("UserDeadline", Context.MODE_PRIVATE);

        deadlineList = new ArrayList<FeedModel>();
        // The placeholder header stays visible until the first list response hides it.
        headerView = (View) findViewById(R.id.list_header_view);
        headerView.setVisibility(View.VISIBLE);
        adapter = new MessageDeadlineAdapter(this, deadlineList);

        mFeedListView = (XListView) findViewById(R.id.message_list);
        // The list stays hidden until a response arrives.
        mFeedListView.setVisibility(View.GONE);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setPullLoadEnable(true);

        mFeedListView.setAdapter(adapter);
        mFeedListView.setTag(1);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

        mFeedListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // Position 0 is skipped and position p reads index p-1; the tap opens no
                        // screen directly but first requests the full feed by its id.
                        if (position > 0) {//header
                            FeedModel message = deadlineList.get(position - 1);
                            getFeedAsyncTask(message.getId());
                        }
                    }
                });

        mFeedListView.setXListViewListener(
                new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        // Re-enable pull-up, which a short page may have turned off, before
                        // reloading page 1.
                        mFeedListView.setPullLoadEnable(true);
                        ListMessageDeadlineAsyncTask(1);
                    }

                    @Override
                    public void onLoadMore() {
                        // With no items yet there is nothing to page after, so only the spinner is
                        // stopped.
                        if (!Util.isEmptyList(deadlineList)) {
                            ListMessageDeadlineAsyncTask(2);
                        } else {
                            mFeedListView.stopLoadMore();
                        }
                    }
                });

        // First load: page 1, with no spinner to stop.
        ListMessageDeadlineAsyncTask(0);
    }

    /**
     * 得到一个班级群Task
     */
    private void getFeedAsyncTask(int feedId) {
        // The request carries the tapped feed's id and the current user id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feedId", feedId);
        params.put("userId", app.getCurrentUser().getUserId());

        // The token is looked up for a URL built from these params; if none comes back, the feed
        // is not requested and an error toast is shown.
        String urlString = UrlConfig.getUrl(params);
        String token = app.getToken(urlString);
        if (token == null) {

            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
        } else {
            GroupMsgController.INSTANCE.getFeed(this, params, new OnControllerResponseHandler<FeedModel>() {
                @Override
                public void onSuccess(MessageModel msg, FeedModel object) {
                    try {
                        FeedModel result = object;
                        Intent intent = new Intent();
                        // CLEAR_TOP closes the activities above an existing instance of the target
                        // screen instead of stacking another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle mBundle = new Bundle();
                        // Assigned feeds (typeExt 1) go through GroupUtil.peiHeJieKou1. When the
                        // assignment's commit type is 1, TaskDetailView opens with the assignment
                        // id as taskId. Every other case sends the whole feed as a Serializable
                        // feedInfo extra to FeedDetailView.
                        if (result.getTypeExt() == 1) { //布置
                            GroupUtil.peiHeJieKou1(result);
                            if (result.getHomeworkAssign().getCommitType() == 1) { //布置作业>>查看作业
                                intent.setClass(MessageDeadlineView.this, TaskDetailView.class);
                                mBundle.putSerializable("taskId", result.getHomeworkAssign().getHomeworkAssignId());
                            } else {
                                intent.setClass(MessageDeadlineView.this, FeedDetailView.class);
                                mBundle.putSerializable("feedInfo", result);
                            }
                        } else {//其他
                            intent.setClass(MessageDeadlineView.this, FeedDetailView.class);
                            mBundle.putSerializable("feedInfo", result);
                        }
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Errors while building the intent, for example a typeExt 1 feed with no
                        // homework assignment, are only logged, and no screen opens.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(MessageModel msg) {
                    // Failures are reported through MessageConfig.showToast with the response
                    // message.
                    MessageConfig.showToast(MessageDeadlineView.this, msg);
                }
            });
        }
    }

    /**
     * 即将截止的信息列表
     *
     * @param type 0、首次加载 1、下拉刷新 2、上拉加载更多
     */
    private void ListMessageDeadlineAsyncTask(int type) {
        int page = 1;
        // Only load-more takes the page from the tag, and the first load and refresh ask for page
        // 1. Example: after one full page the tag is 2, so the next pull-up requests page 2.
        if (type == 2) {
            page = (Integer) mFeedListView.getTag();
        }
        // Final copy used by the handler to tell a page-1 response from a later page.
        final int inPage = page;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", app.getCurrentUser().getUserId());
        params.put("page", page);
        params.put("limit", 20);

        String urlString = UrlConfig.MessageGet_Deadline;
        String token = app.getToken(urlString);
        // Without a token no request goes out; the error toast is shown and any running refresh or
        // load-more spinner is stopped.
        if (token == null) {
            ToastUtil.showErrorToast(MessageDeadlineView.this, getResources().getString(R.string.info_token_fail));
            if (type == 1) {
                mFeedListView.stopRefresh();
            } else if (type == 2) {
                mFeedListView.stopLoadMore();
            }
        } else {
            GroupMsgController.INSTANCE.getDeadLineMessage(this, params, new OnControllerResponseHandler<List<FeedModel>>() {
                @Override
                public void onSuccess(MessageModel msg, List<FeedModel> object) {
                    try {
                        if (headerView.getVisibility() == View.VISIBLE) {
                            headerView.setVisibility(View.GONE);
                        }
                        Gson gson = new Gson();
                        // The response is cast to ArrayList; if it is another List type, the
                        // ClassCastException is caught below and a bad-response toast is shown.
                        ArrayList<FeedModel> result = (ArrayList<FeedModel>) object;
                        // The whole page goes through GroupUtil.peiHeJieKou before it is stored or
                        // shown.
                        GroupUtil.peiHeJieKou(result);
                        // The empty state shows only for an empty page 1; any other response,
                        // including an empty later page, hides it.
                        if (result.size() == 0 && inPage == 1) {
                            noContentLayout.setVisibility(View.VISIBLE);
                        } else {
                            noContentLayout.setVisibility(View.GONE);
                        }
                        // Page 1 replaces the list, later pages append.
                        if (inPage == 1)
                            deadlineList.clear();
                        deadlineList.addAll(result);
                        // The whole merged list is stored as JSON with a synchronous commit().
                        preferences.edit().putString(spName, gson.toJson(deadlineList)).commit();
                        if (type == 1) {
                            mFeedListView.stopRefresh();
                        } else if (type == 2) {
                            mFeedListView.stopLoadMore();
                        }
                        // Pull-up stays on only while all requested pages came back full. Example:
                        // on page 3 with 60 items in total, the tag becomes 4; with 45 items, 45 <
                        // 60 turns pull-up off.
                        if (deadlineList.size() < inPage * 20) {
                            mFeedListView.setPullLoadEnable(false);
                        } else {
                            mFeedListView.setTag(inPage + 1);
                        }
                    } catch (Exception e) {
                        // Processing errors are logged and shown as a bad-response toast, and the
                        // list is still revealed and redrawn afterwards.
                        e.printStackTrace();
                        NetAlertEnum.RESPONSE_INCORRECT.showToast();
                    }
                    if (mFeedListView.getVisibility() == View.GONE) {
                        mFeedListView.setVisibility(View.VISIBLE);
                    }
                    // Redraw after both success and caught errors.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(MessageModel msg) {
                    // Failure also ends the loading state without touching deadlineList: the
                    // header is hidden, the list is shown, the spinner is stopped and the server
                    // message is toasted.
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
                    ToastUtil.showErrorToast(MessageDeadlineView.this, msg.getMessage());
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        // Asks the shared HttpRequester to cancel its pending requests before teardown.
        HttpRequester.getInstance().cancelAllRequest();
        super.onDestroy();
    }

    /**
     * Only the back control is handled; it finishes the activity, and other ids do nothing.
     */
    public void buttonClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

        }
    }
}
