/*
 * Shows paged results of a cloud-disk search for the query passed in the arguments under
 * "searchName", and opens a detail screen for a tapped row. getListData(true) fetches page 1 and
 * replaces the rows; it runs from the refresh listener, and submitting a new query restarts that
 * refresh. The load-more listener calls getListData(false) for the next page. Each request gets
 * its own response handler. That handler switches among the list, the error view and the no-data
 * view, appends into the datas list the adapter also holds, and stops both loading indicators.
 */
package com.iflytek.clouddisk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.iflytek.clouddisk.activity.CloudDiskBeikeDetailActivity;
import com.iflytek.clouddisk.adapter.CloudDiskBeikeAdapter;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.models.CloudBeikeListModel;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.network.DataProvider;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskSearchFragment extends BaseFragment {

    private LinearLayout root;
    private FleafSearchView searchView;

    private String searchName = null;
    private IXListView mListView;
    private View erroView;
    private View nodataView;
    private CloudDiskBeikeAdapter adapter;
    private Context context;
    public boolean hasMore = true;
    /**
     * Number of the last page merged into datas. It moves only on a non-empty successful response,
     * so a failed or empty load-more asks for the same next page again.
     */
    private int pageNum = 1;
    /**
     * Page size sent with each request. It is also the last-page test: a page with fewer rows than
     * this disables load-more.
     */
    private final int limitCount = 10;
    /**
     * Shared by reference with the adapter through setList in initUI. Rows are changed in place
     * and then announced with notifyDataSetChanged; replacing this list would detach it from the
     * adapter.
     */
    private List<CloudBeikeListModel.DataBean.FileListBean> datas = new ArrayList<>();
    private int CurrentPos;
    /**
     * One listener instance, handed to setPullLoadEnable at setup and whenever a full page
     * arrives, so load-more can be switched back on after disablePullLoad.
     */
    private final IXListViewLoadMore loadMore = new IXListViewLoadMore() {
        @Override
        public void onLoadMore() {
            getListData(false);
        }
    };

    @Override
    public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (LinearLayout)inflater.inflate(R.layout.fragment_cloud_disk_search, null);
        searchView = root.findViewById(R.id.searchView);
        mListView = root.findViewById(R.id.listView);
        erroView = root.findViewById(R.id.view_load_fail);
        nodataView = root.findViewById(R.id.view_no_data);
        nodataView.setVisibility(View.GONE);
        erroView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        context = getActivity();
        // Arguments must be present or this throws. A missing "searchName" leaves the query null,
        // which the search box shows as empty.
        searchName = getArguments().getString("searchName");
        // initUI must run before startRefresh, because the first request goes through the refresh
        // listener that initUI installs.
        initUI();
        pageNum = 1;
        mListView.startRefresh();
        return root;
    }

    private void getListData(final boolean refresh) {
        // Refresh always asks for page 1; load-more asks for the page after pageNum. Example: with
        // pages 1 and 2 loaded, pageNum is 2 and the request is for page 3.
        final int page = refresh ? 1 : pageNum + 1;
        // The same string is the request tag passed to DataProvider and the log tag.
        final String tag = "个人云盘主界面搜索";
        DataProvider.getSearchData(context, tag, searchName, page,
                limitCount, new TextHttpResponseHandler() {

                    // Any failure replaces the whole list with the error view, even when earlier
                    // pages are already shown.
                    private void onError(){
                        erroView.setVisibility(View.VISIBLE);
                        nodataView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        postGetData();
                    }

                    // An empty first page hides the list; an empty load-more keeps the rows of the
                    // earlier pages and stops asking for more.
                    private void onEmptyData() {
                        if (!refresh && !datas.isEmpty()) {
                            mListView.disablePullLoad();
                            postGetData();
                            return;
                        }
                        // On an empty refresh, datas keeps its old rows, but the list is hidden
                        // behind the no-data view.
                        erroView.setVisibility(View.GONE);
                        nodataView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        postGetData();
                    }

                    private void onSuccess(List<CloudBeikeListModel.DataBean.FileListBean> list) {
                        erroView.setVisibility(View.GONE);
                        nodataView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // Refresh resets the page counter and drops old rows before adding.
                        // Load-more advances the counter only now that the page has arrived.
                        if(refresh){
                            pageNum = 1;
                            datas.clear();
                        }else pageNum = pageNum + 1;
                        // A page shorter than limitCount is the last one, so load-more turns off.
                        if (list.size() < limitCount) mListView.disablePullLoad();
                        else mListView.setPullLoadEnable(loadMore);

                        datas.addAll(list);
                        adapter.notifyDataSetChanged();//刷新UI的方法
                        postGetData();
                    }

                    // One handler serves both refresh and load-more, so both indicators are
                    // stopped whichever one is running.
                    private void postGetData(){
                        mListView.stopLoadMore();
                        mListView.stopRefresh();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        LogUtil.debug(tag, "" + s);onError();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        LogUtil.debug(tag, "" + responseString);
                        if(responseString == null) onError();
                        else try{
                            // Gson returns null for an empty body, which the next check sends to
                            // the error view; malformed JSON throws and lands in the catch. A
                            // missing data object or file list counts as empty, not as an error.
                            CloudBeikeListModel resp = new Gson().fromJson(responseString, CloudBeikeListModel.class);
                            if(resp == null) onError();
                            else if(resp.getData() == null || resp.getData().getFileList() == null || resp.getData().getFileList().size() == 0) onEmptyData();
                            else onSuccess(resp.getData().getFileList());
                        }catch (Exception e){
                            LogUtil.debug(tag, ""+e.getMessage()); onError();
                        }
                    }
                });
    }

    private void initUI(){
        adapter = new CloudDiskBeikeAdapter(getActivity());
        mListView.setAdapter(adapter);
        adapter.setList(datas);
        mListView.setPullLoadEnable(loadMore);

        mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                getListData(true);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count list headers, so they are shifted back. Taps that fall
                // outside datas, such as on headers or footers, are ignored.
                int realPosition = position - mListView.getHeaderViewsCount();
                if(realPosition >= 0 && realPosition < datas.size()){
                    CloudBeikeListModel.DataBean.FileListBean item = datas.get(realPosition);
                    CurrentPos = realPosition;
                    Intent intent = new Intent(context, CloudDiskBeikeDetailActivity.class);
                    adapter.setStop(false, item);
                    // The detail screen receives only the file id, under the "fileId" extra, and
                    // is started for a result with request code 0.
                    intent.putExtra("fileId", item.getFid());
                    startActivityForResult(intent, 0);
                }
            }
        });

        //初始化搜索控件
        searchView.setText(searchName == null ? "" : searchName);
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query replaces searchName and restarts the refresh, so results start
                // again from page 1 of the new query.
                searchName = query;
                mListView.startRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

}
