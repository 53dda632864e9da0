/*
 * Lists homework for the user's classes in a pull-to-refresh XListView, with paging and a class
 * filter popup opened from the header title. onCreate shows a loading dialog and asks HWDataHelper
 * to load classes. setClassData then stores them, requests page 1 for all classes, and builds the
 * filter list with a 全部班级 entry first. Refresh and load-more set page and loadMore and call
 * dataHelper.getData, with the loading flag guarding both. Results come back through setData,
 * which replaces or appends to data, stops the list's spinner and switches between the list and
 * the empty view. Picking another class in the popup sets classId and restarts the refresh.
 */
package com.iflytek.clouddisk.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.clouddisk.adapter.HomeWorkAdapter;
import com.iflytek.clouddisk.bean.netbean.HomeWorkListResponse;
import com.iflytek.clouddisk.util.HWDataHelper;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.xListView.XListView;
import com.iflytek.wrongquestion.model.FilterBean;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkActivity extends InsideActivity {
    private HeaderView headerView;
    private TextView headerTitle;
    private HomeworkFilterPopupListWindow headerFilterWindow;

    //数据list页面
    private XListView list_view;
    /**
     * Holds every page loaded so far. It is cleared only when setData receives a non-null refresh
     * result.
     */
    private List<HomeWorkListResponse.HomeworkBean> data = new ArrayList<>();
    //班级信息
    private List<FilterBean> classListForFilter = new ArrayList<>();
    /**
     * Position of the selected popup entry. It starts at 0, matching the entry setClassData marks
     * selected.
     */
    private int classPosition = 0;
    /**
     * loadMore tells setData whether to append and which spinner to stop. loading blocks new
     * refresh or load-more requests until setData clears it.
     */
    private boolean loadMore = false;
    private boolean loading = false;
    /**
     * page counts from 1. Load-more raises it before requesting, and setData lowers it again if
     * that request returns null.
     */
    private int page = 1;
    /**
     * null requests homework for all classes; otherwise it holds the chosen FilterBean's code.
     */
    private String classId = null;

    private HomeWorkAdapter adapter;
    private View empty;

    private HWDataHelper dataHelper;
    private EClassApplication app;
    private Context context;
    private LoadingDialog mLoadingDialog;
    private List<UserClazzModel> myClasses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (EClassApplication) this.getApplication();
        setContentView(R.layout.activity_cloud_disk_home_work);
        dataHelper = new HWDataHelper(this);
        initView(savedInstanceState);
        initData();
    }

    public void showLoadingDialog(){
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, "加载中");
        mLoadingDialog.show();
    }

    public void hideLoadingDialog(){
        if(mLoadingDialog!=null){
            DialogUtil.cancelDialog(mLoadingDialog);
        }
    }

    private void initView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        TextView back = headerView.getTvBack();
        back.setVisibility(View.VISIBLE);
        headerTitle = headerView.getTitleTv();
        headerTitle.setVisibility(View.VISIBLE);
        CommonUtil.restrictedTextViewWidth(this, headerTitle);
        headerTitle.setText("全部班级");
        Drawable drawable = getResources().getDrawable(R.drawable.action_expand);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first; without that the arrow would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        headerTitle.setCompoundDrawables(null, null, drawable, null);
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeaderFilterWindow(classListForFilter);
            }
        });

        list_view = (XListView) findViewById(R.id.list_view);
        list_view.setPullLoadEnable(true);
        list_view.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Ignored while another request is pending. A refresh resets page to 1 and clears
                // loadMore, so setData replaces the list.
                if (!loading) {
                    loading = true;
                    page = 1;
                    loadMore = false;
                    dataHelper.getData(page, classId);
                }
            }

            @Override
            public void onLoadMore() {
                // page goes up before the request. If setData then gets null, it steps page back
                // so the next load-more asks for the same page.
                if (!loading) {
                    loading = true;
                    page += 1;
                    loadMore = true;
                    dataHelper.getData(page, classId);
                }
            }
        });

        adapter = new HomeWorkAdapter(this, R.layout.item_cloud_disk_home_work);
        list_view.setAdapter(adapter);

        empty = findViewById(R.id.emptyView);
        empty.setVisibility(View.GONE);
    }

    private void showHeaderFilterWindow(final List<FilterBean> classList) {
        // The popup and its adapter are built only on the first open, around the list passed at
        // that time. Later calls reuse them and ignore the argument.
        if (headerFilterWindow == null) {
            headerFilterWindow = new HomeworkFilterPopupListWindow(this);
            headerFilterWindow.setAdapter(new QuickAdapter<FilterBean>(context, R.layout.item_list_popup, classList) {
                @Override
                protected void convert(BaseAdapterHelper helper, FilterBean item) {
                    helper.setText(R.id.text, item.getName());
                    if (item.isSelected()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    } else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });
            // Height is the screen height minus getNativeBarHeight and 45dp. For example, 1920px
            // minus 72px minus 135px (45dp at density 3) gives 1713px.
            int height = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - MathUtils.dip2px(this, 45F);
            headerFilterWindow.setHeight(height);
            headerFilterWindow.setWidth(UIhelper.getScreenWidth());
            headerFilterWindow.setSelector(R.color.transparent);
            headerFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    headerTitle.setSelected(false);
                    // Clears the selected state that was set on the title before showing, and sets
                    // window alpha back to 1.
                    headerFilterWindow.setWindowAlpha(1f);
                }
            });
            headerFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    headerFilterWindow.dismiss();

                    // Choosing the entry that is already selected only closes the popup. Otherwise
                    // the selection moves, the title shows the new name, and loading is cleared so
                    // a request for the old class still pending does not block the new refresh.
                    if (classPosition != position) {
                        classPosition = position;
                        FilterBean classModel = classList.get(position);
                        for (FilterBean c : classList) {
                            c.setSelected(false);
                        }
                        classModel.setSelected(true);
                        headerTitle.setText(classModel.getName());
                        loading = false;
                        classId = classModel.getCode();
                        list_view.startRefresh();
                    }

                }
            });
        }
        headerTitle.setSelected(true);
        headerFilterWindow.showAsDropDown(findViewById(R.id.header));
    }

    /**
     * Receives each getData result. Null leaves the list untouched, except that a failed load-more
     * steps page back by one.
     */
    public void setData(List<HomeWorkListResponse.HomeworkBean> info) {
        loading = false;
        if (loadMore) {
            list_view.stopLoadMore();
        } else {
            list_view.stopRefresh();
        }
        if (info == null) {
            if (loadMore) {
                page--;
            }
        } else {
            if (!loadMore) {
                data.clear();
            } else {
                // An empty extra page shows a no-more toast but still goes on to updateUI, which
                // keeps the list visible because earlier pages remain.
                if (info.size() == 0) {
                    ToastUtil.showNoticeToast(this, "没有更多作业了");
                }
            }
            data.addAll(info);
            // addClassInfo gets only the new page together with myClasses; the adapter then
            // receives the whole accumulated list.
            dataHelper.addClassInfo(info, myClasses);
            adapter.setData(data);
            updateUI(data);
        }
    }

    /**
     * Shows the empty view in place of the list when there is nothing to show, and the list
     * otherwise.
     */
    private void updateUI(List<HomeWorkListResponse.HomeworkBean> data) {
        if (data == null || data.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        showLoadingDialog();
        dataHelper.loadClasses();
    }

    public void setClassData(List<UserClazzModel> myClasses) {
        this.myClasses = myClasses;
        // With classes, the page 1 request for all classes goes out before the filter list is
        // built. With none, the empty view is shown and no homework request is made.
        if (myClasses != null && myClasses.size() > 0) {
            loading = true;
            dataHelper.getData(page, classId);
            FilterBean allClass = new FilterBean();
            allClass.setSelected(true);
            allClass.setName("全部班级");
            allClass.setCode(null);
            classListForFilter.add(allClass);
            for (UserClazzModel model : myClasses) {
                FilterBean modelForFilter = new FilterBean();
                modelForFilter.setSelected(false);
                modelForFilter.setName(model.getClassName());
                modelForFilter.setCode(model.getClassId());
                classListForFilter.add(modelForFilter);
            }
        } else {
            //直接走空页面
            updateUI(null);
        }
    }


}
