/*
 * Shows a paged, pull-to-refresh list of class records fetched from the server. Both pull gestures
 * go through getList, which sends either the search text or the selected class name, plus limit
 * and page, and merges the parsed result into datas. Tapping the title lazily loads the class list
 * and opens a popup filter; choosing a class sets className and refreshes. The search icon swaps
 * the header for a search view, and the isInSearchMode flag makes getList send courseName instead
 * of className. A tapped record opens a timeline screen, and a RESULT_HW_HAD_DELETE result removes
 * that record from the list.
 */
package com.iflytek.clouddisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.adapter.CloudDiskRecordAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.ClassRecordListModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.ClassRecordTimelineView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDiskClassRecordActivity extends InsideActivity implements View.OnClickListener {
    LoadingDialog dialogLoading;
    /**
     * LOAD_MORE and LOAD_REFREASH tell getList whether to append a page or replace the list, and
     * whether pageNum must be rolled back on failure.
     */
    private static final int LOAD_MORE = 272;  //后台返回的数据小于设定的数量的时候 pullLoadEnable设置为false
    private static final int LOAD_REFREASH = 273;
    /**
     * What the handler handles: it scrolls the list to the first row.
     */
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;
    /**
     * Result code that makes onActivityResult drop the record at CurrentPos.
     */
    public static final int RESULT_HW_HAD_DELETE = 1001;
    private Activity ctx;
    private EClassApplication app;
    XListView list;

    /**
     * Backing list for the adapter. A refresh clears it and a load-more appends to it.
     */
    private List<ClassRecordListModel.DataBean.CourseListBean> datas = new ArrayList<>();
    /**
     * Filter entries. Index 0 is always the "all" entry, and the list is empty until the first
     * successful class request.
     */
    private List<UserClazzModel> classes = new ArrayList<>();
    CloudDiskRecordAdapter adapter;
    private HomeworkFilterPopupListWindow filterWindow;
    private String className;
    /**
     * Page size sent as limit. It is also compared with the server's total to decide whether
     * load-more stays enabled.
     */
    private int limit=15;
    /**
     * 1-based page number. onRefresh resets it to 1, and onLoadMore moves it up before the
     * request.
     */
    private int pageNum=1;
    private HeaderView headerView;
    private Handler mHandler = new MHandler(this);
    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity alive. If the activity has been collected, the message is dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<CloudDiskClassRecordActivity> ref;

        public MHandler(CloudDiskClassRecordActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CloudDiskClassRecordActivity activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        activity.list.setSelection(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    View emptyView;

    private TextView title;
    private View header;

    FleafSearchView searchView;
    private boolean isSearchViewShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk_class_record);
        ctx = this;
        app = (EClassApplication) getApplication();
        initHeader(savedInstanceState);
        initSearcher();
        dialogLoading = new LoadingDialog(this);
        emptyView = findViewById(R.id.null_background);
        list = (XListView) findViewById(R.id.list);
        adapter = new CloudDiskRecordAdapter(this);
        list.setAdapter(adapter);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Reset before getList so the refresh requests page 1 again.
                pageNum=1;
                getList(LOAD_REFREASH);
                mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request and stepped back if the request fails.
                pageNum++;
                getList(LOAD_MORE);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView positions count its header views, so subtracting them gives the index
                // into datas. The range check ignores taps on a header or footer.
                int index= position-list.getHeaderViewsCount();
                if (index<0 || index>=datas.size())
                    return;
                ClassRecordListModel.DataBean.CourseListBean item = datas.get(index);
                // Remembered so onActivityResult knows which row to remove when the timeline
                // screen reports a deletion.
                CurrentPos = index;

                Intent intent = new Intent(ctx, ClassRecordTimelineView.class);
                intent.putExtra("key_record",item);
                startActivityForResult(intent,0);

            }
        });
        list.startRefresh();
    }

    private void initHeader(Bundle savedInstanceState) {
        header = findViewById(R.id.header);
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.getTvBack().setVisibility(View.VISIBLE);
        headerView.getTvBack().setText(R.string.back);
        title = headerView.getTitleTv();
        title.setText(R.string.app_name_class_record);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClassListAndShowWindow();
            }
        });
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its intrinsic size.
        Drawable right = getResources().getDrawable(R.drawable.action_expand);
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        title.setCompoundDrawables(null, null, right, null);
        headerView.getRivPlus().setVisibility(View.VISIBLE);
        headerView.getRivPlus().setImageResource(R.drawable.ic_search);
        headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchViewShow=true;
                resizeSearchPage(true);
            }
        });
    }

    private void initSearcher() {
        searchView = (FleafSearchView) findViewById(R.id.searchView);
        searchView.setHintText(R.string.cloud_weike_search_tips);
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Only stored and refreshed here. getList sends it as courseName only while
                // isInSearchMode is true.
                searchName=s;
                list.startRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every text change triggers a refresh. An empty query sets searchName to null, so
                // the request carries no courseName and returns the unfiltered list.
                if ("".equals(s)) {
                    searchName=null;
                    list.startRefresh();
                } else {
                    searchName=s;
                    list.startRefresh();
                }
                return false;
            }
        });
        searchView.supportCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving search mode makes later loads use className again. searchName is kept
                // but is not sent outside search mode.
                resizeSearchPage(false);
                isSearchViewShow = false;
                if (searchView.getSearchText().equals("")) {
                    list.startRefresh();
                }
                searchView.clearSearchText();

            }
        }, true);
    }

    String searchName;
    private int CurrentPos;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result Intent is handled. For a deletion, the row at CurrentPos (the
        // last tapped record) is removed locally without reloading.
        if (data!=null)
        switch (resultCode) {
            case RESULT_HW_HAD_DELETE:
               LogUtil.debug("dev_tag","ddddd");
                datas.remove(CurrentPos);
                adapter.notifyDataSetChanged();
                break;
        }
    }
    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    /**
     * hide keeps the dialog for reuse; it is dismissed only in onDestroy, before super.onDestroy.
     */
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
    }

    @Override
    protected void onDestroy() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * isInSearchMode picks the query parameter in getList. isSearchViewShow is set alongside it by
     * the callers and is what onKeyDown checks.
     */
    private void resizeSearchPage(boolean show) {
        if (show) {
            isInSearchMode = true;
            headerView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.getEditFocus();
        } else {
            isInSearchMode = false;
            headerView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        }
    }

    boolean isInSearchMode = false;

    private void getClassListAndShowWindow() {
        // Filled lazily on first open. The selected "all" entry at index 0 goes in before the
        // request; the list is cleared again if the request fails, so the next open retries it.
        if (CollectionUtils.isEmpty(classes)) {
            UserClazzModel temp = new UserClazzModel();
            temp.setClassName(getString(R.string.tag_all));
            temp.setSelected(true);
            classes.add(temp);
            RequestParams params = new RequestParams();
            showLoadingDialog();
            app.getClient().get(this, UrlConfig.CLASS_RECORD_GET_CLASSES, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    hideLoadingDialog();
                    // Clearing also removes the "all" entry added above, so the empty check passes
                    // on the next tap.
                    classes.clear();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    hideLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        // The window opens only for code 0. Parse errors show a warning and leave
                        // it closed.
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject != null) {
                                JSONArray classListArr = dataObject.getJSONArray("classList");
                                for (int j = 0; j < classListArr.length(); j++) {
                                    JSONObject clazzObject = (JSONObject) classListArr.get(j);
                                    String clazzName = clazzObject.getString("class");
                                    // Entries with an empty class name are skipped, so popup
                                    // positions match only the kept entries.
                                    if (!StringUtils.isEmpty(clazzName)) {
                                        UserClazzModel classObj = new UserClazzModel();
                                        classObj.setClassName(clazzName);
                                        classes.add(classObj);
                                    }

                                }
                            }
                            // Opens even when classList is empty, showing just the "all" entry.
                            showFilterWindow();
                        } else {
                            classes.clear();
                        }
                    } catch (Exception e) {
                        classes.clear();
                        FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            showFilterWindow();
        }
    }

    private void showFilterWindow() {
        // The window and its adapter are built once, on the first open, over the classes list.
        // Later opens only show it again.
        if (filterWindow == null) {
            filterWindow = new HomeworkFilterPopupListWindow(ctx);
            filterWindow.setAdapter(new QuickAdapter<UserClazzModel>(app, R.layout.item_list_popup, classes) {
                @Override
                protected void convert(BaseAdapterHelper helper, UserClazzModel item) {
                    helper.setText(R.id.text, item.getClassName());
                    if (item.isSelected()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    } else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });
            // Fills the screen below the header. For example, with a 1920 px screen, a 144 px
            // navigation bar and 50 dp converting to 150 px, the height is 1920 - 144 - 150 =
            // 1626.
            int wh = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - MathUtils.dip2px(this, 50);
            filterWindow.setHeight(wh);
            filterWindow.setWidth(UIhelper.getScreenWidth());
            filterWindow.setSelector(R.color.transparent);
            filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Undoes the opened state: clears the title's selected look set in
                    // showFilterWindow and restores full window alpha.
                    title.setSelected(false);
                    filterWindow.setWindowAlpha(1.0F);
                }
            });
            filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserClazzModel item = classes.get(position);
                    // Tapping the entry that is already selected only closes the window and does
                    // not reload.
                    if (!item.isSelected()) {
                        for (UserClazzModel clazz : classes)
                            clazz.setSelected(false);
                        item.setSelected(true);
                        // Position 0 is the "all" entry. An empty className makes getList omit the
                        // className parameter, so no class filter is applied.
                        if (position == 0)
                            className = "";
                        else
                            className = item.getClassName();
                        title.setText(item.getClassName());
                        list.startRefresh();
                    }
                    filterWindow.dismiss();
                }
            });
        }
        // Selected while the popup is open; onDismiss clears it.
        title.setSelected(true);
        filterWindow.showAsDropDown(header);
    }

    /**
     * Sends a single GET for page pageNum of size limit. While searching it filters only by
     * courseName, otherwise only by className, and omits the filter when that value is empty. Both
     * callbacks stop the refresh and load-more indicators, and on failure a load-more rolls
     * pageNum back so the same page is asked for next time.
     */
    public void getList(final int loadType) {
        // Offline: a toast, then stop refreshing and loading more. The empty view appears only for refresh loads.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            if (loadType == LOAD_REFREASH)
                emptyView.setVisibility(View.VISIBLE);
            // Undo the increment from onLoadMore so the next attempt requests the same page.
            if (loadType == LOAD_MORE)
                pageNum--;
            list.stopLoadMore();
            list.stopRefresh();
        } else {
            RequestParams params = new RequestParams();
            if (isInSearchMode) {
                if (!StringUtils.isEmpty(searchName))
                    params.put("courseName", searchName);
            } else {
                if (!StringUtils.isEmpty(className))
                    params.put("className", className);
            }
            params.put("limit", limit);
            params.put("page", pageNum);
            app.getClient().get(this, UrlConfig.CLASS_RECORD_GET_COURSES, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // Same rollback as in the offline branch. For example, a failing load-more of
                    // page 3 returns pageNum to 2.
                    if (loadType == LOAD_MORE)
                        pageNum--;
                    list.stopLoadMore();
                    list.stopRefresh();
                    if (loadType == LOAD_REFREASH)
                        emptyView.setVisibility(View.VISIBLE);
                    FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    list.stopLoadMore();
                    list.stopRefresh();
                    try {
                        // A non-JSON body, a non-zero code, a missing data object or any exception
                        // leaves datas unchanged and shows no message. The indicators have already
                        // been stopped above.
                        if (StringUtils.isJson(s)) {
                            Gson gson = new Gson();
                            ClassRecordListModel result = gson.fromJson(s, new TypeToken<ClassRecordListModel>() {
                            }.getType());
                            if (result.getCode() == 0) {
                                ClassRecordListModel.DataBean resultdata = result.getData();
                                if (resultdata != null) {
                                    List<ClassRecordListModel.DataBean.CourseListBean> temp = resultdata.getCourseList();
                                    // Reset first, so the list is visible again after an earlier
                                    // empty result; it is re-shown just below only for an empty
                                    // refresh.
                                    showEmptyView(false);
                                    // Load-more is decided by the server total, not by the size of
                                    // this page. With limit 15, a total of 12 turns load-more off,
                                    // while a total of 40 keeps it on for every page.
                                    if (resultdata.getTotal() < limit) {
                                        list.setPullLoadEnable(false);
                                        // An empty result shows the empty view only on refresh. On
                                        // load-more the existing rows stay as they are.
                                        if (resultdata.getTotal() == 0) {
                                            if (loadType == LOAD_REFREASH)
                                                showEmptyView(true);
                                        } else {
                                            // Refresh replaces the rows and load-more appends
                                            // them. The adapter is handed the same datas list each
                                            // time.
                                            if (loadType == LOAD_REFREASH)
                                                datas.clear();
                                            datas.addAll(temp);
                                            adapter.setList(datas);
                                        }
                                    } else {
                                        list.setPullLoadEnable(true);
                                        if (loadType == LOAD_REFREASH)
                                            datas.clear();
                                        datas.addAll(temp);
                                        adapter.setList(datas);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            });
        }

    }

    /**
     * Shows exactly one of the empty view and the list.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Same entry into search mode as the header's search icon.
            case R.id.search:
                isSearchViewShow = true;
                resizeSearchPage(true);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While searching, Back leaves search mode and consumes the key. Otherwise the
            // activity finishes, and the event still passes to super.
            if (isSearchViewShow) {
                resizeSearchPage(false);
                isSearchViewShow = false;
                searchView.clearSearchText();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
