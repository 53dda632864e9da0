/*
 * Shows the current user's collected feeds in a pull-to-refresh list. The list is first filled
 * from a per-user JSON cache in SharedPreferences, then reloaded from the server in pages of 20.
 * The list view's tag holds the next page number. onRefresh and onLoadMore call
 * ListCollectedFeedAsyncTask with type 1 or 2, and its success handler merges the page into
 * feedList, rewrites the cache and notifies the adapter. Tapping a row fetches that feed again and
 * opens FeedDetailView. EventBus, registered in onCreate and unregistered in onDestroy, removes
 * deleted feeds and drives the adapter's audio download and playback state.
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
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.adapters.CollectedFeedAdapter;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.DataInfoModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的动态列表
 *
 */
public class FeedCollectedView extends InsideActivity {

    private XListView mFeedListView;
    private CollectedFeedAdapter adapter;
    private ArrayList<FeedModel> feedList;//我收藏的动态列表
    private EClassApplication app;
    private SharedPreferences preferences;
    private String cacheString;//缓存的收藏动态列表
    private String spName;
    /**
     * Part of the cache key built in onCreate, so each user's cached list is kept apart inside the
     * same preferences file.
     */
    private final String TAG = FeedCollectedView.class.getSimpleName();
    private View headerView;//加载提示
    /**
     * Stops a second load-more request from starting while one is still in flight; every exit path
     * of ListCollectedFeedAsyncTask sets it back to false.
     */
    private boolean isLoadingMore = false;
    private LinearLayout noContentLayout;//无内容提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_collected_view);
        //注册EventBus
        EventBus.getDefault().register(this);
        app = (EClassApplication)getApplicationContext();
        FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
        String userId = app.getCurrentUser().getUserId().toString();
        // Cache key per user, for example user id 42 gives "42_FeedCollectedView".
        spName = userId + "_" + TAG;
        preferences = getSharedPreferences("UserCollected", Context.MODE_PRIVATE);
        feedList = new ArrayList<FeedModel>();
        Gson gson = new Gson();

        //获取缓存
        cacheString = preferences.getString(spName, "*noContent*");
        // The "*noContent*" default means nothing was cached yet; otherwise the cached list is
        // parsed so rows appear before the network reply arrives.
        if(!cacheString.equals("*noContent*")){
            feedList = gson.fromJson(cacheString,
                    new TypeToken<List<FeedModel>>() {}.getType());
            GroupUtil.peiHeJieKou(feedList);
        }
        headerView = (View) findViewById(R.id.list_header_view);
        adapter = new CollectedFeedAdapter(this,feedList,app);
        mFeedListView = (XListView) findViewById(R.id.feed_collected_list);
        // Kept hidden until the first load finishes; the no-network, no-token, failure and success
        // paths all make it visible again.
        mFeedListView.setVisibility(View.GONE);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setPullLoadEnable(true);
        mFeedListView.setAdapter(adapter);
        // The tag holds the next page to request on load more; it starts at 1 and is advanced only
        // by a successful full page.
        mFeedListView.setTag(1);

        //无缓存时显示加载提示
        if(cacheString.equals("*noContent*")){
            headerView.setVisibility(View.VISIBLE);
        }

        //无内容提示
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
        mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one leading row, so position 1 maps to feedList index 0
                // and position 0 is ignored.
                if(position > 0) {
                    FeedModel feedModel = feedList.get(position - 1);
                    getFeedAsyncTask(feedModel.getId());
                }
            }
        });

        //添加监听器
        mFeedListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1, so load more is re-enabled in case an
                // earlier short page switched it off.
                mFeedListView.setPullLoadEnable(true);
                ListCollectedFeedAsyncTask(1);
            }

            @Override
            public void onLoadMore() {
                // Loading more only makes sense after some rows exist; with an empty list the
                // footer is just stopped.
                if(!Util.isEmptyList(feedList)){
                    if(!isLoadingMore) {
                        isLoadingMore = true;
                        ListCollectedFeedAsyncTask(2);
                    }
                }else {
                    mFeedListView.stopLoadMore();
                }
            }
        });
        //刷新
        ListCollectedFeedAsyncTask(0);
    }

    /**
     * Fetches one feed by id for the current user and opens it in FeedDetailView as a serialized
     * FeedModel under "feedInfo". Without a token it only shows an error toast and sends nothing.
     */
    private void getFeedAsyncTask(int feedId){
        RequestParams rp = new RequestParams();
        rp.put("feedId", feedId);
        rp.put("userId",app.getCurrentUser().getUserId());
        String url = UrlConfig.GetFeed;
        if(app.getToken(url) == null){
            ToastUtil.showErrorToast(this,getResources().getString(R.string.info_token_fail));
        }else {
            app.getClient().get(this,url,rp,new TextHttpResponseHandler(){

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try{
                        Gson gson = new Gson();
                        FeedModel fm = gson.fromJson(s,FeedModel.class);
                        // Feeds whose typeExt is 1 or 2 go through GroupUtil.peiHeJieKou2 before
                        // being shown.
                        if(fm.getTypeExt() == 2 || fm.getTypeExt() == 1){
                            GroupUtil.peiHeJieKou2(fm);
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(FeedCollectedView.this, FeedDetailView.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("feedInfo",fm);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // The failure body is handed to GroupUtil.deleteExpProcess together with this
                    // activity.
                    GroupUtil.deleteExpProcess(s,FeedCollectedView.this);
                }
            });
        }
    }


    /**
     * 拉取我收藏的动态列表
     * @param type 0 首次加载;1刷新;2加载更多
     */
    private void ListCollectedFeedAsyncTask(final int type){
        if(!Util.isNetOn()){
            mFeedListView.stopRefresh();
            mFeedListView.stopLoadMore();
            headerView.setVisibility(View.GONE);
            mFeedListView.setVisibility(View.VISIBLE);
            isLoadingMore = false;
            NetAlertEnum.NO_NET.showToast();
        }else {
            // Types 0 and 1 always request page 1, which replaces the list; only type 2 reads the
            // next page from the tag.
            int page = 1;
            if(type == 2){
                page = (Integer) mFeedListView.getTag();
            }
            // A final copy is needed so the response callback can tell a first page from a later
            // one.
            final int inPage = page;
            RequestParams rp = new RequestParams();
            rp.put("userId", app.getCurrentUser().getUserId());
            rp.put("page", page);
            rp.put("limit", 20);
            String url = UrlConfig.GET_FEED_COLLECTED;
            if(app.getToken(url) == null){
                ToastUtil.showErrorToast(this,getResources().getString(R.string.info_token_fail));
                mFeedListView.stopRefresh();
                mFeedListView.stopLoadMore();
                headerView.setVisibility(View.GONE);
                mFeedListView.setVisibility(View.VISIBLE);
                isLoadingMore = false;
            }else {
                app.getClient().get(this,url,rp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if(headerView.getVisibility() == View.VISIBLE){
                            headerView.setVisibility(View.GONE);
                        }
                        if(type == 1){
                            mFeedListView.stopRefresh();
                        }else if(type == 2){
                            mFeedListView.stopLoadMore();
                        }
                        //首次加载失败
                        if(mFeedListView.getVisibility() == View.GONE){
                            mFeedListView.setVisibility(View.VISIBLE);
                        }
                        NetAlertEnum.showHttpFailureToast(statusCode);
                        isLoadingMore = false;
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        try{
                            if(headerView.getVisibility() == View.VISIBLE){
                                headerView.setVisibility(View.GONE);
                            }
                            Gson gson = new Gson();
                            List<FeedModel> list = gson.fromJson(responseString,
                                    new TypeToken<List<FeedModel>>() {}.getType());
                            // The empty-state view appears only when page 1 comes back empty; an
                            // empty later page leaves the existing rows and hides it.
                            if(list.size() == 0 && inPage == 1){
                                noContentLayout.setVisibility(View.VISIBLE);
                            }else {
                                noContentLayout.setVisibility(View.GONE);
                            }
                            // Page 1 replaces the whole list, and later pages are appended.
                            if(inPage == 1){
                                feedList.clear();
                            }

                            feedList.addAll(list);
                            GroupUtil.peiHeJieKou(feedList);
                            // The whole merged list is cached after each success, so the next
                            // onCreate can show it at once.
                            preferences.edit().putString(spName,gson.toJson(feedList)).commit();
                            if(type == 1){
                                mFeedListView.stopRefresh();
                            }else if(type == 2){
                                mFeedListView.stopLoadMore();
                            }
                            // Fewer items than pages times 20 means the last page was short. For
                            // example, if page 2 returns 15 rows, 35 < 40 and load more is
                            // disabled; if it returns 20 rows, 40 is not below 40, so the tag
                            // becomes 3.
                            if(feedList.size() < inPage * 20){
                                mFeedListView.setPullLoadEnable(false);
                            }else {
                                mFeedListView.setTag(inPage+1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            NetAlertEnum.RESPONSE_INCORRECT.showToast();
                        }
                        //同步上传中动态的附件状态
                        if(GroupFragment.isUpLoadingTrends != null){
                            for(int j=0; j<GroupFragment.isUpLoadingTrends.size(); j++){
                                for(int k=0; k<feedList.size(); k++){
                                    if(GroupFragment.isUpLoadingTrends.get(j).getId() == feedList.get(k).getId()){
                                        feedList.get(k).setAttachments(GroupFragment.isUpLoadingTrends.get(j).getAttachments());
                                    }
                                }
                            }
                        }
                        if(mFeedListView.getVisibility() == View.GONE){
                            mFeedListView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        isLoadingMore = false;
                    }
                });
            }
        }
    }

    /**
     * 订阅EventBus
     */
    public void onEventMainThread(BaseEvents baseEvent) throws InterruptedException {
        // By the greenrobot EventBus naming convention, this method receives events on the main
        // thread, so it can touch views and the adapter directly.
        switch (baseEvent.getType()) {
            //删除动态，更新列表
            case EventsConfig.DELETE_TREND:
                int feedId = (int)(baseEvent.getData());
                if(!Util.isEmptyList(feedList)){
                    for(FeedModel model : feedList){
                        if(model.getId() == feedId){
                            // The break is required: removing from feedList inside its for-each
                            // loop would throw ConcurrentModificationException on the next
                            // iteration. The removal is not written back to the cache.
                            feedList.remove(model);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            //无网络
            case EventsConfig.DOWNLOAD_RECORD_WITHOUT_NET:
                NetAlertEnum.NO_NET.showToast();
                break;
            //录音开始下载
            case EventsConfig.BEGIN_DOWNLOAD_RECORD:
                DataInfoModel data = (DataInfoModel) baseEvent.getData();
                // Only download events tagged ShowFrom.MyCollect belong to this screen; events
                // from other screens are ignored.
                if(data.getFrom() == ShowFrom.MyCollect){
                    LogUtil.debug("RECORD","BEGIN VIEW:"+data.getView());
                    if(data.getView() != null)
                        data.getView().beginDownload();
                }
                break;
            //录音下载完成
            case EventsConfig.END_DOWNLOAD_RECORD:
                data = (DataInfoModel) baseEvent.getData();
                if(data.getFrom() == ShowFrom.MyCollect){
                    LogUtil.debug("RECORD","END VIEW:"+data.getView());
                    if(data.getView() != null)
                        data.getView().downLoadDone();
                    // When playFlag is set, the downloaded file at RECORD_DOWNLOAD_PATH plus the
                    // file name plus ".mp3" is played once it exists.
                    if(data.getPlayFlag()){
                        File file = new File(AppConstants.RECORD_DOWNLOAD_PATH+ data.getFileName() + ".mp3");
                        if(!file.exists()){
                            ToastUtil.showNoticeToast(this,"文件不存在");
                        }else {
                            LogUtil.debug("RECORD", "play");
                            PlayAudioManager.getInstance().playAudio(AppConstants.RECORD_DOWNLOAD_PATH + data.getFileName() + ".mp3",data.getFrom());
                        }
                    }
                }
                break;
            //录音播放结束
            case EventsConfig.FINISH_PLAY:
                // Setting both values to -1 clears the adapter's progress and playing-feed markers
                // before the rows are redrawn.
                adapter.notifyPercent(-1);
                adapter.setIsPlayingFeedId(-1);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering to, and holding on to, the destroyed
        // activity; any playing audio is stopped too.
        EventBus.getDefault().unregister(this);
        PlayAudioManager.getInstance().stopAudio();
    }

    /**
     * Only the back button is handled, and it closes the screen.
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
}
