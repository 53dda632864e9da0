/*
 * Shows a class's photo-wall posts in a paged grid with pull-to-refresh and load-more. init reads
 * the class id, wires the back views, the refresh listeners and a QuickAdapter over data, then
 * puts the pull view into its refreshing state. startRefresh and startLoadMore set page and call
 * getPicWallList, which requests twelve posts per page and appends the parsed results. page and
 * hasMore are shared by the scroll listener, the request callbacks and these entry points, and
 * each failed load-more path steps page back so the next attempt asks for the same page. Tapping a
 * cell hands the post to the detail screen through the application object.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicWallList extends InsideActivity implements AdapterView.OnItemClickListener {
    @Bind(R.id.back_text)
    TextView backTV;
    @Bind(R.id.back)
    View     backV;

    @Bind(R.id.pic_grid_list)
    GridView                 gridView;
    @Bind(R.id.pullRefreshContainer)
    PullToRefreshGridView    pullToRefreshGridView;

    /**
     * Backing list that onItemClick reads by position; in this class, pages are only appended to
     * it and it is never cleared.
     */
    private List<FeedModel> data = new ArrayList<>();

    private String classId;
    private AppContext appContext = AppContext.getInstance();
    private QuickAdapter<FeedModel> mAdapter;


    /**
     * One-based page number sent with the request; startLoadMore raises it before the call, so the
     * failure paths must lower it again.
     */
    private int page = 1;
    /**
     * Set from the size of the last page; it decides whether reaching the end of the grid shows
     * the footer.
     */
    boolean hasMore;

    /**
     * Caches the latest positions from onScroll so that onScrollStateChanged can test whether the
     * last item is on screen.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private int firstVisibleItem;
        private int totalItemCount;
        private int visibleItemCount;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // For example, first 0, visible 12 and total 12 give 12 == 12, so the footer appears,
            // but only if the last page came back full.
            if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore) {
                pullToRefreshGridView.showFootView();
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }
    };

    private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshGridView view) {
            startRefresh();
        }
    };

    private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener = new PullToRefreshGridView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshGridView view) {
            startLoadMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_wall_list);
        init();
    }


    private void init() {
        // The key must match the extra set by the caller; the id is also forwarded unchanged to
        // the detail screen.
        classId = getIntent().getStringExtra("key_class_id");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backTV.setOnClickListener(listener);
        backV.setOnClickListener(listener);
        pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
        pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);

        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(onScrollListener);
        mAdapter = new QuickAdapter<FeedModel>(this, R.layout.pic_wall_list_item, this.data) {

            @Override
            protected void convert(BaseAdapterHelper helper, FeedModel item) {
                // The month label is chosen in order: the model's month if positive, else the
                // month key in the infoExt JSON, else the month of the creation time; infoExt that
                // cannot be parsed also falls back to the creation time.
                long time = item.getCreateTime();
                String info = item.getInfoExt();

                if (item.getMonth() > 0) {
                    helper.setText(R.id.title, item.getMonth() + "月");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        if (jsonObject.has("month")) {
                            helper.setText(R.id.title, jsonObject.getInt("month") + "月");
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            helper.setText(R.id.title, (calendar.get(Calendar.MONTH) + 1) + "月");
                        }
                        // A year in infoExt is copied onto the model as a side effect of binding,
                        // and only when the month was not already set on the model.
                        if (jsonObject.has("year")) {
                            item.setYear(jsonObject.getInt("year"));
                        }

                    } catch (JSONException e) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        // Calendar.MONTH is zero-based
                        int month = calendar.get(Calendar.MONTH) + 1;
                        helper.setText(R.id.title, month + "月");
                    }
                }

                helper.setText(R.id.content, item.getContent());
                // A null attachment list counts as 0 photos.
                helper.setText(R.id.count, (item.getAttachments() == null ? 0 : item.getAttachments().size()) + "张");
                ImageView img = helper.getView(R.id.image);
                ArrayList<FeedAttachmentModel> attaches = item.getAttachments();
                // The cover is the thumbnail of the last attachment; with no attachments no image
                // is requested for this cell.
                if (!CollectionUtils.isEmpty(attaches)) {
                    ImageLoader.getInstance().displayImage(attaches.get(attaches.size() - 1).getThumbUrl(), img,
                            EClassApplication.getApplication().getCoverOptions());
                }
            }
        };
        gridView.setAdapter(mAdapter);

        // Called after the listeners and the adapter exist, so the grid starts in its refreshing
        // state with everything wired.
        pullToRefreshGridView.headerRefreshing();
    }

    /**
     * Resets to the first page; a request is made only while data is empty, otherwise the header
     * indicator is simply closed and the grid keeps its rows.
     */
    private void startRefresh() {
        page = 1;

        if (data.size() == 0) {
            getPicWallList();
        } else {
            pullToRefreshGridView.onHeaderRefreshComplete();
        }
    }

    /**
     * Advances first so the request carries the next page, e.g. 1 becomes 2; the failure paths in
     * getPicWallList undo this.
     */
    private void startLoadMore() {
        page++;
        getPicWallList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes data directly, which relies on data and the adapter holding the same
        // rows in the same order.
        FeedModel item = data.get(position);
        Intent intent = new Intent(this, PicDetailView.class);
        intent.putExtra("key_class_id", classId);
        // The post is passed through the application object rather than the intent; only the class
        // id travels as an extra.
        EClassApplication.getApplication().curFeedModel = item;
        startActivity(intent);
    }

    private void getPicWallList() {
        // No request is sent while offline; a toast is shown and the indicator is closed.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            // page > 1 means a load-more was in progress, so the increment is undone and the
            // footer is told it failed; otherwise the header refresh is closed.
            if (page > 1) {
                page--;
                pullToRefreshGridView.onLoadMoreFailed();
            } else {
                pullToRefreshGridView.onHeaderRefreshComplete();
            }
        } else {
            RequestParams params = new RequestParams();
            params.put("classIds", classId); // 班级id
            params.put("page", page);
            // The same 12 is compared with the result size in onSuccess to decide hasMore.
            int pageSize = 12;
            params.put("limit", pageSize);
            String url = UrlConfig.PIC_WALL_LIST;
            // A missing token only shows an error toast; the request below is still sent.
            if (appContext.getToken(url) == null) {
                ToastUtil.showErrorToast(appContext, appContext.getResources().getString(R.string.info_token_fail));
            }

            appContext.getClient().get(PicWallList.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The indicator is stopped before parsing, so it closes even when the body
                    // cannot be parsed.
                    if (page > 1) {
                        pullToRefreshGridView.stopLoadMore();
                    } else {
                        pullToRefreshGridView.onHeaderRefreshComplete();
                    }

                    try {
                        Gson gson = new Gson();
                        PicDetailView.PicWallList result = gson.fromJson(responseString, PicDetailView.PicWallList.class);
                        if (result != null && result.data != null) {
                            // A page shorter than 12, e.g. 7 rows, is taken as the last one:
                            // hasMore goes false and pulling to load more is turned off.
                            if (result.data.size() < 12) {
                                hasMore = false;
                                pullToRefreshGridView.disPullLoad();
                            } else {
                                hasMore = true;
                            }
                            data.addAll(result.data);
                            // The adapter keeps its own copy of the list, so the page is added there too.
                            mAdapter.addAll(result.data);

                        } else {
                            // A null result or a missing data list also ends paging.
                            pullToRefreshGridView.disPullLoad();
                            hasMore = false;
                        }
                    } catch (Exception e) {
                        // On any exception while parsing or adding, a load-more page is rolled
                        // back so it can be requested again; the first page stays at 1.
                        FoxToast.showException(appContext, e.getMessage(), 0);
                        if (page > 1) {
                            page--;
                        }

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Same rollback rule as the offline path: a failed page 3 returns page to 2.
                    if (page > 1) {
                        pullToRefreshGridView.onLoadMoreFailed();
                        page--;
                    } else {
                        pullToRefreshGridView.onHeaderRefreshComplete();
                    }
                    // The timeout toast is shown for every failure status, not only for timeouts.
                    NetAlertEnum.CONNECT_TIMEOUT.showToast();
                }
            });
        }
    }
}
