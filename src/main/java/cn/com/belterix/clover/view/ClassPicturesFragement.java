/*
 * Shows a class's photo albums in a pull-to-refresh grid: a create-album tile comes first, an
 * optional wall summary tile second, and then server albums loaded ten per page. Both refresh and
 * load-more go through getAlbumList, whose HTTP callback parses the response and hands it to
 * handleData. handleData rebuilds or extends albumList and pushes a copy into the adapter.
 * albumList is the shared state that the click, long-click, delete and broadcast handlers all
 * index or search, so its order must match what the adapter shows. Broadcasts from other screens
 * either edit entries in place or trigger a reload; the receiver is registered in initView and
 * unregistered in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.ClassAlbum;
import cn.com.belterix.clover.album.model.ClassAlbumResp;
import cn.com.belterix.clover.album.task.FindAlbumTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.PicWallList;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.torrevio.view.BaseFragment;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassPicturesFragement extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Bind(R.id.widget_class_pics_fragement_gridview)
    GridView gridView;
    @Bind(R.id.class_picture_pulltofresh)
    PullToRefreshGridView pullToRefreshGridView;
    //http错误时提示布局显示
    @Bind(R.id.view_http_err)
    View erroView;
    //刷新按钮
    @Bind(R.id.refresh_page)
    View errFreshView;

    private AppContext                 appContext = AppContext.getInstance();
    private Activity                   activity;
    private GridViewAdapter            adapter;
    private BitmapManager              bitmapManager;
    /**
     * Set from the size of each page: true when a page came back full, which lets the scroll
     * listener show the footer loader.
     */
    private boolean                    hasMore;
    /**
     * Backing list for the grid and for every position-based handler. Index 0 holds the create
     * tile, and index 1 holds the wall tile once its statistics arrive, so server albums then
     * start at index 2.
     */
    private List<AlbumModel>           albumList  = new ArrayList<>();
    /**
     * Extra key used both to read changed models from broadcasts and to pass the clicked album to
     * the album view.
     */
    private final String               ALBUM      = "album";
    DisplayImageOptions options;
    private Animation animLoading;
    @Bind(R.id.loading)
    ImageView loading;
    @Bind(R.id.gridview_container)
    View gridViewContainer;

    /**
     * Cached wall tile with id -1, built from the statistics response. startRefresh clears it when
     * the class changes, so the next refresh fetches it again.
     */
    AlbumModel jingCaiAlbumModel;
    /**
     * Create tile kept across refreshes of the same class and put back at index 0 each time.
     */
    AlbumModel addAlbumModel;

    Gson gson;

    private EClassApplication app;

    private FoxConfirmDialog   dialogDeleteWarning;
    private LoadingWindow      loadingWindow;
    private FindAlbumTask      mTask;
    /**
     * Stays unset in non-JXT builds until startRefresh supplies it.
     */
    String classId;
    /**
     * Last page loaded successfully; each refresh resets it to 1.
     */
    private int page = 1;
    private int limit = 10;//每次请求相册条数

    private HttpUtils httpUtils;

    /**
     * Index into albumList saved by the long-click handler and read again by the delete
     * confirmation and by postDelete.
     */
    int deletePosition = 0;

    /**
     * Values carried in the BRODCAST int extra to tell the receiver what changed; EDIT, DELETE and
     * UPLOAD also select the branch taken in eidtAlbum.
     */
    public static final int FRESH = 0;
    public static final int EDIT = 1;
    public static final int DELETE = 2;
    public static final int UPLOAD = 3;
    public static final String BRODCAST = "broadCast";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EClassApplication) getActivity().getApplication();
        gson = new Gson();
        // Only JXT builds resolve the class here, preferring the "key_class_id" argument and
        // falling back to the host's class.
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                classId = bundle.getString("key_class_id");
            } else {
                classId = AppContext.getInstance().getHost().getClassId();
            }
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_class_pics_fragement, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // initView registers the receiver and starts the first refresh, so the bound views must
        // already exist at this point.
        initView();
        // Thumbnail options: the default cover stands in while loading, for an empty URL and on
        // failure, and RGB_565 uses half the memory per pixel of ARGB_8888. getView reads these,
        // and the adapter stays empty until the first asynchronous response fills it.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.class_album_defaul)
                .showImageForEmptyUri(R.drawable.class_album_defaul)
                .showImageOnFail(R.drawable.class_album_defaul)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in registerBraodCast during initView.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void freshAlbum (){
        // Hides the error layout before the request so that a retry shows the grid again;
        // handleData shows the error layout once more if the request fails.
        erroView.setVisibility(View.GONE);
        gridViewContainer.setVisibility(View.VISIBLE);
        getAlbumList(true);
    }

    /**
     * Applies one album-list response. fresh means page 1 replaces the list; otherwise the
     * response is the next page and is appended. A null classAlbumResp is only ever passed
     * together with isSucess false.
     */
    private void handleData(boolean fresh, boolean isSucess, ClassAlbumResp classAlbumResp) {
        if(fresh) {
            page = 1;
            stopAnimotion();
            pullToRefreshGridView.onHeaderRefreshComplete();
            // The list is cleared even when the request failed. The adapter keeps its previous
            // copy because it is only updated on success, and the error layout covers the grid
            // instead.
            albumList.clear();
            if(isSucess) {
                if(addAlbumModel == null) {
                    addAlbumModel = CommonUtil.getCreateAlbum(classId);
                }
                albumList.add(0, addAlbumModel);

                // The wall statistics are fetched once per class and cached. Later refreshes put the cached
                // entry back at index 1 without a new request.
                if(jingCaiAlbumModel == null) {
                    getPicWallStatistics();
                } else {
                    albumList.add(1, jingCaiAlbumModel);
                }
                // In the fresh path a successful response always has non-null data, because
                // getAlbumList turns a null data list into a failure when fresh. A page shorter
                // than limit ends paging: with limit 10, seven albums set hasMore to false, while
                // ten albums set it to true and re-attach the footer listener.
                if(classAlbumResp.getData().size()>0) {
                    for (ClassAlbum classAlbum : classAlbumResp.getData()) {
                        albumList.add(classAlbum.toAlbumModel());
                    }
                    if (classAlbumResp.getData().size() < limit) {
                        hasMore = false;
                    } else {
                        //将加载更多控件设为可见
                        hasMore = true;
                        pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
                    }
                }
                adapter.setAdaterNoitify(albumList);
            } else {
                FoxToast.showWarning(activity, getResources().getString(R.string.load_data_fail_try_again), Toast.LENGTH_SHORT);
                erroView.setVisibility(View.VISIBLE);
                gridViewContainer.setVisibility(View.GONE);
            }
        } else {
            if(isSucess) {//request more data success
                // page advances only on success, so a failed load-more requests the same page
                // number again next time.
                page++;
                pullToRefreshGridView.stopLoadMore();
                if (classAlbumResp.getData() != null && classAlbumResp.getData().size() > 0) {
                    for (ClassAlbum classAlbum : classAlbumResp.getData()) {
                        AlbumModel am = classAlbum.toAlbumModel();
                        // Skips any album that albumList already contains according to
                        // AlbumModel.equals.
                        if(!albumList.contains(am)) {
                            albumList.add(am);
                        }
                    }
                    if (classAlbumResp.getData().size() < limit) {
                        hasMore = false;//have no more data
                        pullToRefreshGridView.disPullLoad();
                    } else {
                        //将加载更多控件设为可见
                        hasMore = true;
                    }
                    adapter.setAdaterNoitify(albumList);
                } else {
                    // An empty or absent page on load-more means the end has been reached. This is
                    // also the path taken by the null-data case that getAlbumList accepts.
                    hasMore = false;//have no more data
                    pullToRefreshGridView.disPullLoad();
                }
            } else {
                pullToRefreshGridView.onLoadMoreFailed();
                FoxToast.showWarning(activity, getResources().getString(R.string.load_data_fail_try_again), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Requests one page: page 1 on refresh, otherwise the page after the last one loaded. For
     * example, after a refresh page is 1, so load-more asks for page 2, and handleData moves page
     * to 2 only if that request succeeds. Both callbacks pass the same fresh flag on to
     * handleData.
     */
    private void getAlbumList(final boolean fresh) {
        int thisPage ;
        if(fresh) {
            thisPage = 1;
        } else {
            thisPage = page + 1;
        }
        DataProvider.queryClassAlbumList(app, getActivity(),
                "获取班级相册列表", classId, thisPage, limit, new
                        TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        LogUtil.info("获取班级相册列表", s);
                        handleData(fresh, false, null);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        LogUtil.info("获取班级相册列表", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success. Any other code, a JSON error, or a
                            // null parsed body becomes a failure.
                            if (code == 0) {
                                ClassAlbumResp classAlbumResp = gson.fromJson(jsonObject.get("data").toString(), ClassAlbumResp.class);
                                if(classAlbumResp == null) {
                                    handleData(fresh, false, null);
                                } else {
                                    if(classAlbumResp.getData() == null) {//没有数据时会出现这种情况
                                        //当相册表中有内容是，并且当前页码没有数据存在异常，只能是删除了最后一条相册，而又没有刷新
                                        if(!fresh && albumList.size() - 2 == classAlbumResp.getTotal()) {
                                            //当结果返回的总数已经与当前本地相册总数一致时说明数据已经没有更多
                                            handleData(fresh, true, classAlbumResp);
                                        } else {
                                            handleData(fresh, false, null);
                                        }
                                    } else {
                                        handleData(fresh, true, classAlbumResp);
                                    }
                                }
                            } else {
                                handleData(fresh, false, null);
                            }
                        } catch (JSONException e) {
                            LogUtil.info("获取班级相册列表", e.getMessage());
                            handleData(fresh, false, null);
                        }
                    }
                });
    }

    /**
     * Fetches the wall summary for classId asynchronously and, on success, builds the cached wall
     * tile and places it at index 1. Nothing is sent without a class id, and without a network
     * only a toast is shown. Failures are ignored, so the grid simply has no wall tile.
     */
    private void getPicWallStatistics() {
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("classId", classId);

            String url = UrlConfig.PIC_WALL_STATISTICS;
            if (appContext.getToken(url) == null) {
                ToastUtil.showErrorToast(appContext, appContext.getResources().getString(R.string.info_token_fail));
            }
            params = UrlConfig.preRequestParams(url, params);
            GetRequestBuilder<StatisticsResult> builder = OkHttpUtils.get();
            builder.url(url)
                    .addParams(params)
                    .callback(new WebCallback.SimpleCallback<StatisticsResult>(StatisticsResult.class) {
                        @Override
                        public void onSuccess(StatisticsResult statisticsResult) {
                            if (statisticsResult == null || statisticsResult.data == null) return;
                            jingCaiAlbumModel = new AlbumModel();
                            // Id -1 marks the wall tile; getView and onItemClick branch on it.
                            jingCaiAlbumModel.setId(-1L);
                            jingCaiAlbumModel.setName(appContext.getString(R.string.the_wonderful_wall));
                            jingCaiAlbumModel.setAttachCount(statisticsResult.data.attachCount);
                            jingCaiAlbumModel.setPhotoWallCount(statisticsResult.data.photoWallCount);
                            if (statisticsResult.data.latestAttach != null) {
                                jingCaiAlbumModel.setThumbUrl(statisticsResult.data.latestAttach.getThumbUrl());
                            }
                            jingCaiAlbumModel.setClassId(classId);
                            // Removes an earlier wall tile first, so a second response does not
                            // add a duplicate.
                            if(albumList.size() > 1 && albumList.get(1).getId() == -1) {
                                albumList.remove(1);
                            }
                            // If a failed refresh has emptied albumList, the tile is not inserted.
                            // It stays cached and is added by the next successful refresh.
                            if(!albumList.isEmpty()) {
                                albumList.add(1,jingCaiAlbumModel);
                                adapter.setAdaterNoitify(albumList);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    })
                    .build()
                    .asynExecute();
        }

    }

    /**
     * Statistics payload that Gson fills by field name: photo-wall and attachment counts, plus the
     * latest attachment whose thumbnail becomes the wall tile's cover.
     */
    public class Data {
        int attachCount;
        int photoWallCount;
        FeedAttachmentModel latestAttach;
    }

    /**
     * Top-level statistics response; onSuccess ignores it when data is null.
     */
    public class StatisticsResult {
        int code;
        Data data;
    }

    /**
     * Switches to classId and starts a header refresh, which reaches freshAlbum through
     * headerRefreshListener. It does nothing before the view is bound. When the class differs,
     * both cached tiles are dropped and rebuilt for the new class; the same class keeps them and
     * skips the statistics request.
     */
    public void startRefresh(String classId) {
        if (pullToRefreshGridView != null) {
            if (!TextUtils.equals(this.classId, classId)) {
                jingCaiAlbumModel = null;
                addAlbumModel = null;
            }
            this.classId = classId;
            pullToRefreshGridView.headerRefreshing();
        }
    }

    /**
     * Updates every entry whose id matches, in place. The adapter's list holds the same AlbumModel
     * objects because setAdaterNoitify copies references, so notifyDataSetChanged is enough to
     * show the change. A type other than EDIT, DELETE or UPLOAD changes nothing.
     */
    private synchronized void eidtAlbum(AlbumModel changeaAlbumModel, int type){
        switch (type){
            case EDIT:
                for(int i = 0; i < albumList.size(); i++) {
                    if(albumList.get(i).getId() == changeaAlbumModel.getId()) {
                        albumList.get(i).setName(changeaAlbumModel.getName());
                        albumList.get(i).setDescription(changeaAlbumModel.getDescription());
                        albumList.get(i).setCount(changeaAlbumModel.getCount());
                        albumList.get(i).setPower(changeaAlbumModel.getPower());
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // Only the photo count of the matching album is updated here.
            case DELETE:
                for(int i = 0; i < albumList.size(); i++) {
                    if(albumList.get(i).getId() == changeaAlbumModel.getId()) {
                        albumList.get(i).setCount(changeaAlbumModel.getCount());
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // Both the count and the resource id of the matching album are updated.
            case UPLOAD:
                for(int i = 0; i < albumList.size(); i++) {
                    if(albumList.get(i).getId() == changeaAlbumModel.getId()) {
                        albumList.get(i).setCount(changeaAlbumModel.getCount());
                        albumList.get(i).setResourceId(changeaAlbumModel.getResourceId());
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * onDestroy unregisters this receiver, so it must already be registered by then; initView does
     * this.
     */
    private void registerBraodCast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.belterix.Album_create");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to EDIT, which then expects the ALBUM extra to carry the
            // changed model.
            switch (intent.getIntExtra(BRODCAST, EDIT)){
                case FRESH:
                    freshAlbum();
                    break;
                case EDIT:
                    AlbumModel editAlbumModel = (AlbumModel) intent.getSerializableExtra(ALBUM);
                    eidtAlbum(editAlbumModel, EDIT);
                    break;
                case DELETE:
                    AlbumModel deleteAlbumModel = (AlbumModel) intent.getSerializableExtra(ALBUM);
                    eidtAlbum(deleteAlbumModel, DELETE);
                case UPLOAD:
                    freshAlbum();
                    break;
            }
        }
    };

    private void loadMore(){
        getAlbumList(false);
    }

    private void initView(){
        bitmapManager = appContext.getBitmapManager();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

        // The pull-down header leads to freshAlbum and the footer leads to loadMore.
        pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
        pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);

        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnScrollListener(onScrollListener);
        registerBraodCast();
        freshAlbum();

        animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
        loading.startAnimation(animLoading);

        errFreshView.setOnClickListener(freshClickListener);

        // The confirmation dialog is created once and reused. Its positive button deletes the
        // album at deletePosition and shows a loading window until postDelete dismisses it.
        dialogDeleteWarning = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, R.string.group_notice_delete_album);
        dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingWindow = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
                loadingWindow.show();
                deleteAlbum(albumList.get(deletePosition));
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogDeleteWarning.hide();
            }
        });
    }

    /**
     * onScroll caches the latest visible range, so that a scroll-state change can tell whether the
     * last item is on screen. Example: first visible 6 with 6 visible out of 12 reaches the end,
     * and the footer is shown only while hasMore is true.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        private int firstVisibleItem;
        private int visibleItemCount;
        private int totalItemCount;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滑到底自动加载
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if(hasMore)
                    pullToRefreshGridView.showFootView();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }
    };

    private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshGridView view) {
            freshAlbum();
        }
    };

    private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener = new PullToRefreshGridView.OnFooterRefreshListener(){
        @Override
        public void onFooterRefresh(PullToRefreshGridView view) {
            loadMore();
        }
    };

    /**
     * Handles the delete response. On success it removes the entry at deletePosition, which relies
     * on that index still pointing at the album chosen by the long-click.
     */
    private void postDelete(boolean success) {
        if(loadingWindow != null) {
            loadingWindow.dismiss();
        }
        if (success) {
            FoxToast.showToast(getActivity(), R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
            albumList.remove(deletePosition);
            adapter.setAdaterNoitify(albumList);
        } else {
            FoxToast.showWarning(getActivity(), R.string.class_picture_delete_fail, 1000);
        }
    }

    /**
     * Sends the delete request for the album's id cast to int. The response counts as success only
     * when code is 0 and data is true; any other code, a false value or a JSON error reports
     * failure through postDelete.
     */
    private void deleteAlbum(final AlbumModel albumModel) {
        DataProvider.deleteClassAlbum(app, activity, "删除相册", (int)albumModel.getId(), new
                TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        LogUtil.info("删除相册", "" + s);
                        postDelete(false);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        LogUtil.info("删除相册", "" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            boolean isSuccess = jsonObject.getBoolean("data");
                            if (code == 0 && isSuccess) {
                                postDelete(true);
                            } else {
                                postDelete(false);
                            }
                        } catch (JSONException e) {
                            LogUtil.info("删除相册", e.getMessage());
                            postDelete(false);
                        }
                    }
                });
    }

    /**
     * The visibility check makes this a no-op after the first refresh, because once stopped the
     * loading image stays hidden.
     */
    private void stopAnimotion(){
        if(loading.getVisibility() == View.VISIBLE){
            loading.clearAnimation();
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Renders its own copy of the album list using two row types: the create tile and the album
     * card.
     */
    class GridViewAdapter extends BaseAdapter {
        List<AlbumModel> adapterList = new ArrayList<AlbumModel>();


        private final int VIEW_TYPE_ADD      = 0;
        private final int VIEW_TYPE_COMMON   = 1;

        public GridViewAdapter() {

        }

        public void setAdaterNoitify(List<AlbumModel> temp) {

            // A null or empty list is ignored, so the previous items stay on screen.
            if (!CollectionUtils.isEmpty(temp)) {
                adapterList.clear();
                adapterList.addAll(temp);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return adapterList.size();
        }

        /**
         * The fragment's click handlers read albumList by position instead of using getItem or
         * getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled create tiles apart from album cards, so a recycled
            // album card always carries a ViewHolder tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            AlbumModel model = adapterList.get(position);
            // The create tile is recognised by id -2 together with its name. Every other entry,
            // including the wall tile with id -1, renders as an album card.
            return (model.getId() == -2 && "创建相册".equals(model.getName()))?VIEW_TYPE_ADD:VIEW_TYPE_COMMON;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_ADD) {
                // The click listener is set only when the tile is first inflated; recycled create
                // tiles keep it.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_class_pics_fragement_create, null);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ClassPictureCreate.class);
                            startActivity(intent);
                        }
                    });
                }
            } else {
                ViewHolder viewHolder ;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_class_pics_fragement, null);
                    viewHolder.classFullName = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_desc);
                    viewHolder.number = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_number);
                    viewHolder.date   = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_creatdate);
                    viewHolder.name   = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_name);
                    viewHolder.im     = (ImageView) convertView.findViewById(R.id.widget_class_pics_fragement_iv);
                    viewHolder.date_separator = convertView.findViewById(R.id.date_separator);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                AlbumModel item = adapterList.get(position);
                if (item != null) {
                    // JXT builds hide the class name line on each card.
                    if(Constants.SCHOOL_TYPE == CustomVersion.JXT) {
                        viewHolder.classFullName.setVisibility(View.GONE);
                    } else {
                        viewHolder.classFullName.setVisibility(View.VISIBLE);
                        String classFullName = item.getClassFullName();
                        viewHolder.classFullName.setText(classFullName);
                    }

                    String name = item.getName();
                    if(name == null) {
                        name = "";
                    }
                    viewHolder.name.setText(name);

                    // The wall tile shows its photo-wall and attachment counts through a format
                    // string; ordinary albums show their count followed by a fixed suffix.
                    if(item.getId() == -1) {
                        viewHolder.number.setText(appContext.getString(R.string.pic_wall_des, item.getPhotoWallCount(), item.getAttachCount()));
                    } else {
                        viewHolder.number.setText(item.getCount() + "张");
                    }

                    String createDate = item.getDateline();
                    // The separator next to the date is hidden when there is no date.
                    if(createDate != null && !"".equals(createDate)) {
                        viewHolder.date.setText(createDate);
                        viewHolder.date_separator.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.date.setText("");
                        viewHolder.date_separator.setVisibility(View.GONE);
                    }
                    // Resetting to the default cover first stops a recycled card from showing the
                    // previous album's image when this album has no thumbnail URL.
                    viewHolder.im.setImageResource(R.drawable.class_album_defaul);
                    if (item.getThumbUrl() != null) {
                        bitmapManager.displayImage(item.getThumbUrl(),viewHolder.im,options);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView  classFullName;
            TextView  name;
            TextView  date;
            TextView  number;
            ImageView im;
            View date_separator;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // position indexes albumList, which matches the adapter after each successful load. The
        // wall tile opens the wall list for the class; any other entry opens the album view with
        // its model as an extra.
        AlbumModel am = albumList.get(position);

        //当点击的是精彩相册时
        if(am.getId() == -1) {
            Intent intent = new Intent();
            intent.putExtra("key_class_id", classId);
            intent.setClass(activity, PicWallList.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(ALBUM, am);
            intent.setClass(activity, PictureAlbumView.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
        // Only albums the current user created can be deleted, and their position is saved for the
        // dialog. Returning true consumes every long press.
        if(CommonUtil.isCurrentUserCreatedThisAlbum(albumList.get(position))){
            deletePosition = position;
            dialogDeleteWarning.show();
        }

        return true;
    }

    private View.OnClickListener freshClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retrying from the error layout goes through the header refresh, so the
            // pull-to-refresh view shows its header and then calls freshAlbum.
            pullToRefreshGridView.headerRefreshing();
        }
    };

}
