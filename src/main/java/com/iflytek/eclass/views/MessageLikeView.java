/*
 * Shows the current user's "like" notifications in a pull-to-refresh XListView, fetched 20 at a
 * time through GroupMsgController. onCreate builds the views, wires the row-click and
 * refresh/load-more listeners, then asks for the first page. ListMessageLikeAsyncTask serves all
 * three triggers, told apart by its type argument: 0 is the first load, 1 a refresh and 2 a load
 * more. The list view's tag carries the next page number between calls, and likeList is the one
 * list shared by the adapter, the click handler and the response callbacks. Each successful
 * response also saves the whole list as JSON in SharedPreferences, and tapping a row opens that
 * feed's detail screen.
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
import com.iflytek.eclass.adapters.MessageLikeAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.MessageLikeModel;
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

/**
 * 赞类型
 * 
 */
public class MessageLikeView extends InsideActivity {

    private final String TAG = "MessageLikeView";

    private XListView mFeedListView;

    private MessageLikeAdapter adapter;

    private EClassApplication app;

    private List<MessageLikeModel> likeList;

    private LinearLayout noContentLayout;

    private SharedPreferences preferences;

    private String cacheString;

    private View    headerView;

    /**
     * Per-user preference key, made from the user id plus a fixed suffix, under which the merged
     * list is written as JSON after each successful response.
     */
    private String  spName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_like_view);

        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        String userId = app.getCurrentUser().getUserId().toString();
        spName = userId + "_MessageLikeView";
        preferences = getSharedPreferences("UserLike", Context.MODE_PRIVATE);
        likeList = new ArrayList<MessageLikeModel>();
        headerView = findViewById(R.id.list_header_view);
        // The header view stays shown and the list stays GONE until the first response; both the
        // success and the failure callbacks reverse this.
        headerView.setVisibility(View.VISIBLE);
        adapter = new MessageLikeAdapter(this, likeList);

        mFeedListView = (XListView) findViewById(R.id.message_list);
        mFeedListView.setVisibility(View.GONE);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setPullLoadEnable(true);
        mFeedListView.setAdapter(adapter);
        // The tag holds the next page to request on load more. It starts at 1 and moves forward
        // only after a full page arrives.
        mFeedListView.setTag(1);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

        mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row, so rows map to likeList shifted by one: position 3
                // reads likeList.get(2).
                if (position > 0) {
                    MessageLikeModel message = likeList.get(position - 1);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(MessageLikeView.this, FeedDetailView.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("feedId", message.getFeedInfo().getId());
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        });

        mFeedListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // A refresh turns load more back on, since a short last page may have switched it
                // off.
                mFeedListView.setPullLoadEnable(true);
                ListMessageLikeAsyncTask(1);
            }

            @Override
            public void onLoadMore() {

                // With nothing loaded there is no next page to ask for, so the load-more state is
                // just stopped.
                if (!Util.isEmptyList(likeList))
                    ListMessageLikeAsyncTask(2);
                else
                    mFeedListView.stopLoadMore();
            }
        });
        ListMessageLikeAsyncTask(0);
    }

    /**
     * Requests one page and merges it into likeList. Types 0 and 1 always ask for page 1; type 2
     * asks for the page stored in the list's tag. Only types 1 and 2 stop the list's refresh or
     * load-more state, because type 0 was not started by a pull.
     */
    private void ListMessageLikeAsyncTask(final int type) {

        int page = 1;
        if (type == 2)
            page = (Integer) mFeedListView.getTag();
        final int inPage = page;
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", app.getCurrentUser().getUserId());
        params.put("page", page);
        params.put("limit", 20);
        GroupMsgController.INSTANCE.getLikeMessage(this, params,
                new OnControllerResponseHandler<List<MessageLikeModel>>() {

                    @Override
                    public void onSuccess(MessageModel msg, List<MessageLikeModel> object) {

                        try {
                            if (headerView.getVisibility() == View.VISIBLE)
                                headerView.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            List<MessageLikeModel> result = object;

                            // 解析
                            for (int j = 0; j < result.size(); j++) {
                                // Each item is adjusted by its typeExt (1 or 2) inside its own
                                // try, so an item that throws here is still kept and the remaining
                                // items are still processed.
                                try {
                                    if (result.get(j).getFeedInfo().getTypeExt() == 1) {
                                        GroupUtil.peiHeJieKou1(result.get(j).getFeedInfo());
                                    }
                                    else if (result.get(j).getFeedInfo().getTypeExt() == 2) {
                                        GroupUtil.peiHeJieKou2(result.get(j).getFeedInfo());
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // The empty view is decided only on page 1, so an empty later page
                            // leaves it as it was.
                            if (result.size() == 0 && inPage == 1)
                                noContentLayout.setVisibility(View.VISIBLE);
                            else if (inPage == 1)
                                noContentLayout.setVisibility(View.GONE);
                            // Page 1 replaces the list; later pages are appended to it.
                            if (inPage == 1)
                                likeList.clear();
                            likeList.addAll(result);
                            // Stores the whole merged list, not just this page, as JSON under the
                            // per-user key. commit writes synchronously.
                            preferences.edit()
                                    .putString(spName, gson.toJson(likeList))
                                    .commit();
                            if (type == 1)
                                mFeedListView.stopRefresh();
                            else if (type == 2)
                                mFeedListView.stopLoadMore();

                            // A short page means there is no more data. With 20 per page, a first
                            // page of 20 gives size 20, which is not below 20, so the tag becomes
                            // 2. A second page of 7 gives 27 < 40, so load more is turned off.
                            if (likeList.size() < inPage * 20)
                                mFeedListView.setPullLoadEnable(false);
                            else
                                mFeedListView.setTag(inPage + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            NetAlertEnum.RESPONSE_INCORRECT.showToast();
                        }
                        // This runs even after a parse error, so the list is shown and the adapter
                        // reflects whatever likeList now holds.
                        if (mFeedListView.getVisibility() == View.GONE)
                            mFeedListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(MessageModel msg) {

                        if (headerView.getVisibility() == View.VISIBLE)
                            headerView.setVisibility(View.GONE);
                        if (mFeedListView.getVisibility() == View.GONE)
                            mFeedListView.setVisibility(View.VISIBLE);
                        // A failure leaves likeList and the page tag as they were, so the next
                        // load more asks for the same page again.
                        if (type == 1)
                            mFeedListView.stopRefresh();
                        else if (type == 2)
                            mFeedListView.stopLoadMore();

                        ToastUtil.showErrorToast(MessageLikeView.this, msg.getMessage());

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
