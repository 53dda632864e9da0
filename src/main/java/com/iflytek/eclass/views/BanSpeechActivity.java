/*
 * Screen where a teacher bans or lifts the speech ban of students, one class at a time, in a
 * letter-grouped list with an alphabetic fast scroller. Startup builds the class choices from the
 * application's class list, then chains two requests: the per-class student lists fill MyData, and
 * on success the banned-status query marks each student and sets dataLoadComplete. MyData holds
 * all per-class state and switches the adapter's list when the class filter popup picks another
 * class. Multi mode selects several students and sends one ban or unban request; a failed request
 * reloads everything from the student query onward.
 */
package com.iflytek.eclass.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.BanSpeechAdapter;
import com.iflytek.eclass.models.BaseResultModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.model.BanSpeechBean;
import com.iflytek.wrongquestion.model.FilterBean;
import com.iflytek.wrongquestion.model.ListContactsBean;
import com.iflytek.wrongquestion.model.SpeechBannedStudentBean;
import com.iflytek.wrongquestion.model.SpeechBannedStudentData;
import com.iflytek.wrongquestion.model.StudentListBanChatBean;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.QuickAlphabeticBar;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class BanSpeechActivity extends InsideActivity {

    /**
     * Outcome handed to each query's local handle method; DATA_ERROR is produced only when the
     * student list count does not match the class count.
     */
    private enum QueryState {
        NET_FAIL, DATA_ERROR, SUCCESS
    }

    /**
     * Created in onCreate and dismissed and nulled in onDestroy; the null checks in show and hide
     * let late network callbacks after destroy skip the dialog.
     */
    private LoadingDialog dialogLoading;
    @Bind(R.id.header)
    View header;
    private RotateImageView headerBack;
    private TextView headerTitle;
    private HeaderView headerView;
    private HomeworkFilterPopupListWindow headerFilterWindow;
    private TextView tvRight;
    @Bind(R.id.layout_all)
    RelativeLayout layout_all;
    @Bind(R.id.iv_select_all)
    ImageView iv_select_all;
    @Bind(R.id.view_group_fast_scroller)
    QuickAlphabeticBar quickBar;
    @Bind(R.id.listview)
    IXListView list;
    @Bind(R.id.view_group_letter_card)
    TextView cardWindow;
    @Bind(R.id.layout_multi_operator)
    LinearLayout layout_multi_operator;
    @Bind(R.id.ban_multi)
    Button ban_multi;
    @Bind(R.id.cancel_ban_multi)
    Button cancel_ban_multi;
    private MyData myData;
    private EClassApplication app;
    /**
     * Becomes true only after the banned-status query succeeds; until then taps on the title and
     * the right header button are ignored. Nothing shown sets it back to false.
     */
    private boolean dataLoadComplete = false;

    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
    }

    /**
     * True while a finger is on the quick bar, so the scroll listener leaves the letter card alone
     * during that time.
     */
    private boolean isLetterCardShowLetter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogLoading != null) {
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ban_speech);
        dialogLoading = new LoadingDialog(this, false);
        init(savedInstanceState);
    }

    /**
     * Builds one FilterBean per class with only the first marked selected; MyData takes that first
     * entry as the selected class, so the class list is expected to be non-empty.
     */
    private void init(Bundle savedInstanceState) {
        app = (EClassApplication) getApplication();
        List<UserClazzModel> myClazz = app.getClassList();
        List<FilterBean> filterBeanList = new ArrayList<FilterBean>();
        for (int i = 0; i < myClazz.size(); i++) {
            UserClazzModel ucm = myClazz.get(i);
            FilterBean f = new FilterBean();
            f.setCode(ucm.getClassId());
            f.setName(ucm.getClassName());
            f.setSelected(i == 0);
            filterBeanList.add(f);
        }
        // myData must exist before the init steps below, since the header reads its class names
        // and the list takes its adapter.
        myData = new MyData(filterBeanList);
        initHead(savedInstanceState);
        initList();
        initBottomOperator();
        initData();
    }

    /**
     * Starts the load chain; the banned-status query runs only from the student query's success.
     */
    private void initData() {
        getStudentData();
    }

    /**
     * Second step of the load chain, called only after the student lists were stored, because it
     * marks beans that must already exist in beanMap.
     */
    private void getSpeechBannedStudentData() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            showLoadingDialog();
            DataProvider.querySpeechBannedStudents(app, this, "查询学生禁言信息", new TextHttpResponseHandler() {

                private void handle(QueryState state) {
                    hideLoadingDialog();
                    if (state == QueryState.NET_FAIL) {
                        ToastUtil.showNoticeToast(BanSpeechActivity.this, "网络错误，查询学生禁言信息失败");
                    } else if (state == QueryState.DATA_ERROR) {
                        ToastUtil.showNoticeToast(BanSpeechActivity.this, "数据错误，查询学生禁言信息失败");
                    } else if (state == QueryState.SUCCESS) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtil.info("查询学生禁言信息", responseString);
                    handle(QueryState.NET_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.info("查询学生禁言信息", responseString);
                    try {
                        SpeechBannedStudentData data = new Gson().fromJson(responseString, SpeechBannedStudentData.class);
                        // A parsed response without a result is reported the same way as a network
                        // failure, and dataLoadComplete stays false.
                        if (data != null && data.getResult() != null) {
                            myData.setStudentBanSpeechData(data.getResult());
                            handle(QueryState.SUCCESS);
                            // Set after handle, so the header actions unlock only once the banned
                            // flags are applied.
                            dataLoadComplete = true;
                        } else {
                            handle(QueryState.NET_FAIL);
                        }
                    } catch (Exception e) {
                        LogUtil.info("查询学生禁言信息", e.getMessage());
                        handle(QueryState.NET_FAIL);
                    }
                }
            });
        }
    }

    /**
     * First step of the load chain; also rerun after a failed ban so the list is rebuilt from the
     * server.
     */
    private void getStudentData() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            showLoadingDialog();
            DataProvider.querySubjectListByClass(app, this, "查询学生列表", new TextHttpResponseHandler() {

                private void handle(QueryState state) {
                    hideLoadingDialog();
                    if (state == QueryState.NET_FAIL) {
                        ToastUtil.showNoticeToast(BanSpeechActivity.this, "查询学生列表失败");
                    } else if (state == QueryState.DATA_ERROR) {
                        ToastUtil.showNoticeToast(BanSpeechActivity.this, "数据错误");
                    } else if (state == QueryState.SUCCESS) {
                        getSpeechBannedStudentData();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtil.info("查询班级的学生列表", responseString);
                    handle(QueryState.NET_FAIL);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.info("查询班级的学生列表", responseString);
                    Gson gson = new Gson();
                    // the response is a bare array; wrap it so it parses into ListContactsBean
                    String newString = "{'list':" + responseString + "}";
                    try {
                        ListContactsBean listContactsBean = gson.fromJson(newString, ListContactsBean.class);
                        if (listContactsBean == null) {
                            handle(QueryState.NET_FAIL);
                        } else {
                            List<StudentListBanChatBean> list = listContactsBean.getList();
                            if (list == null) {
                                handle(QueryState.NET_FAIL);
                            } else {
                                // One list is expected per class: with 3 classes but 2 returned
                                // lists the result is DATA_ERROR, the banned query is skipped and
                                // the screen stays locked.
                                if (list.size() == myData.classesFromApp.size()) {
                                    myData.setClassesFromNet(list);
                                    handle(QueryState.SUCCESS);
                                } else {
                                    handle(QueryState.DATA_ERROR);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.info("查询班级的学生列表", e.getMessage());
                        handle(QueryState.NET_FAIL);
                    }
                }

            });
        }
    }

    /**
     * Ties the list to MyData's adapter and the quick bar; the letter card shows the pressed
     * letter while touching, or the current letter while flinging.
     */
    private void initList() {
        list.setAdapter(myData.adapter);
        quickBar.setListView(list);
        quickBar.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
            @Override
            public void onLetterPressed(String letter) {
                isLetterCardShowLetter = true;
                // An empty letter from the bar falls back to the first letter recorded for the
                // selected class.
                String s = StringUtils.isEmpty(letter) ? myData.letterMap.get(myData.selectedClassId).get(0) : letter;
                cardWindow.setText(s);
                cardWindow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLetterReleased(String letter) {
                isLetterCardShowLetter = false;
                cardWindow.setVisibility(View.GONE);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isLetterCardShowLetter) {
                    cardWindow.setVisibility(View.GONE);
                    // The card may show only during a fling; any other scroll state hides it on
                    // the next onScroll.
                    isLetterCardVisible = (scrollState == SCROLL_STATE_FLING);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLetterCardShowLetter) {
                    // While flinging, the card shows the letter of the first visible row of the
                    // selected class.
                    if (isLetterCardVisible && !CollectionUtils.isEmpty(myData.beanMap.get(myData.selectedClassId))) {
                        cardWindow.setText(getScrollString(firstVisibleItem));
                        cardWindow.setVisibility(View.VISIBLE);
                    } else if (!isLetterCardVisible) {
                        cardWindow.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });
    }

    /**
     * Positions outside the selected class list give an empty string; with 5 rows, pos 5 or -1
     * yields "".
     */
    private String getScrollString(int pos) {
        return (pos < 0 || pos >= myData.beanMap.get(myData.selectedClassId).size()) ? "" : myData.beanMap.get(myData.selectedClassId).get(pos).getFirstString();
    }

    private boolean isLetterCardVisible;

    /**
     * The bottom bar stays hidden until multi mode; ban_multi sends action 1 and cancel_ban_multi
     * sends action 0.
     */
    private void initBottomOperator() {
        layout_multi_operator.setVisibility(View.GONE);
        ban_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiBan(1);
            }
        });
        cancel_ban_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiBan(0);
            }
        });
    }

    /**
     * Action 1 bans and 0 lifts the ban. The selection is read and cleared, and local banned flags
     * updated, before the request is sent; an empty id string only shows a toast.
     */
    private void multiBan(int action) {
        String ids = myData.getMultiActionIdsAndReset(action);
        if (ids != null && ids.length() > 0) {
            ban(true, ids, action);
        } else {
            ToastUtil.showNoticeToast(this, "请选择至少一个学生");
        }
    }

    private void initHead(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerBack = headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        headerTitle = headerView.getTitleTv();
        headerTitle.setMaxEms(16);
        CommonUtil.restrictedTextViewWidth(this, headerTitle);
        headerTitle.setText(myData.classNames.get(myData.selectedClassId));
        Drawable right = getResources().getDrawable(R.drawable.action_expand);
        // setCompoundDrawables draws nothing unless the drawable's bounds were set first.
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        headerTitle.setCompoundDrawables(null, null, right, null);
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataLoadComplete)
                    showHeaderFilterWindow(myData.classesFromApp);
            }
        });
        tvRight = headerView.getOperateTextView();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("禁言多人");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataLoadComplete) {
                    // Multi mode toggles only when the selected class has rows; otherwise a toast
                    // is shown.
                    if (myData.beanMap.get(myData.selectedClassId) != null && myData.beanMap.get(myData.selectedClassId).size() > 0) {
                        myData.changeMode(!myData.singleMode);
                    } else {
                        ToastUtil.showNoticeToast(BanSpeechActivity.this, "没有学生");
                    }
                }
            }
        });
        iv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myData.selectAll();
                // The icon follows the new selectAll value after MyData toggles it.
                iv_select_all.setImageResource(myData.selectAll ? R.drawable.forum_members_checked : R.drawable.circle_none_gray);
            }
        });

        changeUIMode(myData.singleMode);
    }

    /**
     * Each mode switch resets the select-all icon. Multi mode shows the select-all row and the
     * bottom bar and relabels the right button, and single mode hides both.
     */
    private void changeUIMode(boolean singleMode) {
        iv_select_all.setImageResource(R.drawable.circle_none_gray);
        if (!singleMode) {
            tvRight.setText("取消");
            layout_all.setVisibility(View.VISIBLE);
            layout_multi_operator.setVisibility(View.VISIBLE);
        } else {
            tvRight.setText("禁言多人");
            layout_all.setVisibility(View.GONE);
            layout_multi_operator.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes the screen and is reported as handled; every other key returns false.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    private void goBack() {
        finish();
    }

    /**
     * The popup and its adapter are built once on the first call, and later calls reuse them with
     * the filters list captured then, which is the same classesFromApp list each time.
     */
    private void showHeaderFilterWindow(final List<FilterBean> filters) {
        if (headerFilterWindow == null) {
            headerFilterWindow = new HomeworkFilterPopupListWindow(this);

            headerFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app,
                    R.layout.item_list_popup, filters) {
                @Override
                protected void convert(BaseAdapterHelper helper, FilterBean item) {
                    helper.setText(R.id.text, item.getName());
                    if (item.isSelected()) {
                        helper.setTextColor(R.id.text,
                                getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    } else {
                        helper.setTextColor(R.id.text,
                                getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });
            // Full screen height minus the navigation bar minus 50dp of header; for example 1920 -
            // 120 - 150 (50dp at density 3) = 1650 px.
            int windowHeight = UIhelper.getScreenHeight()
                    - UIhelper.getNativeBarHeight()
                    - MathUtils.dip2px(this, 50.0F);
            headerFilterWindow.setHeight(windowHeight);
            headerFilterWindow.setWidth(UIhelper.getScreenWidth());
            headerFilterWindow.setSelector(R.color.transparent);

            headerFilterWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            headerTitle.setSelected(false);
                            headerFilterWindow.setWindowAlpha(1F);
                        }
                    });

            headerFilterWindow
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Picking the class already shown only closes the popup.
                            if (myData.selectedClassId.equals(filters.get(position).getCode())) {
                                headerFilterWindow.dismiss();
                            } else {
                                FilterBean item = filters.get(position);
                                // Clears every mark and then marks the tapped class so the popup
                                // shows a single selection.
                                if (!item.isSelected()) {
                                    for (FilterBean bean : filters) {
                                        bean.setSelected(false);
                                    }
                                    item.setSelected(true);
                                    headerTitle.setText(item.getName());
                                    // Switching class also forces single mode and swaps the
                                    // adapter's list and quick bar index.
                                    myData.setSelectedClassId(item.getCode());
                                }
                                headerFilterWindow.dismiss();
                            }
                        }
                    });
        }

        // The title stays selected while the popup is open; onDismiss clears it and restores the
        // window alpha.
        headerTitle.setSelected(true);
        headerFilterWindow.showAsDropDown(header);

    }

    /**
     * status 1 bans and 0 lifts the ban for the comma-separated ids. On success nothing more
     * happens, because the local flags were already updated; a false result or a parse failure
     * reloads the whole list.
     */
    public void ban(boolean multi, String userIds, int status) {
        showLoadingDialog();
        DataProvider.banSpeech(app, this, "学生禁言", userIds, status, -1L, new TextHttpResponseHandler() {

            private void handleResult(boolean success) {
                hideLoadingDialog();
                if (!success) {
                    ToastUtil.showNoticeToast(BanSpeechActivity.this, "操作失败");
                    getStudentData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.info("学生禁言", "" + responseString);
                handleResult(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.info("学生禁言", responseString);
                try {
                    BaseResultModel model = new Gson().fromJson(responseString, BaseResultModel.class);
                    // A null model throws inside the try and is treated as a failure.
                    handleResult(model.getResult());
                } catch (Exception e) {
                    LogUtil.info("学生禁言", e.getMessage());
                    handleResult(false);
                }

            }
        });
    }

    /**
     * Per-class state keyed by class id, plus the current mode, selection and adapter shared by
     * all classes.
     */
    private class MyData {

        boolean singleMode = true;
        boolean selectAll = false;
        String selectedClassId = "";
        BanSpeechAdapter adapter;
        List<FilterBean> classesFromApp = new ArrayList<>();
        Map<String, String> classNames = new HashMap<>();
        /**
         * Each class's rows with letter-only header items placed before the first student of each
         * letter.
         */
        Map<String, List<BanSpeechBean>> beanMap = new HashMap<>();
        /**
         * Letters of each class in the order they were first met while building its rows.
         */
        Map<String, List<String>> letterMap = new HashMap<>();

        public MyData(List<FilterBean> filterBeanList) {
            classesFromApp = filterBeanList;
            selectedClassId = classesFromApp.get(0).getCode();
            adapter = new BanSpeechAdapter(BanSpeechActivity.this);
            // beanMap is still empty here, so the adapter first receives null until
            // setClassesFromNet fills it.
            adapter.setData(beanMap.get(selectedClassId));

            for (FilterBean bean : classesFromApp) {
                classNames.put(bean.getCode(), bean.getName());
            }
        }

        /**
         * Rebuilds the rows of every class from the server lists. Each class is sorted, its
         * students are wrapped in beans in the current mode, and headers are inserted: students
         * A1, A2, B1 become rows [A, A1, A2, B, B1]. It ends by pointing the adapter at the
         * selected class.
         */
        public void setClassesFromNet(List<StudentListBanChatBean> classesFromNet) {
            beanMap.clear();
            List<BanSpeechBean> bsbl;
            BanSpeechBean bsb;
            for (StudentListBanChatBean bean : classesFromNet) {
                bean.sortSelf();
                bsbl = new ArrayList<BanSpeechBean>();
                for (StudentListBanChatBean.ConnectorBean cb : bean.getConnector()) {
                    bsb = new BanSpeechBean();
                    bsb.setConnectorBean(cb);
                    bsb.setInSingleOperateMode(singleMode);
                    bsb.setSelected(false);
                    bsbl.add(bsb);
                }

                List<String> letters = letterMap.get(bean.getClassId());
                if (letters == null) letters = new ArrayList<>();
                String beanLetter;
                // insert a letter-only header item before the first student of each letter
                if (bsbl != null && bsbl.size() > 0) {
                    List<BanSpeechBean> beans = new ArrayList<>();
                    for (BanSpeechBean bb : bsbl) {
                        beanLetter = bb.getLetter();
                        if (!letters.contains(beanLetter)) {
                            BanSpeechBean tmp = new BanSpeechBean();
                            tmp.setLetter(beanLetter);
                            letters.add(beanLetter);
                            beans.add(tmp);
                        }
                        beans.add(bb);
                    }
                    bsbl.clear();
                    bsbl.addAll(beans);
                }
                letterMap.put(bean.getClassId(), letters);

                beanMap.put(bean.getClassId(), bsbl);
            }
            changeAdapterDataSource();
        }

        /**
         * Forces single mode before swapping data, so no selection survives a class change.
         */
        public void setSelectedClassId(String selectedClassId) {
            this.selectedClassId = selectedClassId;
            changeMode(true);
            changeAdapterDataSource();
        }

        /**
         * Flattens the rows of every class and, for each banned-status entry, updates the first
         * row whose user id matches; status 1 means banned. Students absent from the result keep
         * their previous flag.
         */
        public void setStudentBanSpeechData(List<SpeechBannedStudentBean> result) {
            List<BanSpeechBean> all = new ArrayList<>();
            String bannedUserId;
            for (String classId : beanMap.keySet()) {
                all.addAll(beanMap.get(classId));
            }
            for (SpeechBannedStudentBean speechBannedStudentBean : result) {
                bannedUserId = speechBannedStudentBean.getUserId();
                for (BanSpeechBean bean : all) {
                    if (bannedUserId.equals(bean.getUserId())) {
                        bean.setBanned(speechBannedStudentBean.getStatus() == 1);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Maps each letter to the position of its first student row, skipping headers: rows [A,
         * A1, A2, B, B1] give A to 1 and B to 4.
         */
        private void updateQuickBarIndexer() {
            HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
            List<BanSpeechBean> mData = myData.beanMap.get(myData.selectedClassId);
            for (int i = 0; i < mData.size(); i++) {
                if (!mData.get(i).justLetter()) {
                    String indexer = mData.get(i).getLetter();
                    if (!alphaIndexer.containsKey(indexer)) {
                        alphaIndexer.put(indexer, i);
                    }
                }
            }
            quickBar.setAlphaIndexer(alphaIndexer);
        }

        private void changeAdapterDataSource() {
            adapter.setData(beanMap.get(selectedClassId));
            updateQuickBarIndexer();
        }

        /**
         * Only rows of the selected class change mode and lose their selection; selectAll is reset
         * as well.
         */
        public void changeMode(boolean singleMode) {
            this.singleMode = singleMode;
            this.selectAll = false;
            if (myData.beanMap.get(myData.selectedClassId) != null) {
                for (BanSpeechBean bsb : myData.beanMap.get(myData.selectedClassId)) {
                    bsb.setInSingleOperateMode(singleMode);
                    bsb.setSelected(false);
                }
            }
            changeUIMode(myData.singleMode);
        }

        /**
         * Toggles and applies the flag to every row of the selected class, headers included;
         * headers are filtered out later when ids are collected.
         */
        public void selectAll() {
            selectAll = !selectAll;
            for (BanSpeechBean bean : myData.beanMap.get(BanSpeechActivity.this.myData.selectedClassId)) {
                bean.setSelected(selectAll);
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * Collects the selected student rows of the current class, clears their selection and sets
         * banned to match the action. It returns to single mode only if something was selected.
         * Ids u1 and u2 give "u1,u2", and no selection gives an empty string.
         */
        public String getMultiActionIdsAndReset(int action) {
            List<String> ids = new ArrayList<>();
            for (BanSpeechBean bean : beanMap.get(selectedClassId)) {
                if (!bean.justLetter() && bean.isSelected()) {
                    ids.add(bean.getUserId());
                    bean.setSelected(false);
                    bean.setBanned(action == 1);
                }
            }
            if (ids.size() > 0) {
                changeMode(true);
                adapter.notifyDataSetChanged();
            }
            return StringUtil.join(ids, ",");
        }
    }
}
