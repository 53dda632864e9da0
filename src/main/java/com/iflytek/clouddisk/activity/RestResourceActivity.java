/*
 * Shows a paged, folder-by-folder listing of remote resources and lets the user open files or step
 * into folders. A refresh or load-more calls the data provider with the current parentId, pageNum
 * and limit. The response handler parses the JSON and passes the records to loadSucess, which
 * marks system entries, drops one entry and fills the adapter. A row of breadcrumb TextViews, each
 * tagged with its folder id and name, records the path. Tapping a crumb, tapping a folder or
 * pressing back changes parentId and restarts the refresh, so parentId and pageNum are state
 * shared by all these paths.
 */
package com.iflytek.clouddisk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.adapter.CloudDiskOtherAdapter;
import com.iflytek.eclass.views.BaseActivity;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileBaseBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileListData;
import com.iflytek.network.DataProvider;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class RestResourceActivity extends BaseActivity {

    public final static int MSG_NOTIFY_PROGRESSBAR = 5;
    public final static int MSG_NOTIFY_NET_ERROR = 8;

    /**
     * These tell the response handler whether a request appended a page or replaced the list; the
     * two values only need to differ.
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;

    private CloudDiskOtherAdapter adapter;
    private LoadMoreListener loadMoreListener;
    private Context context;

    private AppContext appContext;
    private int currentPos;

    @Bind(R.id.file_list)
    IXListView listview;

    private String savePath;

    @Bind(R.id.empty_view)
    View emptyView;

    //分页号
    private int pageNum = 1;
    //一页显示15条
    private int limit = 15;
    //类型
    private int type = 12;

    /**
     * Records accumulated across pages for the current folder: cleared on refresh, appended on
     * load-more, and indexed directly by item clicks.
     */
    private List<IflytekFileRecordWraper> items = new ArrayList<IflytekFileRecordWraper>();
    /**
     * Id of the root listing; loadSucess only looks for the app-data folder while parentId equals
     * it.
     */
    private String defaultFolderId = "0";
    private String defaultFolderName = "";
    private String parentId = defaultFolderId;

    /**
     * Filled from the root listing with the id of the entry whose name matches the app-data
     * literal. While it is empty, the child-folder filtering in loadSucess is skipped.
     */
    private String myappdataFolderId = "";

    @Bind(R.id.hs_file_nav)
    HorizontalScrollView hs_file_nav;

    @Bind(R.id.ll_file_nav)
    LinearLayout ll_file_nav;

    private Resources res;

    @Bind(R.id.ll_bottom)
    LinearLayout ll_bottom;

    @Bind(R.id.tv_delete)
    TextView tv_delete;

    private HeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk_other);
        context = this;
        res = getResources();
        appContext = AppContext.getInstance();

        // Local directory handed to the adapter, built from the current host's id.
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");

        initHeader(savedInstanceState);

        hs_file_nav.setVisibility(View.GONE);

        defaultFolderName = res.getString(R.string.cloud_disk_rest_resource_files);
        // The root crumb is added before the first refresh, so it is always the bottom entry; when
        // it is the only crumb, back finishes the activity.
        addNavView(defaultFolderName, defaultFolderId);
        initListView();
    }

    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.getTvBack().setVisibility(View.VISIBLE);
        headerView.getTvBack().setText(R.string.back);
        headerView.getTitleTv().setText(R.string.cloud_disk_rest_resource_files);
    }

    private void initListView() {

        adapter = new CloudDiskOtherAdapter(context, 0, savePath);
        listview.setAdapter(adapter);

        listview.setPullRefreshEnable(new RefreshListener());

        loadMoreListener = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreListener);

        listview.setOnItemClickListener(new ResourceItemClickListener());
        // Fires the refresh listener, which resets pageNum to 1 and requests the first page.
        listview.startRefresh();
    }

    private void getListData(int type) {
        // The handler carries type, so a failure can roll back pageNum and a success knows whether
        // to replace items.
        DataProvider.getRestResouceList(RestResourceActivity.this, parentId, pageNum, limit, new RestResouceResponseHandler(type));
    }


    /**
     * 处理返回键
     **/
    private void goBack() {
        // With two or more crumbs, back moves to the second-to-last one. For example, with crumbs
        // root, A, B and B open, index count-2 is A, so parentId becomes A's id, the title becomes
        // A's name and B is removed.
        if (ll_file_nav.getChildCount() >= 2) {
            Object[] object = (Object[]) (ll_file_nav.getChildAt(ll_file_nav.getChildCount() - 1 - 1)
                    .getTag());
            String tmpId = (String) object[0];
            String curTitle = (String) object[1];
            headerView.getTitleTv().setText(curTitle);
            parentId = tmpId;
            ll_file_nav.removeViewAt(ll_file_nav.getChildCount() - 1);
            listview.startRefresh();
        } else {
            finish();
        }
    }

    /**
     * Appends a breadcrumb whose tag is {folderId, folderName}; goBack and the click handler read
     * that array in this order.
     */
    private void addNavView(String folderName, String folderId) {

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        TextView tv = new TextView(context);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        Object[] objects = new Object[2];
        objects[0] = folderId;
        objects[1] = folderName;
        tv.setTag(objects);

        tv.setText(folderName + " > ");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object[] obj = (Object[]) v.getTag();
                String tmpId = (String) obj[0];
                parentId = tmpId;
                // Removes every crumb after the tapped one. With 4 crumbs and index 1,
                // removeViews(2, 2) drops the last two and leaves the tapped crumb last.
                int index = ll_file_nav.indexOfChild(v);
                ll_file_nav
                        .removeViews(index + 1, ll_file_nav.getChildCount() - index - 1);

                listview.startRefresh();
            }
        });
        ll_file_nav.addView(tv);
    }

    /**
     * 更新空数据界面状态
     */
    private void updateEmptyStatus(boolean isEmpty) {
        if (isEmpty) {
            listview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    private void loadSucess(List<IflytekFileRecordWraper> result, int type) {
        listview.stopRefresh();
        listview.stopLoadMore();

        // An empty refresh shows the empty view. An empty load-more keeps the list visible because
        // earlier pages are still shown.
        if (CollectionUtils.isEmpty(result)) {
            if (type == LOAD_REFREASH) {
                updateEmptyStatus(true);
            } else {
                updateEmptyStatus(false);
            }
        } else {
            updateEmptyStatus(false);
        }

        // A page shorter than limit means there are no more pages. With limit 15, a 9-item page
        // disables pull-to-load, while exactly 15 items keeps it on even if the next page turns
        // out empty.
        if (result.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreListener);
        }

        if (type == LOAD_REFREASH) {
            items.clear();
        }

        List<IflytekFileRecordWraper> removeItems = new ArrayList<>();

        for (IflytekFileRecordWraper t : result) {
            // In the root listing, the entry with the app-data name is marked as a system entry
            // and its id is remembered for the check below.
            if (parentId.equals(defaultFolderId) && "我的应用数据".equals(t.getFileName())) {
                myappdataFolderId = t.getFileId();
                t.setSys(true);
            }

            // Inside that remembered folder, one named entry is hidden and three others are marked
            // system.
            if (!StringUtils.isEmpty(myappdataFolderId) && parentId.equals(myappdataFolderId)) {
                String fileName = t.getFileName();
                if ("云作业".equals(fileName)) {
                    removeItems.add(t);
                    continue;
                }

                if ("云备课".equals(fileName) || "云微课".equals(fileName) || "课堂实录".equals(fileName)) {
                    t.setSys(true);
                }
            }
        }

        // Entries are removed after the loop because removing during the for-each would throw
        // ConcurrentModificationException.
        result.removeAll(removeItems);

        items.addAll(result);
        // The adapter receives the whole accumulated list, not just this page.
        adapter.setList(items);
    }

    private class RestResouceResponseHandler extends TextHttpResponseHandler {

        private int type;

        public RestResouceResponseHandler(int type) {
            this.type = type;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
            FoxToast.showException(getApplicationContext(),
                    R.string.ex_network_error, Toast.LENGTH_SHORT);
            if (type == LOAD_MORE) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again.
                pageNum--;
            }
            listview.setLoadFailed();
            listview.stopRefresh();
            listview.stopLoadMore();
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {

            List<IflytekFileRecordWraper> wrapers = new ArrayList<>();
            Gson gson = new Gson();
            IflytekBaseResultBean<IflytekOnlineDiskFileListData> mData = gson.fromJson(response,
                    new TypeToken<IflytekBaseResultBean<IflytekOnlineDiskFileListData>>() {
                    }.getType());

            // A non-zero code is handled exactly like a network failure, including the pageNum
            // rollback and showing the empty view.
            if (mData.getCode() == 0) {
                IflytekOnlineDiskFileListData fileListData = mData.getData();
                List<IflytekOnlineDiskFileBaseBean> fileList = fileListData.getFileList();
                for (IflytekOnlineDiskFileBaseBean iflytekOnlineDiskFileBaseBean : fileList) {
                    wrapers.add(iflytekOnlineDiskFileBaseBean.toFileRecordWraper());
                }

                loadSucess(wrapers, type);

            } else {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                if (type == LOAD_MORE) {
                    pageNum--;
                }
                listview.setLoadFailed();
                listview.stopRefresh();
                listview.stopLoadMore();
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh always restarts at page 1, and loadSucess then clears items because type
            // is LOAD_REFREASH.
            pageNum = 1;
            getListData(LOAD_REFREASH);
            // The empty view is hidden while the request runs; loadSucess or a failure decides
            // whether it shows again.
            emptyView.setVisibility(View.GONE);

        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {

        @Override
        public void onLoadMore() {
            // pageNum is incremented before the request; the handler decrements it again if the
            // request fails.
            pageNum++;
            getListData(LOAD_MORE);
        }
    }

    private class ResourceItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int mPostion, long id) {
            // Positions include list header views, so the header count is subtracted to index
            // items. With one header, position 3 maps to items[2].
            mPostion = mPostion - listview.getHeaderViewsCount();
            IflytekFileRecordWraper item = items.get(mPostion);
            currentPos = mPostion;
            // A file opens a detail screen for a result. A folder pushes a crumb, retitles the
            // header and reloads with that folder as parent.
            if (!item.isDir()) {
                Intent intent = new Intent(context, CloudDiskFileDetailActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("pageType", 0);
                adapter.setStop(false, item);
                item.setStatus(0);
                startActivityForResult(intent, 0);
            } else {
                addNavView(item.getFileName(), item.getFileId());
                headerView.getTitleTv().setText(item.getFileName());
                parentId = item.getFileId();
                listview.startRefresh();
            }
        }

    }

    public static final int RESULT_HW_HAD_DELETE = 1001; // 作业被删除
    private static final int DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE = 1001; // 下载成功，打开文件
    private static final int DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST = 1002; // 下载成功，通知 刷新列表

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so it walks up the folder path before leaving; returning true
        // stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
