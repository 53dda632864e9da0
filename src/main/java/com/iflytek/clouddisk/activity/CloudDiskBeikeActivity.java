/*
 * Shows a paged, filterable and searchable list of files and downloads them one by one through the
 * app's shared remote manager. Data enters through getList, which builds request parameters from
 * the four filter codes, the search text and the page counters, then replaces or extends datas,
 * the list the adapter shows. Filter options are fetched by getFilter, cached per tab and shown by
 * showFilterWindow; picking one changes the stored codes, clears dependent filters and restarts
 * the list refresh. Download taps go through getDownloadUrl and startDownload. Progress comes back
 * on the remote observer and is sent to the MHandler, which patches the matching rows on the UI
 * thread.
 */
package com.iflytek.clouddisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.adapter.CloudDiskBeikeAdapter;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudBeikeFilterBookItemModel;
import com.iflytek.eclass.models.CloudBeikeFilterItemModel;
import com.iflytek.eclass.models.CloudBeikeFilterListModel;
import com.iflytek.eclass.models.CloudBeikeFilterTypeItemModel;
import com.iflytek.eclass.models.CloudBeikeListModel;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *<p>简   述：备课夹</p>
 */

public class CloudDiskBeikeActivity extends InsideActivity implements Observer {

    private Activity ctx;
    private EClassApplication app;
    private Resources res;
    private AppContext appContext;
    FleafSearchView searchView;
    String searchName;
    /**
     * Set when the search icon is tapped; the back key checks it so that the first press leaves
     * search mode instead of closing the screen.
     */
    private boolean isSearchViewShow = false;
    private HeaderView headerView;
    /**
     * Passed to getList to choose whether results replace or extend the list, and which rollback
     * runs when the request fails.
     */
    private final static int LOAD_MORE = 0x110;
    private final static int LOAD_REFREASH = 0x111;

    View emptyView;
    LoadingDialog dialogLoading;

    XListView list;
    LinearLayout ll_filter;
    TextView tv_filter_edition,tv_filter_grade,tv_filter_subject,tv_filter_type;

    CloudDiskBeikeAdapter adapter;
    /**
     * Rows shown by the adapter. The list handler, the click listeners, onActivityResult and
     * update() all find rows by index or fid in this list. A refresh clears it before adding; a
     * load-more only appends.
     */
    private List<CloudBeikeListModel.DataBean.FileListBean> datas = new ArrayList<>();
    /**
     * Each cache holds the last fetched options for one filter tab, with the "all" entry first.
     * When a cache is non-empty, reopening its tab shows it without a request; a cache is cleared
     * when a filter it depends on changes.
     */
    private List<CloudBeikeFilterItemModel> cacheEditionFilterList = new ArrayList<>();
    private List<CloudBeikeFilterItemModel> cacheGradeFilterList = new ArrayList<>();
    private List<CloudBeikeFilterItemModel> cacheSubjectFilterList = new ArrayList<>();
    private List<CloudBeikeFilterItemModel> cacheTypeFilterList = new ArrayList<>();

    /**
     * An empty code means no filter on that field; getList and getFilter leave empty codes out of
     * the request.
     */
    private String curEditionCode = "", curGradeCode = "", curSubjectCode = "", curTypeCode = "";
    /**
     * Page size sent to the server. It is also the threshold that decides whether
     * pull-to-load-more stays on.
     */
    private int limit = 15;
    /**
     * One-based page counter: onRefresh sets it to 1, onLoadMore increments it before the request,
     * and a failed or offline load-more decrements it again.
     */
    private int pageNum = 1;
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 0x2766;
    /**
     * Created with the activity on the UI thread, so messages posted by the remote observer from
     * any thread are handled where views may be touched.
     */
    private Handler mHandler = new MHandler(this);
    /**
     * Index in datas of the row last opened from the list; onActivityResult and update() use it to
     * find the row to remove or reset.
     */
    private int CurrentPos;

    /**
     * Static, holding only a weak reference, so pending messages don't keep a finished activity
     * alive; a message that arrives after the activity is collected is dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<CloudDiskBeikeActivity> ref;
        public MHandler(CloudDiskBeikeActivity activity){
            ref = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final CloudDiskBeikeActivity activity = ref.get();
            if (activity != null){
                switch (msg.what) {
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        activity.list.setSelection(0);
                        break;
                    case MSG_NOTIFY_PROGRESSBAR:
                        // msg.obj is the snapshot list the remote observer built, holding only fid
                        // and progress for each queued job.
                        ArrayList<CloudBeikeListModel.DataBean.FileListBean> queuedCopy= (ArrayList<CloudBeikeListModel.DataBean.FileListBean>) msg.obj;
                        for (CloudBeikeListModel.DataBean.FileListBean job : queuedCopy) {
                            // Every row is checked against every job by fid; rows with an empty
                            // fid never match.
                            for (int i = 0; i < activity.datas.size(); i++) {
                                CloudBeikeListModel.DataBean.FileListBean item =activity.datas.get(i);
                                if(!TextUtils.isEmpty(item.getFid()) && item.getFid().equals(job.getFid())){
                                    int progress = job.getProgress();
                                    // Status as used in this class: 0 idle, 1 while a job is
                                    // queued or running, 2 once progress reaches 100. At 100 the
                                    // fid and file name are stored through CloudFileHelper.
                                    if (progress == 100) {
                                        item.setStatus(2);
                                        CloudFileHelper.saveIdNameLink(item.getFid(), item.getFileName());
                                    } else {
                                        item.setStatus(1);
                                        LogUtil.debug("shijiacheng","取消又走啦");
                                    }
                                    item.setProgress(progress);
                                }
                            }
                        }
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case MSG_NOTIFY_NET_ERROR:
                        // On a download error every row is reset to idle, not only the rows that
                        // were downloading, because the observer deleted all queued jobs.
                        for (int i = 0; i < activity.datas.size(); i++) {
                            CloudBeikeListModel.DataBean.FileListBean item = activity.datas.get(i);
                            item.setStatus(0);
                            item.setProgress(0);
                        }
                        activity.adapter.notifyDataSetChanged();
                        // Broadcasts message what 1092 to MsgObservable listeners after the rows
                        // are reset.
                        Message msgError = new Message();
                        msgError.what = 1092;
                        MsgObservable.getInstance().notifyMsgObservers(msgError);
                        FoxToast.showWarning(activity, R.string.ex_network_error, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk_beike);
        ctx=this;
        res = getResources();
        app = (EClassApplication) getApplication();
        appContext = AppContext.getInstance();
        // Registered here and removed in onDestroy, so progress updates reach this screen for its
        // whole lifetime.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        initHeader(savedInstanceState);
        emptyView = findViewById(R.id.null_background);
        dialogLoading = new LoadingDialog(this);
        tv_filter_edition = (TextView) findViewById(R.id.tv_filter_edition);
        tv_filter_grade = (TextView) findViewById(R.id.tv_filter_grade);
        tv_filter_subject = (TextView) findViewById(R.id.tv_filter_subject);
        tv_filter_type = (TextView) findViewById(R.id.tv_filter_type);
        // All four tabs share one listener, which picks the filter type from the view id.
        tv_filter_edition.setOnClickListener(filterClickListener);
        tv_filter_grade.setOnClickListener(filterClickListener);
        tv_filter_subject.setOnClickListener(filterClickListener);
        tv_filter_type.setOnClickListener(filterClickListener);
        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        list = (XListView) findViewById(R.id.list);
        adapter = new CloudDiskBeikeAdapter(ctx);
        list.setAdapter(adapter);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 and replaces the list contents; the handler
                // message then scrolls the list back to its first row.
                pageNum = 1;
                getList(LOAD_REFREASH);
                mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
            }
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; getList moves it back if the request
                // can't be made or fails, so the same page is tried again next time. Example: page
                // 2 is loaded, load-more asks for page 3, it fails, and pageNum returns to 2.
                pageNum++;
                getList(LOAD_MORE);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header views take the first positions. With one header, a tap on the
                // first data row reports position 1, which becomes index 0; taps on the header
                // itself become negative and are ignored.
                position -= list.getHeaderViewsCount();
                if(position >= 0){
                    CloudBeikeListModel.DataBean.FileListBean item = datas.get(position);
                    CurrentPos=position;
                    Intent intent=new Intent(ctx,CloudDiskBeikeDetailActivity.class);

                    adapter.setStop(false,item);
                    intent.putExtra("fileId",item.getFid());
                    // Request code 0; the detail screen's result is handled in onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        });

        adapter.setListener(new CloudDiskBeikeAdapter.ItemClickListener() {
            @Override
            public void onDownloadClick(View v, CloudBeikeListModel.DataBean.FileListBean item) {
                // Status 0 starts a download. The row is marked 1 before the URL request returns,
                // so a second tap while waiting takes the cancel branch below.
                if(item.getStatus() == 0){
                    item.setStatus(1);
                    adapter.notifyDataSetChanged();
                    getDownloadUrl(item);
                }else if(item.getStatus()==1){
                    // Fetches the jobs queued under the same id 121 that startDownload gives each
                    // job, so only this screen's downloads are searched.
                    ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(121);
                    RemoteJob needToCancleJob = null;
                    if(queued.size()>0){
                        CloudBeikeListModel.DataBean.FileListBean bean = item;
                        if(TextUtils.isEmpty(bean.getFid()))
                            return;

                        // A job belongs to the tapped row when its class file id equals the row's
                        // fid; the first match is the one cancelled.
                        for(RemoteJob job : queued){
                            if(bean.getFid().equals(job.getClassFile().getId())){
                                needToCancleJob = job;
                                break;
                            }
                        }
                        if(needToCancleJob != null){
                            appContext.getRemoteManager().deleteRemote(needToCancleJob);
                        }
                        if(bean != null){
                            bean.setStatus(0);
                            bean.setProgress(0);
                        }
                    }
                    // This also resets the tapped row itself, even when no queued job was found.
                    item.setStatus(0);
                    item.setProgress(0);
                    LogUtil.debug("shijiacheng","yes222");
                    adapter.setStop(true,item);
                    adapter.notifyDataSetChanged();
                }

            }
        });
        // The search view must be set up before the first refresh, because the refresh reads
        // searchName.
        initSearcher();
        // Search and filter changes later call this same startRefresh to reload the list.
        list.startRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,final Intent data) {

        // A result without data is ignored, whatever the result code.
        if(null != data)
        {
            switch (resultCode) {
                case RESULT_HW_HAD_DELETE:
                    LogUtil.debug("shijiacheng","ddddd");
                    // The row at CurrentPos, the one opened from the list, is removed when the
                    // detail screen returns RESULT_HW_HAD_DELETE.
                    datas.remove(CurrentPos);
                    adapter.notifyDataSetChanged();
                    break;
                default:

            }


        }
    }

    /**
     * Receives status changes from the remote manager and turns them into handler messages, so the
     * rows are changed only on the UI thread.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            // Only jobs queued under id 121 are looked at; when none are queued, no message is
            // sent and the rows stay as they are.
            ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
            if (queued.size() == 0){
                return;
            }

            Message msg = mHandler.obtainMessage();
            // On an error every queued job is deleted and the handler resets all rows. The
            // deletions walk a separate copy, so the loop doesn't depend on whether deleteRemote
            // changes the list that was returned.
            if (OperatingStatus.ERRED == type) {
                msg.what = MSG_NOTIFY_NET_ERROR;
                List<RemoteJob> queuedCopy= new ArrayList<RemoteJob>();
                for(RemoteJob item : queued){ queuedCopy.add(item); }
                for(RemoteJob job : queuedCopy){manager.deleteRemote(job);}
            } else {
                // For any other status a snapshot of fid and progress is built here, so the
                // handler works on plain beans rather than on the live jobs.
                msg.what = MSG_NOTIFY_PROGRESSBAR;
                ArrayList<CloudBeikeListModel.DataBean.FileListBean> queuedCopy= new ArrayList<>();
                for (RemoteJob job : queued) {
                    CloudBeikeListModel.DataBean.FileListBean item = new CloudBeikeListModel.DataBean.FileListBean();
                    item.setProgress(job.getProgress());
                    item.setFid(job.getClassFile().getId());
                    queuedCopy.add(item);
                }
                msg.obj = queuedCopy;
            }
            mHandler.sendMessage(msg);

        }
    };

    /**
     * Asks the server for a download URL for one row and hands it to startDownload. Every failure
     * path sets the row back to status 0, so its button returns to the start state.
     */
    private void getDownloadUrl(final CloudBeikeListModel.DataBean.FileListBean item){
        if(!Util.isNetOn()){
            NetAlertEnum.NO_NET.showToast();
            item.setStatus(0);
            adapter.notifyDataSetChanged();
        }else{

            // The row's fid is sent as the fileId parameter.
            String fileId = item.getFid();
            RequestParams params = new RequestParams();
            params.put("fileId",fileId);
            app.getClient().get(this, UrlConfig.CLOUD_GET_DOWNLOAD_URL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    item.setStatus(0);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String result) {
                    try {
                        if(StringUtils.isJson(result)){
                            Gson gson = new Gson();
                            CloudGetDownUrlModel r = gson.fromJson(result,
                                    new TypeToken<CloudGetDownUrlModel>() {}.getType());

                            // Only a JSON reply with code 0 starts the download and returns early.
                            // A non-JSON body, another code or a parse exception all fall through
                            // to the warning below.
                            if(r.getCode() == 0){

                                String downUrl=r.getData();
                                startDownload(item,downUrl);
                                return;
                            }
                        }
                    } catch (Exception e) {}
                    FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    item.setStatus(0);
                    adapter.notifyDataSetChanged();
                }

            });
        }

    }

    /**
     * Turns a row and its URL into a ClassFileDTO and queues it on the remote manager; progress
     * then comes back through the observer above.
     */
    private void startDownload(CloudBeikeListModel.DataBean.FileListBean item,String downUrl){
        ClassFileDTO classFileDTO = new ClassFileDTO();
        item.setStatus(1);
        classFileDTO.setId(item.getFid());
        classFileDTO.setSuffix(item.getExtension());
        classFileDTO.setNotityStatus(2);
        classFileDTO.setUrl(downUrl);
        classFileDTO.setSavePath(Constants.buildFilePath());
        // The file is saved under its fid and extension, for example fid "abc" with extension
        // "pdf" is saved as "abc.pdf" in the path from Constants.buildFilePath.
        classFileDTO.setSaveName(classFileDTO.getId() + "."+classFileDTO.getSuffix());
        classFileDTO.setAction("download");
        // Model id 121 is the same value the observer and the cancel path pass to
        // getQueuedRemotes, which is how they find this job again.
        classFileDTO.setModelId(121);
        appContext.getRemoteManager().remoteLoad(classFileDTO);  //添加下载任务
    }

    /**
     * Builds the header with a back label, the title and a search icon in the plus slot that
     * switches the page into search mode.
     */
    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.getTvBack().setVisibility(View.VISIBLE);
        headerView.getTvBack().setText(R.string.back);
        headerView.setTitle(R.string.app_name_cloud_beike);
        headerView.getRivPlus().setVisibility(View.VISIBLE);
        headerView.getRivPlus().setImageResource(R.drawable.ic_search);
        headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchViewShow = true;
                resizeSearchPage(true);
            }
        });
    }

    private void initSearcher() {
        searchView = (FleafSearchView) findViewById(R.id.searchView);
        searchView.setHintText(R.string.cloud_weike_search_tips);
        // Each submit or text change stores the query and reloads the list, so results follow the
        // typed text.
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchName = query;
                list.startRefresh();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Cleared text sets searchName to null, so getList sends no name parameter and the
                // full list returns.
                if ("".equals(newText)) {
                    searchName = null;
                    list.startRefresh();
                } else {
                    searchName = newText;
                    list.startRefresh();
                }
                return false;
            }
        });
        searchView.supportCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resizeSearchPage(false);
            }
        });
    }

    /**
     * Search mode hides the header and the filter bar and shows the search view with focus;
     * leaving it restores both bars and hides the search view.
     */
    private void resizeSearchPage(boolean isSearch) {
        if(isSearch){
            headerView.setVisibility(View.GONE);
            ll_filter.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.getEditFocus();
        }else{
            headerView.setVisibility(View.VISIBLE);
            ll_filter.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * The tapped tab is highlighted at once; the popup's dismiss listener or a failed option
     * request removes the highlight again.
     */
    private View.OnClickListener filterClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_filter_edition:
                    v.setSelected(true);
                    getFilter(0);
                    break;
                case R.id.tv_filter_grade:
                    v.setSelected(true);
                    getFilter(1);
                    break;
                case R.id.tv_filter_subject:
                    v.setSelected(true);
                    getFilter(2);
                    break;
                case R.id.tv_filter_type:
                    v.setSelected(true);
                    getFilter(3);
                    break;
            }
        }
    };


    /**
     * 获取筛选项并弹出筛选窗口，0是版本，1是年级，2是学科，3是类型
     * */
    private void getFilter(int type){
        // The URL, the "all" entry's label and the request key depend on the tab type; a cached
        // list returns early before any request.
        String requestUrl="";
        String zeroFilterName="";
        final CloudBeikeFilterItemModel all=new CloudBeikeFilterItemModel();
        // Local copies of the current codes. Some are cleared per type so that those parameters
        // are not sent; the values sent are still read from the fields.
        String key="",grade=curGradeCode,subject=curSubjectCode,book=curEditionCode,ctype=curTypeCode;

        switch (type){
            case 0:
                if(cacheEditionFilterList.size()>0){
                    showFilterWindow(type,cacheEditionFilterList);
                    return;
                }
                zeroFilterName=getString(R.string.filter_all_edition);
                key="book";
                break;
            case 1:
                if(cacheGradeFilterList.size()>0){
                    showFilterWindow(type,cacheGradeFilterList);
                    return;
                }
                zeroFilterName=getString(R.string.filter_all_grade);
                key="grade";

                // Grade options are requested without the current grade or subject.
                grade="";
                subject="";
                break;
            case 2:
                if(cacheSubjectFilterList.size()>0){
                    showFilterWindow(type,cacheSubjectFilterList);
                    return;
                }
                zeroFilterName=getString(R.string.filter_all_subject);
                key="subject";
                // Subject options are requested without the current subject but keep the current
                // grade.
                subject="";
                break;
            case 3:
                if(cacheTypeFilterList.size()>0){
                    showFilterWindow(type,cacheTypeFilterList);
                    return;
                }
                zeroFilterName=getString(R.string.filter_all_type);
                key="type";
                break;
        }
        // The first entry, "all", has an empty code, so picking it clears that filter. A freshly
        // fetched list starts with it marked selected.
        all.setSelect(true);
        all.setName(zeroFilterName);
        all.setCode("");


        showLoadingDialog();
        RequestParams params = new RequestParams();
        if(!StringUtils.isEmpty(key)){
            params.put("key", key);
        }
        if(!StringUtils.isEmpty(grade)){
            params.put("grade", curGradeCode);
        }
        if(!StringUtils.isEmpty(subject)){
            params.put("subject", curSubjectCode);
        }
        // Type options use their own URL and take the current edition as bookCode.
        if(type==3){
            requestUrl= UrlConfig.CLOUD_BEIKE_GET_TYPE_FILETER;
            if(!StringUtils.isEmpty(curEditionCode)){
                params.put("bookCode", curEditionCode);
            }
            params.put("isAll",false);
        }else if(type==0){
            // Edition options use the book URL with a fixed limit of 2600 and isAll false, and
            // include the grade and subject when they are set.
            params.put("limit",2600);
            params.put("isAll",false);
            requestUrl= UrlConfig.CLOUD_BEIKE_GET_BOOK_FILETERS;
        }else{
            if(!StringUtils.isEmpty(curEditionCode)){
                params.put("book", curEditionCode);
            }
            requestUrl= UrlConfig.CLOUD_BEIKE_GET_FILETERS;
        }
        app.getClient().get(CloudDiskBeikeActivity.this, requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String result) {
                // The list always starts with "all", so even an unreadable reply gives a popup
                // with that one entry.
                hideLoadingDialog();
                List<CloudBeikeFilterItemModel> mList=new ArrayList<>();
                mList.add(0,all);
                if(StringUtils.isJson(result)){
                    Gson gson = new Gson();
                    // Type replies map each entry's id and typeName into a filter item; a non-zero
                    // code leaves only "all".
                    if (type==3) {
                        CloudBeikeFilterTypeItemModel r = gson.fromJson(result, new TypeToken<CloudBeikeFilterTypeItemModel>() {}.getType());
                        if (r.getCode() == 0) {
                            List<CloudBeikeFilterTypeItemModel.DataBean> temp=r.getData();
                            for (int ii = 0; ii < temp.size(); ii++) {
                                CloudBeikeFilterItemModel model=new CloudBeikeFilterItemModel();
                                model.setCode(temp.get(ii).getId());
                                model.setName(temp.get(ii).getTypeName());
                                mList.add(model);
                            }
                        }
                    } else if(type==0) {
                        // Edition replies map bookcode and name from data.books and skip null
                        // entries.
                        CloudBeikeFilterBookItemModel r = gson.fromJson(result, new TypeToken<CloudBeikeFilterBookItemModel>() {}.getType());
                        if (r.getCode() == 0) {
                            List<CloudBeikeFilterBookItemModel.DataBean.BooksBean> temp=r.getData().getBooks();
                            for (int ii = 0; ii < temp.size(); ii++) {
                                if(temp.get(ii)!=null){
                                    CloudBeikeFilterItemModel model=new CloudBeikeFilterItemModel();
                                    model.setCode(temp.get(ii).getBookcode());
                                    model.setName(temp.get(ii).getName());
                                    mList.add(model);
                                }
                            }
                        }
                    }else{
                        // Generic replies are parsed leniently: a parse error or missing data
                        // gives an empty list instead of an exception.
                        CloudBeikeFilterListModel r = null;
                        try {
                            r = gson.fromJson(result, new TypeToken<CloudBeikeFilterListModel>() {}.getType());
                        } catch (Exception e) {}
                        List<CloudBeikeFilterItemModel> tempList=(r == null || r.getData() == null) ? new ArrayList<CloudBeikeFilterItemModel>() : r.getData();
                        List<CloudBeikeFilterItemModel> tempList2=new ArrayList<>();
                        // Entries with an empty name are dropped before being added after "all".
                        for (int ii = 0; ii < tempList.size(); ii++) {
                            if(!StringUtils.isEmpty(tempList.get(ii).getName()))
                                tempList2.add(tempList.get(ii));
                        }
                        mList.addAll(tempList2);
                    }
                }


                // The built list is cached for its tab, so the next tap on the tab opens it
                // without a request until a related filter clears the cache.
                switch (type){
                    case 0:
                        cacheEditionFilterList.clear();
                        cacheEditionFilterList.addAll(mList);
                        break;
                    case 1:
                        cacheGradeFilterList.clear();
                        cacheGradeFilterList.addAll(mList);
                        break;
                    case 2:
                        cacheSubjectFilterList.clear();
                        cacheSubjectFilterList.addAll(mList);
                        break;
                    case 3:
                        cacheTypeFilterList.clear();
                        cacheTypeFilterList.addAll(mList);
                        break;
                }



                showFilterWindow(type,mList);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoadingDialog();
                // On failure the tab highlight is removed and any running refresh or load-more
                // indicator is stopped.
                unselectFilterTab(type);
                list.stopLoadMore();
                list.stopRefresh();
            }
        });
    }

    /** Un-highlights the filter tab of the given type. */
    private void unselectFilterTab(int type) {
        switch (type){
            case 0:
                tv_filter_edition.setSelected(false);
                break;
            case 1:
                tv_filter_grade.setSelected(false);
                break;
            case 2:
                tv_filter_subject.setSelected(false);
                break;
            case 3:
                tv_filter_type.setSelected(false);
                break;
        }
    }

    /**
     * Shows the options for one tab as a drop-down under the filter bar. Selecting an option
     * updates that tab's label and code, resets the filters that depend on it and reloads the
     * list.
     */
    private void showFilterWindow(int type,final  List<CloudBeikeFilterItemModel> filterList){
        final HomeworkFilterPopupListWindow filterWindow= new HomeworkFilterPopupListWindow(ctx);
        filterWindow.setAdapter(new QuickAdapter<CloudBeikeFilterItemModel>(app, R.layout.item_list_popup, filterList) {
            @Override
            protected void convert(BaseAdapterHelper helper, CloudBeikeFilterItemModel item) {
                helper.setText(R.id.text, item.getName());
                // The selected option is drawn in green with its check image shown; the others are
                // black with the image hidden.
                if(item.isSelect()){
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                    helper.setVisible(R.id.img,true);
                }
                else{
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                    helper.setVisible(R.id.img,false);
                }
            }
        });

        // The popup fills the screen height minus the navigation bar, 50 dp and 40 dp. For
        // example, on a 1920 px screen with a 126 px bar at density 3, the height is 1920 - 126 -
        // 150 - 120 = 1524 px.
        int height = UIhelper.getScreenHeight()-UIhelper.getNativeBarHeight()- MathUtils.dip2px(ctx, 50.0F) - MathUtils.dip2px(ctx, 40.0F);
        filterWindow.setHeight(height);
        filterWindow.setWidth(UIhelper.getScreenWidth());
        filterWindow.setSelector(R.color.transparent);

        // Dismissing restores the window alpha and removes the tab's highlight; this runs whether
        // the popup is closed by a pick or by a tap outside.
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterWindow.setWindowAlpha(1.0F);
                unselectFilterTab(type);
            }
        });
        filterWindow.setSelector(R.drawable.dialog_item_selector);

        filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterWindow.dismiss();
                CloudBeikeFilterItemModel item=filterList.get(position);
                // Choosing the option that is already selected only closes the popup and doesn't
                // reload.
                if(!item.isSelect()){
                    for(CloudBeikeFilterItemModel model:filterList){
                        model.setSelect(false);
                    }
                    item.setSelect(true);
                    // The choices depend on each other: an edition clears the type; a grade clears
                    // subject, edition and type; a subject clears edition and type; a type clears
                    // nothing. Clearing the caches makes those tabs fetch new options with the new
                    // parent codes next time.
                    switch (type){
                        case 0:
                            tv_filter_edition.setText(item.getName());
                            curEditionCode=item.getCode();

                            tv_filter_type.setText(R.string.filter_all_type);
                            curTypeCode="";
                            cacheTypeFilterList.clear();

                            list.startRefresh();
                            break;
                        case 1:
                            tv_filter_grade.setText(item.getName());
                            curGradeCode=item.getCode();

                            tv_filter_subject.setText(R.string.filter_all_subject);
                            curSubjectCode="";
                            cacheSubjectFilterList.clear();

                            tv_filter_edition.setText(R.string.filter_all_edition);
                            curEditionCode="";
                            cacheEditionFilterList.clear();

                            tv_filter_type.setText(R.string.filter_all_type);
                            curTypeCode="";
                            cacheTypeFilterList.clear();

                            list.startRefresh();
                            break;
                        case 2:
                            tv_filter_subject.setText(item.getName());
                            curSubjectCode=item.getCode();

                            tv_filter_edition.setText(R.string.filter_all_edition);
                            curEditionCode="";
                            cacheEditionFilterList.clear();

                            tv_filter_type.setText(R.string.filter_all_type);
                            curTypeCode="";
                            cacheTypeFilterList.clear();

                            list.startRefresh();
                            break;
                        case 3:
                            tv_filter_type.setText(item.getName());
                            curTypeCode=item.getCode();
                            list.startRefresh();

                            break;
                    }
                }
            }
        });
        // Anchored under the filter bar, so the popup opens just below the four tabs.
        filterWindow.showAsDropDown(ll_filter);
    }

    /**
     * Loads one page into datas using the four filter codes, the search name, limit and pageNum.
     * Refresh and load-more share this path and differ only in clearing the list, showing the
     * empty view and rolling back the page.
     */
    public void getList(final int loadType){
        // Offline, a refresh shows the empty view and a load-more gives back its page number; both
        // list indicators are stopped so the list doesn't stay in a loading state.
        if(!Util.isNetOn()){
            NetAlertEnum.NO_NET.showToast();
            if(loadType==LOAD_REFREASH){
                emptyView.setVisibility(View.VISIBLE);
            }
            if(loadType==LOAD_MORE){
                pageNum--;
            }
            list.stopRefresh();
            list.stopLoadMore();
        }else{
            RequestParams params = new RequestParams();
            // Only non-empty codes and search text are sent, so an empty code means no filter on
            // the server side.
            if (!StringUtils.isEmpty(curGradeCode)) {
                params.put("grade", curGradeCode);
            }
            if (!StringUtils.isEmpty(curSubjectCode)) {
                params.put("subject", curSubjectCode);
            }
            if (!StringUtils.isEmpty(curEditionCode)) {
                params.put("book", curEditionCode);
            }
            if (!StringUtils.isEmpty(curTypeCode)) {
                params.put("type", curTypeCode);
            }
            if (!StringUtils.isEmpty(searchName)) {
                params.put("name", searchName);
            }
            params.put("limit", limit);
            params.put("page", pageNum);
            app.getClient().get(CloudDiskBeikeActivity.this, UrlConfig.CLOUD_BEIKE_GET_FILES, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String result) {
                    // Indicators are stopped first, so they end even if parsing below throws.
                    list.stopLoadMore();
                    list.stopRefresh();
                    try {
                        if(StringUtils.isJson(result)){
                            Gson gson=new Gson();
                            CloudBeikeListModel r=gson.fromJson(result,new TypeToken<CloudBeikeListModel>(){}.getType());
                            if(r.getCode()==0){
                                CloudBeikeListModel.DataBean resultdata=r.getData();
                                if(resultdata!=null){
                                    List<CloudBeikeListModel.DataBean.FileListBean> data=resultdata.getFileList();
                                    showEmptyView(false);
                                    // A full page, at least limit rows, leaves load-more on. A
                                    // short page turns it off. For example, 15 rows keep paging
                                    // while 9 rows end it, and the 9 are still added.
                                    if(data!=null&&data.size()>=limit){
                                        list.setPullLoadEnable(true);
                                        if(loadType==LOAD_REFREASH){
                                            datas.clear();
                                        }
                                        datas.addAll(data);
                                        adapter.setList(datas);
                                    }else{
                                        list.setPullLoadEnable(false);
                                        // An empty result clears the screen to the empty view only
                                        // on a refresh; an empty load-more leaves the rows already
                                        // shown.
                                        if(data==null||data.size()==0){
                                            if(loadType==LOAD_REFREASH){
                                                showEmptyView(true);
                                            }
                                        }else{
                                            if(loadType==LOAD_REFREASH){
                                                datas.clear();
                                            }
                                            datas.addAll(data);
                                            adapter.setList(datas);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any exception while parsing or applying the reply only shows a warning;
                        // datas keeps what it had before the exception.
                        FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    list.stopLoadMore();
                    list.stopRefresh();
                    // A failed load-more gives back its page number; a failed refresh shows the
                    // empty view.
                    if(loadType==LOAD_MORE){
                        pageNum--;
                    }
                    if(loadType==LOAD_REFREASH){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * The empty view and the list are never shown together: one is visible and the other hidden.
     */
    private void showEmptyView(boolean show){
        if(show){
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message codes for MHandler; the observer sends the progress and error codes.
     */
    public static final int MSG_NOTIFY_PROGRESSBAR = 0x05;
    public static final int MSG_NOTIFY_NET_ERROR = 0x08;
    public static final int MSG_NOTIFY_CANCEL = 0x09;
    /**
     * Result code from the detail screen that makes onActivityResult remove the opened row.
     */
    public static final int RESULT_HW_HAD_DELETE = 1001;
    private boolean isStop;

    @Override
    public void update(Observable observable, Object data) {
        // Handles broadcasts from MsgObservable. Message what 546 resets the row at CurrentPos to
        // status 0 and stops it in the adapter.
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                case 546:
                    datas.get(CurrentPos).setStatus(0);
                    adapter.setStop(true, datas.get(CurrentPos));
                    adapter.notifyDataSetChanged();
                    isStop = true;
                    LogUtil.debug("shijiacheng","yesaaaa");
                    break;
            }
        }
    }

    /**
     * Both dialog helpers do nothing when the dialog was never created.
     */
    private void showLoadingDialog() {
        if (dialogLoading != null)
            dialogLoading.show();
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null)
            dialogLoading.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In search mode, back leaves search, resets the flag and clears the text without closing
        // the screen; otherwise it finishes the activity and then passes the key to the
        // superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(isSearchViewShow){
                resizeSearchPage(false);
                isSearchViewShow = false;
                searchView.clearSearchText();
                return true;
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume and removed only in onDestroy, so broadcasts keep arriving while
        // the screen is paused.
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both observers are removed here, pairing the remote registration in onCreate with the
        // MsgObservable registration in onResume.
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }
}
