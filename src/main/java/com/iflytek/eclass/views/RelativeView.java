/*
 * Shows a titled screen with a two-page ViewPager, comments first and likes second, whose
 * indicator follows swipes and changes page when a title is tapped. Each page is a fragment that
 * loads the current user's messages 20 at a time through GroupMsgController. Request type 0 is the
 * first load, 1 is pull-to-refresh and 2 is load-more. A page 1 result replaces the fragment's
 * list and later pages append to it. The whole list is then written as JSON to SharedPreferences,
 * and the XListView's tag moves to the next page number until a short page turns load-more off.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.MessageCommentAdapter;
import com.iflytek.eclass.adapters.MessageLikeAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.MessageCommentModel;
import com.iflytek.eclass.models.MessageLikeModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.widget.ViewPagerIndicator;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息提醒界面
 *
 */
public class RelativeView extends InsideActivity {
    /**
     * Bound from R.id.viewPager by RelativeView$$ViewBinder. initPager dereferences both bound
     * fields, so binding has to be done before onCreate calls it.
     */
    @Bind(R.id.viewPager)
    ViewPager pager;
    @Bind(R.id.pageIndicator)
    ViewPagerIndicator pagerIndicator;
    HeaderView headerView;
    /**
     * String resources for the indicator titles. Index 0 and 1 line up with the order in which
     * initPager adds fragments to fragmentList.
     */
    private int[] titles = {R.string.comment, R.string.praise};
    /**
     * Backs the pager adapter, which hands out these same fragment instances for each position.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("relative onCreate");
        // The layout is set first because HeaderView and initPager work on views that exist only
        // after it.
        setContentView(R.layout.relative_view);
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.view_settings_related_me);
        initPager();
    }

    /**
     * init view pager
     */
    private void initPager() {
        // The add order fixes the page index: 0 is comments, 1 is likes.
        fragmentList.add(new MsgCommentView());//评论
        fragmentList.add(new MsgLikeFragment());//赞
        // getCount follows fragmentList.size(), so the pager has exactly as many pages as
        // fragments added above.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the indicator in step with a drag. Halfway from page 0 to page 1 arrives
                // as position 0, offset 0.5.
                pagerIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(adapter);
        pagerIndicator.setTitles(titles);
        pagerIndicator.setOnPageTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title view carries its page index as an Integer tag. The cast fails if a
                // clicked view has a tag of another type.
                int index = (Integer) v.getTag();
                pager.setCurrentItem(index);
            }
        });
    }

    /**
     * 消息界面UI赋值使用内部类
     */
    public static class MsgCommentView extends BaseFragment {

        /**
         * Combined with the user id to form the preferences key. For example, user id 42 gives
         * 42_MessageCommentView.
         */
        private final String TAG = "MessageCommentView";

        private XListView mFeedListView;

        private MessageCommentAdapter adapter;

        private List<MessageCommentModel> commentList;

        private LinearLayout noContentLayout;
        private EClassApplication app;//全局变量

        private SharedPreferences preferences;

        private String spName;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The application context must be an EClassApplication with a current user. The user
            // id feeds both FlowerCollector and spName.
            app = (EClassApplication) getActivity().getApplicationContext();
            FlowerCollector.setUserID(getActivity(),app.getCurrentUser().getUserId());
            String userId = app.getCurrentUser().getUserId().toString();
            spName = userId + "_" + TAG;
            // Comments go to the UserComment preferences file, with one key per user.
            preferences = getActivity().getSharedPreferences("UserComment", Context.MODE_PRIVATE);
            // Created once here and shared with the adapter in onCreateView, so later clear and
            // addAll calls change what the adapter shows.
            commentList = new ArrayList<MessageCommentModel>();
        }

        /**
         * 创建组视图
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.group_message_comment_view, null);
            // Drops the inflated layout's first child before the list and the empty view are
            // looked up.
            root.removeViewAt(0);
            adapter = new MessageCommentAdapter(getActivity(), commentList);
            mFeedListView = (XListView) root.findViewById(R.id.message_list);
            // Kept hidden until the first request succeeds or fails; both callbacks make it
            // visible.
            mFeedListView.setVisibility(View.GONE);
            mFeedListView.setPullRefreshEnable(true);
            mFeedListView.setPullLoadEnable(true);
            mFeedListView.setAdapter(adapter);
            // The tag holds the page number a load-more will request. It starts at 1 and moves
            // forward only after a full page.
            mFeedListView.setTag(1);

            noContentLayout = (LinearLayout)root.findViewById(R.id.no_content_layout);

            mFeedListView.setOnItemClickListener((parent, view, position, id) -> {

                // List positions are one ahead of commentList, so position 0 is ignored and
                // position - 1 indexes the data.
                if (position > 0) {
                    MessageCommentModel message = commentList.get(position - 1);
                    Intent intent = new Intent();
                    // CLEAR_TOP brings back an existing FeedDetailView in the task and finishes
                    // the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(getActivity(), FeedDetailView.class);
                    intent.putExtra("feedId", message.getFeedInfo().getId());
                    startActivity(intent);
                }
            });

            mFeedListView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {
                    // A refresh starts again at page 1, so load-more is re-enabled even if an
                    // earlier short page turned it off.
                    mFeedListView.setPullLoadEnable(true);
                    ListMessageCommentAsyncTask(1);
                }

                @Override
                public void onLoadMore() {
                    // With nothing loaded there is no next page to ask for, so the footer is only
                    // stopped.
                    if (!Util.isEmptyList(commentList))
                        ListMessageCommentAsyncTask(2);
                    else
                        mFeedListView.stopLoadMore();                    // 若数据为空则不进行下一步
                }
            });
            // First load: type 0 requests page 1 and stops neither the refresh nor the load-more
            // indicator.
            ListMessageCommentAsyncTask(0);
            return root;

        }

        /**
         * 获取消息
         */
        private void ListMessageCommentAsyncTask(final int type) {

            // Types 0 and 1 always ask for page 1; only type 2 reads the next page from the tag.
            int page = 1;
            if (type == 2) {
                page = (Integer) mFeedListView.getTag();
            }
            final int inPage = page;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", app.getCurrentUser().getUserId());
            params.put("page", page);
            // The same page size of 20 is used by the end-of-data check below.
            params.put("limit", 20);
            // Without a token for this URL the method returns before any request, so neither
            // callback runs and the list keeps its current state.
            if(app.getToken(UrlConfig.MessageGet_Comment) == null) {
                ToastUtil.showErrorToast(app,app.getResources().getString(R.string.info_token_fail));
                return;
            }
            GroupMsgController.INSTANCE.getCommentMessage(getActivity(), params, new OnControllerResponseHandler<List<MessageCommentModel>>() {

                @Override
                public void onSuccess(MessageModel msg,
                                      List<MessageCommentModel> object) {
                    try {

                        Gson gson = new Gson();

                        List<MessageCommentModel> result = object;

                        //解析数据
                        for(int j = 0;j < result.size();j++) {
                            try {
                                // Feeds with typeExt 1 or 2 go to the matching GroupUtil helper,
                                // which receives the feed object. Other values are left alone. An
                                // exception on one item is dropped, so the loop carries on.
                                if(result.get(j).getFeedInfo().getTypeExt() == 1) {
                                    GroupUtil.peiHeJieKou1(result.get(j).getFeedInfo());
                                }else if(result.get(j).getFeedInfo().getTypeExt() == 2) {
                                    GroupUtil.peiHeJieKou2(result.get(j).getFeedInfo());
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The empty view appears only when the first page comes back empty. An
                        // empty later page just ends paging.
                        if(result.size() == 0 && inPage == 1) { // 数据为0的时候，显示“无内容”
                            noContentLayout.setVisibility(View.VISIBLE);
                        } else {
                            noContentLayout.setVisibility(View.GONE);
                        }

                        // A first page, from any request type, replaces the list; later pages
                        // append.
                        if (inPage == 1) {
                            commentList.clear();
                        }
                        commentList.addAll(result);
                        // Writes the whole accumulated list, not only this page, as JSON under
                        // spName. commit writes synchronously.
                        preferences.edit()
                                .putString(spName, gson.toJson(commentList)).commit();
                        //更新完成,取消刷新状态
                        if (type == 1) {
                            mFeedListView.stopRefresh();
                        } else if (type == 2) {
                            mFeedListView.stopLoadMore();
                        }
                        // Detects the last page. If page 1 returns 20 items, the size of 20 is not
                        // below 20, so the tag becomes 2. If page 2 then returns 5 items, 25 is
                        // below 40 and load-more is turned off.
                        if (commentList.size() < inPage * 20) {
                            mFeedListView.setPullLoadEnable(false);
                        } else {
                            mFeedListView.setTag(inPage + 1);
                        }
                    } catch (Exception e) {
                        // A null result or any other exception while processing ends up here. The
                        // list is still shown and the adapter refreshed below.
                        e.printStackTrace();
                        NetAlertEnum.RESPONSE_INCORRECT.showToast();
                    }

                    if (mFeedListView.getVisibility() == View.GONE)
                        mFeedListView.setVisibility(View.VISIBLE);

                    // Runs on both paths, so the adapter reflects whatever commentList now holds.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(MessageModel msg) {
                    if (mFeedListView.getVisibility() == View.GONE)
                        mFeedListView.setVisibility(View.VISIBLE);
                    // Stops only the indicator that this request type started; type 0 has none.
                    if (type == 1) {
                        mFeedListView.stopRefresh();
                    } else if (type == 2) {
                        mFeedListView.stopLoadMore();
                    }
                    ToastUtil.showErrorToast(getActivity(), msg.getMessage());
                }
            });
        }

        /**
         * Has no cases, so any click does nothing.
         */
        public void buttonClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

        @Override
        public void onDestroy() {
            // Asks the shared HttpRequester to cancel all of its requests before the fragment is
            // destroyed.
            HttpRequester.getInstance().cancelAllRequest();
            super.onDestroy();
        }

    }


    /**
     * Follows the same flow as MsgCommentView, but for likes. It uses MessageLikeAdapter,
     * GroupMsgController.getLikeMessage and the UserLike preferences file, keyed as
     * userId_MessageLikeView.
     */
    public static class MsgLikeFragment extends BaseFragment {

        private final String TAG = "MessageLikeView";

        private XListView mFeedListView;

        private MessageLikeAdapter adapter;

        private List<MessageLikeModel> likeList;

        private LinearLayout noContentLayout;

        private String cacheString;

        private EClassApplication app;//全局变量

        private SharedPreferences preferences;

        private String spName;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            app = (EClassApplication) getActivity().getApplicationContext();
            FlowerCollector.setUserID(getActivity(),app.getCurrentUser().getUserId());
            String userId = app.getCurrentUser().getUserId().toString();
            spName = userId + "_" + TAG;
            preferences = getActivity().getSharedPreferences("UserLike", Context.MODE_PRIVATE);
            likeList = new ArrayList<MessageLikeModel>();
        }

        /**
         * 创建组视图
         */
        @Override
        public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.group_message_like_view, null);
            root.removeViewAt(0);
            adapter = new MessageLikeAdapter(getActivity(), likeList);
            mFeedListView = (XListView) root.findViewById(R.id.message_list);
            mFeedListView.setVisibility(View.GONE);
            mFeedListView.setPullRefreshEnable(true);
            mFeedListView.setPullLoadEnable(true);
            mFeedListView.setAdapter(adapter);
            // The tag starts at page 1 here too; only a full page of 20 moves it forward.
            mFeedListView.setTag(1);
            noContentLayout = (LinearLayout)root.findViewById(R.id.no_content_layout);

            mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Also checks getActivity(), which is null once the fragment is detached,
                    // before building the intent.
                    if (position > 0 && getActivity() != null) {
                        MessageLikeModel message = likeList.get(position - 1);
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(getActivity(), FeedDetailView.class);
                        Bundle mBundle = new Bundle();
                        // The id goes in through a Bundle as a Serializable, under the same feedId
                        // key the comment page uses.
                        mBundle.putSerializable("feedId", message.getFeedInfo().getId());
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }
            });

            mFeedListView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {
                    // Re-enables load-more before asking for page 1 again.
                    mFeedListView.setPullLoadEnable(true);
                    ListMessageLikeAsyncTask(1);
                }

                @Override
                public void onLoadMore() {
                    if (!Util.isEmptyList(likeList))
                        ListMessageLikeAsyncTask(2);
                    else
                        mFeedListView.stopLoadMore();                    // 若数据为空则不进行下一步
                }
            });
            ListMessageLikeAsyncTask(0);

            return root;
        }



        /**
         * 获取消息
         */
        private void ListMessageLikeAsyncTask(final int type) {

            int page = 1;
            if (type == 2) {
                // Only a load-more (type 2) reads the page from the tag; other types use page 1.
                page = (Integer) mFeedListView.getTag();
            }

            final int inPage = page;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", app.getCurrentUser().getUserId());
            params.put("page", page);
            params.put("limit", 20);

            GroupMsgController.INSTANCE.getLikeMessage(getActivity(), params, new OnControllerResponseHandler<List<MessageLikeModel>>() {

                @Override
                public void onSuccess(MessageModel msg,
                                      List<MessageLikeModel> object) {
                    try {

                        Gson gson = new Gson();

                        List<MessageLikeModel> result = object;

                        //修改内容
                        for(int j = 0;j < result.size();j++) {
                            try {
                                // Same in-place adjustment by typeExt as the comment page.
                                // Failures on single items are ignored.
                                if(result.get(j).getFeedInfo().getTypeExt() == 1) {
                                    GroupUtil.peiHeJieKou1(result.get(j).getFeedInfo());
                                }else if(result.get(j).getFeedInfo().getTypeExt() == 2) {
                                    GroupUtil.peiHeJieKou2(result.get(j).getFeedInfo());
                                }
                            } catch (Exception e) {
                            }
                        }

                        if(result.size() == 0 && inPage == 1) { // 数据为0的时候，显示“无内容”
                            noContentLayout.setVisibility(View.VISIBLE);
                        } else {
                            noContentLayout.setVisibility(View.GONE);
                        }

                        // Page 1 replaces the likes list; later pages append.
                        if (inPage == 1) {
                            likeList.clear();
                        }

                        likeList.addAll(result);
                        preferences.edit()
                                .putString(spName, gson.toJson(likeList)).commit();
                        //更新完成,取消刷新状态
                        if (type == 1) {
                            mFeedListView.stopRefresh();
                        } else if (type == 2) {
                            mFeedListView.stopLoadMore();
                        }
                        // Same end-of-data rule as the comment page. A first page of 12 items
                        // leaves 12 below 20, so load-more turns off and the tag stays at 1.
                        if (likeList.size() < inPage * 20) {
                            mFeedListView.setPullLoadEnable(false);
                        } else {
                            mFeedListView.setTag(inPage + 1);
                        }
                    } catch (Exception e) {
                        // Errors while processing show the response-incorrect toast, but the list
                        // is still made visible below.
                        e.printStackTrace();
                        NetAlertEnum.RESPONSE_INCORRECT.showToast();
                    }

                    if (mFeedListView.getVisibility() == View.GONE)
                        mFeedListView.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(MessageModel msg) {
                    if (mFeedListView.getVisibility() == View.GONE)
                        mFeedListView.setVisibility(View.VISIBLE);
                    // A failed first load (type 0) has no indicator to stop, so it only shows the
                    // list and the error toast.
                    if (type == 1) {
                        mFeedListView.stopRefresh();
                    } else if (type == 2) {
                        mFeedListView.stopLoadMore();
                    }
                    ToastUtil.showErrorToast(getActivity(), msg.getMessage());
                }
            });
        }

        public void buttonClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

        @Override
        public void onDestroy() {
            // Cancels all pending requests on the shared requester before teardown.
            HttpRequester.getInstance().cancelAllRequest();
            super.onDestroy();
        }
    }

}
