/*
 * Shows a paged list of exam entries fetched from the server, with pull-to-refresh, load-more and
 * a drop-down popup under the header that picks the class the list is filtered by. onCreate builds
 * the class filter list and a de-duplicated subject list, wires the XListView listener, then
 * starts a refresh. Both refresh and load-more go through getData, which sends the shared page
 * counter and, unless the all-class entry is current, the class id. The response either replaces
 * or extends mExamModelList, and the flags isPullRefreshing and isLoadingMore stop the list
 * listener from starting a second request of the same kind while one is pending.
 */
package com.iflytek.clouddisk.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.iflytek.clouddisk.adapter.ExamAdapter;
import com.iflytek.clouddisk.bean.netbean.ExamListBean;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudDiskExamActivity extends InsideActivity {
    /** 上拉刷新 */
    private static final int LOAD_MORE = 0x110;
    /** 下拉刷新 */
    private static final int LOAD_REFREASH = 0x111;

    /**
     * Also used as the SharedPreferences file name in onCreate, so the stored class selection and
     * the cache markers all live in this one file.
     */
    public static final String TAG = "TeacherHomeworkListView";
    private TextView classOutside;
    private ExamAdapter mAdapter;
    private View header;
    private HeaderView headerView;
    private TextView title;
    /**
     * The same list object is handed to ExamAdapter in initUI and is only ever changed in place
     * (clear/addAll) followed by notifyDataSetChanged.
     */
    private List<ExamListBean.DataBean.ExamModelListBean> mExamModelList = new ArrayList<>();
    private View emptyView;
    private XListView mExamListView;
    private LinearLayout mLoadingLayout;
    /**
     * Set when a request of that kind starts and cleared on its success, failure or offline path;
     * the list listener checks them so a second request of the same kind does not start.
     */
    public boolean isLoadingMore = false, isPullRefreshing = false;
    private EClassApplication app;
    /**
     * Whether the class popup is treated as open; toggled by title clicks and cleared by popup
     * touches, item clicks and the outside view.
     */
    private boolean classesIsShowing;
    private PopupWindow classSelectionWindow;
    private ListView classpopListView;
    private SharedPreferences sp;
    /**
     * Stays empty unless a current user exists in onCreate, where it becomes the user id plus a
     * suffix; it is the key written when a different class is picked.
     */
    private String SP_KEY_SELECTED_CLASS_ID = "";
    /**
     * The filter entry used to build every request; set in initClazzFilterData, so that must run
     * before any getData call.
     */
    private UserClazzModel mCurrentClass;
    /**
     * Next page to request. Refresh resets it to 1 and each successful response increments it
     * before parsing, so after a refresh that loaded page 1 a load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Starts false; only while it is true does a refresh show mLoadingLayout, and it is cleared
     * right after that first showing.
     */
    boolean isFrist = false;
    private MyData myData = new MyData();

    /**
     * Holds the class filter entries shown in the popup and the derived subject list; init fills
     * the class list first, then the subjects.
     */
    private class MyData {
        List<SubjectModel> subjectModels = new ArrayList<SubjectModel>();
        List<UserClazzModel> classFilterList = new ArrayList<UserClazzModel>();

        void init() {
            initClazzFilterData();
            initSubject();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk_exam);
        app = (EClassApplication) getApplication();
        sp = getSharedPreferences(TAG, MODE_PRIVATE);
        if (app.getCurrentUser() != null) {
            SP_KEY_SELECTED_CLASS_ID = app.getCurrentUser().getUserId() + "_last_selected_class";
        }

        if (app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
            /** 讯飞语音 , 统计信息标示 */
            FlowerCollector.setUserID(CloudDiskExamActivity.this, app.getCurrentUser().getUserId());

        }
        // Only shows a notice when the application has no classes; startup goes on and still
        // builds the filter list.
        if (CollectionUtils.isEmpty(app.getClassList())) {
            UIhelper.showClassListException(this);
        }
        // Data is built before the list is started because a refresh reads mCurrentClass to decide
        // whether to send a classId.
        myData.init();
        initUI();
        initHeader(savedInstanceState);
        mExamListView.startRefresh();
    }

    private void initHeader(Bundle savedInstanceState) {
        header = findViewById(R.id.header);
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.getTvBack().setVisibility(View.VISIBLE);
        headerView.getTvBack().setText(R.string.back);
        title = headerView.getTitleTv();
        title.setText("全部班级");
        // The popup is created lazily on the first click; in both branches classOutside is then
        // made visible and the window is shown below the header.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClassPopwindow();
                if (!classesIsShowing) {
                    title.setSelected(true);
                    classesIsShowing = true;
                } else {
                    title.setSelected(false);
                    classSelectionWindow.dismiss();
                    classesIsShowing = false;
                }
                classOutside.setVisibility(View.VISIBLE);
                classSelectionWindow.showAsDropDown(header, 0, 0);
            }
        });
        Drawable right = getResources().getDrawable(R.drawable.action_expand);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is applied first.
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        title.setCompoundDrawables(null, null, right, null);
    }


    public void initUI() {
        mExamListView = (XListView) findViewById(R.id.stu_homework_list);
        emptyView = findViewById(R.id.null_background);
        classesIsShowing = false;
        mLoadingLayout = (LinearLayout) findViewById(R.id.list_header_view);
        mAdapter = new ExamAdapter(CloudDiskExamActivity.this, mExamModelList, app);
        mExamListView.setAdapter(mAdapter);
        mExamListView.setPullRefreshEnable(true);
        mExamListView.setPullLoadEnable(true);
        mExamListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Ignores a pull while a refresh is pending; the flag is cleared in getData's
                // offline branch, on success or in handleFail.
                if (!isPullRefreshing) {
                    isPullRefreshing = true;
                    page = 1;
                    getData(LOAD_REFREASH, page);
                }
            }

            @Override
            public void onLoadMore() {
                // With nothing loaded there is no page to continue from, so the footer is stopped
                // at once.
                if (mExamModelList.size() < 1) {
                    mExamListView.stopLoadMore();
                    return;
                }
                if (Util.isNetOn()) {
                    if (!isLoadingMore && !CollectionUtils.isEmpty(mExamModelList)) {
                        // The request is asynchronous, so the flag is set before any response can
                        // arrive and clear it again.
                        getData(LOAD_MORE, page);
                        isLoadingMore = true;
                    }
                } else {
                    NetAlertEnum.NO_NET.showToast();
                    mExamListView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Builds the popup entries: an all-class sentinel first, then one copy per class from the
     * application, all unselected at first.
     */
    private void initClazzFilterData() {
        String lastId = null;
        {
            UserClazzModel userAll = new UserClazzModel();
            userAll.setSelected(false);
            userAll.setClassName("全部班级");
            // The id "all_class" is the sentinel getData checks to leave classId out of the
            // request.
            userAll.setClassId("all_class");
            myData.classFilterList.add(userAll);
        }
        List<UserClazzModel> orin = app.getClassList();
        for (int i = 0; i < orin.size(); i++) {
            UserClazzModel o = orin.get(i);
            // Copies are made so that setting the selected flag here does not change the
            // application's own class models.
            UserClazzModel t = new UserClazzModel();
            t.setSelected(false);
            t.setClassName(o.getClassName());
            t.setClassId(o.getClassId());
            myData.classFilterList.add(t);
        }
        // With lastId null as initialized, the else branch runs and the all-class entry at index 0
        // becomes mCurrentClass.
        if (!StringUtils.isEmpty(lastId)) {
            for (UserClazzModel t : myData.classFilterList) {
                if (t.getClassId().equals(lastId)) {
                    t.setSelected(true);
                    mCurrentClass = t;
                    break;
                }
            }
        } else {
            mCurrentClass = myData.classFilterList.get(0);
            mCurrentClass.setSelected(true);
        }

    }

    /**
     * Builds the popup, its adapter and its listeners only once; later calls reuse the same
     * window, whose adapter reads myData.classFilterList.
     */
    private void createClassPopwindow() {
        if (classSelectionWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.class_select_list, null);

            classpopListView = (ListView) contentView.findViewById(R.id.class_list);
            classOutside = (TextView) contentView.findViewById(R.id.class_select_outside);
            // Full-screen and focusable, so it takes touches and key events while shown.
            classSelectionWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

            classSelectionWindow.setTouchable(true);

            classSelectionWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch above the popup (negative y) within the left sixth of the screen
                    // width closes the activity; on a 1080-pixel-wide screen that means x below
                    // 180, using integer division.
                    if (event.getX() < Util.getRealScreenSize()[0] / 6 && event.getY() < 0) {
                        finish();
                        return true;
                    }

                    // Any other touch resets the open state and title highlight and returns false
                    // so the window still handles the event itself.
                    classesIsShowing = false;
                    title.setSelected(false);
                    return false;
                }
            });
            // 设置popWindow的背景
            classSelectionWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background1));

            // 设置ListView的Adapter
            classpopListView.setAdapter(new QuickAdapter<UserClazzModel>(CloudDiskExamActivity.this, R.layout.clazz_select_item, myData.classFilterList) {
                @Override
                protected void convert(BaseAdapterHelper helper, UserClazzModel item) {
                    helper.setText(R.id.className, item.getClassName());
                    // The selected entry is drawn in orange with its tick visible; all others are
                    // black with the tick hidden.
                    if (item.isSelected()) {
                        helper.setTextColor(R.id.className, getResources().getColor(R.color.orange_txt));
                        helper.setVisible(R.id.select_tick, true);
                    } else {
                        helper.setTextColor(R.id.className, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.select_tick, false);
                    }
                }
            });

            // item选择的监听事件
            classpopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    UserClazzModel selected = myData.classFilterList.get(position);
                    title.setSelected(false);
                    classesIsShowing = false;
                    // Picking the class already in use only closes the popup, without a new
                    // request.
                    if (selected.getClassId().equals(mCurrentClass.getClassId())) {
                        classSelectionWindow.dismiss();
                    } else {
                        // A new pick is stored under the per-user key, made the only selected
                        // entry, shown as the title, and then reloads from page 1.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(SP_KEY_SELECTED_CLASS_ID, selected.getClassId());
                        editor.commit();
                        for (UserClazzModel model : myData.classFilterList) {
                            model.setSelected(false);
                        }
                        selected.setSelected(true);
                        mCurrentClass = selected;
                        title.setText(mCurrentClass.getClassName());
                        classSelectionWindow.dismiss();
                        page=1;
                        getData(CloudDiskExamActivity.LOAD_REFREASH, page);
                    }
                }
            });
        }
    }


    /**
     * Ends a refresh: hides the loading layout, stops the pull header and shows the empty view
     * only when the list holds no items.
     */
    private void updateEmptyStatus() {
        mLoadingLayout.setVisibility(View.GONE);
        mExamListView.stopRefresh();
        if (mExamModelList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one page request; type picks whether the result replaces or extends the list, and
     * apage is the page number sent.
     */
    public void getData(final int type, final int apage) {

        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            // Offline, a refresh clears its flag and shows the empty view but keeps the current
            // items; an offline load-more changes nothing here.
            if (type == LOAD_REFREASH) {
                isPullRefreshing = false;
                emptyView.setVisibility(View.VISIBLE);
                mExamListView.stopRefresh();
            }

        } else {
            // A refresh supersedes any load-more in progress, so the load-more flag and footer are
            // reset before the request goes out.
            if (type == LOAD_REFREASH) {
                isLoadingMore = false;
                mExamListView.stopLoadMore();
                if (isFrist) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    isFrist = false;
                } else {
                    mLoadingLayout.setVisibility(View.GONE);

                }
                emptyView.setVisibility(View.GONE);
            }

            RequestParams params = new RequestParams();
            params.put("page", apage);
            if (!mCurrentClass.getClassId().equals("all_class")) {
                params.put("classId", mCurrentClass.getClassId());
            }
            app.getClient().get(app, UrlConfig.getExamList, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    handleFail(type);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {


                    List<ExamListBean.DataBean.ExamModelListBean> tList = new ArrayList<ExamListBean.DataBean.ExamModelListBean>();
                    try {
                        // The counter advances on every successful HTTP response, even one whose
                        // body has a non-zero code or fails to parse.
                        page++;
                        ExamListBean resData = new Gson().fromJson(response, ExamListBean.class);
                        // Items are taken only when code is 0 and data is present; otherwise tList
                        // stays empty, so a refresh then shows the empty view.
                        if (resData != null && resData.getCode() == 0 && resData.getData() != null) {
                            tList.addAll(resData.getData().getExamModelList());
                        }

                        if (type == LOAD_MORE) {
                            mExamModelList.addAll(tList);
                            mAdapter.notifyDataSetChanged();
                            mExamListView.stopLoadMore();
                            isLoadingMore = false;
                        } else {
                            isPullRefreshing = false;
                            mExamModelList.clear();
                            mExamModelList.addAll(tList);
                            mAdapter.notifyDataSetChanged();
                            // Marks in the same preferences file, under the user id, that this
                            // user has completed a load.
                            if (app.getCurrentUser() != null) sp.edit().putString(app.getCurrentUser().getUserId(), "cache").apply();
                            updateEmptyStatus();
                        }
                    } catch (Exception e) {
                        // A load-more that throws keeps the current list; any other type takes the
                        // refresh path: the list is replaced by whatever tList holds and
                        // isPullRefreshing is cleared.
                        LogUtil.debug("考试报告列表", "" + e.getMessage()
                        );
                        if (type == LOAD_MORE) {
                            handleFail(type);
                            return;
                        }
                        isPullRefreshing = false;
                        mExamModelList.clear();
                        mExamModelList.addAll(tList);
                        mAdapter.notifyDataSetChanged();
                        if (app.getCurrentUser() != null) sp.edit().putString(app.getCurrentUser().getUserId(), "cache").apply();
                        updateEmptyStatus();
                    }
                }
            });
        }
    }

    /**
     * Undoes the pending state for the given type: load-more stops its footer, while a refresh
     * ends its header, updates the empty view and writes the same marker as a successful refresh.
     */
    private void handleFail(int type) {
        if (type == LOAD_MORE) {
            mExamListView.stopLoadMore();
            isLoadingMore = false;
        } else {
            updateEmptyStatus();
            isPullRefreshing = false;
            if (app.getCurrentUser() != null) sp.edit().putString(app.getCurrentUser().getUserId(), "cache").apply();
        }
    }

    /**
     * Handles only the popup's outside area, which closes the popup and clears the open state;
     * other ids are ignored.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.class_select_outside:
                classOutside.setVisibility(View.GONE);
                title.setSelected(false);
                classesIsShowing = false;
                classSelectionWindow.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Returns "all_class" while the all-class entry is selected.
     */
    public String getCurrentClassId() {
        return mCurrentClass.getClassId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds one subject entry per distinct non-empty subject id from the user's subject list; for
     * subjects A, A, B the first A-class and the B-class are kept, so the first class seen names
     * each subject.
     */
    private void initSubject() {
        if (CollectionUtils.isEmpty(myData.subjectModels)) {
            Set<String> subjectSet = new HashSet<String>();
            List<UserClazzModel> list = app.getUserSubjectList();
            for (UserClazzModel clazz : list) {
                if (StringUtils.isEmpty(clazz.getSubject()) || subjectSet.contains(clazz.getSubject())) {
                    continue;
                }
                subjectSet.add(clazz.getSubject());
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setSubjectId(clazz.getSubject());
                subjectModel.setSubjectName(clazz.getSubjectName());
                subjectModel.setClassId(clazz.getClassId());
                myData.subjectModels.add(subjectModel);
            }
        }

    }
}
