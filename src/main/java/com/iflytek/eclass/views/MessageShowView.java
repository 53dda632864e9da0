/*
 * Shows the current user's praise notifications as feed items in a pull-to-refresh XListView,
 * loaded 20 per page through GroupMsgController. ListMessageShowAsyncTask serves the first load,
 * refresh and load more (type 0, 1 or 2), and the list view's tag holds the next page. Tapping a
 * row records its index and opens the detail screen for a result. When that screen returns
 * RESULT_OK, the FeedModel it sends back replaces the row at that index. messageList is the single
 * list shared by the adapter, the click handler, the callbacks and that result handler.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.MessageShowAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表扬通知类
 * 
 */

public class MessageShowView extends InsideActivity {

    private XListView             mFeedListView;

    private MessageShowAdapter    adapter;

    private EClassApplication     app;

    private ArrayList<FeedModel>        messageList;

    private LinearLayout          noContentLayout;

    private View                  headerView;

    /**
     * Index into messageList of the last tapped row. onActivityResult writes the returned feed
     * back at this index, so the index must still point to that row when the detail screen
     * returns.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_show_view);

        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());

        messageList = new ArrayList<FeedModel>();
        headerView = findViewById(R.id.list_header_view);
        // The header view stays shown and the list stays GONE until the first response; both
        // callbacks reverse this.
        headerView.setVisibility(View.VISIBLE);
        adapter = new MessageShowAdapter(this, messageList);

        mFeedListView = (XListView) findViewById(R.id.message_list);
        mFeedListView.setVisibility(View.GONE);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setPullLoadEnable(true);
        mFeedListView.setAdapter(adapter);
        // The tag holds the next page for load more. It starts at 1 and moves forward only after a
        // full page arrives.
        mFeedListView.setTag(1);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

        mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row, so position 1 maps to messageList index 0. The
                // empty check ignores taps made before any data has loaded.
                if (position > 0 && !CollectionUtils.isEmpty(messageList)) {
                    
                    index = position - 1;
                    FeedModel message = messageList.get(index);
                    Intent intent = new Intent();
                    intent.setClass(MessageShowView.this, FeedMessageDetailView.class);
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putSerializable("feedInfo", message);
                    } catch (Exception e) {
                    }
                    intent.putExtras(bundle);
                    // Request code 1; the returned feed is handled in onActivityResult.
                    startActivityForResult(intent,1);
                }
            }
        });

        mFeedListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // A refresh turns load more back on, since a short last page may have switched it
                // off.
                mFeedListView.setPullLoadEnable(true);
                ListMessageShowAsyncTask(1);
            }

            @Override
            public void onLoadMore() {

                // With nothing loaded there is no next page to ask for, so the load-more state is
                // just stopped.
                if (!Util.isEmptyList(messageList))
                    ListMessageShowAsyncTask(2);
                else
                    mFeedListView.stopLoadMore();
            }
        });
        ListMessageShowAsyncTask(0);
    }

    /**
     * Fetches one page of praise feeds. Type 2 asks for the page stored in the list's tag, and the
     * other types ask for page 1. Only types 1 and 2 stop the list's refresh or load-more state.
     */
    private void ListMessageShowAsyncTask(final int type) {

        int page = 1;
        if (type == 2)
            page = (Integer) mFeedListView.getTag();
        final int inPage = page;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", app.getCurrentUser().getUserId());
        params.put("page", inPage);
        params.put("limit", 20);
        GroupMsgController.INSTANCE.getShowMessage(this, params ,
                new OnControllerResponseHandler<List<FeedModel>>() {

                    @Override
                    public void onSuccess(MessageModel msg, List<FeedModel> object) {

                        try {
                            if (headerView.getVisibility() == View.VISIBLE)
                                headerView.setVisibility(View.GONE);
                            List<FeedModel> result = object;
                            // The first load and a refresh replace the list; load more appends to
                            // it.
                            if (type != 2)
                                messageList.clear();
                            messageList.addAll(result);
                           
                            if (messageList.size() == 0)
                                noContentLayout.setVisibility(View.VISIBLE);
                            else
                                noContentLayout.setVisibility(View.GONE);
                            if (type == 1)
                                mFeedListView.stopRefresh();
                            else if (type == 2)
                                mFeedListView.stopLoadMore();

                            // Page 1 with 20 feeds gives 20, which is not below 20, so the tag
                            // becomes 2. Page 2 with 3 feeds gives 23 < 40, so load more is
                            // switched off.
                            if (messageList.size() < inPage * 20)
                                mFeedListView.setPullLoadEnable(false);
                            else
                                mFeedListView.setTag(inPage + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            NetAlertEnum.RESPONSE_INCORRECT.showToast();
                        }
                        
                        // This runs even after a parse error, so the list is shown and the adapter
                        // reflects the current messageList.
                        if (mFeedListView.getVisibility() == View.GONE)
                            mFeedListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(MessageModel msg) {

                        // A failure leaves messageList and the page tag as they were, so the same
                        // page is requested again on the next load more.
                        if (headerView.getVisibility() == View.VISIBLE)
                            headerView.setVisibility(View.GONE);
                        if (mFeedListView.getVisibility() == View.GONE)
                            mFeedListView.setVisibility(View.VISIBLE);
                        if (type == 1)
                            mFeedListView.stopRefresh();
                        else if (type == 2)
                            mFeedListView.stopLoadMore();

                        ToastUtil.showErrorToast(MessageShowView.this,msg.getMessage());

                    }

                });

    }

    public void buttonClick(View v) {

        switch (v.getId()) {
            case R.id.back:
            // Both back views close the screen.
            case R.id.tvback:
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
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is read. The feed under "data" replaces the tapped row, so the list
        // shows it without being fetched again; any other result leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            FeedModel fb = (FeedModel)data.getSerializableExtra("data");
            messageList.set(index, fb);
            adapter.notifyDataSetChanged();
        }
    }

}
