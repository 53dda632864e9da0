/*
 * Shows a paged list of a class's wrong questions. The list can be narrowed by class (teachers) or
 * subject (students) in the header, and by subject, difficulty and knowledge point in the filter
 * bar. Each popup's item click stores its choice in one of the current* fields and calls
 * list.startRefresh, so those fields are the state shared between the popups and the request. The
 * list's refresh and load-more callbacks call getList, which sends the filters and page as query
 * parameters and adds the parsed questions to datas for the adapter. Subjects arrive
 * asynchronously through getListener, which selects the first one and refreshes again.
 * Wrong-question events set needToRefresh, and onResume turns that flag into a reload.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.DifficultyPopupListWindow;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.iflytek.wrongquestion.adapter.QuestionAdapter;
import com.iflytek.wrongquestion.model.ClassQuestionListModel;
import com.iflytek.wrongquestion.model.FilterBean;
import com.iflytek.wrongquestion.model.KnowledgeInfo;
import com.iflytek.wrongquestion.model.KnowledgeListModel;
import com.iflytek.wrongquestion.model.QuestionModel;
import com.iflytek.wrongquestion.utils.KnowledgeGetter;
import com.iflytek.wrongquestion.utils.SubjectGetter;
import com.iflytek.wrongquestion.utils.WrongQuestionHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The role flags read in onCreate decide whether the header chooses a class or a subject, which
 * subject fetch runs, and whether the camera button is shown.
 */
public class ClassWrongQuestionView extends InsideActivity {
    private static final String TAG = "ClassWrongQuestionView";
    private EClassApplication app;
    private Activity ctx;
    private Resources res;
    private Gson gson;

    /**
     * Bound by the ViewBinder, and used as the anchor under which the header popup drops down.
     */
    @Bind(R.id.header)
    View header;
    /**
     * The header widgets below are not bound; initView takes them from a HeaderView it creates
     * itself.
     */
    RotateImageView headerBack;
    HeaderView headerView;
    private HomeworkFilterPopupListWindow headerFilterWindow;
    TextView headerTitle;
    RotateImageView headerPlus;
    TextView headerOperate;
    /**
     * Both flags are set in onCreate from the host's roles, and parents count as students. If
     * neither flag is set, tapping the header title does nothing and no subjects are fetched.
     */
    private boolean isTeacher = false;
    private boolean isStudent = false;

    @Bind(R.id.list)
    XListView list;

    /**
     * The row holding the subject filter. It is hidden for students, for a teacher with exactly
     * one subject, and when the subject fetch returns nothing.
     */
    @Bind(R.id.ll_filter_1)
    View layoutFilter_1;
    @Bind(R.id.tv_filter_1)
    TextView tvFilter1;
    @Bind(R.id.tv_filter_2)
    TextView tvFilter2;
    @Bind(R.id.tv_filter_3)
    TextView tvFilter3;
    @Bind(R.id.ll_filter)
    LinearLayout llFilter;

    /**
     * Filled by getListener from each subject fetch, with the first entry selected. Students
     * choose from it in the header, and teachers in the tvFilter1 popup.
     */
    private List<FilterBean> subject = new ArrayList<>();
    /**
     * Built once in initClazzData from the application's class list. Each code is a class id.
     */
    private List<FilterBean> classes = new ArrayList<>();
    /**
     * Maps a class id to its phase, so that currentPhase can follow a teacher's class switch.
     */
    private Map<String, String> classPhaseMap = new HashMap<>();
    private HomeworkFilterPopupListWindow subjectFilterWindow;
    /**
     * The "all" entry at index 0, followed by five difficulty levels.
     */
    private List<FilterBean> difficulties = new ArrayList<>();
    /**
     * Questions gathered across pages. A refresh clears the list, a load-more appends to it, and
     * it is handed to the adapter after each response.
     */
    private List<QuestionModel> datas = new ArrayList<>();
    private PopupListWindow difficultyFilterWindow;
    @Bind(R.id.null_background)
    View emptyView;

    /**
     * Marks "no filter". getList leaves out the subject or difficulty parameter whenever the field
     * equals this value.
     */
    private final String DEFAULT_CODE = "-1";
    private String currentSubject = DEFAULT_CODE;
    /**
     * An empty value means no classId parameter is sent.
     */
    private String currentClass = "";
    /**
     * Phase passed to the knowledge-point fetch. It stays null if the user has no subjects and no
     * class has been picked.
     */
    private String currentPhase;
    private String currentClassName = "";
    private String currentDifficulty = DEFAULT_CODE;
    /**
     * The KnowledgePopupWindow selection position meaning "nothing chosen". It is restored
     * whenever the class or subject changes.
     */
    private final String DEFAULT_KNOWLEDGE_POS = "-1_-1_-1_-1";
    private String currentKnowledgePos = DEFAULT_KNOWLEDGE_POS;
    /**
     * A null value, or one whose code is "-1", means no knowledge parameter is sent.
     */
    private KnowledgeInfo currentKnowledgeInfo;

    LoadingDialog dialogLoading;
    /**
     * Page size. It is also the threshold getList compares with the reported total to decide
     * whether load-more stays on.
     */
    private int limit = 15;
    /**
     * One-based page number. A refresh resets it to 1. Load-more increments it before the request,
     * and getList decrements it again when the request cannot run or fails, so the same page is
     * retried next time.
     */
    private int pageNum = 1;
    /**
     * Passed to getList as loadType. A refresh clears datas first and a load-more appends, and
     * only a failed load-more rolls pageNum back.
     */
    private static final int LOAD_MORE = 0x0110;
    private static final int LOAD_REFREASH = 0x0111;
    /**
     * The only message MHandler acts on; it scrolls the list back to the top.
     */
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;
    private QuestionAdapter adapter;
    /**
     * Teacher or student list mode, passed both to the adapter and to the detail screen.
     */
    private int from;
    /**
     * Receives subjects from either role's fetch in resetSubject, so both class switches and
     * startup go through it.
     */
    private SubjectGetter.GetListener getListener= new SubjectGetter.GetListener() {
        @Override
        public void onStart() {
            // The dialog shown here is hidden in onCompleted whether or not the fetch succeeded.
            showLoadingDialog();
        }

        @Override
        public void onCompleted(boolean isSuccess, List<SubjectGetter.ResultBean> resultList, String errorMsg) {
            hideLoadingDialog();
            // On failure nothing changes, and the subject filters keep their previous contents.
            if(isSuccess) {
                if(!CollectionUtils.isEmpty(resultList)) {
                    // Cleared first so that switching class replaces the subjects instead of
                    // adding to them.
                    subject.clear();
                    for(SubjectGetter.ResultBean bean : resultList) {
                        FilterBean filterBean = new FilterBean();
                        filterBean.setSelected(false);
                        filterBean.setCode(bean.getCode());
                        filterBean.setName(bean.getName());
                        subject.add(filterBean);
                    }
                    // No "all subjects" entry is inserted here, so the first real subject becomes
                    // currentSubject, and a refresh loads the list for it.
                    if(subject.size() > 0) {
                        subject.get(0).setSelected(true);
                        currentSubject = subject.get(0).getCode();
                        list.startRefresh();
                    }
                    // A single subject leaves a teacher nothing to choose, so the filter row is
                    // hidden. With several subjects it shows the first name, and students see the
                    // chosen subject in the header title instead.
                    if(isTeacher && subject.size() == 1) {
                        layoutFilter_1.setVisibility(View.GONE);
                    }else if(isTeacher && subject.size() > 1) {
                        layoutFilter_1.setVisibility(View.VISIBLE);
                        tvFilter1.setText(subject.get(0).getName());
                    }else if(!isTeacher && subject.size() > 0) {
                        headerTitle.setText(subject.get(0).getName());
                    }
                }else {
                    // An empty result hides the filter, while currentSubject keeps whatever value
                    // it had before.
                    layoutFilter_1.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * MHandler holds this activity only weakly; see the class below.
     */
    private Handler mHandler = new MHandler(this);
    /**
     * Knowledge points grouped by level "1" to "4". getKnowledgeList refills all four each time
     * the knowledge filter is opened.
     */
    private List<KnowledgeInfo> listKnowledgeInfoAll0 = new ArrayList<>();
    private List<KnowledgeInfo> listKnowledgeInfoAll1 = new ArrayList<>();
    private List<KnowledgeInfo> listKnowledgeInfoAll2 = new ArrayList<>();
    private List<KnowledgeInfo> listKnowledgeInfoAll3 = new ArrayList<>();
    /**
     * Set by onEventMainThread and consumed by onResume.
     */
    boolean needToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The roles must be known before initView, and initClazzData must set
        // currentClass before initView calls resetSubject, because a teacher's subject fetch is
        // made for currentClass.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_wrong_question_view);
        // Registered here and unregistered in onDestroy. While registered, onEventMainThread
        // receives events.
        EventBus.getDefault().register(this);
        app = (EClassApplication) getApplication();
        ctx = this;
        res = getResources();
        gson = new Gson();
        // A user who is a parent is treated like a student throughout this screen.
        isStudent = AppContext.getInstance().getHost().isStudent() || AppContext.getInstance().getHost().isParent();
        isTeacher = AppContext.getInstance().getHost().isTeacher();
        dialogLoading = new LoadingDialog(this);
        initClazzData();
        initDifficultyData();
        initView(savedInstanceState);
        // First load, made with the default filters. getListener may start another refresh once
        // subjects arrive.
        list.startRefresh();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to the window of a finished activity.
        if(dialogLoading != null) {
            dialogLoading.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showLoadingDialog() {
        if(dialogLoading != null) {
            dialogLoading.show();
        }
    }

    private void hideLoadingDialog() {
        if(dialogLoading != null) {
            // hide keeps the dialog object, so showLoadingDialog can show the same dialog again on
            // the next fetch.
            dialogLoading.hide();
        }
    }

    /**
     * Inserts an "all" entry with code "-1" at index 0, already selected. A null list is ignored,
     * and contains skips the insert if an equal entry is already present.
     */
    private void addDefaultItem(List<FilterBean> list, String name) {
        if(list != null) {
            FilterBean f = new FilterBean();
            f.setCode(DEFAULT_CODE);
            f.setName(name);
            f.setSelected(true);
            if(!list.contains(f)) {
                list.add(0, f);
            }
        }
    }


    /**
     * Runs only while classes is empty, so a second call cannot add duplicates. For example, with
     * classes A and B, A becomes selected and sets currentClass and currentClassName. The phase,
     * however, comes from the user's first subject, and classPhaseMap is consulted only when a
     * teacher later picks a class.
     */
    private void initClazzData() {
        if(CollectionUtils.isEmpty(classes)) {
            List<UserClazzModel> myClazz = app.getClassList();
            int clazzSize = myClazz == null ? 0 : myClazz.size();
            for(int i = 0; i < clazzSize; i++) {
                UserClazzModel m = myClazz.get(i);
                FilterBean f = new FilterBean();
                f.setCode(m.getClassId());
                f.setName(m.getClassName());
                if(i == 0) {
                    f.setSelected(true);
                }
                classes.add(f);
                classPhaseMap.put(m.getClassId(), m.getPhase());
            }
            if(clazzSize > 0) {
                currentClass = myClazz.get(0).getClassId();
                currentClassName = myClazz.get(0).getClassName();
            }
            if(!CollectionUtils.isEmpty(app.getUserSubjectList())) {
                currentPhase = app.getUserSubjectList().get(0).getPhase();
            }
        }
    }

    /**
     * Fills the list only while it is empty. The "all" entry comes first, then codes "05" down to
     * "01" paired with names from easiest to hardest, so the popup lists them in that order.
     * resetDifficulty relies on the "all" entry being at index 0.
     */
    private void initDifficultyData() {
        if(CollectionUtils.isEmpty(difficulties)) {
            addDefaultItem(difficulties, getString(R.string.wq_type_all));
            FilterBean d1 = new FilterBean();
            d1.setName(getString(R.string.question_difficulty_easiest));
            d1.setCode("05");
            difficulties.add(d1);
            FilterBean d2 = new FilterBean();
            d2.setName(getString(R.string.question_difficulty_easier));
            d2.setCode("04");
            difficulties.add(d2);
            FilterBean d3 = new FilterBean();
            d3.setName(getString(R.string.question_difficulty_normal));
            d3.setCode("03");
            difficulties.add(d3);
            FilterBean d4 = new FilterBean();
            d4.setName(getString(R.string.question_difficulty_harder));
            d4.setCode("02");
            difficulties.add(d4);
            FilterBean d5 = new FilterBean();
            d5.setName(getString(R.string.question_difficulty_hardest));
            d5.setCode("01");
            difficulties.add(d5);
        }
    }

    private void initView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        // Closing the screen is the only action of the back button.
        headerBack=headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle=headerView.getTitleTv();
        headerPlus=headerView.getRivPlus();
        headerOperate=headerView.getOperateTextView();
        // setCompoundDrawables does not size the drawable itself, so the bounds are set to its
        // intrinsic size first; otherwise the arrow would not appear.
        Drawable right = getResources().getDrawable(R.drawable.action_expand);
        right.setBounds(0,0,right.getIntrinsicWidth(),right.getIntrinsicHeight());
        headerTitle.setCompoundDrawables(null,null,right,null);
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teachers switch class from the title, and students switch subject from it.
                if(isTeacher) {
                    showHeaderFilterWindow(classes);
                }else if(isStudent) {
                    showHeaderFilterWindow(subject);
                }
            }
        });
        CommonUtil.restrictedTextViewWidth(this, headerTitle);
        // A teacher's title starts with the first class name. A student's title starts with the
        // all-subjects label, and the subject row is hidden because students choose the subject in
        // the header.
        if(isTeacher) {
            headerTitle.setText(currentClassName);
        }else if(isStudent) {
            headerTitle.setText(R.string.filter_all_subject);
            layoutFilter_1.setVisibility(View.GONE);
        }
        // Starts the asynchronous subject fetch. Its result may later change the title, the
        // subject row and currentSubject.
        resetSubject();

        // Only teachers get the camera button, which opens the add-question flow.
        if(isTeacher) {
            headerPlus.setVisibility(View.VISIBLE);
            headerPlus.setImageResource(R.drawable.icon_camera);
            headerPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WrongQuestionHelper.gotoAddQuestionView(ctx, AlbumView.FROM_WRONG_QUESTION_CONTENT);
                }
            });
        }else if(isStudent){
            headerPlus.setVisibility(View.GONE);
        }

        tvFilter1.setText(R.string.filter_all_subject);
        tvFilter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectFilterWindow(subject);
            }
        });

        tvFilter2.setText(R.string.question_difficulty);
        tvFilter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDifficultyFilterWindow(difficulties);
            }
        });

        tvFilter3.setText(R.string.knowledge);
        tvFilter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getKnowledgeList();
            }
        });

        from = isTeacher ? WrongQuestionHelper.QUES_LIST_CLASS_FROM_TEACHER : WrongQuestionHelper.QUES_LIST_CLASS_FROM_STUDENT;
        adapter = new QuestionAdapter(this, from);
        adapter.setListener(new QuestionAdapter.Listener() {
            @Override
            public void onItemClick(QuestionModel item) {
                // The detail screen receives the clicked question together with the currently
                // selected class id and name.
                Intent intent = new Intent(ctx, WrongQuestionDetailView.class);
                intent.putExtra("from", from);
                intent.putExtra("question", item);
                intent.putExtra("class_id", currentClass);
                intent.putExtra("class_name", currentClassName);
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. The scroll-to-top is posted through the handler,
                // so it runs after this callback returns.
                pageNum = 1;
                getList(LOAD_REFREASH);
                mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
            }

            @Override
            public void onLoadMore() {
                // Increment first so getList requests the next page. getList rolls the number back
                // if that request fails.
                pageNum++;
                getList(LOAD_MORE);
            }
        });
        // Requests knowledge points for the first class's phase and the current subject. A success
        // only redraws the adapter.
        getKnowledgeList2RefreshList();
    }

    /**
     * A teacher gets the subjects of currentClass. A student gets the subjects of the school of
     * the first class in the auth token. Otherwise no fetch is made and the subject list stays as
     * it is.
     */
    private void resetSubject() {
        if(isTeacher) {
            SubjectGetter.getTeacherSubject(currentClass, getListener);
        }else if(isStudent && !CollectionUtils.isEmpty(AppContext.getInstance().getAuthToken().getClasses())) {
            SubjectGetter.getStudentSubject("" + AppContext.getInstance().getAuthToken().getClasses().get(0).getSchoolId(), getListener);
        }
    }

    /**
     * The popup is created once. The adapter and click listener keep the list passed on the first
     * call, and later calls only show the window again. Items are coloured by their selected flag,
     * so changing the flags and reopening the window shows the new selection.
     */
    private void showHeaderFilterWindow(final List<FilterBean> filters) {
        if(headerFilterWindow == null) {
            headerFilterWindow = new HomeworkFilterPopupListWindow(ctx);
            headerFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app, R.layout.item_list_popup, filters) {
                @Override
                protected void convert(BaseAdapterHelper helper, FilterBean item) {
                    helper.setText(R.id.text, item.getName());
                    if(item.isSelected()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    }else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });
            // Fills the screen below the header: screen height minus the navigation bar and a 50dp
            // header.
            int windowHeight = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - MathUtils.dip2px(this, 50);
            headerFilterWindow.setHeight(windowHeight);
            headerFilterWindow.setWidth(UIhelper.getScreenWidth());
            headerFilterWindow.setSelector(R.color.transparent);
            // Dismissing the popup clears the title's selected state and restores the window alpha
            // to full.
            headerFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    headerTitle.setSelected(false);
                    headerFilterWindow.setWindowAlpha(1.0f);
                }
            });
            headerFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FilterBean item = filters.get(position);
                    // Tapping the item that is already selected only closes the popup and does not
                    // reload.
                    if(!item.isSelected()) {
                        for(FilterBean bean : filters) {
                            bean.setSelected(false);
                        }
                        item.setSelected(true);
                        headerTitle.setText(item.getName());
                        // A class switch updates class, name and phase from classPhaseMap, and
                        // clears the difficulty. It then refetches subjects, and getListener
                        // selects the first subject and refreshes again.
                        if(isTeacher) {
                            currentClass = item.getCode();
                            currentClassName = item.getName();
                            currentPhase = classPhaseMap.get(currentClass);
                            resetDifficulty();
                            resetSubject();
                        }else {
                            currentSubject = item.getCode();
                            // The "-1" code shows the all-subjects label instead of the item's
                            // name.
                            if(DEFAULT_CODE.equals(currentSubject)) {
                                headerTitle.setText(R.string.filter_all_subject);
                            }
                        }
                        // The chosen knowledge point belonged to the old class or subject, so it
                        // is cleared before the reload.
                        resetKnowledgeStatus();
                        list.startRefresh();
                    }
                    headerFilterWindow.dismiss();
                }
            });
        }
        headerTitle.setSelected(true);
        headerFilterWindow.showAsDropDown(header);
    }

    /**
     * Built once like the header popup, but it drops down under the filter bar. Its height also
     * subtracts the 40dp bar.
     */
    private void showSubjectFilterWindow(final List<FilterBean> filters) {
        if(subjectFilterWindow == null) {
            subjectFilterWindow = new HomeworkFilterPopupListWindow(ctx);
            int windowHeight = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - MathUtils.dip2px(this, 50) - MathUtils.dip2px(this, 40);
            subjectFilterWindow.setHeight(windowHeight);
            subjectFilterWindow.setWidth(UIhelper.getScreenWidth());
            subjectFilterWindow.setSelector(R.color.transparent);
            subjectFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvFilter1.setSelected(false);
                    subjectFilterWindow.setWindowAlpha(1.0f);
                }
            });
            subjectFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FilterBean item = filters.get(position);
                    if(!item.isSelected()) {
                        for(FilterBean bean : filters) {
                            bean.setSelected(false);
                        }
                        item.setSelected(true);
                        currentSubject = item.getCode();
                        // The "-1" code restores the "all subjects" label; any other subject shows
                        // its own name.
                        if(DEFAULT_CODE.equals(currentSubject)) {
                            tvFilter1.setText(R.string.filter_all_subject);
                        }else {
                            tvFilter1.setText(item.getName());
                        }
                        // The knowledge selection is cleared because it belonged to the previous
                        // subject.
                        resetKnowledgeStatus();
                        list.startRefresh();
                    }
                    subjectFilterWindow.dismiss();
                }
            });
            subjectFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app, R.layout.item_list_popup, filters) {
                @Override
                protected void convert(BaseAdapterHelper helper, FilterBean item) {
                    helper.setText(R.id.text, item.getName());
                    if(item.isSelected()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    }else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });
        }
        tvFilter1.setSelected(true);
        subjectFilterWindow.showAsDropDown(llFilter);
    }

    /**
     * Unlike the other two popups, this one sets no height. Tapping an item stores its code in
     * currentDifficulty.
     */
    private void showDifficultyFilterWindow(final List<FilterBean> filters) {
        if(difficultyFilterWindow == null) {
            difficultyFilterWindow = new DifficultyPopupListWindow(ctx);
            difficultyFilterWindow.setWidth(UIhelper.getScreenWidth());
            difficultyFilterWindow.setSelector(R.color.transparent);
            difficultyFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app, R.layout.item_difficulty_popup, filters) {
                @Override
                protected void convert(BaseAdapterHelper helper, FilterBean item) {
                    // The "all" row shows plain text. Every other row has showDifficultyStar draw
                    // its stars and text from the level code.
                    if(DEFAULT_CODE.equals(item.getCode())) {
                        helper.setText(R.id.text, item.getName());
                        helper.setVisible(R.id.ll_stars, false);
                    }else {
                        ImageView ivStar1 = (ImageView) helper.getView(R.id.iv_star1);
                        ImageView ivStar2 = (ImageView) helper.getView(R.id.iv_star2);
                        ImageView ivStar3 = (ImageView) helper.getView(R.id.iv_star3);
                        ImageView ivStar4 = (ImageView) helper.getView(R.id.iv_star4);
                        ImageView ivStar5 = (ImageView) helper.getView(R.id.iv_star5);
                        WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, (TextView) helper.getView(R.id.text), item.getCode());
                    }
                    if(item.isSelected()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    }else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });
            difficultyFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvFilter2.setSelected(false);
                    difficultyFilterWindow.setWindowAlpha(1.0f);
                }
            });
            difficultyFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FilterBean item = filters.get(position);
                    // A difficulty change keeps the knowledge selection, unlike a subject or class
                    // change.
                    if(!item.isSelected()) {
                        for(FilterBean bean : filters) {
                            bean.setSelected(false);
                        }
                        item.setSelected(true);
                        currentDifficulty = item.getCode();
                        if(DEFAULT_CODE.equals(currentDifficulty)) {
                            tvFilter2.setText(R.string.question_difficulty);
                        }else {
                            tvFilter2.setText(item.getName());
                        }
                        list.startRefresh();
                    }
                    difficultyFilterWindow.dismiss();
                }
            });
        }
        tvFilter2.setSelected(true);
        difficultyFilterWindow.showAsDropDown(llFilter);
    }

    /**
     * loadType decides whether datas is cleared before new rows are added, and whether pageNum is
     * rolled back after a failure.
     */
    public void getList(final int loadType) {
        // Offline, a refresh shows the empty view and a load-more gives back its page number. Both
        // indicators are stopped so the list is not left spinning.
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
        } else {
            RequestParams params = new RequestParams();
            params.put("limit", limit);
            params.put("page", pageNum);
            // Filters left at their default are not sent. For example, with the subject at "-1"
            // and the difficulty at "03", the request carries limit, page, classId and
            // difficulty=03.
            if (!TextUtils.isEmpty(currentClass)) {
                params.put("classId", currentClass);
            }
            if (!DEFAULT_CODE.equals(currentSubject)) {
                params.put("subject", currentSubject);
            }
            if (!DEFAULT_CODE.equals(currentDifficulty)) {
                params.put("difficulty", currentDifficulty);
            }
            if (currentKnowledgeInfo != null && !DEFAULT_CODE.equals(currentKnowledgeInfo.getCode())) {
                params.put("knowledge", currentKnowledgeInfo.getCode());
            }

            // Cancels any earlier request under the same tag, so a slower response for old filters
            // cannot land after the new one.
            app.getClient().cancelRequestsByTAG(TAG, true);
            app.getClient().get(ClassWrongQuestionView.this, TAG,
                    UrlConfig.CTB_GET_CLASS_COLLECTION_LIST, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            // Only a load-more moves the page back; a refresh stays at page 1.
                            if (loadType == LOAD_MORE) {
                                pageNum--;
                            }
                            list.stopLoadMore();
                            list.stopRefresh();
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String response) {
                            LogUtil.debug("x查询科目错题", "" + response);
                            // The indicators stop before parsing, so they stop even when the
                            // response is unusable.
                            list.stopLoadMore();
                            list.stopRefresh();
                            try {
                                // A response that is not JSON, or whose code is not 0, is ignored,
                                // and the list keeps its current rows.
                                if (StringUtils.isJson(response)) {
                                    ClassQuestionListModel result = gson.fromJson(response, new TypeToken<ClassQuestionListModel>(){}.getType());
                                    if (result.getCode() == 0) {
                                        ClassQuestionListModel.DataBean resultdata = result.getData();
                                        if (resultdata != null) {
                                            final List<ClassQuestionListModel.DataBean.DataModel> data = resultdata.getData();
                                            // Hides the empty view first; a zero total on a
                                            // refresh shows it again.
                                            showEmptyView(false);
                                            // Load-more is turned off when the reported total is
                                            // below one page, or once the last page has loaded.
                                            // For example, a total of 14 with a limit of 15
                                            // disables it, while a total of 40 keeps it on until
                                            // page 3.
                                            if (resultdata.getTotal() < limit) {
                                                list.setPullLoadEnable(false);
                                                // A zero total during a load-more leaves the rows
                                                // already shown in place.
                                                if(resultdata.getTotal() == 0){
                                                    if (loadType == LOAD_REFREASH) {
                                                        showEmptyView(true);
                                                    }
                                                } else {
                                                    if (loadType == LOAD_REFREASH) {
                                                        // A refresh replaces the rows, while a load-more
                                                        // appends to the earlier pages.
                                                        datas.clear();
                                                    }

                                                    for (int m = 0; m < data.size(); m++) {
                                                        ClassQuestionListModel.DataBean.DataModel model = data.get(m);
                                                        String createTime = model.getCreateTime();
                                                        // Each QuestionModel takes the user id, record id
                                                        // and creation time from its wrapping row before it
                                                        // is added.
                                                        QuestionModel q = data.get(m).getQuestionModel();
                                                        q.setUserOpenId(model.getUserId());
                                                        q.setId(model.getId());
                                                        q.setCreateTime(createTime);
                                                        datas.add(q);
                                                    }
                                                    adapter.setList(datas);
                                                }
                                            } else {
                                                // For example, a total of 30 with a limit of 15
                                                // stops after page 2, because 2 × 15 = 30 is not
                                                // below 30.
                                                list.setPullLoadEnable(pageNum * limit < resultdata.getTotal());
                                                if (loadType == LOAD_REFREASH) {
                                                    datas.clear();
                                                }
                                                for (int m = 0; m < data.size(); m++) {
                                                    ClassQuestionListModel.DataBean.DataModel model = data.get(m);
                                                    String createTime = model.getCreateTime();
                                                    QuestionModel q = data.get(m).getQuestionModel();
                                                    q.setUserOpenId(model.getUserId());
                                                    q.setId(model.getId());
                                                    q.setCreateTime(createTime);
                                                    datas.add(q);
                                                }
                                                adapter.setList(datas);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or copying rows re-sends the rows
                                // gathered so far and shows a retry toast.
                                adapter.setList(datas);
                                ToastUtil.showErrorToast(ctx, R.string.load_data_fail_try_again);
                            }
                        }
                    });
        }
    }

    /**
     * Only one of the list and the empty view is ever visible at a time.
     */
    private void showEmptyView(boolean show) {
        if(show) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetched again on every tap of the knowledge filter, using currentPhase and currentSubject.
     * On success it groups the points by level, marks which points have children and opens the
     * popup. On failure it only hides the dialog.
     */
    public void getKnowledgeList() {
        KnowledgeGetter.getKnowledgeList(currentPhase, currentSubject, new KnowledgeGetter.GetListener() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(boolean isSuccess, KnowledgeListModel result, String errorMsg) {
                hideLoadingDialog();
                if(isSuccess && result != null && result.getCode() == 0) {
                    listKnowledgeInfoAll0.clear();
                    listKnowledgeInfoAll1.clear();
                    listKnowledgeInfoAll2.clear();
                    listKnowledgeInfoAll3.clear();
                    List<KnowledgeInfo> knowledgeInfos = result.getData().getData();
                    for (int m = 0; m < knowledgeInfos.size(); m++) {
                        KnowledgeInfo knowledgeInfo = knowledgeInfos.get(m);
                        // Points whose level is not "1" to "4" are dropped.
                        if (knowledgeInfo.getLevel().equals("1")) {
                            listKnowledgeInfoAll0.add(knowledgeInfo);
                        } else if (knowledgeInfo.getLevel().equals("2")) {
                            listKnowledgeInfoAll1.add(knowledgeInfo);
                        } else if (knowledgeInfo.getLevel().equals("3")) {
                            listKnowledgeInfoAll2.add(knowledgeInfo);
                        } else if (knowledgeInfo.getLevel().equals("4")) {
                            listKnowledgeInfoAll3.add(knowledgeInfo);
                        }
                    }
                    // Each level is checked against the next, so level "4" points never get the
                    // child flag.
                    childAssess(listKnowledgeInfoAll0, listKnowledgeInfoAll1);
                    childAssess(listKnowledgeInfoAll1, listKnowledgeInfoAll2);
                    childAssess(listKnowledgeInfoAll2, listKnowledgeInfoAll3);
                    showKnowledgeWindow();
                }
            }
        });
    }

    private void getKnowledgeList2RefreshList() {
        // Uses the first class's phase, not currentPhase, and without a class there is none to ask
        // for. The result is not stored here; a success only redraws the adapter.
        if (CollectionUtils.isEmpty(EClassApplication.getApplication().getClassList())) {
            return;
        }
        KnowledgeGetter.getKnowledgeList(EClassApplication.getApplication().getClassList().get(0).getPhase(), currentSubject, new KnowledgeGetter.GetListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(boolean isSuccess, KnowledgeListModel result, String errorMsg) {
                if (isSuccess && result != null && result.getCode() == 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called when the class or subject changes, so the next getList sends no knowledge parameter.
     */
    private void resetKnowledgeStatus() {
        currentKnowledgePos = DEFAULT_KNOWLEDGE_POS;
        currentKnowledgeInfo = null;
        getKnowledgeList2RefreshList();
    }

    /**
     * Resets the difficulty to "all": the label returns to the default and only index 0, the "all"
     * entry from initDifficultyData, stays selected.
     */
    private void resetDifficulty() {
        currentDifficulty = DEFAULT_CODE;
        tvFilter2.setText(R.string.question_difficulty);
        for(int i = 0; i < difficulties.size(); i++) {
            if(i == 0) {
                difficulties.get(i).setSelected(true);
            }else {
                difficulties.get(i).setSelected(false);
            }
        }
    }

    /**
     * A new popup is built on every call. It is given currentKnowledgePos so the previous choice
     * shows as selected.
     */
    private void showKnowledgeWindow() {
        KnowledgePopupWindow knowPop = new KnowledgePopupWindow(ctx, currentKnowledgePos, listKnowledgeInfoAll0, listKnowledgeInfoAll1, listKnowledgeInfoAll2, listKnowledgeInfoAll3);
        knowPop.setSelectListener(new KnowledgePopupWindow.SelectListener() {
            @Override
            public void onSelected(String selectPos, KnowledgeInfo current) {
                // The position is kept so that reopening the popup restores the choice, and the
                // point's code is sent by getList.
                currentKnowledgePos = selectPos;
                currentKnowledgeInfo = current;
                list.startRefresh();
            }
        });
        int[] location = new  int[2] ;
        llFilter.getLocationOnScreen(location);
        // Stretches from the bottom of the filter bar to the bottom of the screen. For example, a
        // 1920px screen with the bar at y=300 and 120px tall gives 1500.
        knowPop.setHeight(UIhelper.getScreenHeight() - location[1] - llFilter.getHeight());
        knowPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvFilter3.setSelected(false);
            }
        });
        tvFilter3.setSelected(true);
        knowPop.showAsDropDown(llFilter);
    }

    /**
     * Sets hasChild on each entry of per that some entry of next names as its parent code. The
     * inner loop stops at the first match, so it does at most per.size() × next.size()
     * comparisons. The flag is only ever set to true here.
     */
    private void childAssess(List<KnowledgeInfo> per, List<KnowledgeInfo> next) {
        for (int i = 0; i < per.size(); i++) {
            KnowledgeInfo kInfoPer = per.get(i);
            for (KnowledgeInfo kInfoNext : next) {
                if (kInfoNext.getParentCode().equals(kInfoPer.getCode())) {
                    per.get(i).setHasChild(true);
                    break;
                }
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. Once
     * the activity is collected, messages are ignored.
     */
    private static class MHandler extends Handler{
        WeakReference<ClassWrongQuestionView> ref;

        public MHandler(ClassWrongQuestionView activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassWrongQuestionView activity = ref.get();
            if (activity != null){
                switch (msg.what) {
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        // Scrolls to the first row after a refresh.
                        activity.list.setSelection(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events received while the user was on another screen lead to a single reload here, and
        // the flag is cleared first.
        if(needToRefresh) {
            needToRefresh = false;
            list.startRefresh();
        }
    }

    // Wrong-question add/edit/delete/move events mark the list for reload on resume
    public void onEventMainThread(BaseEvents event) {
        // EventBus delivers to this method on the main thread, so the flag needs no
        // synchronization. Events of any other type are ignored.
        switch (event.getType()) {
            case EventsConfig.WQ_ADD_QUESTION_SUCCESS:
            case EventsConfig.WQ_DELETE_QUESTION_SUCCESS:
            case EventsConfig.WQ_UNDERSTAND_QUESTION_SUCCESS:
            case EventsConfig.STUDENT_COLLECT_CLASS_WQ_SUCCESS:
                needToRefresh = true;
                break;
            default:
                break;
        }
    }
}
