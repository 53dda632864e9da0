/*
 * Shows a paged, filterable and searchable list of cloud "weike" items, and starts or cancels
 * their downloads through the shared RemoteManager. Loads go through getList: a pull-to-refresh
 * asks for page 1 and replaces weikelists, and a load-more asks for the next page and appends to
 * it. initWeikeTypeList fills sorts, typeList and map, which the filter popup then reads. Download
 * progress reaches the UI in a fixed order: the RemotoObserver snapshots the jobs queued under
 * model id 122, posts them to MHandler, and MHandler updates the matching rows by fid. CurrentPos
 * holds the last clicked row, and onActivityResult and the MsgObservable update callback both use
 * it.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.CloudWeikeAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.models.CloudWeikeModel;
import com.iflytek.eclass.models.CloudWeikeTypeModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements java.util.Observer so that, while registered with MsgObservable, it receives Message
 * objects in update().
 */
public class CloudWeikeView extends InsideActivity implements Observer{

    /**
     * Result code from the play screen; onActivityResult then removes the row at CurrentPos.
     */
    public static final int RESULT_HW_HAD_DELETE = 1001;

    private XListView listview;
    private RotateImageView back;
    private TextView title;
    private CloudWeikeAdapter mAdapter;
    private View emptyView;
    private EClassApplication app;
    private AppContext appContext;
    private Context context;
    private boolean isSearchViewShow = false;
    /**
     * Rows backing the adapter; a refresh clears and refills it, a load-more appends, and the
     * handler and update() change its items in place by fid or by index.
     */
    private List<CloudWeikeModel.DataBean.WeikeListBean> weikelists = new ArrayList<CloudWeikeModel.DataBean.WeikeListBean>();
    /**
     * Type entries in server order; typeList[k] appears in sorts at index k + 1, because index 0
     * of sorts is the "all" entry.
     */
    private List<CloudWeikeTypeModel.DataBean> typeList = new ArrayList<CloudWeikeTypeModel.DataBean>();
    /**
     * Type name keyed by the type id as text; used for the play screen's typeName extra and handed
     * to the adapter.
     */
    private Map<String,String> map = new HashMap<String, String>();
    /**
     * Labels for the filter popup: "all" first, then one label per type.
     */
    private List<String> sorts = new ArrayList<String>();
    //分页加载更多
    private static final int LOAD_MORE = 0x110;
    //刷新列表
    private static final int LOAD_REFREASH = 0x111;
    //页面处理消息
    public final static int MSG_NOTIFY_PROGRESSBAR = 0x005;
    public final static int MSG_NOTIFY_NET_ERROR = 0x008;
    public final static int MSG_NOTIFY_CANCEL = 0x009;
    /**
     * Page size sent as "limit"; a response with at least this many rows enables
     * pull-to-load-more.
     */
    private int limit = 10;
    /**
     * 1-based page sent as "page"; onRefresh resets it to 1 and onLoadMore raises it before the
     * request.
     */
    private int pageNum = 1;
    /** 列表滚动到顶部 */
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;

    /**
     * Created during construction, so it uses the looper of the thread that builds the activity,
     * and each UI update below runs there.
     */
    private Handler mHandler = new MHandler(this);

    private static class MHandler extends Handler {

        /**
         * Weak reference so a pending message does not keep a finished activity alive;
         * handleMessage does nothing once the reference is cleared.
         */
        WeakReference<CloudWeikeView> ref;

        public MHandler(CloudWeikeView activity) {
            ref = new WeakReference<CloudWeikeView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CloudWeikeView activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_NOTIFY_PROGRESSBAR:
                        @SuppressWarnings("unchecked")
                        ArrayList<CloudWeikeModel.DataBean.WeikeListBean> queuedCopy = (ArrayList<CloudWeikeModel.DataBean.WeikeListBean>) msg.obj;
                        for (CloudWeikeModel.DataBean.WeikeListBean job : queuedCopy) {
                            // Each row is matched against each job by fid, so one job can update
                            // every row that shares its fid.
                            for (int i = 0; i < activity.weikelists.size(); i++) {
                                CloudWeikeModel.DataBean.WeikeListBean item = activity.weikelists.get(i);
                                // Rows with an empty fid are never matched.
                                if (!TextUtils.isEmpty(item.getFid()) && item.getFid().equals(job.getFid())) {

                                    int progress = job.getProgress();

                                    // Example: a job at 45 sets the row to status 1, progress 45;
                                    // at 100 it sets status 2, which the download click treats as
                                    // neither start nor cancel.
                                    if (progress == 100) {
                                        item.setStatus(2);
                                    } else {
                                        item.setStatus(1);
                                    }
                                    item.setProgress(progress);
                                }
                            }
                        }
                        activity.mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_NOTIFY_NET_ERROR:
                        // A failure resets every unfinished row to status 0 and progress 0, because the
                        // observer has already removed all queued jobs.
                        for (int i = 0; i < activity.weikelists.size(); i++) {
                            CloudWeikeModel.DataBean.WeikeListBean item = activity.weikelists.get(i);
                            if (item.getStatus() != 2) {
                                item.setStatus(0);
                                item.setProgress(0);
                            }
                        }
                        activity.mAdapter.notifyDataSetChanged();
                        // Broadcasts what 1092 to every MsgObservable observer; this activity's
                        // own update() has no case for it and ignores it.
                        Message msgError = new Message();
                        msgError.what = 1092;
                        MsgObservable.getInstance().notifyMsgObservers(msgError);
                        FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
                        break;
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        // Jumps the list back to its first row after a pull-to-refresh.
                        activity.listview.setSelection(0);
                        break;
                }
            }
        }
    }

    private int weikeTypeId = -1;
    private String searchName;

    private FleafSearchView searchView;

    /**
     * pageNum changes before getList reads it, and getList rolls it back on a failed load-more;
     * for example, page 3 becomes 2 again after a failure.
     */
    private XListView.IXListViewListener refreshListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            pageNum = 1;
            getList(LOAD_REFREASH);
            // Posted through the handler, so the jump happens on a later pass of the looper, after
            // this callback returns.
            mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
        }
        @Override
        public void onLoadMore() {
            pageNum = pageNum + 1;
            getList(LOAD_MORE);
        }
    };


    /********
     * 筛选器列表popup
     *********/
    private int typeSelectedPosition = 0;
    /**
     * Built once, on the first title click after the type list has loaded.
     */
    private HomeworkFilterPopupListWindow filterWindow;
    private ImageView searchWeike;
    private RelativeLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cloud_weike_view);
        context = this;
        app = (EClassApplication)getApplication();
        appContext = AppContext.getInstance();
        // Registered before the first load so progress for jobs already queued under model 122
        // reaches this screen; onDestroy removes it.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        initViews();
        initEvents();
        // The adapter is created after initViews, because listview must already be found.
        mAdapter = new CloudWeikeAdapter(context);
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(refreshListViewListener);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an index into weikelists; for example, with one
                // header, position 3 becomes row 2.
                position = position - listview.getHeaderViewsCount();
                // Saved before the bounds check; onActivityResult and update() use it later as the
                // row index.
                CurrentPos=position;
                if(position>=0 && position<weikelists.size()){
                    Intent intent = new Intent(context, CloudWeikePlayView.class);
                    intent.putExtra("weikeId",weikelists.get(position).getFid());
                    // Returns null when the type list has not loaded or does not hold this row's
                    // type id.
                    String typeName = map.get(weikelists.get(position).getWeikeTypeId());
                    intent.putExtra("typeName",typeName);
                    intent.putExtra("realPosition",position);
                    intent.putExtra("extension",weikelists.get(position).getExtension());
                    // Passes stop=false with the chosen row before opening the player; the
                    // download cancel path and update() pass true.
                    mAdapter.setStop(false, weikelists.get(position));
                    // Request code 0; onActivityResult ignores the request code and switches only
                    // on the result code.
                    startActivityForResult(intent,0);

                }
            }
        });

        // The download button starts a download on status 0 and cancels on status 1; status 2 does
        // nothing.
        mAdapter.setListener(new CloudWeikeAdapter.ItemClickListener() {
            @Override
            public void onDownloadClick(View view, CloudWeikeModel.DataBean.WeikeListBean item) {
                if(item.getStatus() == 0){
                    // Marked in progress at once, while the URL request runs; getDownloadUrl sets
                    // status 0 again if that request fails.
                    item.setStatus(1);
                    mAdapter.notifyDataSetChanged();
                    getDownloadUrl(item);
                }else if(item.getStatus() == 1){

                    // Model id 122 is the id startDownload gives each job, so only this screen's
                    // downloads are searched.
                    ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(122);
                    RemoteJob needToCancleJob = null;
                    if(queued.size()>0){

                        CloudWeikeModel.DataBean.WeikeListBean bean = item;
                        if (TextUtils.isEmpty(bean.getFid())) {
                            return;
                        }

                        // ClassFileDTO ids are set from the row fid in startDownload, so the fid
                        // finds the job for this row.
                        for(RemoteJob job : queued){
                            if(bean.getFid().equals(job.getClassFile().getId())){
                                needToCancleJob = job;
                                break;
                            }
                        }
                        if(needToCancleJob != null){
                            appContext.getRemoteManager().deleteRemote(needToCancleJob);
                        }
                        if (bean != null) {
                            bean.setStatus(0);
                            bean.setProgress(0);
                        }
                    }

                    // Reset whether or not a queued job was found, so a row stuck at status 1 can
                    // always be put back to idle.
                    item.setStatus(0);
                    item.setProgress(0);
                    mAdapter.setStop(true, item);

                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The type request runs alongside the first list load; the filter popup needs only the
        // types, not the list.
        initWeikeTypeList();
        // -1 stands for "all", the same value the popup sets for its first entry.
        weikeTypeId=-1;
        // The same call the filter popup and the search bar use to reload the list.
        listview.startRefresh();
        initSearcher();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // With no Intent returned, even RESULT_HW_HAD_DELETE is ignored and the row stays.
        if (data == null)
            return;
        switch (resultCode){
            //课件列表页面不存在删除，返回
            case RESULT_HW_HAD_DELETE:
                LogUtil.debug("weikedebug","ddddd");
                // remove(int) removes by index, so the row at CurrentPos, the last one clicked, is
                // dropped.
                weikelists.remove(CurrentPos);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void getDownloadUrl(final CloudWeikeModel.DataBean.WeikeListBean item) {
        //联网
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            item.setStatus(0);
            mAdapter.notifyDataSetChanged();
            return;
        }

        String fileId = item.getFid();
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);


        // Asks for a download URL for one file; a JSON body with code 0 carries the URL in its
        // data field.
        app.getClient().get(this, UrlConfig.CLOUD_GET_DOWNLOAD_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                item.setStatus(0);
                mAdapter.notifyDataSetChanged();
                //弹出错误信息
                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                // Non-JSON bodies, nonzero codes and parse exceptions all fall through to the
                // reset and warning below.
                try {
                    if(StringUtils.isJson(response)){
                        Gson gson=new Gson();
                        CloudGetDownUrlModel result = gson.fromJson(response, new TypeToken<CloudGetDownUrlModel>(){}.getType());
                        if(result.getCode()==0){
                            String downUrl = result.getData();
                            // Returning here skips the reset, so the row stays at status 1 while
                            // the job runs.
                            startDownload(item,downUrl);
                            return;
                        }
                    }
                }catch (Exception e){

                }
                item.setStatus(0);
                mAdapter.notifyDataSetChanged();
                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Builds the job the RemoteManager runs; for example, fid "abc" and extension "mp4" give save
     * name "abc.mp4" in the path from Constants.buildFilePath().
     */
    private void startDownload(CloudWeikeModel.DataBean.WeikeListBean item, String downUrl) {
        ClassFileDTO classFileDTO = new ClassFileDTO();
        item.setStatus(1);
        classFileDTO.setId(item.getFid());
        classFileDTO.setSuffix(item.getExtension());
        classFileDTO.setNotityStatus(2);
        classFileDTO.setUrl(downUrl);
        classFileDTO.setSavePath(Constants.buildFilePath());
        classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
        classFileDTO.setAction("download");
        // The same model id the cancel path and the observer use to find these jobs.
        classFileDTO.setModelId(122);

        // Queues the job; from here, progress comes back only through the RemotoObserver.
        appContext.getRemoteManager().remoteLoad(classFileDTO);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 添加单例模式的观察者
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        // 删除
        MsgObservable.getInstance().deleteObserver(this);
    }



    private void initViews() {
        listview = (XListView)findViewById(R.id.cloud_weike_list);
        back = (RotateImageView)findViewById(R.id.back);
        title = (TextView)findViewById(R.id.weike_sort_name);
        emptyView = findViewById(R.id.null_background);
        topLayout = (RelativeLayout)findViewById(R.id.top_layout);
    }

    private void initEvents() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(R.string.app_name_cloud_weike);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's dismiss listener clears this selected state.
                v.setSelected(true);
                // An empty sorts means the types have not loaded, so the click requests them again
                // instead of opening an empty popup.
                if(sorts.size()>0){
                    showTypeListPopup();
                }else{
                    initWeikeTypeList();
                }
            }
        });
        searchWeike = (ImageView)findViewById(R.id.search_weike);
        searchWeike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchViewShow = true;
                resizeSearchPage(true);
            }
        });
    }

    /**
     * Fills sorts, typeList and map from the type endpoint; it does not clear sorts first, and the
     * title only calls it again while sorts is empty.
     */
    private void initWeikeTypeList() {
        //联网
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }

        RequestParams params = new RequestParams();
        app.getClient().get(this, UrlConfig.CLOUD_WEIKE_GET_TYPE_LIST, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                //弹出错误信息
                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                // After a failed type request the title keeps taking clicks, so tapping it
                // requests the types again.
                title.setClickable(true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    if(StringUtils.isJson(response)){
                        Gson gson=new Gson();
                        CloudWeikeTypeModel result = gson.fromJson(response, new TypeToken<CloudWeikeTypeModel>(){}.getType());
                        if(result.getCode()==0){
                            // When the server sends no types, sorts gets only "all", so the popup
                            // offers no entry that reads typeList.
                            typeList =result.getData();
                            // Put at index 0, which moves type k to sorts index k + 1, the offset
                            // the popup click undoes.
                            sorts.add(getResources().getString(R.string.weike_list_all));
                            if(!CollectionUtils.isEmpty(result.getData())){
                                for(int k=0;k<typeList.size();k++){
                                    sorts.add(typeList.get(k).getTypeName());
                                    map.put(String.valueOf(typeList.get(k).getTypeId()),typeList.get(k).getTypeName());
                                }
                            }
                            // The adapter gets the same map instance, so later puts into map are
                            // visible to it.
                            mAdapter.setMap(map);
                            title.setClickable(true);
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Submitting stores the query and reloads; clearing the field to "" drops the query and
     * reloads.
     */
    private void initSearcher() {

        searchView = (FleafSearchView) findViewById(R.id.searchView);
        searchView.setHintText(R.string.cloud_weike_search_tips);
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchName = query;
                listview.startRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a fully cleared field reloads; other edits change nothing until submit.
                if("".equals(newText)){
                    searchName = null;
                    listview.startRefresh();
                }
                return false;
            }

        });
        searchView.supportCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the search bar but, unlike the back key, leaves isSearchViewShow and the
                // query text unchanged.
                resizeSearchPage(false);
            }
        });
    }

    /**
     * 搜索页不同状态的转换
     * @param showSearchView
     */
    private void resizeSearchPage(boolean showSearchView) {
        if (showSearchView) {
            topLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.getEditFocus();
        } else {
            topLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示筛选项
     */
    private void showTypeListPopup() {
        // Built once; the QuickAdapter is given the sorts list that initWeikeTypeList fills.
        if (filterWindow == null) {
            filterWindow = new HomeworkFilterPopupListWindow(context);
            filterWindow.setAdapter(new QuickAdapter<String>(app, R.layout.item_list_popup, sorts) {

                @Override
                protected void convert(BaseAdapterHelper helper, String item) {
                    helper.setText(R.id.text, item);
                    // The active filter is drawn green with its check image; all others are black
                    // with no image.
                    if (typeSelectedPosition == helper.getPosition()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    } else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });

            // Leaves room for the navigation bar and header; for example, 1920 - 96 - 144 gives
            // 1680 px.
            int windowHeight = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - getResources().getDimensionPixelSize(R.dimen.widget_header_height_dimen);

            filterWindow.setHeight(windowHeight);
            filterWindow.setWidth(UIhelper.getScreenWidth());
            filterWindow.setSelector(R.color.transparent);

            filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    title.setSelected(false);
                    // Sets the popup's window alpha back to 1, fully opaque, on dismiss.
                    filterWindow.setWindowAlpha(1f);
                }
            });

            filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Choosing the active entry again only closes the popup, without a reload.
                    if (typeSelectedPosition != position) {
                        typeSelectedPosition = position;
                        if(position==0){
                            weikeTypeId=-1;
                        }else{
                            // Undoes the "all" offset; for example, position 2 reads typeList[1].
                            weikeTypeId = typeList.get(position-1).getTypeId();
                        }
                        if(position==0){
                            title.setText(R.string.app_name_cloud_weike);
                        }else{
                            title.setText(sorts.get(position));
                        }
                        listview.startRefresh();
                        filterWindow.dismiss();
                    } else {
                        filterWindow.dismiss();
                    }
                }
            });
        }

        // 获取title的location
        int[] location = new int[2];
        title.getLocationOnScreen(location);
        // Shown against the title's window with bottom gravity and no offset.
        filterWindow.showAtLocation(title, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Runs on each remote status change, reads only the jobs queued under model 122, and does
     * nothing when that queue is empty.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager,
                                          OperatingStatus type) {
            // 获取列表
            ArrayList<RemoteJob> queued = manager
                    .getQueuedRemotes(122);
            if (queued.size() == 0) {
                return;
            }

            Message message = mHandler.obtainMessage();
            // 出错或者失败
            if (OperatingStatus.ERRED == type) {
                // Deletion walks a separate copy, so the loop does not depend on whether
                // deleteRemote changes the list getQueuedRemotes returned.
                List<RemoteJob> queuedCopy = new ArrayList<>();
                for (RemoteJob job : queued) {
                    queuedCopy.add(job);
                }
                for (RemoteJob job : queuedCopy) {
                    manager.deleteRemote(job);
                }
                message.what = MSG_NOTIFY_NET_ERROR;
            } else {
                // Snapshots fid and progress into new beans, so the handler later reads fixed
                // values rather than live jobs.
                ArrayList<CloudWeikeModel.DataBean.WeikeListBean> queuedCopy = new ArrayList<>();
                for (RemoteJob job : queued) {
                    CloudWeikeModel.DataBean.WeikeListBean tmp = new CloudWeikeModel.DataBean.WeikeListBean();
                    tmp.setProgress(job.getProgress());
                    tmp.setFid(job.getClassFile().getId());
                    queuedCopy.add(tmp);
                }
                message.obj = queuedCopy;
                message.what = MSG_NOTIFY_PROGRESSBAR;
            }
            // 用Handler来通知界面要做改变的更新
            mHandler.sendMessage(message);
        }

    };

    /**
     * Builds the query from the type filter, search text, page size and page, then fills
     * weikelists from the reply.
     */
    public void getList(final int loadType){

        //联网
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            // On refresh the empty view shows; on load-more the page goes back one, so the next
            // attempt asks for the same page.
            if(loadType==LOAD_REFREASH){
                emptyView.setVisibility(View.VISIBLE);
            }
            if(loadType==LOAD_MORE){
                pageNum = pageNum - 1;
            }
            // Both indicators stop whichever load was running.
            listview.stopLoadMore();
            listview.stopRefresh();
            return;
        }
        RequestParams params = new RequestParams();
        if(!StringUtils.isEmpty(weikeTypeId)) {
            params.put("weikeTypeId", weikeTypeId);
        }
        if(!StringUtils.isEmpty(searchName)){
            params.put("q", searchName);
        }
        if(!StringUtils.isEmpty(limit)) {
            params.put("limit", limit);
        }
        if(!StringUtils.isEmpty(pageNum)) {
            params.put("page", pageNum);
        }

        app.getClient().get(this, UrlConfig.CLOUD_WEIKE_GET_WEIKE_LIST, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                listview.stopLoadMore();
                listview.stopRefresh();
                if(loadType==LOAD_REFREASH){
                    emptyView.setVisibility(View.VISIBLE);
                }
                if(loadType==LOAD_MORE){
                    pageNum = pageNum - 1;
                }
                //弹出错误信息
                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                listview.stopLoadMore();
                listview.stopRefresh();
                try {
                    if(StringUtils.isJson(response)){
                        Gson gson=new Gson();
                        CloudWeikeModel result = gson.fromJson(response,new TypeToken<CloudWeikeModel>(){}.getType());
                        // A reply with no data object throws inside the try; the empty catch then
                        // leaves the list as it was.
                        data =  result.getData().getWeikeList();
                        // The empty view is hidden first and shown again only for an empty
                        // refresh.
                        showEmptyView(false);
                        // Example: a refresh returning 10 rows replaces the list and enables
                        // load-more; a next page of 4 rows is appended and disables it.
                        if(data!=null&&data.size()>=limit){
                            listview.setPullLoadEnable(true);
                            // A refresh replaces the rows; a load-more keeps them and appends.
                            if (loadType == LOAD_REFREASH) {
                                weikelists.clear();
                            }
                            weikelists.addAll(data);
                            mAdapter.setList(weikelists);
                        }else{
                            listview.setPullLoadEnable(false);
                            if(data!=null&&data.size()!=0){
                                if(loadType == LOAD_REFREASH){
                                    weikelists.clear();
                                }
                                weikelists.addAll(data);
                                mAdapter.setList(weikelists);
                            }else{
                                // An empty load-more keeps the rows already shown.
                                if (loadType == LOAD_REFREASH) {
                                    showEmptyView(true);
                                }
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }

    private void showEmptyView(boolean show){
        if(show){
            emptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    // 当观察者的信息有更新时 就更新界面
    private int CurrentPos;
    /**
     * Most recent page returned by getList.
     */
    List<CloudWeikeModel.DataBean.WeikeListBean> data = new ArrayList<>();
    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof Message) {
            Message msg = (Message) o;
            switch (msg.what) {
                case 546:
                    weikelists.get(CurrentPos).setStatus(0);
                    mAdapter.setStop(true, weikelists.get(CurrentPos));
                    mAdapter.notifyDataSetChanged();
                    LogUtil.debug("weikedebug","yes");
                    break;
                case 279552:
                    // The object is unboxed to an int and used directly as the index into
                    // weikelists.
                    int pos = (int)msg.obj;
                    weikelists.get(pos).setViewCount(weikelists.get(pos).getViewCount()+1);
                    mAdapter.notifyDataSetChanged();
                    LogUtil.debug("weikedebug","looks+1");
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open search bar, clears its text and consumes the key; otherwise
        // the activity finishes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(isSearchViewShow){
                    resizeSearchPage(false);
                    isSearchViewShow = false;
                    searchView.clearSearchText();
                    return true;
                }else{
                    // No return here, so after finish() the key still goes on to super.onKeyDown.
                    finish();
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
