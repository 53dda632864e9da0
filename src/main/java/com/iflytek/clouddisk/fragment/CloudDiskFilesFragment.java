/*
 * Shows a two-tab file browser: cloud-disk folders loaded page by page from the online disk API,
 * and downloaded files listed from the local save path. Both list views share one refresh
 * listener, one load-more listener and one pageNum; refresh resets the page to 1, load-more
 * advances it, and getListData picks the source from curPageType at the moment the load starts,
 * running it on the AsyncTask thread pool. GetDataTaskListener, which also fixes the tab when it
 * is built, writes results into that tab's CloudDiskFileBean, switches the empty view, and for
 * cloud pages keeps load-more on only after a full page. Folder navigation is a row of breadcrumb
 * TextViews whose tags hold folder id and name; parentId names the folder being listed, and folder
 * taps, breadcrumb clicks and goBack each change it and restart the all-files list. The download
 * tab's adapter and data are built the first time showAllFiles runs.
 */
package com.iflytek.clouddisk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.iflytek.clouddisk.activity.CloudDiskFileDetailActivity;
import com.iflytek.clouddisk.adapter.CloudDiskFileAdapter;
import com.iflytek.clouddisk.bean.CloudDiskFileBean;
import com.iflytek.clouddisk.listener.ReturnController;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.clouddisk.util.FilesUtil;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileBaseBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileListData;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskFilesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * These tab values are compared against curPageType and are also passed to
     * CloudDiskFileAdapter and, for the cloud tab, into the detail activity as the "pageType"
     * extra.
     */
    private final int ALLFILES = 0;// 全部文件
    private final int DOWNLOAD_FILES = 2;// 已下载的文件

    /**
     * Passed to GetDataTaskListener; LOAD_REFREASH clears the cloud list before appending and is
     * the only type that can mark a tab empty.
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;

    private int curPageType = ALLFILES;

    private View view_indicator_left;//显示文件列表用的
    private View view_indicator_right;

    private RelativeLayout layout_all_file;
    private RelativeLayout layout_download_file;

    private IflytekOnlineDiskApiImpl api;

    private Context context;

    /**
     * "0" is the root folder id; parentId starts there and the first breadcrumb carries it, which
     * is how the root listing is recognised in GetDataTaskListener.
     */
    private String defaultFolderId = "0";
    private String defaultFolderName = "";
    private String parentId = defaultFolderId;
    /**
     * Learned while listing the root: the entry named "我的应用数据" supplies this id, and later
     * listings of that folder use it to hide or mark some children.
     */
    private String myappdataFolderId = "";// 我的应用数据根目录，用于进行隐藏
    private LinearLayout navLayout;
    private IXListView allFilesView;
    private IXListView downloadFileView;
    private CloudDiskFileAdapter adapterOfAllFiles;
    private CloudDiskFileAdapter adapterOfDownLoad;

    private CloudDiskFileBean allFileBean;
    private CloudDiskFileBean downloadFileBean;

    private ReturnController returnController;

    /**
     * 1-based page index shared by both tabs; the local listing does not use it.
     */
    private int pageNum = 1;

    /**
     * Page size for cloud listings; a page with fewer entries than this disables load-more.
     */
    private int limit = 10;

    private List<IflytekFileRecordWraper> allFilesData;
    private List<IflytekFileRecordWraper> downloadData;

    /**
     * The last task started for each tab, kept only so that the next load on the same tab can
     * cancel it if it is still running.
     */
    private BaseTask<Void, List<IflytekFileRecordWraper>> getDataTask;
    private BaseTask<Void, List<IflytekFileRecordWraper>> getLocalDataTask;

    private LoadMoreListener loadMoreLister;
    private RefreshListener refreshListener;

    private String savePath = "";

    /**
     * Stays true until showAllFiles first runs, which is when the download tab's adapter, data
     * list and bean are created.
     */
    private boolean firstClickDownload = true;

    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_disk_file, container, false);
        context = getActivity();
        api = new IflytekOnlineDiskApiImpl();
        savePath = CloudFileHelper.getFileSavePath();

        // 我的文件
        adapterOfAllFiles = new CloudDiskFileAdapter(context, ALLFILES, savePath);

        initView(view);

        return view;
    }

    /**
     * @title 初始化UI
     * @describe 初始化Views
     */
    private void initView(View view) {
        layout_all_file = (RelativeLayout) view.findViewById(R.id.layout_all_file);
        layout_download_file = (RelativeLayout) view.findViewById(R.id.layout_download_file);

        // These listeners use view_indicator_left and view_indicator_right, which are only
        // assigned further down; that works because no click can arrive before initView returns.
        layout_all_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (curPageType != ALLFILES) {
                    curPageType = ALLFILES;
                    view_indicator_left.setVisibility(View.VISIBLE);
                    view_indicator_right.setVisibility(View.GONE);
                    showAllFiles();
                }
            }
        });

        layout_download_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (curPageType != DOWNLOAD_FILES) {
                    curPageType = DOWNLOAD_FILES;
                    view_indicator_left.setVisibility(View.GONE);
                    view_indicator_right.setVisibility(View.VISIBLE);
                    showAllFiles();
                }
            }
        });

        view_indicator_left = view.findViewById(R.id.view_indicator_left);
        view_indicator_right = view.findViewById(R.id.view_indicator_right);

        allFilesView = (IXListView) view.findViewById(R.id.ixlist_all_files);
        downloadFileView = (IXListView) view.findViewById(R.id.ixlist_download_files);
        emptyView = view.findViewById(R.id.empty_view);


        navLayout = (LinearLayout) view.findViewById(R.id.ll_file_nav);

        // On first creation curPageType is still ALLFILES, so the root breadcrumb is always the
        // first child of navLayout.
        if (curPageType == ALLFILES) {
            // 添加导航
            defaultFolderName = getResources().getString(R.string.online_disk_all_file);
            addNavView(defaultFolderName, defaultFolderId);
        }
        refreshListener = new RefreshListener();
        loadMoreLister = new LoadMoreListener();
        allFilesView.setAdapter(adapterOfAllFiles);
        allFilesView.setPullRefreshEnable(refreshListener);
        allFilesView.setPullLoadEnable(loadMoreLister);

        // Both lists share one pair of listeners and one pageNum. Which source is loaded depends
        // on curPageType when the load starts.
        downloadFileView.setPullRefreshEnable(refreshListener);
        downloadFileView.setPullLoadEnable(loadMoreLister);


        allFilesData = new ArrayList<IflytekFileRecordWraper>();

        allFileBean = new CloudDiskFileBean(allFilesView, adapterOfAllFiles, allFilesData);
        allFilesView.setOnItemClickListener(this);
        downloadFileView.setOnItemClickListener(this);

        allFilesView.startRefresh();
    }


    /**
     * Shows whichever tab curPageType names, not only the cloud files; the tab click handlers set
     * curPageType before calling this. On the first call downloadFileBean is created, so a switch
     * back to the cloud tab later never finds it null.
     */
    public void showAllFiles() {
        // 首次点击显示已下载的
        if (firstClickDownload) {
            firstClickDownload = false;
            downloadData = new ArrayList<IflytekFileRecordWraper>();

            // 已下载的文件
            adapterOfDownLoad = new CloudDiskFileAdapter(context, DOWNLOAD_FILES, savePath);
            downloadFileBean = new CloudDiskFileBean(downloadFileView, adapterOfDownLoad, downloadData);
            downloadFileView.setAdapter(adapterOfDownLoad);
            downloadFileView.startRefresh();
        }
        if (curPageType == ALLFILES) {
            allFileBean.getIxListView().setVisibility(View.VISIBLE);
            downloadFileBean.getIxListView().setVisibility(View.GONE);

            // The empty view follows the flag that updateEmptyStatus stored for this tab, so
            // switching tabs restores each tab's own empty state.
            if (allFileBean.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            allFileBean.getIxListView().setVisibility(View.GONE);
            downloadFileBean.getIxListView().setVisibility(View.VISIBLE);

            if (downloadFileBean.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // Notified on every switch because isInTopLevel reports top level whenever the download
        // tab is showing.
        if (returnController != null) {
            returnController.onLevelChange();
        }
    }


    /**
     * 获取列表数据
     *
     * @param type 刷新还是加载 列表，刷新需要重新设置当前页和是否可加载更多
     */
    private void getListData(final int type) {
        // Only one load per tab is in flight. A running one is cancelled before a new one starts, e.g.
        // when the user opens a folder while its parent is still loading.
        final int pageType = curPageType;
        BaseTask<Void, List<IflytekFileRecordWraper>> runningTask = pageType == ALLFILES ? getDataTask : getLocalDataTask;
        if (runningTask != null && AsyncTask.Status.RUNNING == runningTask.getStatus()) {
            runningTask.cancel(true);
        }

        // doInBackground runs off the UI thread; any problem is reported with publishProgress and
        // the method still returns its list, which is empty when the cloud call failed before
        // adding entries.
        BaseTask<Void, List<IflytekFileRecordWraper>> task = new BaseTask<Void, List<IflytekFileRecordWraper>>() {
            @Override
            protected List<IflytekFileRecordWraper> doInBackground(Void... params) {
                List<IflytekFileRecordWraper> result = new ArrayList<IflytekFileRecordWraper>();
                try {

                    // The tab is taken when the load starts, and the listener delivers the
                    // result to that tab's list.
                    if (pageType == ALLFILES) {
                        // parentId and pageNum are read when the task runs, not when it is
                        // scheduled, so a change made in between is what gets requested.
                        IflytekBaseResultBean<IflytekOnlineDiskFileListData> orinResult = api.getAllFileList(parentId, pageNum, limit);
                        // A non-zero result code adds nothing and reports a network error instead.
                        if (orinResult.getCode() == 0) {
                            IflytekOnlineDiskFileListData data = orinResult.getData();
                            List<IflytekOnlineDiskFileBaseBean> list = data.getFileList();

                            for (IflytekOnlineDiskFileBaseBean bean : list) {
                                result.add(bean.toFileRecordWraper());
                            }
                        } else {
                            publishProgress(new AlbumConnectException(getString(R.string.ex_network_error)));
                        }
                    } else {
                        // The local listing ignores pageNum and limit and returns the whole
                        // directory each time.
                        result = FilesUtil.getLocalFileList(savePath);
                    }
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }

        };
        task.setTaskListener(new GetDataTaskListener(type));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Stored after execute so the next call for the same tab can find and cancel it.
        if (pageType == ALLFILES) {
            getDataTask = task;
        } else {
            getLocalDataTask = task;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudDiskFileBean filebean = getCurrentFileBean();
        // The adapter position includes header rows; for example, with one header the first file
        // row arrives as position 1 and maps to index 0.
        int mPostion = position - filebean.getIxListView().getHeaderViewsCount();
        IflytekFileRecordWraper item = filebean.getDatas().get(mPostion);
        filebean.setCurrenPos(mPostion);

        if (!item.isDir()) {
            // 如果是本地下载文件，直接打开
            if (DOWNLOAD_FILES == curPageType) {
                // A downloaded entry without a path gets savePath followed by its file id, the
                // same location the local listing reads from.
                if (StringUtils.isEmpty(item.getFilepath())) {
                    item.setFilepath(savePath + item.getFileId());
                }
                try {
                    FileUtils.openLocalFile(item.getFilepath(), context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // 非本地下载文件，进入详情页面
                // Files in the cloud tab open the detail activity for a result with request code
                // 0, carrying the item and the tab value.
                Intent intent = new Intent(context, CloudDiskFileDetailActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("pageType", curPageType);
                filebean.getAdapter().setStop(false, item);
                item.setStatus(0);
                startActivityForResult(intent, 0);
            }
        } else {
            // Folders open only in the cloud tab; a folder tapped in the download tab does
            // nothing.
            if (curPageType == ALLFILES) {
                addNavView(item.getFileName(), item.getFileId());
                parentId = item.getFileId();
                allFilesView.startRefresh();

                if (returnController != null) {
                    returnController.onLevelChange();
                }
            }
        }
    }

    private CloudDiskFileBean getCurrentFileBean() {
        return curPageType == ALLFILES ? allFileBean : downloadFileBean;
    }

    private IXListView getCurrentListView() {
        return curPageType == ALLFILES ? allFilesView : downloadFileView;
    }

    /**
     * The flag is stored even for a tab that is not showing, so showAllFiles can apply it when
     * that tab is selected later.
     */
    private void updateEmptyStatus(CloudDiskFileBean filebean, boolean empty) {
        filebean.setEmpty(empty);
        // The list and empty view are switched only for the tab on screen.
        if (filebean != getCurrentFileBean()) {
            return;
        }
        if (empty) {
            filebean.getIxListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            filebean.getIxListView().setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void addNavView(String folderName, String folderId) {
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        TextView tv = new TextView(context);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        Object[] objects = new Object[2];
        objects[0] = folderId;
        objects[1] = folderName;
        // The tag is an array of folder id then folder name; breadcrumb clicks and goBack read
        // index 0 to get the id.
        tv.setTag(objects);
        tv.setText(folderName + " > ");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tmpId = (String) ((Object[])v.getTag())[0];
                parentId = tmpId;
                int index = navLayout.indexOfChild(v);
                // Drops every breadcrumb after the clicked one; for example, with four crumbs and
                // a click on index 1 this removes two views starting at index 2, leaving root and
                // that folder.
                navLayout.removeViews(index + 1, navLayout.getChildCount() - index - 1);

                allFilesView.startRefresh();
            }
        });
        navLayout.addView(tv);
    }

    /**
     * 只有是全部文件并且是二级目录以上的才能点击返回按钮
     *
     * @return true 如果是二级目录以上的，false 其他情况
     */
    public boolean goBack() {
        boolean result = false;
        // Needs at least the root crumb plus one folder. For example, with crumbs [root, A, B] the
        // tag at index 1 gives A's id, parentId becomes A and B's crumb is removed.
        if (navLayout.getChildCount() >= 2 && curPageType == ALLFILES) {
            String tmpId = (String) ((Object[])navLayout.getChildAt(navLayout.getChildCount() - 1 - 1).getTag())[0];
            parentId = tmpId;
            navLayout.removeViewAt(navLayout.getChildCount() - 1);

            allFilesView.startRefresh();
            result = true;
        }

        // The controller is notified even when nothing was popped.
        if (returnController != null) {
            returnController.onLevelChange();
        }
        return result;
    }

    private class GetDataTaskListener implements BaseTask.TaskListener<List<IflytekFileRecordWraper>> {
        int type;
        /**
         * Set when the listener is built inside getListData, so results go to the tab that asked
         * for them even if the user has switched tabs since.
         */
        final int pageType = curPageType;

        public GetDataTaskListener(int type) {
            this.type = type;
        }

        @Override
        public void onSucess(List<IflytekFileRecordWraper> result) {
            CloudDiskFileBean filebean = pageType == ALLFILES ? allFileBean : downloadFileBean;
            IXListView ixListView = filebean.getIxListView();
            ixListView.stopRefresh();
            ixListView.stopLoadMore();

            // 已下载的
            if (pageType == DOWNLOAD_FILES) {
                if (returnController != null) {
                    returnController.onLevelChange();
                }

                // Only a refresh with no entries marks the tab empty; an empty load-more page
                // leaves the existing rows and hides the empty view.
                if (CollectionUtils.isEmpty(result) && type == LOAD_REFREASH) {
                    updateEmptyStatus(filebean, true);
                } else {
                    updateEmptyStatus(filebean, false);
                }

                // The download list is replaced as a whole on each load and load-more stays off,
                // since the local listing is never paged.
                downloadData.clear();
                downloadData.addAll(result);
                adapterOfDownLoad.setList(downloadData);

                downloadFileView.disablePullLoad();
            } else {
                if (CollectionUtils.isEmpty(result) && type == LOAD_REFREASH) {
                    updateEmptyStatus(filebean, true);
                } else {
                    updateEmptyStatus(filebean, false);
                }

                // With limit 10, a page of 7 entries turns load-more off, while a page of 10 turns
                // it back on for the next page.
                if (result.size() < limit) {
                    ixListView.disablePullLoad();
                } else {
                    ixListView.setPullLoadEnable(loadMoreLister);
                }

                if (type == LOAD_REFREASH) {
                    filebean.getDatas().clear();
                }


                List<IflytekFileRecordWraper> removeItems = new ArrayList<IflytekFileRecordWraper>();
                for (IflytekFileRecordWraper t : result) {
                    // parentId is read at delivery time, so this check applies to whatever folder
                    // is current when the result arrives.
                    if (parentId.equals(defaultFolderId) && "我的应用数据".equals(t.getFileName())) {
                        myappdataFolderId = t.getFileId();
                        t.setSys(true);
                    }
                    // Inside the app-data folder the "云作业" entry is dropped and the "云备课", "云微课"
                    // and "课堂实录" entries are marked as system items.
                    if (!StringUtils.isEmpty(myappdataFolderId) && parentId.equals(myappdataFolderId)) {
                        String fileName = t.getFileName();
                        if ("云作业".equals(fileName)) {
                            removeItems.add(t);
                        } else if ("云备课".equals(fileName) || "云微课".equals(fileName) || "课堂实录".equals(fileName)) {
                            t.setSys(true);
                        }
                    }
                }
                // Entries are removed after the loop because removing them while iterating would
                // throw ConcurrentModificationException.
                result.removeAll(removeItems);

                List<IflytekFileRecordWraper> datas = filebean.getDatas();
                // Refresh results land in the list cleared above, while load-more results are
                // appended after the rows already shown.
                datas.addAll(result);
                filebean.getAdapter().setList(datas);
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            FoxToast.showException(context, R.string.ex_network_error, 0);
            // Existing rows stay as they are on failure; only the requesting tab's list view is
            // reset.
            IXListView listview = pageType == ALLFILES ? allFilesView : downloadFileView;
            listview.setLoadFailed();
            listview.stopRefresh();
            listview.stopLoadMore();

            if (pageType == DOWNLOAD_FILES && returnController != null) {
                returnController.onLevelChange();
            }
        }
    }

    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // Because pageNum is shared, a refresh on either tab also resets paging for the other.
            pageNum = 1;
            getListData(LOAD_REFREASH);
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request, so getListData asks for the next page.
            pageNum++;
            getListData(LOAD_MORE);
        }

    }

    public void setReturnController(ReturnController returnController) {
        this.returnController = returnController;
    }

    public boolean isInTopLevel() {
        // Top level means the view is not built yet, only the root crumb is present, or the
        // download tab is showing.
        return null == navLayout || navLayout.getChildCount() < 2 || curPageType != ALLFILES;
    }

}
