/*
 * Shows the current user's score notifications in a pull-to-refresh XListView, loaded 20 at a time
 * through GroupMsgController. onCreate sets up the views and listeners and starts the first load.
 * ListMessageScoreAsyncTask handles the first load, refresh and load more, chosen by its type
 * argument (0, 1 or 2). messageList is shared by the adapter, the click handler and the response
 * callbacks, and the list view's tag holds the next page number. Tapping a row opens the score
 * report for that paper only when the row's authority allows viewing; otherwise a notice is shown.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.MessageScoreAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.MessageScoreModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成绩类型
 * 
 */
public class MessageScoreView extends InsideActivity {

    private final String              TAG         = "MessageScoreView";

    private XListView                 mFeedListView;

    private MessageScoreAdapter       adapter;

    private EClassApplication         app;

    /**
     * Authority value a row must carry for its report to open; any other value shows a notice
     * instead.
     */
    private static final int   ALLOW_VIEW = 1;

    private ArrayList<MessageScoreModel>          messageList;

    private LinearLayout              noContentLayout;

    private View                      headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_score_view);

        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        String userId = app.getCurrentUser().getUserId().toString();

        messageList = new ArrayList<MessageScoreModel>();
        headerView = findViewById(R.id.list_header_view);
        // The header view stays shown and the list stays GONE until the first response; both
        // callbacks reverse this.
        headerView.setVisibility(View.VISIBLE);
        adapter = new MessageScoreAdapter(MessageScoreView.this, messageList);

        mFeedListView = (XListView) findViewById(R.id.message_list);
        mFeedListView.setVisibility(View.GONE);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setPullLoadEnable(true);
        // No page tag is set here. The tag is first written when a full page of 20 arrives, and a
        // shorter page turns load more off instead.
        mFeedListView.setAdapter(adapter);

        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

        mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is not a data row, so position 1 maps to messageList index 0.
                if (position > 0) {
                    MessageScoreModel message = messageList.get(position - 1);
                    // 只有允许查看的试卷才打开成绩报告

                    if (message.getAuthority() == ALLOW_VIEW) {

                        Intent intent = new Intent();
                        intent.setClass(MessageScoreView.this, ReportView.class);
                        intent.putExtra("paperId", message.getPaperId());
                        // classId is added only when the user has at least one class, and the
                        // first class is used. With no classes, ReportView receives only paperId.
                        if(app.getClassList().size()>0)
                            intent.putExtra("classId", app.getClassList().get(0).getClassId());
                        startActivity(intent);

                    } 
                    else {

                        ToastUtil.showNoticeToast(MessageScoreView.this, getResources().getString(R.string.archive_forbidden_test_tips));

                    }
                }
            }
        });

        mFeedListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // A refresh turns load more back on, since a short last page may have switched it
                // off.
                mFeedListView.setPullLoadEnable(true);
                ListMessageScoreAsyncTask(1);
            }

            @Override
            public void onLoadMore() {

                // With nothing loaded there is no next page to ask for, so the load-more state is
                // just stopped.
                if (!Util.isEmptyList(messageList))
                    ListMessageScoreAsyncTask(2);
                else
                    mFeedListView.stopLoadMore();
            }
        });
        ListMessageScoreAsyncTask(0);
    }

    /**
     * Fetches one page of score messages. Without a token for the score URL it shows an error and
     * returns before making any request, leaving the list as it is. Type 2 uses the page stored in
     * the list's tag; the other types ask for page 1.
     */
    private void ListMessageScoreAsyncTask(final int type) {

        if (app.getToken(UrlConfig.MessageGet_Score) == null) {
            ToastUtil.showErrorToast(MessageScoreView.this,getResources().getString(R.string.info_token_fail));
            return;
        }

        int page = 1;
        if (type == 2)
            page = (Integer) mFeedListView.getTag();
        final int inPage = page;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", app.getCurrentUser().getUserId());
        params.put("page", inPage);
        params.put("limit", 20);
        GroupMsgController.INSTANCE.getScoreMessage(MessageScoreView.this, params,
                new OnControllerResponseHandler<List<MessageScoreModel>>() {

                    @Override
                    public void onSuccess(MessageModel msg, List<MessageScoreModel> object) {

                        try {
                            if (headerView.getVisibility() == View.VISIBLE)
                                headerView.setVisibility(View.GONE);
                            List<MessageScoreModel> result = object;
                            // The first load and a refresh replace the list; load more appends to
                            // it.
                            if (type != 2)
                                messageList.clear();
                            messageList.addAll(result);

                            // The empty view follows the size of the merged list, so an empty
                            // later page never shows it.
                            if (messageList.size() == 0)
                                noContentLayout.setVisibility(View.VISIBLE);
                            else
                                noContentLayout.setVisibility(View.GONE);
                            if (type == 1)
                                mFeedListView.stopRefresh();
                            else if (type == 2)
                                mFeedListView.stopLoadMore();

                            // Page 1 with 20 rows gives 20, which is not below 20, so the tag
                            // becomes 2. Page 2 with 5 rows gives 25 < 40, so load more stays off
                            // until a refresh.
                            if (messageList.size() < inPage * 20)
                                mFeedListView.setPullLoadEnable(false);
                            else
                                mFeedListView.setTag(inPage + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            NetAlertEnum.RESPONSE_INCORRECT.showToast();
                        }
                        // This runs even after a parse error, so the list is shown and the adapter
                        // reflects whatever messageList now holds.
                        if (mFeedListView.getVisibility() == View.GONE) {
                            mFeedListView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(MessageModel msg) {

                        // A failure leaves messageList and the page tag as they were, so a later
                        // load more asks for the same page again.
                        if (headerView.getVisibility() == View.VISIBLE)
                            headerView.setVisibility(View.GONE);
                        if (mFeedListView.getVisibility() == View.GONE) {
                            mFeedListView.setVisibility(View.VISIBLE);
                        }
                        if (type == 1)
                            mFeedListView.stopRefresh();
                        else if (type == 2)
                            mFeedListView.stopLoadMore();

                        ToastUtil.showErrorToast(MessageScoreView.this,msg.getMessage());

                    }

                });

    }

    /**
     * Finishes the screen when the back view is clicked; any other id is ignored.
     */
    public void buttonClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels outstanding requests through the shared HttpRequester before the activity is
        // torn down.
        HttpRequester.getInstance().cancelAllRequest();
        super.onDestroy();
        
        
    }

}
