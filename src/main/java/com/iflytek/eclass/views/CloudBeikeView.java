/*
 * Shows a paged, filterable list of remote files and lets the user download them or cancel a
 * download in progress. getList sends the current edition, grade, subject and type codes and the
 * optional search name to the file endpoint, then fills datas, which backs the adapter. Filter
 * options are fetched on demand by getFilter and cached per dimension. Picking a broader filter
 * resets the narrower ones and clears their caches, then reloads the list. Downloads are queued in
 * the remote manager. Its status callbacks are copied into messages for MHandler, which updates
 * each row's status (0 idle, 1 downloading, 2 done) and progress by file id.
 */
package com.iflytek.eclass.views;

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
import android.widget.ImageView;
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
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.CloudBeikeItemAdapter;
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
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer to receive MsgObservable messages. It is registered in onResume and removed
 * in onDestroy.
 */
public class CloudBeikeView extends InsideActivity implements Observer {

    /**
     * Load types passed to getList. They decide whether a page replaces datas or is appended, and
     * whether pageNum is rolled back on failure.
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;
    /**
     * Posted after a pull refresh so that MHandler scrolls the list back to its first row.
     */
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;
    ImageView search;
    private boolean isSearchViewShow = false;
    View header;
    RotateImageView ivBack;
    TextView tvTitle;
    FleafSearchView searchView;
    LoadingDialog dialogLoading;
    /**
     * Rows shown by the adapter. They are replaced on refresh, appended on load more, trimmed by
     * onActivityResult and mutated in place by MHandler and the download listener.
     */
    private List<CloudBeikeListModel.DataBean.FileListBean> datas = new ArrayList<>();
    /**
     * Per-dimension caches of filter options. Index 0 is always the synthetic "all" entry with an
     * empty code. An empty cache makes getFilter fetch again, so clearing one forces a fresh,
     * narrowed fetch next time.
     */
    private List<CloudBeikeFilterItemModel> cacheEditionFilterList = new ArrayList<>();
    private List<CloudBeikeFilterItemModel> cacheGradeFilterList = new ArrayList<>();
    private List<CloudBeikeFilterItemModel> cacheSubjectFilterList = new ArrayList<>();
    private List<CloudBeikeFilterItemModel> cacheTypeFilterList = new ArrayList<>();
    /**
     * Selected filter codes. The empty string means no restriction, and getList then leaves that
     * parameter out.
     */
    private String curEditionCode = "";
    private String curGradeCode = "";
    private String curSubjectCode = "";
    private String curTypeCode = "";
    private EClassApplication app;
    private Resources res;
    private Activity ctx;
    private AppContext appContext;
    CloudBeikeItemAdapter adapter;
    XListView list;
    View emptyView;
    String searchName;
    LinearLayout ll_filter;
    TextView tv_filter_edition;
    TextView tv_filter_grade;
    TextView tv_filter_subject;
    TextView tv_filter_type;
    /**
     * Page size. A response with fewer rows than this turns load more off.
     */
    private int limit = 15;
    /**
     * One-based page index. onLoadMore increments it before the request, and getList decrements it
     * again when the request cannot be made or fails.
     */
    private int pageNum = 1;
    /**
     * Index into datas of the row last opened in the detail screen. It is used by onActivityResult
     * and update, and is set to -1 after the row is removed.
     */
    private int CurrentPos;
    public static final int RESULT_HW_HAD_DELETE = 1001;
    private boolean isStop = false;
    /**
     * MHandler holds this activity only weakly, so queued messages do not keep a finished activity
     * alive.
     */
    private Handler mHandler = new MHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the header, filters, list and search views. The remote observer is registered
        // first, so download progress reaches this screen as soon as rows exist. The final
        // startRefresh call is how this screen requests a reload, and filter and search changes
        // use the same call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_beike_view);
        ctx = this;
        res = getResources();
        app = (EClassApplication) getApplication();
        appContext = AppContext.getInstance();
        appContext.getRemoteManager().registerRemoteObserver(observer);
        initHeader();
        emptyView = findViewById(R.id.null_background);
        dialogLoading = new LoadingDialog(this);
        tv_filter_edition = (TextView) findViewById(R.id.tv_filter_edition);
        tv_filter_grade = (TextView) findViewById(R.id.tv_filter_grade);
        tv_filter_subject = (TextView) findViewById(R.id.tv_filter_subject);
        tv_filter_type = (TextView) findViewById(R.id.tv_filter_type);
        tv_filter_edition.setOnClickListener(filterClickListener);
        tv_filter_grade.setOnClickListener(filterClickListener);
        tv_filter_subject.setOnClickListener(filterClickListener);
        tv_filter_type.setOnClickListener(filterClickListener);
        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        list = (XListView) findViewById(R.id.list);
        adapter = new CloudBeikeItemAdapter(this);
        list.setAdapter(adapter);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page so that getList's success path clears datas before
                // adding. The scroll to the top goes through the handler.
                pageNum = 1;
                getList(LOAD_REFREASH);
                mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
            }

            @Override
            public void onLoadMore() {
                // Advances before the request. getList undoes this when the page cannot be loaded,
                // so the next attempt asks for the same page.
                pageNum++;
                getList(LOAD_MORE);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView positions include its header rows. With one header, position 3 maps to
                // datas index 2, and a negative index means a header was tapped, which is ignored.
                int tmpPos = position - list.getHeaderViewsCount();
                if (tmpPos >= 0) {
                    CloudBeikeListModel.DataBean.FileListBean item = datas.get(tmpPos);
                    // Remembered so that a deletion reported by the detail screen, or a stop
                    // message in update, can find this row again.
                    CurrentPos = tmpPos;
                    Intent intent = new Intent(ctx, CloudBeikeDetailView.class);
                    adapter.setStop(false,item);
                    intent.putExtra("fileId", item.getFid());
                    // The request code is not checked on return; onActivityResult acts on the
                    // result code only.
                    startActivityForResult(intent, 0);
                }
            }
        });
        adapter.setListener(new CloudBeikeItemAdapter.ItemClickListener() {
            @Override
            public void onDownloadClick(View view, CloudBeikeListModel.DataBean.FileListBean item) {
                // Status 0 is set to 1 at once, so the row shows as busy while the URL is fetched.
                // startDownload checks that the status is still 1, so a cancel tap before the URL
                // arrives prevents the download.
                if (item.getStatus() == 0) {
                    item.setStatus(1);
                    adapter.notifyDataSetChanged();
                    getDownloadUrl(item);
                } else if (item.getStatus() == 1) {
                    ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(121);
                    RemoteJob needToCancleJob = null;
                    if (queued.size() > 0) {
                        CloudBeikeListModel.DataBean.FileListBean bean = item;
                        if (TextUtils.isEmpty(bean.getFid())) {
                            return;
                        }
                        for (RemoteJob job : queued) {
                            if (bean.getFid().equals(job.getClassFile().getId())) {
                                needToCancleJob = job;
                                break;
                            }
                        }
                        if (needToCancleJob != null) {
                            appContext.getRemoteManager().deleteRemote(needToCancleJob);
                        }
                        if (bean != null) {
                            bean.setStatus(0);
                            bean.setProgress(0);
                        }
                    }
                    item.setStatus(0);
                    item.setProgress(0);
                    LogUtil.debug("devtrace", "yes222");
                    adapter.setStop(true,item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        initSearcher();
        list.startRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result intent carrying RESULT_HW_HAD_DELETE is handled. The row at
        // CurrentPos is dropped and the index is invalidated.
        if (data != null) {
            switch (resultCode) {
                case RESULT_HW_HAD_DELETE: {
                    LogUtil.debug("devtrace", "ddddd");
                    datas.remove(CurrentPos);
                    CurrentPos = -1;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void getDownloadUrl(CloudBeikeListModel.DataBean.FileListBean item) {
        // Offline, the row goes back to status 0 so it can be tapped again, and no request is
        // sent.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            item.setStatus(0);
            adapter.notifyDataSetChanged();
            return;
        }
        String fileId = item.getFid();
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
        // Asks the server for a download URL for this file id. Only a JSON body with code 0 leads
        // to startDownload. An HTTP failure, a non-JSON body, a non-zero code or a parse exception
        // all end with status 0 and a warning toast.
        app.getClient().get(this, UrlConfig.CLOUD_GET_DOWNLOAD_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                item.setStatus(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    if (StringUtils.isJson(response)) {
                        Gson gson = new Gson();
                        CloudGetDownUrlModel result = gson.fromJson(response, new TypeToken<CloudGetDownUrlModel>() {
                        }.getType());
                        if (result.getCode() == 0) {
                            String downUrl = result.getData();
                            startDownload(item, downUrl);
                            return;
                        }
                    }
                } catch (Exception e) {

                }
                // Reached only when no download was started, so the row must be made tappable
                // again.
                item.setStatus(0);
                adapter.notifyDataSetChanged();
                FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }
        });

    }

    private void startDownload(CloudBeikeListModel.DataBean.FileListBean item, String downUrl) {
        // A status other than 1 means the user cancelled while the URL request was running, so
        // nothing is queued.
        if (item.getStatus() != 1) {
            return;
        }
        // Builds the remote job description. The file is saved as fid plus "." plus extension
        // under Constants.buildFilePath(), so fid "a1" with extension "pdf" is saved as "a1.pdf".
        ClassFileDTO classFileDTO = new ClassFileDTO();
        item.setStatus(1);
        classFileDTO.setId(item.getFid());
        classFileDTO.setSuffix(item.getExtension());
        classFileDTO.setNotityStatus(2);
        classFileDTO.setUrl(downUrl);
        classFileDTO.setSavePath(Constants.buildFilePath());
        classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
        classFileDTO.setAction("download");
        // 模块 id，下载进度回调按此筛选任务
        classFileDTO.setModelId(121);
        // The queued job reports progress through the observer at the end of this class. That
        // observer looks jobs up by the same module id.
        appContext.getRemoteManager().remoteLoad(classFileDTO);
    }

    /**
     * Applies download updates and the scroll request on the thread that created mHandler. This is
     * the main thread, because the field is initialised with the activity. It does nothing once
     * the activity has been collected.
     */
    private static class MHandler extends Handler {
        WeakReference<CloudBeikeView> ref;

        public MHandler(CloudBeikeView activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CloudBeikeView activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    // obj holds fid and progress copies built by the observer. Each matching row
                    // gets that progress, and 100 marks it done (2) while any lower value keeps it
                    // downloading (1). Rows are matched by fid, and rows with an empty fid are
                    // skipped.
                    case MSG_NOTIFY_PROGRESSBAR:
                        ArrayList<CloudBeikeListModel.DataBean.FileListBean> queuedCopy = (ArrayList<CloudBeikeListModel.DataBean.FileListBean>) msg.obj;
                        for (CloudBeikeListModel.DataBean.FileListBean job : queuedCopy) {
                            for (int i = 0; i < activity.datas.size(); i++) {
                                CloudBeikeListModel.DataBean.FileListBean item = activity.datas.get(i);
                                if (!TextUtils.isEmpty(item.getFid()) && item.getFid().equals(job.getFid())) {
                                    int progress = job.getProgress();
                                    if (progress == 100) {
                                        item.setStatus(2);
                                    } else {
                                        item.setStatus(1);
                                        LogUtil.debug("devtrace", "取消又走啦");
                                    }
                                    item.setProgress(progress);
                                }
                            }
                        }
                        activity.adapter.notifyDataSetChanged();
                        break;
                    // Every row is reset to idle with zero progress, not only those that were
                    // downloading. A message with what 1092 is then broadcast through
                    // MsgObservable and a network warning is shown.
                    case MSG_NOTIFY_NET_ERROR:
                        for (int i = 0; i < activity.datas.size(); i++) {
                            CloudBeikeListModel.DataBean.FileListBean item = activity.datas.get(i);
                            item.setStatus(0);
                            item.setProgress(0);
                        }
                        activity.adapter.notifyDataSetChanged();
                        Message msgError = new Message();
                        msgError.what = 1092;
                        MsgObservable.getInstance().notifyMsgObservers(msgError);
                        FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
                        break;
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        activity.list.setSelection(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initHeader() {
        // The back arrow finishes the activity. The search icon swaps the header and filter bar
        // for the search view and sets the flag that onKeyDown reads.
        header = findViewById(R.id.top_layout);
        ivBack = (RotateImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.app_name_cloud_beike);

        search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isSearchViewShow = true;
                resizeSearchPage(true);
            }
        });
    }

    private void initSearcher() {
        // Submitting stores the query and reloads from page one. Clearing the text to empty sets
        // searchName to null and reloads, so getList stops sending the name parameter. The cancel
        // button only restores the header and filter bar.
        searchView = (FleafSearchView) findViewById(R.id.searchView);
        searchView.setHintText(R.string.cloud_weike_search_tips);
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchName = query;
                list.startRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if ("".equals(newText)) {
                    searchName = null;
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

    private void resizeSearchPage(boolean showSearchView) {
        // Changes visibility and focus only. The current query and the list contents stay as they
        // are.
        if (showSearchView) {
            header.setVisibility(View.GONE);
            ll_filter.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.getEditFocus();
        } else {
            header.setVisibility(View.VISIBLE);
            ll_filter.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each filter tab to a dimension index: 0 edition, 1 grade, 2 subject, 3 type. The tab
     * stays selected while its popup is open, and the popup's dismiss listener clears it.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_filter_grade:
                    v.setSelected(true);
                    getFilter(1);
                    break;
                case R.id.tv_filter_subject:
                    v.setSelected(true);
                    getFilter(2);
                    break;
                case R.id.tv_filter_edition:
                    v.setSelected(true);
                    getFilter(0);
                    break;
                case R.id.tv_filter_type:
                    v.setSelected(true);
                    getFilter(3);
                    break;
            }
        }
    };

    private void getFilter(final int filter) {
        // The "all" entry is preselected and has an empty code. Choosing it sets the matching cur
        // code to "", and getList then omits that parameter.
        final CloudBeikeFilterItemModel all = new CloudBeikeFilterItemModel();
        String allFilterName = "";
        String key = "";
        // Local copies of the selected codes. For a grade list, grade and subject are blanked so
        // the options are not narrowed by them. For a subject list, only subject is blanked, so
        // the list is narrowed by grade. These locals only decide whether each parameter is sent;
        // the values come from the fields.
        String curEditionCode = this.curEditionCode;
        String grade = curGradeCode;
        String subject = curSubjectCode;
        String curTypeCode = this.curTypeCode;
        switch (filter) {
            case 0:
                if (cacheEditionFilterList.size() > 0) {
                    showFilterWindow(filter, cacheEditionFilterList);
                    return;
                }
                key = "book";
                allFilterName = getString(R.string.filter_all_edition);
                break;
            case 1:
                if (cacheGradeFilterList.size() > 0) {
                    showFilterWindow(filter, cacheGradeFilterList);
                    return;
                }
                key = "grade";
                allFilterName = getString(R.string.filter_all_grade);
                grade = "";
                subject = "";
                break;
            case 2:
                if (cacheSubjectFilterList.size() > 0) {
                    showFilterWindow(filter, cacheSubjectFilterList);
                    return;
                }
                key = "subject";
                allFilterName = getString(R.string.filter_all_subject);
                subject = "";
                break;
            case 3:
                if (cacheTypeFilterList.size() > 0) {
                    showFilterWindow(filter, cacheTypeFilterList);
                    return;
                }
                key = "type";
                allFilterName = getString(R.string.filter_all_type);
                break;
        }

        all.setSelect(true);
        all.setName(allFilterName);
        all.setCode("");

        // A cached list returns before this point, so the dialog only appears when a network
        // request is made.
        showLoadingDialog();

        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(key)) {
            params.put("key", key);
        }
        if (!StringUtils.isEmpty(grade)) {
            params.put("grade", curGradeCode);
        }
        if (!StringUtils.isEmpty(subject)) {
            params.put("subject", curSubjectCode);
        }
        String url = "";
        // Chooses the endpoint. Type options come from the type endpoint, narrowed by bookCode
        // with isAll false. Edition options come from the book endpoint with limit 2600 and isAll
        // false. Grade and subject options come from the shared endpoint with key, grade and book.
        // For example, asking for subjects with grade "g7" sends key=subject and grade=g7.
        if (filter == 3) {
            if (!StringUtils.isEmpty(curEditionCode)) {
                params.put("bookCode", curEditionCode);
            }
            params.put("isAll", false);
            url = UrlConfig.CLOUD_BEIKE_GET_TYPE_FILETER;
        } else if (filter == 0) {
            params.put("limit", 2600);
            params.put("isAll", false);
            url = UrlConfig.CLOUD_BEIKE_GET_BOOK_FILETERS;
        } else {
            if (!StringUtils.isEmpty(curEditionCode)) {
                params.put("book", curEditionCode);
            }
            url = UrlConfig.CLOUD_BEIKE_GET_FILETERS;
        }

        app.getClient().get(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideLoadingDialog();
                list.stopLoadMore();
                list.stopRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The result list always starts with "all". If the body is not JSON, or code is
                // non-zero for type or edition, only "all" is stored. That one-entry list is then
                // cached and shown until the cache is cleared.
                hideLoadingDialog();
                List<CloudBeikeFilterItemModel> filterList = new ArrayList<>();
                filterList.add(0, all);
                if (StringUtils.isJson(response)) {
                    Gson gson = new Gson();
                    if (filter == 3) {
                        CloudBeikeFilterTypeItemModel result = gson.fromJson(response, new TypeToken<CloudBeikeFilterTypeItemModel>() {
                        }.getType());
                        if (result.getCode() == 0) {
                            List<CloudBeikeFilterTypeItemModel.DataBean> typeList = result.getData();
                            for (int k = 0; k < typeList.size(); k++) {
                                CloudBeikeFilterItemModel model = new CloudBeikeFilterItemModel();
                                model.setCode(typeList.get(k).getId());
                                model.setName(typeList.get(k).getTypeName());
                                filterList.add(model);
                            }
                        }
                    } else if (filter == 0) {
                        CloudBeikeFilterBookItemModel result = gson.fromJson(response, new TypeToken<CloudBeikeFilterBookItemModel>() {
                        }.getType());
                        if (result.getCode() == 0) {
                            List<CloudBeikeFilterBookItemModel.DataBean.BooksBean> bookList = result.getData().getBooks();
                            for (int k = 0; k < bookList.size(); k++) {
                                // Null book entries are skipped. The code and name come from each
                                // book's bookcode and name.
                                if (bookList.get(k) != null) {
                                    CloudBeikeFilterItemModel model = new CloudBeikeFilterItemModel();
                                    model.setCode(bookList.get(k).getBookcode());
                                    model.setName(bookList.get(k).getName());
                                    filterList.add(model);
                                }
                            }
                        }
                    } else {
                        CloudBeikeFilterListModel result = gson.fromJson(response, new TypeToken<CloudBeikeFilterListModel>() {
                        }.getType());
                        List<CloudBeikeFilterItemModel> mList = result.getData();
                        List<CloudBeikeFilterItemModel> realList = new ArrayList<>();
                        // The grade and subject responses are not checked for a code. Entries with
                        // an empty name are dropped, and a null data list yields only "all".
                        for (int k = 0; mList != null && k < mList.size(); k++) {
                            if (!StringUtils.isEmpty(mList.get(k).getName())) {
                                realList.add(mList.get(k));
                            }
                        }
                        filterList.addAll(realList);
                    }
                }

                // The cache holds the same objects that the popup shows, so selection flags
                // changed there persist the next time the cached list is opened.
                switch (filter) {
                    case 0:
                        cacheEditionFilterList.clear();
                        cacheEditionFilterList.addAll(filterList);
                        break;
                    case 1:
                        cacheGradeFilterList.clear();
                        cacheGradeFilterList.addAll(filterList);
                        break;
                    case 2:
                        cacheSubjectFilterList.clear();
                        cacheSubjectFilterList.addAll(filterList);
                        break;
                    case 3:
                        cacheTypeFilterList.clear();
                        cacheTypeFilterList.addAll(filterList);
                        break;
                }
                showFilterWindow(filter, filterList);
            }
        });
    }

    private void showFilterWindow(final int type, final List<CloudBeikeFilterItemModel> filterList) {
        final HomeworkFilterPopupListWindow filterWindow = new HomeworkFilterPopupListWindow(ctx);
        // Rows are drawn from filterList itself. The selected entry is green with its check image
        // visible, and the others are black with the image hidden.
        filterWindow.setAdapter(new QuickAdapter<CloudBeikeFilterItemModel>(app, R.layout.item_list_popup, filterList) {
            @Override
            protected void convert(BaseAdapterHelper helper, CloudBeikeFilterItemModel item) {
                helper.setText(R.id.text, item.getName());
                if (item.isSelect()) {
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                    helper.setVisible(R.id.img, true);
                } else {
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                    helper.setVisible(R.id.img, false);
                }
            }
        });

        // Height is the screen height minus the navigation bar height, minus 50dp and 40dp
        // converted to pixels. Width is the full screen width.
        int windowHeight = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - MathUtils.dip2px(this, 50) - MathUtils.dip2px(this, 40);

        filterWindow.setHeight(windowHeight);
        filterWindow.setWidth(UIhelper.getScreenWidth());
        filterWindow.setSelector(R.color.transparent);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the window alpha and clears the selected state of the tab that opened
                // this popup.
                filterWindow.setWindowAlpha(1f);
                switch (type) {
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
        });
        filterWindow.setSelector(R.drawable.dialog_item_selector);
        filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the entry that is already selected only closes the popup. Otherwise the
                // selection flag moves to the new entry and the filters below it are reset. Grade
                // resets subject, edition and type. Subject resets edition and type. Edition
                // resets type. Type resets nothing. Each reset sets the label to its "all" text,
                // the code to "" and clears the cache, so the next open fetches options narrowed
                // by the new choice. The list then reloads.
                filterWindow.dismiss();
                CloudBeikeFilterItemModel item = filterList.get(position);
                if (!item.isSelect()) {
                    for (CloudBeikeFilterItemModel model : filterList) {
                        model.setSelect(false);
                    }
                    item.setSelect(true);
                    switch (type) {
                        case 0:
                            tv_filter_edition.setText(item.getName());
                            curEditionCode = item.getCode();
                            tv_filter_type.setText(R.string.filter_all_type);
                            curTypeCode = "";
                            cacheTypeFilterList.clear();
                            list.startRefresh();
                            break;
                        case 1:
                            tv_filter_grade.setText(item.getName());
                            curGradeCode = item.getCode();
                            tv_filter_subject.setText(R.string.filter_all_subject);
                            curSubjectCode = "";
                            cacheSubjectFilterList.clear();
                            tv_filter_edition.setText(R.string.filter_all_edition);
                            curEditionCode = "";
                            cacheEditionFilterList.clear();
                            tv_filter_type.setText(R.string.filter_all_type);
                            curTypeCode = "";
                            cacheTypeFilterList.clear();
                            list.startRefresh();
                            break;
                        case 2:
                            tv_filter_subject.setText(item.getName());
                            curSubjectCode = item.getCode();
                            tv_filter_edition.setText(R.string.filter_all_edition);
                            curEditionCode = "";
                            cacheEditionFilterList.clear();
                            tv_filter_type.setText(R.string.filter_all_type);
                            curTypeCode = "";
                            cacheTypeFilterList.clear();
                            list.startRefresh();
                            break;
                        case 3:
                            tv_filter_type.setText(item.getName());
                            curTypeCode = item.getCode();
                            list.startRefresh();
                            break;
                    }
                }
            }
        });
        // Anchored below the filter bar, so the list area is covered but the filter tabs stay
        // visible.
        filterWindow.showAsDropDown(ll_filter);
    }

    /**
     * 获取列表
     *
     * @param loadType LOAD_REFREASH 下拉刷新  LOAD_MORE 加载更多
     */
    public void getList(final int loadType) {
        // Offline, no request is made. A refresh shows the empty view, a load more rolls pageNum
        // back, and both pull indicators are stopped.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();

            if (loadType == LOAD_REFREASH) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (loadType == LOAD_MORE) {
                pageNum--;
            }
            list.stopLoadMore();
            list.stopRefresh();
            return;
        }
        // Each filter and the search name are sent only when non-empty. limit and page are always
        // sent, for example limit=15 and page=3 for the third load.
        RequestParams params = new RequestParams();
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
        app.getClient().get(this, UrlConfig.CLOUD_BEIKE_GET_FILES, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Mirrors the offline path: indicators stop, a refresh shows the empty view, a
                // load more undoes its page increment, and a warning toast appears.
                list.stopLoadMore();
                list.stopRefresh();
                if (loadType == LOAD_REFREASH) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (loadType == LOAD_MORE) {
                    pageNum--;
                }
                FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Only a JSON body with code 0 changes the list. A null data object returns early,
                // and any parse exception is caught and ignored, leaving the rows as they were.
                list.stopLoadMore();
                list.stopRefresh();
                try {
                    if (StringUtils.isJson(response)) {
                        Gson gson = new Gson();
                        CloudBeikeListModel result = gson.fromJson(response, new TypeToken<CloudBeikeListModel>() {
                        }.getType());
                        if (result.getCode() == 0) {
                            CloudBeikeListModel.DataBean resultdata = result.getData();
                            if (resultdata == null) {
                                return;
                            }
                            List<CloudBeikeListModel.DataBean.FileListBean> data = resultdata.getFileList();
                            showEmptyView(false);
                            // A page shorter than limit means there is no further page, so load
                            // more is disabled. A full page of 15 enables it again. Seven rows are
                            // added and load more turns off. Zero rows on a refresh show the empty
                            // view, and zero rows on a load more change nothing.
                            if (data == null || data.size() < limit) {
                                list.setPullLoadEnable(false);
                                if (data == null || data.size() == 0) {
                                    if (loadType == LOAD_REFREASH) {
                                        showEmptyView(true);
                                    }
                                    return;
                                }
                                // A refresh replaces the rows, while a load more appends to them.
                                // The adapter is then given the same datas list.
                                if (loadType == LOAD_REFREASH) {
                                    datas.clear();
                                }
                                datas.addAll(data);
                                adapter.setList(datas);
                            } else {
                                list.setPullLoadEnable(true);
                                if (loadType == LOAD_REFREASH) {
                                    datas.clear();
                                }
                                datas.addAll(data);
                                adapter.setList(datas);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void showEmptyView(boolean show) {
        // The empty view and the list are shown one at a time, never both.
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止下载消息回调
     */
    @Override
    public void update(Observable observable, final Object data) {
        // Only Message objects with what 546 are handled. The row at CurrentPos, if it is in
        // range, is set to idle and passed to the adapter's setStop with true. The isStop flag is
        // recorded.
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                case 546: {
                    if (CurrentPos >= 0 && CurrentPos < datas.size()) {
                        datas.get(CurrentPos).setStatus(0);
                        adapter.setStop(true,datas.get(CurrentPos));
                    }
                    adapter.notifyDataSetChanged();
                    isStop = true;
                    LogUtil.debug("devtrace", "yesaaaa");
                    break;
                }
                default:
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added each time the screen resumes and removed in onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }


    @Override
    public void onDestroy() {
        // The loading dialog is dismissed before the activity goes away. Both observers are then
        // removed, so remote status changes and MsgObservable messages no longer reach this
        // screen.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }

    private void showLoadingDialog() {
        // Used by getFilter around its request. hide keeps the same dialog instance for later
        // requests, and onDestroy dismisses it.
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the search view is open, back closes it, clears the search text and consumes the
        // key. Otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearchViewShow) {
                resizeSearchPage(false);
                isSearchViewShow = false;
                searchView.clearSearchText();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * what values that the observer below posts to MHandler.
     */
    public static final int MSG_NOTIFY_PROGRESSBAR = 5;
    public static final int MSG_NOTIFY_NET_ERROR = 8;
    public static final int MSG_NOTIFY_CANCEL = 9;
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
            if (queued.size() == 0)
                return;

            Message message = mHandler.obtainMessage();
            if (OperatingStatus.ERRED == type) {
                List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
                for (RemoteJob job : queued)
                    queuedCopy.add(job);
                for (RemoteJob job : queuedCopy) {
                    manager.deleteRemote(job);
                }
                message.what = MSG_NOTIFY_NET_ERROR;
            } else {
                ArrayList<CloudBeikeListModel.DataBean.FileListBean> queuedCopy = new ArrayList<>();
                for (RemoteJob job : queued) {
                    CloudBeikeListModel.DataBean.FileListBean tmp = new CloudBeikeListModel.DataBean.FileListBean();
                    tmp.setProgress(job.getProgress());
                    tmp.setFid(job.getClassFile().getId());
                    queuedCopy.add(tmp);
                }
                message.obj = queuedCopy;
                message.what = MSG_NOTIFY_PROGRESSBAR;
            }
            mHandler.sendMessage(message);
        }
    };
}
