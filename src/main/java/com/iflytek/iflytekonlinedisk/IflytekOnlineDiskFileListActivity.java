/*
 * Lists online-disk files in one of three modes, chosen by an intent extra: a remote folder tree,
 * the files received from others, or files already saved in a local directory. Background
 * BaseTasks fetch each page, and GetDataTaskListener merges it into the shared items list that the
 * adapter shows. In the folder mode, a breadcrumb of TextViews in ll_file_nav records the path,
 * and parentId names the folder being listed. Download progress comes from a remote-manager
 * observer through a weak-reference handler that updates row status. A confirm, URL, DTO and
 * loading-window chain saves a file and then opens it.
 */
package com.iflytek.iflytekonlinedisk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.dialog.ShareDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.iflytek.eclass.adapters.IflytekOnlineDiskFileAdapter;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileBaseBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileListData;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskReceiveFileBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskReceiveFileListData;
import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class IflytekOnlineDiskFileListActivity extends BaseActivity implements Observer {

    /**
     * Intent extra key read in onCreate. Its value selects one of the three PAGE_TYPE constants,
     * and PAGE_TYPE_ALL is used when the extra is missing.
     */
    public static final String KEY_PAGE_TYPE = "key_page_type";
    public static final int PAGE_TYPE_ALL = 0;
    public static final int PAGE_TYPE_RECEIVE = 1;
    public static final int PAGE_TYPE_DOWNLOAD = 2;

    /**
     * Tells deleteFile which API call to make: own files are deleted by file id, received files by
     * receive id.
     */
    private static final int DELETE_MY_FILE = 0;
    private static final int DELETE_RECEIVE_FILE = 1;
    /**
     * Passed into getListData and kept by GetDataTaskListener, so a finished request knows whether
     * it should append a page (LOAD_MORE) or replace the rows (LOAD_REFREASH).
     */
    private static final int LOAD_MORE = 272;
    private static final int LOAD_REFREASH = 273;
    @Bind(R.id.file_list)
    IXListView listview;
    @Bind(R.id.empty_view)
    View emptyView;
    @Bind(R.id.hs_file_nav)
    HorizontalScrollView hs_file_nav;
    @Bind(R.id.ll_file_nav)
    LinearLayout ll_file_nav;
    @Bind(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @Bind(R.id.tv_delete)
    TextView tv_delete;

    private TextView header_operate;
    private TextView header_title;
    private TextView header_checkAll;
    private ImageView header_back;
    /**
     * Index into items of the last clicked row, after the list header views are subtracted.
     * onActivityResult and update use it to remove or reset that row.
     */
    private int CurrentPos;
    private int pageType = PAGE_TYPE_ALL;
    private AppContext appContext;
    /**
     * Page number, starting at 1, sent with limit to the list APIs. RefreshListener sets it back
     * to 1, and LoadMoreListener adds 1 before each request.
     */
    private int pageNum = 1;
    /**
     * Page size. A result with fewer rows than this is treated as the last page, and load-more is
     * switched off.
     */
    private int limit = 15;
    /**
     * Rows shown by the adapter. Load results, the delete actions, onActivityResult and the
     * handler all change it, and positions held by callbacks index into it.
     */
    private List<IflytekFileRecordWraper> items = new ArrayList<IflytekFileRecordWraper>();
    private IflytekOnlineDiskFileAdapter adapter;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreLister;
    /**
     * Root folder id. parentId starts here, and the first breadcrumb entry carries it, so going
     * back can return to the root.
     */
    private String defaultFolderId = "0";
    private String defaultFolderName = "";
    /**
     * Folder whose children getListData asks for in PAGE_TYPE_ALL. It changes when a folder row, a
     * breadcrumb entry or back navigation is used.
     */
    private String parentId = defaultFolderId;
    /**
     * Id of the root-level folder whose name matches the literal checked in GetDataTaskListener.
     * It stays empty until that folder appears in a root listing, and while empty, no child
     * filtering happens.
     */
    private String myappdataFolderId = "";

    private IflytekOnlineDiskApiImpl api;
    /**
     * Each task field holds the latest request of its kind. Starting a new request cancels the
     * previous one if it is still running.
     */
    private BaseTask<Void, List<IflytekFileRecordWraper>> getDataTask;
    private BaseTask<Void, IflytekBaseResultBean> getDownloadUrlTask;
    private BaseTask<Void, IflytekBaseResultBean> deleteFileTask;
    private BaseTask<Void, IflytekBaseResultBean> shareFileTask;

    private Activity ctx;
    private Resources res;

    /**
     * Directory where downloads are written and from which PAGE_TYPE_DOWNLOAD lists files. It is
     * built in onCreate from the current host id.
     */
    private String savePath = "";
    /**
     * Toggled only by the header button in PAGE_TYPE_DOWNLOAD, where it shows selection boxes,
     * select-all and the delete bar.
     */
    private boolean editMode = false;
    /**
     * Model id passed to OpusFileLoadingWindow and stored in every download DTO.
     */
    private int type = 12;

    private Handler mHandler = new MHandler(this);
    /**
     * A static class that holds the activity only through a WeakReference, so pending messages do
     * not keep a finished activity in memory. Messages that arrive after the activity has been
     * collected are ignored.
     */
    private static class MHandler extends Handler {
        WeakReference<IflytekOnlineDiskFileListActivity> ref;
        public MHandler(IflytekOnlineDiskFileListActivity activity) {
            this.ref = new WeakReference<IflytekOnlineDiskFileListActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final IflytekOnlineDiskFileListActivity activity = this.ref.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_NOTIFY_PROGRESSBAR:
                    // msg.obj is the snapshot list built by the remote observer. Each snapshot's
                    // progress is copied onto every row with the same non-empty file id: status 2
                    // at 100, status 1 otherwise. Example: a job at 40 gives its row status 1 and
                    // progress 40.
                    ArrayList<IflytekFileRecordWraper> queuedCopy = (ArrayList<IflytekFileRecordWraper>) msg.obj;
                    for (IflytekFileRecordWraper job : queuedCopy) {
                        for (int i= 0; i< activity.items.size(); i++) {
                            IflytekFileRecordWraper item = activity.items.get(i);
                            if (!TextUtils.isEmpty(item.getFileId()) && item.getFileId().equals(job.getFileId())) {
                                int progress = job.getProgress();
                                if (progress == 100) {
                                    item.setStatus(2);
                                }else {
                                    item.setStatus(1);
                                    LogUtil.debug("OnlineDisk", "取消又走啦");
                                }
                                item.setProgress(progress);
                            }
                        }
                    }
                    activity.adapter.notifyDataSetChanged();
                    break;
                // Opens the downloaded file at the path in msg.obj.
                case DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE:
                    String filePath = (String)msg.obj;
                    activity.openFile(filePath);
                    break;
                // The bounds check skips a position that no longer exists because rows were
                // removed while the download ran.
                case DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST:
                    int position = (Integer) msg.obj;
                    if(position < activity.items.size()) {
                        IflytekFileRecordWraper item = activity.items.get(position);
                        item.setDown(true);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                // Sent after the observer has dropped every queued job on error. Every row goes
                // back to status 0 and progress 0, message 1092 is broadcast through
                // MsgObservable, and a network warning is shown.
                case MSG_NOTIFY_NET_ERROR:
                    for (int i= 0; i< activity.items.size(); i++) {
                        IflytekFileRecordWraper item = activity.items.get(i);
                        item.setStatus(0);
                        item.setProgress(0);
                    }
                    activity.adapter.notifyDataSetChanged();
                    Message msgError = new Message();
                    msgError.what =1092;
                    MsgObservable.getInstance().notifyMsgObservers(msgError);
                    FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Result code that makes onActivityResult remove the row at CurrentPos. The request code is
     * not checked, so any returning activity can trigger it.
     */
    public static final int RESULT_HW_HAD_DELETE = 1001;
    /**
     * Row chosen for sharing. It is set before the contact picker starts and read again when the
     * picker returns its users.
     */
    private IflytekFileRecordWraper shareItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.online_disk_files);
        ctx = this;
        res = getResources();
        appContext = AppContext.getInstance();
        // The observer is registered here and deregistered in onDestroy. While registered, it
        // forwards download status to mHandler.
        appContext.getRemoteManager().registerRemoteObserver(observer);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageType = bundle.getInt(KEY_PAGE_TYPE, PAGE_TYPE_ALL);
        }
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(),"3a388f0e");
        initHeader();
        // Only the folder mode gets a root breadcrumb entry, which goBack needs in order to walk
        // back up. The breadcrumb strip itself is hidden in every mode.
        if (pageType == PAGE_TYPE_ALL) {
            hs_file_nav.setVisibility(View.GONE);
            defaultFolderName = res.getString(R.string.online_disk_all_file);
            addNavView(defaultFolderName, defaultFolderId);
        } else {
            hs_file_nav.setVisibility(View.GONE);
        }

        api = new IflytekOnlineDiskApiImpl();
        adapter = new IflytekOnlineDiskFileAdapter(ctx, pageType, savePath);
        adapter.setClickListener(new IflytekOnlineDiskFileAdapter.ClickListener() {
            @Override
            public void onFunctionBtnClick(IflytekFileRecordWraper item, int position, View view) {
                showFunctionWindow(item, position, view);
            }
            @Override
            public void onChooseBtnClick(boolean selected) {
                // Keeps the select-all label in step with manual ticks. Fewer selected rows than
                // items offers "select all"; all rows selected offers "cancel". Example: 5 of 5
                // selected shows the cancel text.
                int count = adapter.getSelectedItem().size();
                if (count < items.size()){  //全选
                    header_checkAll.setText(R.string.hw_check_all);
                } else if (count == items.size()) {   //不全选
                   header_checkAll.setText(R.string.cancle_choose_all);
                }
            }
        });
        listview.setAdapter(adapter);

        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to index
                // items.
                int mPostion = position - listview.getHeaderViewsCount();
                IflytekFileRecordWraper item = items.get(mPostion);
                // Remembered for onActivityResult and message 546, which both act on the last
                // clicked row.
                CurrentPos = mPostion;
                if (!item.isDir()) {
                    // In download mode a file row opens straight from disk. If no path is stored
                    // yet, the path becomes savePath plus the file name.
                    if (PAGE_TYPE_DOWNLOAD == pageType) {
                        if (StringUtils.isEmpty(item.getFilepath())) {
                            item.setFilepath(savePath + item.getFileName());
                        }
                        try {
                            openFile(item.getFilepath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(ctx, IflytekOnlineDiskDetailActivity.class);
                        intent.putExtra("item", item);
                        intent.putExtra("pageType", pageType);
                        // Before the detail screen opens, the adapter's stop flag for this row is
                        // cleared and its status is reset to 0.
                        adapter.setStop(false, item);
                        item.setStatus(0); //刷新状态
                        startActivityForResult(intent, 0);
                    }
                } else {
                    // A folder tap in folder mode pushes a breadcrumb entry, shows the folder name
                    // as the title, makes the folder the current parentId and starts a refresh.
                    // Folder taps in the other modes do nothing.
                    if (pageType == PAGE_TYPE_ALL) {
                        addNavView(item.getFileName(), item.getFileId());
                        header_title.setText(item.getFileName());
                        parentId = item.getFileId();
                        listview.startRefresh();
                    } else if (PAGE_TYPE_RECEIVE == pageType) {
                    } else if (PAGE_TYPE_DOWNLOAD == pageType) {
                    }

                }
            }
        });
        // First load, started only after the adapter and both pull listeners are set.
        listview.startRefresh();
        adapter.setItemlistener(new IflytekOnlineDiskFileAdapter.ItemClickListener() {
            @Override
            public void onDownloadClick(View view, IflytekFileRecordWraper item) {
                // Only a row with status 1 reacts to this button. Status 0, and any other status,
                // leave the row unchanged.
                if (item.getStatus() == 0) {

                } else {
                    if (item.getStatus() == 1) {
                        // Searches the queued remotes for 121 for the job whose class file id
                        // matches this row and deletes it. A row without a file id returns before
                        // anything is reset.
                        ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(121);
                        RemoteJob needToCancleJob = null;
                        if (queued.size() > 0) {
                            IflytekFileRecordWraper bean = item;
                            if (TextUtils.isEmpty(bean.getFileId()))
                                return;
                            for (RemoteJob job : queued) {
                                if (bean.getFileId().equals(job.getClassFile().getId())) {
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
                        // Resets the tapped row even when no queued jobs exist, so the row
                        // leaves the in-progress state.
                        item.setStatus(0);
                        item.setProgress(0);
                        LogUtil.debug("OnlineDisk", "yes222");
                        // Marks the row as stopped in the adapter, then redraws the list with the
                        // reset status and progress.
                        adapter.setStop(true, item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    /**
     * 初始化 Header
     */
    private void initHeader() {
        // These header views are looked up by id here; they are not part of the ButterKnife
        // binding.
        header_operate = (TextView) this.findViewById(R.id.complete);
        header_title = (TextView) this.findViewById(R.id.title);
        header_checkAll = (TextView) this.findViewById(R.id.checkAll);
        header_back = (ImageView) this.findViewById(R.id.back);

        String title = "";
        if (pageType == PAGE_TYPE_ALL) {
            title = res.getString(R.string.online_disk_all_file);
        } else if (pageType == PAGE_TYPE_RECEIVE) {
            title = res.getString(R.string.online_disk_receive_file);
        } else if (pageType == PAGE_TYPE_DOWNLOAD) {
            title = res.getString(R.string.online_disk_download_file);
            header_operate.setText(R.string.edit_hint);
            header_operate.setVisibility(View.VISIBLE);
            header_operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering edit mode swaps the back button for select-all and shows the delete
                    // bar. Leaving it restores the normal header and hides the bar.
                    editMode = !editMode;
                    adapter.setEditMode(editMode);
                    if (editMode){
                        header_operate.setText(R.string.tv_ok);
                        ll_bottom.setVisibility(View.VISIBLE);
                        header_checkAll.setVisibility(View.VISIBLE);
                        header_back.setVisibility(View.GONE);
                    }else {
                        header_operate.setText(R.string.edit_hint);
                        ll_bottom.setVisibility(View.GONE);
                        header_checkAll.setVisibility(View.GONE);
                        header_back.setVisibility(View.VISIBLE);
                    }
                }
            });
            header_checkAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the selected count with the row count. If fewer rows are selected,
                    // every row is selected; otherwise every row is cleared. The label follows in
                    // both cases. Example: 3 of 5 selected results in all 5 selected. An empty
                    // list does nothing.
                    if (!CollectionUtils.isEmpty(items)) {
                        int count = adapter.getSelectedItem().size();
                        if (count < items.size()){  //全选
                            for (IflytekFileRecordWraper wraper: items){
                                    wraper.setSelected(true);
                            }
                            header_checkAll.setText(R.string.cancle_choose_all);
                        } else {   //不全选
                            for (IflytekFileRecordWraper wraper: items){
                                    wraper.setSelected(false);
                            }
                            header_checkAll.setText(R.string.hw_check_all);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected rows are taken out of the list and the list is redrawn, then each
                    // row's local file is deleted. With nothing selected, only a warning is shown.
                    if (!CollectionUtils.isEmpty(items)) {
                        List<IflytekFileRecordWraper> needToDelete = new ArrayList<IflytekFileRecordWraper>();
                        for (IflytekFileRecordWraper item : items) {
                            if (item.isSelected())
                                needToDelete.add(item);
                        }
                        if (needToDelete.size() > 0) {
                            items.removeAll(needToDelete);
                            adapter.notifyDataSetChanged();
                            for (IflytekFileRecordWraper item : needToDelete) {
                                //删除本地
                                File f = new File(item.getFilepath());
                                f.delete();
                            }
                        } else {
                            FoxToast.showWarning(getApplicationContext(), R.string.online_disk_selectno, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
        header_title.setText(title);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * 添加文件夹导航项
     *
     * @param folderName 文件夹名称
     * @param folderId 文件夹 id
     */
    private void addNavView(String folderName, String folderId) {
        // Each breadcrumb entry is a TextView whose tag is {folderId, folderName}. goBack and the
        // click handler below read index 0 and index 1 from it.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        TextView tv = new TextView(ctx);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        Object[] objects = {folderId, folderName};
        tv.setTag(objects);
        tv.setText(folderName + " > ");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an entry jumps to that folder: every entry to its right is removed and
                // the list is refreshed. Example: with 4 entries, tapping index 1 removes 4 - 1 -
                // 1 = 2 views, leaving entries 0 and 1.
                String tmpId = ((String) ((Object[]) v.getTag())[0]);
                parentId = tmpId;
                int index = ll_file_nav.indexOfChild(v);
                ll_file_nav.removeViews(index + 1, ll_file_nav.getChildCount() - index - 1);
                listview.startRefresh();
            }
        });
        ll_file_nav.addView(tv);
    }

    /**
     * 更新列表为空的情况
     *
     * @param empty
     */
    private void updateEmptyStatus(boolean empty) {
        // Exactly one of the list and the empty placeholder is visible after this call.
        if (empty) {
            listview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showOrDownload(IflytekFileRecordWraper item, int position) {
        // A row not yet downloaded asks for confirmation first. A downloaded row opens from its
        // stored path, or from savePath plus the name reduced by localFileName when no path is
        // stored.
        if (!item.isDown()) {
            showDownloadDialog(item, position);
        } else {
            if (StringUtils.isEmpty(item.getFilepath())) {
                item.setFilepath(savePath + localFileName(item.getFileName()));
            }
            try {
                openFile(item.getFilepath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openFile(String filePath) {
        try {
            String end = FileUtils.getExt(filePath);
            // Image extensions, compared without case, open in the in-app gallery; every other
            // type goes to FileUtils.openFile. Exceptions are only printed.
            if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("gif") || end.equalsIgnoreCase("png")
                    || end.equalsIgnoreCase("jpeg") || end.equalsIgnoreCase("bmp")) {
                GalleryParam params = new GalleryParam();
                params.setFilePath(filePath);
                UIhelper.showPicInGallery(ctx, GalleryType.chatImages.getType(), 0, params);
            } else {
                FileUtils.openFile(filePath, AppContext.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示功能按钮下的弹出窗口
     */
    private void showFunctionWindow(final IflytekFileRecordWraper item, final int position, View
            parentview) {
        // Builds a popup anchored under the row's function icon. Which actions appear depends on
        // item.isDir, item.isDown and pageType.
        View opView = parentview.findViewById(R.id.iv_function);
        View view = View.inflate(ctx, R.layout.popup_onlinedisk_function_layout, null);
        final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        TextView saveTv = (TextView) view.findViewById(R.id.receive_pop_save_tv);
        TextView downTv = (TextView) view.findViewById(R.id.receive_pop_down_tv);
        TextView trasmitTv = (TextView) view.findViewById(R.id.receive_pop_transmit_tv);
        LinearLayout saveLin = (LinearLayout) view.findViewById(R.id.receive_pop_save_lin);
        LinearLayout downLin = (LinearLayout) view.findViewById(R.id.receive_pop_down_lin);
        LinearLayout detailLin = (LinearLayout) view.findViewById(R.id.receive_pop_detail_lin);
        LinearLayout transmitLin = (LinearLayout) view.findViewById(R.id.receive_pop_transmit_lin);
        LinearLayout deleteLin = (LinearLayout) view.findViewById(R.id.receive_pop_delete_lin);
        // 文件夹不提供下载
        if (item.isDir()) {
            downLin.setVisibility(View.GONE);
        } else {
            downLin.setVisibility(View.VISIBLE);
            // 如果已经下载过
            if (item.isDown()) {
                downTv.setText(res.getString(R.string.online_disk_operate_downloaded));
            } else {
                downTv.setText(res.getString(R.string.online_disk_operate_download));
                downLin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showOrDownload(item, position);
                        window.dismiss();
                    }
                });
            }
        }

        // Folder mode hides details and save, offers share only for files, and deletes with
        // DELETE_MY_FILE. Receive mode shows details, hides save and share, and deletes with
        // DELETE_RECEIVE_FILE. Download mode falls into neither branch.
        if (pageType == PAGE_TYPE_ALL) {
            detailLin.setVisibility(View.GONE);
            if (!item.isDir()) {
                transmitLin.setVisibility(View.VISIBLE);
                trasmitTv.setText(res.getString(R.string.share_tv_texts));
                transmitLin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shareItem = item;
                        Intent intent = new Intent();
                        intent.setClass(ctx, IflytekOnlineDiskShareActivity.class);
                        // Uses request code 1. The users picked there come back through
                        // onActivityResult, which passes them to showShareDialog together with
                        // shareItem.
                        ctx.startActivityForResult(intent, 1);
                        window.dismiss();
                    }
                });
            } else {
                transmitLin.setVisibility(View.GONE);
            }
            saveLin.setVisibility(View.GONE);
            deleteLin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDeleteDialog(DELETE_MY_FILE, item, position);
                    window.dismiss();
                }
            });
        } else if (pageType == PAGE_TYPE_RECEIVE) {
            detailLin.setVisibility(View.VISIBLE);
            detailLin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, IflytekOnlineDiskReceiveDetailActivity.class);
                    intent.putExtra("file", item);
                    ctx.startActivity(intent);
                    window.dismiss();
                }
            });
            saveLin.setVisibility(View.GONE);
            deleteLin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDeleteDialog(DELETE_RECEIVE_FILE, item, position);
                    window.dismiss();
                }
            });
            transmitLin.setVisibility(View.GONE);
        }
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // the popup dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.showAsDropDown(opView);
    }

    private void showShareDialog(final IflytekFileRecordWraper item, List<IflytekContactNodeBean> users) {
        StringBuilder titleSb = new StringBuilder();
        StringBuilder idSb = new StringBuilder();
        int count = 0;
        // Keeps only users with a non-empty open id. Their display texts are joined for the dialog
        // title and their ids for the request, each separated by commas, and the trailing comma is
        // trimmed. Example: A(id1), B(no id), C(id3) give "A,C" and "id1,id3".
        for (IflytekContactNodeBean user : users) {
            if (!StringUtils.isEmpty(user.getAttributes().getOpenId())) {
                count++;
                idSb.append(user.getAttributes().getOpenId()).append(",");
                titleSb.append(user.getText()).append(",");
            }
        }
        if (count > 0) {
            if (titleSb.length() > 0) {
                titleSb.deleteCharAt(titleSb.length() - 1);
            }
            if (idSb.length() > 0) {
                idSb.deleteCharAt(idSb.length() - 1);
            }

            final String openIds = idSb.toString();
            String fileName = item.getFileName();
            String pasitiveButtonText=res.getString(R.string.online_disk_operate_transmit);
            if (pageType == PAGE_TYPE_ALL) {
                pasitiveButtonText = res.getString(R.string.share_tv_texts);
            }
            final ShareDialog dialog = new ShareDialog(ctx);
            dialog.setTitle(titleSb.toString());
            dialog.setContent(fileName);
            dialog.setPositiveButtonText(pasitiveButtonText);
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String remark = dialog.getEditTextValue();
                    // An empty remark, or one of at most 40 characters, is sent and closes the
                    // dialog. A longer remark keeps the dialog open and shows a warning.
                    if (StringUtils.isEmpty(remark) || remark.length() <= 40) {
                        shareFile(item, remark, openIds);
                        dialog.dismiss();
                    } else {
                        FoxToast.showWarning(getApplicationContext(), R.string.online_disk_remark_length_too_long, Toast.LENGTH_SHORT);
                    }
                }
            });

            dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setETHint(res.getString(R.string.online_disk_remark));
            dialog.setETTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Live counter against the 40-character limit. It turns red once the text is
                    // longer than 40.
                    dialog.setTipText(s.toString().length() + "/40");
                    if (s.toString().length() > 40) {
                        dialog.setTipColor(Color.RED);
                    } else {
                        dialog.setTipColor(res.getColor(R.color.main_text));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            dialog.show();
        } else {
            // Reached when none of the picked users has an open id.
            FoxToast.showWarning(getApplicationContext(), R.string.online_disk_share_user_not_exist, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 删除确认Dialog
     */
    private void showDeleteDialog(final int deleteFileType, final IflytekFileRecordWraper item, final int position) {

        // Confirming runs deleteFile with the same type, row and position. The negative button
        // gets no listener of its own.
        final FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R
                .string
                .online_disk_confirm_delete_tip);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(deleteFileType, item, position);
            }
        });
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    private void showDownloadDialog(final IflytekFileRecordWraper item, final int position) {

        final FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R
                .string
                .online_disk_confirm_download_tip);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A download URL already stored on the row skips the URL request and goes straight
                // to downloadFile.
                ClassFileDTO bean;
                // 先判断是否已经获取过下载地址
                if (StringUtils.isEmpty(item.getDownLoadUrl())) {
                    getDownloadUrl(item, position);
                } else {
                    bean = buildDownloadDTO(item);
                    downloadFile(bean, position);
                }
                foxDialog.dismiss();
            }
        });
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    private void downloadFile(final ClassFileDTO bean, final int position) {
        // The loading window is subclassed only so that it reports the DTO's target path.
        OpusFileLoadingWindow window = new OpusFileLoadingWindow(this, type) {
            @Override
            public String getFilePath() {
                return bean.getFilePath();
            }
        };
        window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
            @Override
            public void onFinished(OpusFileLoadingWindow window) {
                try {
                    // On success, the row is marked downloaded at once through a message. The file
                    // is opened 500 ms later through a second message, so both steps run on the
                    // handler's main-thread looper.
                    bean.setNotityStatus(1); //更新通知状态
                    bean.setSavePath(bean.getFilePath());
                    Message msg = new Message();
                    msg.what = DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST;
                    msg.obj = position;
                    mHandler.sendMessage(msg);

                    //延迟打开文件
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandler.obtainMessage();
                            msg.what = DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE;
                            msg.obj = bean.getFilePath();
                            mHandler.sendMessage(msg);
                        }
                    }, 500);

                } catch (Exception e) {
                    FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancled() {
                // A cancelled download resets the DTO's notify status to 0.
                bean.setNotityStatus(0); //更新通知状态
            }

            @Override
            public void onError() {
                FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail,
                        Toast.LENGTH_SHORT);
            }
        });
        window.download(bean);
        window.show(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks up the breadcrumb first and closes the screen only at the top.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBack() {
        // With two or more breadcrumb entries, returns to the second-to-last: its tag supplies the
        // new parentId and title, the last entry is removed and the list is refreshed. Example:
        // [root, A, B] becomes [root, A], showing A. With fewer entries, the activity finishes.
        if (ll_file_nav.getChildCount() >= 2) {
            Object[] object = (Object[]) ll_file_nav.getChildAt(ll_file_nav.getChildCount() - 1 -
                    1).getTag();
            String tmpId = (String) object[0];
            String curTitle = (String) object[1];
            header_title.setText(curTitle);
            parentId = tmpId;
            ll_file_nav.removeViewAt(ll_file_nav.getChildCount() - 1);
            listview.startRefresh();
        } else {
            finish();
        }
    }

    private List<IflytekFileRecordWraper> getLocalFileList() {
        List<IflytekFileRecordWraper> mList = new ArrayList<IflytekFileRecordWraper>();
        IflytekFileRecordWraper item;
        // Builds rows from the files in savePath, skipping names with the tmp extension. Each row
        // is marked downloaded, and its update time is stored in seconds (lastModified divided by
        // 1000). If listFiles returns null, the result is an empty list.
        File root = new File(savePath);
        File[] files = root.listFiles();
        if (files != null)
            for (File file: files) {
                if (FileUtils.getExt(file.getName()).equals("tmp")){
                    continue;
                }
                item = new IflytekFileRecordWraper();
                item.setFileLength(file.length());
                item.setDown(true);
                item.setFileName(FileUtils.getFileName(file));
                item.setFilepath(file.getAbsolutePath());
                item.setUpdateTime(file.lastModified() / 1000);
                item.setExtension(FileUtils.getExt(file.getName()));
                mList.add(item);
            }
        try {
            // Runs inside the background task, so the sleep blocks only that worker thread.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK carries the picked users under "users" and opens the share dialog for
        // shareItem. RESULT_HW_HAD_DELETE removes the row at CurrentPos.
        if (resultCode == Activity.RESULT_OK) {
            List<IflytekContactNodeBean> users = (ArrayList<IflytekContactNodeBean>) data.getExtras().get("users");
            if (!CollectionUtils.isEmpty(users)) {
                showShareDialog(shareItem, users);
            }
        } else if (resultCode == RESULT_HW_HAD_DELETE) {
            LogUtil.debug("OnlineDisk","ddddd");
            items.remove(CurrentPos);
            adapter.notifyDataSetChanged();
        }
    }

    private void getListData(final int type) {

        // A running list request is cancelled so that only the newest load reaches the listener,
        // which gets the given type for replace or append.
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        getDataTask = new BaseTask<Void, List<IflytekFileRecordWraper>>() {
            @Override
            protected List<IflytekFileRecordWraper> doInBackground(Void... params) {
                List<IflytekFileRecordWraper> result = new ArrayList<IflytekFileRecordWraper>();

                try {
                    // Picks the API by pageType and maps each bean to a row. A non-zero code or an
                    // exception is passed to publishProgress as an AlbumConnectException, and
                    // whatever was collected so far is returned, possibly an empty list.
                    if (pageType == PAGE_TYPE_ALL) {
                        IflytekBaseResultBean<IflytekOnlineDiskFileListData> orinResult = api.getAllFileList(parentId, pageNum, limit);
                        if (orinResult.getCode() == 0) {
                            IflytekOnlineDiskFileListData data = orinResult.getData();
                            List<IflytekOnlineDiskFileBaseBean> list = data.getFileList();
                            for (IflytekOnlineDiskFileBaseBean bean : list) {
                                result.add(bean.toFileRecordWraper());
                            }
                        } else {
                            publishProgress(new AlbumConnectException(getString(R.string.ex_network_error)));
                        }
                    } else if (pageType == PAGE_TYPE_RECEIVE) {
                        IflytekBaseResultBean<IflytekOnlineDiskReceiveFileListData> orinResult
                                = api.getReceiveFileList(pageNum, limit);
                        if (orinResult.getCode() == 0) {
                            IflytekOnlineDiskReceiveFileListData data = orinResult.getData();
                            List<IflytekOnlineDiskReceiveFileBean> list = data.getReceiveList();
                            for (IflytekOnlineDiskReceiveFileBean bean : list) {
                                result.add(bean.toFileRecordWraper());
                            }
                        } else {
                            publishProgress(new AlbumConnectException(getString(R.string.ex_network_error)));
                        }
                    } else if (pageType == PAGE_TYPE_DOWNLOAD) {
                        result = getLocalFileList();
                    }
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }

                return result;
            }
        };
        getDataTask.setTaskListener(new GetDataTaskListener(type));
        // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getDownloadUrl(final IflytekFileRecordWraper item, final int position) {

        if (getDownloadUrlTask != null && getDownloadUrlTask.getStatus() == AsyncTask.Status
                .RUNNING) {
            getDownloadUrlTask.cancel(true);
        }
        getDownloadUrlTask = new BaseTask<Void, IflytekBaseResultBean>() {
            @Override
            protected IflytekBaseResultBean doInBackground(Void... params) {
                IflytekBaseResultBean result = null;
                try {
                    // result stays null if the call throws.
                    result = api.getDownloadURL(item.getFileId());
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getDownloadUrlTask.setTaskListener(new BaseTask
                .TaskListener<IflytekBaseResultBean>() {
            @Override
            public void onSucess(IflytekBaseResultBean result) {
                // Code 0 stores the URL on the row, so a later download of the same row skips this
                // request. The download then starts at once.
                if (result.getCode() == 0) {
                    item.setDownLoadUrl((String) result.getData());
                    ClassFileDTO bean = buildDownloadDTO(item);
                    downloadFile(bean, position);
                } else {  //获取地址失败
                    FoxToast.showException(getApplicationContext(), result.getMessage(), Toast
                            .LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast
                        .LENGTH_SHORT);
            }
        });

        getDownloadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ClassFileDTO buildDownloadDTO(IflytekFileRecordWraper item) {
        ClassFileDTO bean = new ClassFileDTO();
        bean.setId(item.getFileId());
        bean.setName(item.getFileName());
        bean.setUrl(item.getDownLoadUrl());
        // The saved name is the name plus extension, reduced by localFileName to its last path
        // segment, and filePath is savePath plus that name. Example: name "a/b" and extension
        // "pdf" give "b.pdf".
        String saveName = localFileName(item.getFileName() + "." + item.getExtension());
        String filePath = savePath + saveName;
        bean.setSavePath(savePath);
        bean.setSaveName(saveName);
        bean.setFilePath(filePath);
        bean.setAction("download");
        bean.setModelId(type);
        bean.setSuffix(item.getExtension());
        return bean;
    }

    /**
     * Keeps only the final path segment of the name and turns a bare "." or ".." into "_" or "__".
     * null stays null. Example: "../x.txt" becomes "x.txt".
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            base = base.replace('.', '_');
        }
        return base;
    }

    private void deleteFile(final int deleteFileType, final IflytekFileRecordWraper item, final int
            position) {

        if (deleteFileTask != null && deleteFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteFileTask.cancel(true);
        }
        deleteFileTask = new BaseTask<Void, IflytekBaseResultBean>() {
            @Override
            protected IflytekBaseResultBean doInBackground(Void... params) {
                IflytekBaseResultBean result = null;
                try {
                    // A received file is deleted by its receive id, an own file by its file id
                    // plus the folder flag. Any other type leaves result null.
                    if (DELETE_RECEIVE_FILE == deleteFileType) {
                        result = api.deleteFileFromMyReceive(item.getReceiveId());
                    } else if (deleteFileType == DELETE_MY_FILE) {
                        result = api.deleteMyFile(item.isDir(), item.getFileId());
                    }
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };

        deleteFileTask.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean>() {
            @Override
            public void onSucess(IflytekBaseResultBean result) {
                // Success requires code 0 and data equal to true. The row is removed only if
                // position is still inside items, since the list may have changed since the dialog
                // opened.
                if (result.getCode() == 0 && (Boolean) result.getData() == true) {
                    if (position < items.size()) {
                        items.remove(position);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    FoxToast.showException(getApplicationContext(), result.getMessage(), Toast
                            .LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast
                        .LENGTH_SHORT);
            }
        });

        deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void shareFile(final IflytekFileRecordWraper item, final String remark, final String
            openIds) {

        if (shareFileTask != null && shareFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            shareFileTask.cancel(true);
        }
        shareFileTask = new BaseTask<Void, IflytekBaseResultBean>() {
            @Override
            protected IflytekBaseResultBean doInBackground(Void... params) {
                IflytekBaseResultBean result = null;
                try {
                    result = api.shareFile(item.getFileId(), remark, openIds);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };

        shareFileTask.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean>() {
            @Override
            public void onSucess(IflytekBaseResultBean result) {
                // Code 0 shows the success toast. Any other code shows the server's message.
                if (result.getCode() == 0) {
                    FoxToast.showToast(getApplicationContext(), R.string.share_err_ok, Toast
                            .LENGTH_SHORT);
                } else {
                    FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast
                            .LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast
                        .LENGTH_SHORT);
            }
        });

        shareFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added on each resume and removed only in onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof Message){
            Message msg = (Message)data;
            switch (msg.what){
                case 546:
                    // Message 546 resets the last clicked row to status 0 and marks it stopped in
                    // the adapter.
                    items.get(CurrentPos).setStatus(0);
                    adapter.setStop(true, items.get(CurrentPos));
                    adapter.notifyDataSetChanged();
                    LogUtil.debug("OnlineDisk", "yesaaaa");
                    break;
            }
        }

    }

    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh always asks for page 1, replacing the current rows.
            pageNum = 1;
            getListData(LOAD_REFREASH);
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            // The page number is advanced before the request, so the next page is appended.
            pageNum = pageNum + 1;
            getListData(LOAD_MORE);
        }
    }

    private class GetDataTaskListener implements BaseTask.TaskListener<List<IflytekFileRecordWraper>> {
        int type;

        public GetDataTaskListener(int type) {
            this.type = type;
        }

        @Override
        public void onSucess(List<IflytekFileRecordWraper> result) {

            // Both loading indicators stop, whichever kind of load finished.
            listview.stopRefresh();
            listview.stopLoadMore();

            // Download mode always replaces items with the full local listing and turns paging
            // off. An empty refresh shows the placeholder, but a non-empty one does not hide it
            // again here.
            if (pageType == PAGE_TYPE_DOWNLOAD) {
                if (CollectionUtils.isEmpty(result) && type == LOAD_REFREASH) {
                    updateEmptyStatus(true);
                }
                items.clear();
                items.addAll(result);
                adapter.setList(items);
                listview.disablePullLoad();
            } else {

                if (CollectionUtils.isEmpty(result) && type == LOAD_REFREASH) {
                    updateEmptyStatus(true);
                } else {
                    updateEmptyStatus(false);
                }
                // A page shorter than limit is the last one. Load-more stays off until a full page
                // comes back.
                if (result.size() < limit) {
                    listview.disablePullLoad();
                } else {
                    listview.setPullLoadEnable(loadMoreLister);
                }
                // A refresh clears the old rows first; load-more appends after them.
                if (type == LOAD_REFREASH) {
                    items.clear();
                }
                List<IflytekFileRecordWraper> removeItems = new ArrayList<IflytekFileRecordWraper>();
                for (IflytekFileRecordWraper t : result) {
                    // At the root, the entry named by the first literal is remembered as
                    // myappdataFolderId and marked as a system row. Inside that folder, the child
                    // with the next literal name is dropped, and the three names after it are
                    // marked as system rows.
                    if (parentId.equals(defaultFolderId) && "我的应用数据".equals(t.getFileName())) {
                        myappdataFolderId = t.getFileId();
                        t.setSys(true);
                    }

                    if (!StringUtils.isEmpty(myappdataFolderId) && parentId.equals
                            (myappdataFolderId)) {
                        String fileName = t.getFileName();
                         if ("云作业".equals(fileName)) {
                            removeItems.add(t);
                        } else if ("云备课".equals(fileName) || "云微课".equals(fileName) || "课堂实录" .equals(fileName)) {
                            t.setSys(true);
                        }
                    }
                }
                // Filtered rows are removed from the page before it is appended, so they never
                // reach the adapter.
                result.removeAll(removeItems);
                items.addAll(result);
                adapter.setList(items);
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast
                    .LENGTH_SHORT);
            // Marks the list load as failed and stops both indicators. The rows already shown are
            // kept.
            listview.setLoadFailed();
            listview.stopRefresh();
            listview.stopLoadMore();
        }
    }

    /**
     * Handler message codes. The first two are public; the download pair is sent only from
     * downloadFile.
     */
    public static final int MSG_NOTIFY_PROGRESSBAR = 5;
    public static final int MSG_NOTIFY_NET_ERROR = 8;
    private static final int DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE = 1001;
    private static final int DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST = 1002;

    private RemotoObserver observer = new RemotoObserver() {
        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            // Called on every status change of the remote manager. With nothing queued for 121 it
            // returns without messaging.
            ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
            if (queued.size() == 0) {
                return;
            }
            Message message = mHandler.obtainMessage();
            // On ERRED, every queued job is deleted, working through a separate copy of the list,
            // and the handler is told to reset all rows.
            if (OperatingStatus.ERRED == type) {
                List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
                for (RemoteJob job : queued) {
                    queuedCopy.add(job);
                }
                for (RemoteJob job : queuedCopy) {
                    manager.deleteRemote(job);
                }

                message.what = MSG_NOTIFY_NET_ERROR;
            } else {
                // Otherwise each job's file id and progress are copied into fresh rows. The
                // handler then applies them to matching items on its own thread.
                ArrayList<IflytekFileRecordWraper> queuedCopy = new ArrayList<IflytekFileRecordWraper>();
                for (RemoteJob job : queued) {
                    IflytekFileRecordWraper tmp = new IflytekFileRecordWraper();
                    tmp.setProgress(job.getProgress());
                    tmp.setFileId(job.getClassFile().getId());
                    queuedCopy.add(tmp);
                }

                message.obj = queuedCopy;
                message.what = MSG_NOTIFY_PROGRESSBAR;
            }
            mHandler.sendMessage(message);
        }
    };
}
