/*
 * Shows the cloud-disk micro-lecture (weike) list and lets the user page through it, filter it by
 * type, search it and download or open items. getList requests pages from the server into
 * weikelists, which the adapter displays, while initWeikeTypeList fills sorts (the popup labels)
 * and map (type id to name) for the title-bar filter and the adapter. A download goes from
 * onDownloadClick through getDownloadUrl to startDownload, which queues a job on the shared
 * RemoteManager; the registered observer turns job state into messages that MHandler applies to
 * the matching list items. The remote observer is registered in onCreate and the MsgObservable
 * observer in onResume, and both are removed in onDestroy.
 */
package com.iflytek.clouddisk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.adapter.CloudDiskWeikeAdapter;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.models.CloudWeikeModel;
import com.iflytek.eclass.models.CloudWeikeTypeModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.CloudWeikePlayView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer to receive messages broadcast through MsgObservable, such as play-stopped
 * and view-count updates, and OnClickListener for the search button.
 */
public class CloudDiskWeikeActivity extends InsideActivity implements Observer,View.OnClickListener{

    /**微课类型筛选弹窗*/
    private HomeworkFilterPopupListWindow filterWindow;
    /**
     * True while the search bar replaces the header, so the back key closes search instead of
     * leaving the screen.
     */
    private boolean isSearchViewShow = false;

    private Context context;
    private EClassApplication app;
    private FleafSearchView searchView;
    private HeaderView headerView;
    private TextView title;
    private AppContext appContext;


    private View emptyView;
    /**微课资源列表*/
    private List<CloudWeikeModel.DataBean.WeikeListBean> weikelists = new ArrayList<CloudWeikeModel.DataBean.WeikeListBean>();
    private CloudDiskWeikeAdapter mAdapter;
    /**微课类型列表*/
    private List<CloudWeikeTypeModel.DataBean> typeList = new ArrayList<CloudWeikeTypeModel.DataBean>();
    private XListView listview;
    /**
     * Maps each type id, as a string, to its type name; it is filled from the type-list response
     * and handed to the adapter and the item-click handler.
     */
    private Map<String,String> map = new HashMap<String, String>();
    /**微课类型名称列表**/
    private List<String> sorts = new ArrayList<String>();

    /**
     * Tells getList whether a page is appended to weikelists (LOAD_MORE) or replaces it
     * (LOAD_REFREASH), and which pageNum correction to make on failure.
     */
    private static final int LOAD_MORE = 0x0110;
    private static final int LOAD_REFREASH = 0x0111;
    /**
     * Sent on pull-to-refresh so MHandler scrolls the list back to its first row.
     */
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;



    /**
     * Current search text, sent as the q parameter; null or empty leaves the parameter out so the
     * whole list is returned.
     */
    private String searchName;
    /**
     * Page size sent to the server; a returned page smaller than this is treated as the last page.
     */
    private int limit = 10;
    /**
     * One-based page number for the next request; onRefresh resets it to 1, onLoadMore raises it,
     * and failed load-more attempts lower it again.
     */
    private int pageNum = 1;


    public static final int MSG_NOTIFY_CANCEL = 9;

    public static final int MSG_NOTIFY_PROGRESSBAR = 5;

    public static final int MSG_NOTIFY_NET_ERROR = 8;

    /**
     * Holds the activity only weakly, so messages delivered after the screen is gone are dropped
     * instead of touching dead views.
     */
    private Handler mHandler = new MHandler(this);

    /**
     * Index in weikelists of the item last opened for playback, used later by onActivityResult and
     * update() to act on that same item.
     */
    private int CurrentPos;
    /**
     * Type filter for getList; -1 stands for all types and is the value set when the first popup
     * entry is chosen.
     */
    private int weikeTypeId = -1;
    /**
     * Pull-to-refresh restarts from page 1 and replaces the list; pulling up requests the next
     * page and appends it.
     */
    private XListView.IXListViewListener refreshListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            pageNum = 1;
            getList(LOAD_REFREASH);

            // Queues the scroll to the top, which MHandler performs on its own pass through the
            // message loop.
            mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
        }

        @Override
        public void onLoadMore() {
            pageNum++;
            getList(LOAD_MORE);
        }
    };

    /**
     * Index in sorts of the chosen filter, 0 meaning all; the popup highlights this row and
     * ignores a repeated tap on it.
     */
    private int typeSelectedPosition = 0;
    public static final int RESULT_HW_HAD_DELETE = 1001;
    /**
     * Last page returned by getList, replaced on every successful response before it is merged
     * into weikelists.
     */
    List<CloudWeikeModel.DataBean.WeikeListBean> data = new ArrayList<CloudWeikeModel.DataBean.WeikeListBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk_weike);
        context = CloudDiskWeikeActivity.this;
        app = (EClassApplication) getApplication();
        appContext = AppContext.getInstance();
        // Registered before any download can start so no progress update is missed; onDestroy
        // removes it.
        appContext.getRemoteManager().registerRemoteObserver(observer);


        initHeader(savedInstanceState);

        initViews();
        // The adapter has to exist before the type-list response arrives, because that handler
        // passes map to mAdapter.
        mAdapter = new CloudDiskWeikeAdapter(context);
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(refreshListViewListener);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an index in weikelists by subtracting header rows;
                // with one header, a tap on position 3 opens item 2, and taps on the header give a
                // negative index, which is ignored.
                int realPosition = position - listview.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < weikelists.size()) {
                    CurrentPos = realPosition;
                    Intent intent = new Intent(context, CloudWeikePlayView.class);
                    intent.putExtra("weikeId", weikelists.get(realPosition).getFid());
                    String typeName = map.get(weikelists.get(realPosition).getWeikeTypeId());
                    intent.putExtra("typeName", typeName);
                    intent.putExtra("realPosition",realPosition);
                    intent.putExtra("extension",weikelists.get(realPosition).getExtension());
                    // Passes the tapped item to the adapter with a stop flag of false before the
                    // player screen is started; update() later passes true with the same item.
                    mAdapter.setStop(false,weikelists.get(realPosition));
                    startActivityForResult(intent,0);
                }

            }
        });
        mAdapter.setListener(new CloudDiskWeikeAdapter.ItemClickListener() {
            @Override
            public void onDownloadClick(View v, CloudWeikeModel.DataBean.WeikeListBean item) {
                // Status 0 is idle, 1 is downloading and 2 is finished. Status is set to 1 at once
                // so the row shows progress while the download URL is still being fetched.
                if(item.getStatus() == 0) {
                    //开始下载
                    item.setStatus(1);
                    mAdapter.notifyDataSetChanged();
                    getDownloadUrl(item);

                } else if(item.getStatus() == 1){//取消下载
                    // Only jobs queued under model id 122 are searched, the same id that
                    // startDownload assigns, so the other queued jobs are left alone.
                    ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(122);
                    if(queued.size() > 0) {
                        RemoteJob job = null;
                        CloudWeikeModel.DataBean.WeikeListBean bean = item;
                        if(TextUtils.isEmpty(bean.getFid()))
                            return;
                        // Matches the queued job to the item by comparing the job's class-file id
                        // with the item's fid, which startDownload stored as that id.
                        for(RemoteJob j : queued) {
                            if(bean.getFid().equals(j.getClassFile().getId())){
                                job = j;
                                break;
                            }
                        }
                        if(job != null)
                            appContext.getRemoteManager().deleteRemote(job);

                        if(bean != null) {
                            bean.setStatus(0);
                            bean.setProgress(0);
                        }
                    }
                    // The row is reset and the adapter told to stop even when no queued job was
                    // found, for example when the URL request had not returned yet.
                    item.setStatus(0);
                    item.setProgress(0);
                    mAdapter.setStop(true,item);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // 微课类型
        initWeikeTypeList();
        // Loading starts with all types, then startRefresh triggers the first page request through
        // the refresh listener.
        weikeTypeId = -1;
        listview.startRefresh();
        initSearcher();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent is ignored; RESULT_HW_HAD_DELETE removes the item at CurrentPos,
        // the index recorded when the player was opened.
        if (data != null) {
            switch (resultCode) {
                case RESULT_HW_HAD_DELETE:
                    LogUtil.debug("weike_debug","ddddd");
                    weikelists.remove(CurrentPos);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void getDownloadUrl(CloudWeikeModel.DataBean.WeikeListBean item) {
        // With no network the status set to 1 by the click handler is rolled back to 0 so the row
        // shows idle again.
        if(!Util.isNetOn()){
            NetAlertEnum.NO_NET.showToast();
            item.setStatus(0);
            mAdapter.notifyDataSetChanged();
        }else {
            // Final copy of the item so the asynchronous callbacks can update its status.
            final CloudWeikeModel.DataBean.WeikeListBean temp  = item;
            String fileId = item.getFid();
            RequestParams params = new RequestParams();
            params.put("fileId", fileId);
            app.getClient().get(this, UrlConfig.CLOUD_GET_DOWNLOAD_URL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    temp.setStatus(0);
                    mAdapter.notifyDataSetChanged();
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try{
                        if(StringUtils.isJson(response)){
                            Gson gson = new Gson();
                            CloudGetDownUrlModel result = gson.fromJson(response, new TypeToken<CloudGetDownUrlModel>(){}.getType());
                            // Only code 0 starts the download; a non-JSON body, another code or a
                            // parse exception all fall through to the reset and warning below.
                            if(result.getCode() == 0) {
                                //下载
                                String downUrl = result.getData();
                                startDownload(temp,downUrl);
                                return;

                            }
                        }

                    }catch (Exception e){

                    }
                    // Rolls the item back to idle when the response could not be used, matching
                    // the onFailure path.
                    temp.setStatus(0);
                    mAdapter.notifyDataSetChanged();
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

            });
        }

    }

    /**
     * Receives status changes for all remote jobs and forwards them to mHandler, so list items and
     * the adapter are changed on the main thread.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager rm, OperatingStatus type) {
            ArrayList<RemoteJob> queued = rm.getQueuedRemotes(
                    122);
            // Does nothing when no job with model id 122 is queued.
            if (queued.size() != 0) {
                Message message = mHandler.obtainMessage();
                if (OperatingStatus.ERRED == type) {
                    // On error every queued job of this model is deleted, working from a separate
                    // copy of the queued list, and the handler resets all rows.
                    List<RemoteJob> queuedCopy = new ArrayList<>();
                    for (RemoteJob job : queued) {
                        queuedCopy.add(job);
                    }
                    for (RemoteJob job : queuedCopy) {
                        rm.deleteRemote(job);
                    }
                    message.what = MSG_NOTIFY_NET_ERROR;
                } else {
                    // Builds lightweight beans holding only fid and progress; MHandler copies
                    // these values onto the matching real items in weikelists.
                    ArrayList<CloudWeikeModel.DataBean.WeikeListBean> queuedCopy = new ArrayList<CloudWeikeModel.DataBean.WeikeListBean>();
                    for (RemoteJob job : queued) {
                        CloudWeikeModel.DataBean.WeikeListBean progressItem = new CloudWeikeModel.DataBean.WeikeListBean();
                        progressItem.setProgress(job.getProgress());
                        progressItem.setFid(job.getClassFile().getId());
                        queuedCopy.add(progressItem);
                    }
                    message.obj = queuedCopy;
                    message.what = MSG_NOTIFY_PROGRESSBAR;
                }
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Builds the download request for the RemoteManager from the item and the URL returned by the
     * server.
     */
    private void startDownload(CloudWeikeModel.DataBean.WeikeListBean item,String downUrl) {
        ClassFileDTO classFileDTO = new ClassFileDTO();
        item.setStatus(1);
        classFileDTO.setId(item.getFid());
        classFileDTO.setSuffix(item.getExtension());
        classFileDTO.setNotityStatus(2);
        classFileDTO.setUrl(downUrl);
        classFileDTO.setSavePath(Constants.buildFilePath());
        // The file is saved as fid plus extension, so fid abc with extension mp4 becomes abc.mp4
        // under the path from Constants.buildFilePath.
        classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
        classFileDTO.setAction("download");
        // Model id 122 tags the job so the observer and the cancel handler can find it with
        // getQueuedRemotes(122).
        classFileDTO.setModelId(122);
        appContext.getRemoteManager().remoteLoad(classFileDTO);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Starts listening for MsgObservable messages handled in update(); the observer is removed
        // in onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both observers so neither the RemoteManager nor MsgObservable calls back
        // into the destroyed activity.
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }

    /**
     * 顶部标题栏
     * @param savedInstanceState
     */
    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.getTvBack().setVisibility(View.VISIBLE);
        headerView.getTvBack().setText(R.string.back);
        title = headerView.getTitleTv();
        title.setText(R.string.micro_class);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title opens the type filter, or requests the type list again if no
                // labels have been loaded yet.
                title.setSelected(true);
                // 微课类型
                if (sorts.size() > 0) {
                    showTypeListPopup();
                } else {
                    initWeikeTypeList();
                }
            }
        });
        // Bounds must be set before setCompoundDrawables, which draws the drawable at the size of
        // its bounds; here that is its intrinsic size.
        Drawable d = getResources().getDrawable(R.drawable.action_expand);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        title.setCompoundDrawables(null, null, d, null);
        headerView.getRivPlus().setVisibility(View.VISIBLE);
        headerView.getRivPlus().setImageResource(R.drawable.ic_search);
        // The header's plus button is reused as the search button and swaps the header for the
        // search bar.
        headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchViewShow = true;
                resizeSearchPage(true);
            }
        });
    }

    /**
     * 初始化view相关
     */
    private void initViews() {
        listview = (XListView) findViewById(R.id.cloud_weike_list);
        emptyView = findViewById(R.id.null_background);
    }


    /**
     * 获取微课类型列表
     */
    private void initWeikeTypeList() {
        // With no network only a toast is shown; the title click retries later because sorts stays
        // empty.
        if(!Util.isNetOn()){
            NetAlertEnum.NO_NET.showToast();
        }else {
            RequestParams params = new RequestParams();
            app.getClient().get(this, UrlConfig.CLOUD_WEIKE_GET_TYPE_LIST, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    // A failed request makes the title unclickable, so the filter popup cannot be
                    // opened from it.
                    title.setClickable(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        if (StringUtils.isJson(response)) {
                            Gson gson = new Gson();
                            CloudWeikeTypeModel result = gson.fromJson(response, new TypeToken<CloudWeikeTypeModel>() {
                            }.getType());
                            if (result.getCode() == 0) {
                                // The localized all entry is added first, so sorts index n matches
                                // typeList index n - 1; the popup click handler depends on this
                                // offset.
                                typeList = result.getData();
                                // 微课全部
                                sorts.add(getResources().getString(R.string.weike_list_all));
                                // 微课类型列表
                                if (!CollectionUtils.isEmpty(result.getData())) {
                                    for (int k = 0; k < typeList.size(); k++) {
                                        sorts.add(typeList.get(k).getTypeName());
                                        // Keys are the string form of the type id, e.g. id 3 is
                                        // stored under "3".
                                        map.put(String.valueOf(typeList.get(k).getTypeId()),typeList.get(k).getTypeName());
                                    }
                                }
                                // Gives the adapter the id-to-name map and enables the title tap
                                // only after the labels exist.
                                mAdapter.setMap(map);
                                title.setClickable(true);

                            }
                        }

                    } catch (Exception e) {
                    }

                }

            });
        }
    }


    /**
     * 初始化搜索输入框
     */
    private void initSearcher() {
        searchView = (FleafSearchView) findViewById(R.id.searchView);
        searchView.setHintText(R.string.cloud_weike_search_tips);
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchName = query;
                listview.startRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change reloads the list; clearing the text sets searchName to null so
                // the q parameter is omitted.
                if ("".equals(newText)) {
                    searchName = null;
                    listview.startRefresh();
                } else {
                    searchName = newText;
                    listview.startRefresh();
                }

                return false;
            }
        });
        // The search bar's cancel button swaps back to the header but keeps searchName unchanged.
        searchView.supportCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resizeSearchPage(false);
            }
        });
    }

    /**
     * Shows either the header or the search bar, never both, and focuses the search field when it
     * opens.
     */
    private void resizeSearchPage(boolean isSearch) {
        if (isSearch) {
            headerView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.getEditFocus();
        } else {
            headerView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * 微课类型选择弹窗
     */
    private void showTypeListPopup() {
        // The popup and its adapter are built only on first use and reused afterwards.
        if (filterWindow == null) {
            filterWindow = new HomeworkFilterPopupListWindow(context);
            filterWindow.setAdapter(new QuickAdapter<String>(app,
                    R.layout.item_list_popup, sorts) {
                @Override
                protected void convert(BaseAdapterHelper helper, String item) {
                    helper.setText(R.id.text, item);
                    // Marks the chosen filter row in green with its check image and draws the
                    // other rows in black without it.
                    if (typeSelectedPosition == helper.getPosition()) {
                        helper.setTextColor(R.id.text,
                                getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    } else {
                        helper.setTextColor(R.id.text,
                                getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });

            // The popup fills the screen below the header, e.g. 1920 - 96 - 144 = 1680 px for a
            // 1920 px screen, 96 px navigation bar and 144 px header.
            int height = UIhelper.getScreenHeight()
                    - UIhelper.getNativeBarHeight()
                    - getResources().getDimensionPixelSize(
                    R.dimen.widget_header_height_dimen);
            filterWindow.setHeight(height);
            filterWindow.setWidth(UIhelper.getScreenWidth());
            filterWindow.setSelector(R.color.transparent);
            // On dismiss the title loses its selected state and the window alpha returns to fully
            // opaque.
            filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    title.setSelected(false);
                    filterWindow.setWindowAlpha(1.0f);
                }
            });
            filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Only a new choice reloads the list; tapping the current choice just closes
                    // the popup.
                    if (typeSelectedPosition != position) {
                        typeSelectedPosition = position;
                        if (position == 0) {
                            weikeTypeId = -1;
                        }
                        else {
                            // Shifts by one because sorts has the all entry in front, so popup
                            // position 3 uses typeList.get(2).
                            weikeTypeId = typeList.get(
                                    position - 1).getTypeId();
                        }
                        if (position == 0) {
                            title.setText(R.string.app_name_cloud_weike);

                        }
                        else {
                            title.setText(sorts
                                    .get(position));
                        }
                        // Reloads from the first page with the new weikeTypeId before closing the
                        // popup.
                        listview.startRefresh();
                        filterWindow.dismiss();
                    } else {
                        // 若选中的类型是同一项相同操作
                        filterWindow.dismiss();
                    }

                }

            });
        }
        int[] location = new int[2];
        title.getLocationOnScreen(location);
        // Shows the popup from the bottom of the window, anchored on the title view.
        filterWindow.showAtLocation(title, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取微课资源列表
     * @param loadType
     */
    public void getList(final int loadType)  {
        // Without a network the list is not requested: a refresh shows the empty view, a load-more
        // undoes its page increment, and both list spinners stop.
        if(!Util.isNetOn()){
            NetAlertEnum.NO_NET.showToast();
            if (loadType == LOAD_REFREASH) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (loadType == LOAD_MORE) {
                // Reverses the pageNum++ done in onLoadMore so the same page is requested next
                // time, e.g. 3 back to 2.
                pageNum--;
            }
            listview.stopRefresh();
            listview.stopLoadMore();
        }else {
            RequestParams params = new RequestParams();
            // Each parameter is added only when StringUtils.isEmpty rejects it; searchName is left
            // out when it is null or empty.
            if (!StringUtils.isEmpty(Integer.valueOf(weikeTypeId))) {
                params.put("weikeTypeId", weikeTypeId);
            }
            if (!StringUtils.isEmpty(searchName)) {
                params.put("q", searchName);
            }
            if (!StringUtils.isEmpty(Integer.valueOf(limit))) {
                params.put("limit", limit);
            }
            if (!StringUtils.isEmpty(Integer.valueOf(pageNum))) {
                params.put("page", pageNum);
            }
            // Both response paths stop the refresh and load-more spinners; the page is merged only
            // on a JSON success.
            app.getClient().get(this, UrlConfig.CLOUD_WEIKE_GET_WEIKE_LIST, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    listview.stopLoadMore();
                    listview.stopRefresh();
                    // A failed load-more lowers pageNum back to the last page actually received.
                    if (loadType == LOAD_MORE) {
                        pageNum--;
                    }
                    if (loadType == LOAD_REFREASH) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);

                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // Spinners stop before parsing so they also stop when parsing throws.
                    listview.stopLoadMore();
                    listview.stopRefresh();
                    try{
                        if(StringUtils.isJson(response)){
                            Gson gson = new Gson();
                            CloudWeikeModel result = gson.fromJson(response, new TypeToken<CloudWeikeModel>(){}.getType());
                            // A missing data object throws here and is handled by the error path
                            // below.
                            data = result.getData().getWeikeList();
                            showEmptyView(false);
                            //判断微课列表是否需要分页
                            if(data != null
                                    && data.size() >= limit){
                                // A full page, for example 10 items with limit 10, suggests more
                                // pages, so load-more stays enabled and the page is merged.
                                listview.setPullLoadEnable(true);
                                // A refresh replaces the old items; a load-more appends to them.
                                if(loadType == LOAD_REFREASH){
                                    weikelists.clear();
                                }

                                weikelists.addAll(data);
                                mAdapter.setList(weikelists);
                            }else{
                                // A short page is treated as the last one, so pull-up loading is
                                // switched off.
                                listview.setPullLoadEnable(false);
                                // An empty page on refresh shows the empty view over the list; an
                                // empty page on load-more leaves the current items as they are.
                                if(data == null
                                        || data.size() == 0){
                                    if(loadType == LOAD_REFREASH){
                                        showEmptyView(true);
                                    }
                                }else {
                                    if(loadType == LOAD_REFREASH){
                                        weikelists.clear();
                                    }
                                    weikelists.addAll(data);
                                    mAdapter.setList(weikelists);
                                }
                            }
                            return;
                        }

                    }catch (Exception e){

                    }
                    // Reached for non-JSON bodies or parse exceptions, and repeats the onFailure
                    // handling.
                    if (loadType == LOAD_MORE) {
                        pageNum--;
                    }
                    if (loadType == LOAD_REFREASH) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

            });
        }
    }

    /**
     * Shows either the empty view or the list, never both.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Static so it does not keep an implicit reference to the activity; it reaches the activity
     * only through ref.
     */
    private static class MHandler extends Handler {

        /**
         * Cleared once the activity is collected, after which handleMessage ignores all messages.
         */
        WeakReference<CloudDiskWeikeActivity> ref;

        public MHandler(CloudDiskWeikeActivity a) {
            ref = new WeakReference<>(a);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the activity is gone are dropped.
            CloudDiskWeikeActivity activity = ref.get();

            if (activity != null) {
                switch (msg.what) {
                    case MSG_NOTIFY_PROGRESSBAR:
                        ArrayList<CloudWeikeModel.DataBean.WeikeListBean> queuedCopy = (ArrayList<CloudWeikeModel.DataBean.WeikeListBean>) msg.obj;
                        for (CloudWeikeModel.DataBean.WeikeListBean job : queuedCopy) {
                            for (int i = 0; i < activity.weikelists.size();
                                 i++) {
                                CloudWeikeModel.DataBean.WeikeListBean item = activity.weikelists
                                        .get(i);
                                // Items without a fid cannot match a job and are skipped.
                                if(TextUtils.isEmpty(item.getFid()))
                                    continue;
                                if (item.getFid().equals(
                                        job.getFid())) {
                                    int progress = job.getProgress();
                                    // Progress 100 marks the item finished (status 2) and records
                                    // its fid-to-file-name link through CloudFileHelper; any other
                                    // value keeps it downloading.
                                    if (progress == 100) {
                                        item.setStatus(2);
                                        CloudFileHelper.saveIdNameLink(item.getFid(), item.getFileName());

                                    } else {
                                        item.setStatus(1);
                                    }
                                    item.setProgress(progress);
                                }
                            }
                        }
                        // Redraws once after all progress values have been applied, not once per
                        // item.
                        activity.mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_NOTIFY_NET_ERROR:
                        for (int i = 0; i < activity.weikelists
                                .size(); i++) {
                            CloudWeikeModel.DataBean.WeikeListBean item = activity.weikelists
                                    .get(i);
                            // After an error every row goes back to idle with zero progress,
                            // because the observer deleted all queued jobs.
                            item.setStatus(0);
                            item.setProgress(0);
                        }
                        activity.mAdapter.notifyDataSetChanged();

                        // Broadcasts message 1092 to the other MsgObservable observers after the
                        // rows are reset.
                        Message msgError = new Message();
                        msgError.what = 1092;
                        MsgObservable.getInstance().notifyMsgObservers(msgError);

                        FoxToast.showWarning(activity,R.string.ex_network_error,Toast.LENGTH_SHORT);
                        break;
                    // Sent from onRefresh so the list jumps to its first row.
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        activity.listview.setSelection(0);
                        break;
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Acts only on Message payloads; other notifications are ignored.
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                // Resets the item at CurrentPos to idle and tells the adapter to stop it.
                case 546:
                    weikelists.get(CurrentPos).setStatus(0);
                    mAdapter.setStop(true,weikelists.get(CurrentPos));
                    mAdapter.notifyDataSetChanged();
                    LogUtil.debug("weike_debug","yes");
                    break;
                // msg.obj carries the list index of the item whose view count goes up by one.
                case 279552:
                    int pos = (Integer) msg.obj;
                    weikelists.get(pos).setViewCount(weikelists.get(pos).getViewCount() +1);
                    mAdapter.notifyDataSetChanged();
                    LogUtil.debug("weike_debug","looks+1");
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the search_weike button is handled; it opens the search bar the same way as the
        // header button.
        switch (v.getId()) {
            case R.id.search_weike:
                isSearchViewShow = true;
                resizeSearchPage(true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open search bar, clearing its text, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearchViewShow) {
                resizeSearchPage(false);
                isSearchViewShow = false;
                searchView.clearSearchText();
                return true;
            }
            // Otherwise the screen finishes; the call to super still runs afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
