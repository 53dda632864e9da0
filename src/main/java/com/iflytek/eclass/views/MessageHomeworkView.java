/*
 * Shows the current student's homework messages in a pull-to-refresh list, fetched 20 at a time
 * through GroupMsgController. Load-more continues from the commit id of the last loaded item
 * rather than from a page number. onCreate builds the list and starts the first load, and refresh
 * and load-more call the same loader with a type code. Tapping a row looks up the feed tied to
 * that row's commit id and opens it in FeedDetailView.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.MessageHomeworkAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.MessageHomeworkModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageHomeworkView extends InsideActivity {

    private final String TAG = "MessageHomeworkView";

    private XListView mFeedListView;
    private MessageHomeworkAdapter adapter;
    private EClassApplication app;
    /**
     * Adapter data, where row position p maps to index p-1; its last item supplies the cursor for
     * load-more.
     */
    private List<MessageHomeworkModel> messageList;
    private View headerView;
    private LinearLayout noContentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_homework_view);

        /**初始化变量*/
        app = (EClassApplication) getApplicationContext();
        /**科大讯飞取花开始*/
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        app.getCurrentUser().getUserId().toString();

        messageList = new ArrayList<MessageHomeworkModel>();
        // The placeholder header stays visible until the first response hides it.
        headerView = (View) findViewById(R.id.list_header_view);
        headerView.setVisibility(View.VISIBLE);
        adapter = new MessageHomeworkAdapter(this, messageList);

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
                        if (position > 0) {//header
                            // Row p reads index p-1, and the tap passes that item's commit id to a
                            // feed lookup instead of opening a screen directly.
                            MessageHomeworkModel message = messageList.get(position - 1);
                            getFeedAsyncTask(message.getCommitId());
                        }
                    }
                });

        mFeedListView.setXListViewListener(
                new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-up is re-enabled before reloading from the start.
                        mFeedListView.setPullLoadEnable(true);
                        ListMessageHomeworkAsyncTask(1);
                    }

                    @Override
                    public void onLoadMore() {
                        // With an empty list there is no last commit id to continue from, so only
                        // the spinner stops.
                        if (!Util.isEmptyList(messageList)) {
                            ListMessageHomeworkAsyncTask(2);
                        } else {
                            mFeedListView.stopLoadMore();
                        }
                    }
                });

        // Type 0 is the first load, with no spinner to stop.
        ListMessageHomeworkAsyncTask(0);
    }

    /**
     * 作业信息列表
     *
     * @param type 0、首次加载 1、下拉刷新 2、上拉加载更多
     */
    private void ListMessageHomeworkAsyncTask(int type) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The current user id is sent as studentId.
        params.put("studentId", app.getCurrentUser().getUserId());
        // Load-more sends the last loaded item's commit id as lastCommitId; the first load and
        // refresh leave it out and so start from the beginning.
        if (type == 2 && messageList.size() > 0) {
            params.put("lastCommitId", messageList.get(messageList.size() - 1).getCommitId());
        }
        params.put("limit", 20);

        GroupMsgController.INSTANCE.getHomeworkMessage(this, params, new OnControllerResponseHandler<List<MessageHomeworkModel>>() {
            @Override
            public void onSuccess(MessageModel msg, List<MessageHomeworkModel> object) {
                try {
                    if (headerView.getVisibility() == View.VISIBLE) {
                        headerView.setVisibility(View.GONE);
                    }
                    List<MessageHomeworkModel> result = object;
                    // Only load-more keeps the existing items; types 0 and 1 replace them.
                    if (type != 2)
                        messageList.clear();
                    messageList.addAll(result);
                    // The empty state follows the total size after merging, so an empty load-more
                    // page on a non-empty list keeps it hidden.
                    if (messageList.size() == 0) {
                        noContentLayout.setVisibility(View.VISIBLE);
                    } else {
                        noContentLayout.setVisibility(View.GONE);
                    }
                    if (type == 1) {
                        mFeedListView.stopRefresh();
                    } else if (type == 2) {
                        mFeedListView.stopLoadMore();
                    }
                } catch (Exception e) {
                    // Processing errors show a bad-response toast, and the list is still revealed
                    // and redrawn below.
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
                // Failure ends the loading state without changing messageList: the header is
                // hidden, the list is shown, the spinner is stopped and the server message is
                // toasted.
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
                ToastUtil.showErrorToast(MessageHomeworkView.this, msg.getMessage());
            }
        });
    }

    /**
     * 根据提交ID获取对应的动态并打开详情
     */
    private void getFeedAsyncTask(int commitId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The commit id is sent as sourceIds, paired with typeExt 2 as the submission kind.
        params.put("sourceIds", commitId);
        params.put("typeExt", 2); //1 布置 2 提交
        params.put("userId", app.getCurrentUser().getUserId());

        String urlString = UrlConfig.MessageGetFeedBaseCommitId;
        String token = app.getToken(urlString);
        // Without a token for this endpoint, no lookup is sent and an error toast appears.
        if (token == null) {
            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
        } else {
            GroupMsgController.INSTANCE.getFeedBaseCommitId(this, params, new OnControllerResponseHandler<List<FeedModel>>() {
                @Override
                public void onSuccess(MessageModel msg, List<FeedModel> object) {
                    List<FeedModel> results = object;
                    try {
                        // Only the first returned feed is opened; an empty result shows the
                        // response message as an error toast instead.
                        if (results.size() > 0) {
                            FeedModel result = results.get(0);
                            Intent intent = new Intent();
                            // CLEAR_TOP closes the activities above an existing FeedDetailView
                            // instead of stacking another.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle mBundle = new Bundle();
                            intent.setClass(MessageHomeworkView.this, FeedDetailView.class);
                            mBundle.putSerializable("feedInfo", result);
                            intent.putExtras(mBundle);
                            startActivity(intent);
                        } else {
                            ToastUtil.showErrorToast(MessageHomeworkView.this, msg.getMessage());
                        }
                    } catch (Exception e) {
                        // Errors while opening the detail screen are only logged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(MessageModel msg) {
                }
            });
        }
    }


    /**
     * Only the back control is handled; it finishes the activity.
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
        // Asks the shared HttpRequester to cancel its pending requests before teardown.
        HttpRequester.getInstance().cancelAllRequest();
        super.onDestroy();
    }
}
