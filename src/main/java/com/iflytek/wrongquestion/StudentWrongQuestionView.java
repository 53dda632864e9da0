/*
 * Shows a paged list of wrong questions fetched from the server, with filters for difficulty,
 * knowledge point, understanding and, in the student's own mode, subject. onCreate reads the
 * intent extras and builds the fixed filter lists, and initView sets up the header according to
 * the entry mode in from. The list's refresh and load-more callbacks set pageNum and call getList.
 * getList reads the shared filter fields (difficulty, understand, subject, knowledgeId) as they
 * stand at call time. Each filter popup updates one of those fields and calls list.startRefresh(),
 * so a pick only takes effect on the next getList. EventBus events set needToRefresh, and onResume
 * turns that flag into one reload.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.iflytek.wrongquestion.adapter.QuestionAdapter;
import com.iflytek.wrongquestion.model.FilterBean;
import com.iflytek.wrongquestion.model.KnowledgeInfo;
import com.iflytek.wrongquestion.model.KnowledgeListModel;
import com.iflytek.wrongquestion.model.QuestionModel;
import com.iflytek.wrongquestion.model.StudentQuestionListModel;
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
import java.util.List;

/**
 * 班级错题集&&学生错题集
 */
public class StudentWrongQuestionView extends InsideActivity {
    /**
     * Also used as the request tag, so getList can cancel an earlier list request before it sends
     * a new one.
     */
    private static final String TAG = "StudentWrongQuestionView";
    private EClassApplication app;
    /**
     * Filled by resetSubject from the server's subject list. The header subject popup reads items
     * from this same list object by position.
     */
    private List<FilterBean> subjects = new ArrayList<FilterBean>();
    /**
     * Built once by initDifficultyData. It is shared by the filter-bar difficulty popup and the
     * header operate popup, so the selected flags on its items are common to both.
     */
    private List<FilterBean> difficulties = new ArrayList<FilterBean>();
    private List<FilterBean> understands = new ArrayList<FilterBean>();
    /**
     * Rows gathered across pages: cleared on a refresh and appended on a load-more, then handed
     * whole to the adapter.
     */
    private List<QuestionModel> datas = new ArrayList<QuestionModel>();
    private QuestionAdapter adapter;
    private Activity ctx;
    private List<String> subjectStrings = new ArrayList<String>();
    /**
     * Posted on each refresh so the list scrolls back to its first row.
     */
    private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;

    /**
     * Page size sent as "limit". Multiplied by pageNum, it decides whether more pages remain.
     */
    private int limit = 15;
    /**
     * One-based page number. onLoadMore raises it before requesting, and getList lowers it again
     * on failure or when there is no network, so the same page is asked for next time.
     */
    private int pageNum = 1;
    private String userName = "";//学生姓名
    private String studentId = "";//学生Id
    private String classId = "";//班级Id
    private String className = "";//班级名称
    private String phaseId = "";//学段
    private String knowledgeId = "";//知识点Id
    private String knowledgeName = "";//知识点名称
    /**
     * "-1" (DEFAULT_CODE) means no subject filter. The value is split on commas by stringToList,
     * so it may hold several codes.
     */
    private String subject = "-1";//学科
    private String understand = "-1";//是否理解(0:不理解，1:理解)
    private String difficulty = "-1";//难度(01:极难;02:难;03:适中;04:容易;05:极易)
    /**
     * Marks the "all" entry in each filter list and an unset filter. getList leaves out any
     * parameter equal to it.
     */
    private final String DEFAULT_CODE = "-1";
    /**
     * Intent extra keys read in onCreate; the caller fills them.
     */
    public static final String KEY_USER_NAME = "key_user_name";
    public static final String KEY_USER_OPEN_ID = "key_user_id";
    public static final String KEY_CLASS_ID = "key_class_id";
    public static final String KEY_CLASS_NAME = "key_class_name";
    public static final String KEY_PHASE_ID = "key_phase_id";
    public static final String KEY_KNOWLEDGE_ID = "key_knowledge_id";
    public static final String KEY_KNOWLEDGE_NAME = "key_knowledge_name";
    public static final String KEY_SUBJECT_ID = "key_subject_id";
    public static final String KEY_FROM = "key_from";

    RotateImageView headerBack;
    RotateImageView headerPlus;
    TextView headerTitle;
    TextView headerOperate;
    /**
     * These popups are created on first use and kept, so their item selection survives between
     * openings.
     */
    private PopupListWindow difficultyFilterWindow;
    private HomeworkFilterPopupListWindow subjectFilterWindow;
    private HomeworkFilterPopupListWindow understandFilterWindow;

    @Bind(R.id.list)
    XListView list;
    @Bind(R.id.tv_filter_1)
    TextView tvFilter1;
    @Bind(R.id.tv_filter_2)
    TextView tvFilter2;
    @Bind(R.id.tv_filter_3)
    TextView tvFilter3;
    @Bind(R.id.ll_filter)
    LinearLayout llFilter;
    @Bind(R.id.null_background)
    View emptyView;
    TextView tvBack;
    private Resources res;
    private Gson gson;
    /**
     * Parents count as students in isStudent.
     */
    private boolean isTeacher = false;//true: 老师
    private boolean isStudent = false;//true: 学生
    /**
     * Selection position handed to KnowledgePopupWindow so it reopens on the last choice.
     * resetKnowledgeStatus puts it back to DEFAULT_KNOWLEDGE_POS when the subject changes.
     */
    private String currentKnowledgePos = "-1_-1_-1_-1";
    private final String DEFAULT_KNOWLEDGE_POS = "-1_-1_-1_-1";
    /**
     * Entry mode from KEY_FROM, default 0. It is compared with WrongQuestionHelper constants to
     * pick the header layout and filter bar, and it is also passed to the adapter and the detail
     * view.
     */
    private int from = 0;
    /**
     * Tags passed to getList to tell a load-more apart from a refresh.
     */
    private static final int LOAD_MORE = 0X110;
    private static final int LOAD_REFREASH = 0X111;
    private Handler mHandler = new MHandler(this);
    /**
     * Knowledge points split by level "1" to "4". They are rebuilt on each knowledge fetch and
     * passed to KnowledgePopupWindow.
     */
    private List<KnowledgeInfo> listKnowledgeInfoAll0 = new ArrayList<>();
    private List<KnowledgeInfo> listKnowledgeInfoAll1 = new ArrayList<>();
    private List<KnowledgeInfo> listKnowledgeInfoAll2 = new ArrayList<>();
    private List<KnowledgeInfo> listKnowledgeInfoAll3 = new ArrayList<>();
    HeaderView headerView;
    LoadingDialog dialogLoading;
    /**
     * Set by events that can arrive while another screen is on top. onResume consumes it so the
     * list reloads once when this screen shows again.
     */
    boolean needToRefresh = false;

    /**
     * The order of steps matters. Filter lists are built and extras read before initView, because
     * initView uses from, userName, knowledgeName and subject. startRefresh comes last, so the
     * first request already carries the extras' classId, studentId and knowledgeId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_wrong_question_view);

        app = (EClassApplication) getApplication();
        ctx = this;
        res = getResources();
        gson = new Gson();
        isTeacher = AppContext.getInstance().getHost().isTeacher();
        isStudent = AppContext.getInstance().getHost().isStudent() || AppContext.getInstance().getHost().isParent();
        dialogLoading = new LoadingDialog(this);
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        initDifficultyData();
        initUnderstandData();

        // Each extra overwrites its field's default. Bundle.getString gives null for a missing
        // key, not the empty default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString(KEY_USER_NAME);
            studentId = bundle.getString(KEY_USER_OPEN_ID);
            classId = bundle.getString(KEY_CLASS_ID);
            className = bundle.getString(KEY_CLASS_NAME);
            phaseId = bundle.getString(KEY_PHASE_ID);
            knowledgeId = bundle.getString(KEY_KNOWLEDGE_ID);
            knowledgeName = bundle.getString(KEY_KNOWLEDGE_NAME);
            subject = bundle.getString(KEY_SUBJECT_ID);
            from = bundle.getInt(KEY_FROM, 0);
        }

        initView(savedInstanceState);
        // Starts the first page load through the list's refresh path.
        list.startRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /*
    添加全部xx
     */
    private void addDefaultItem(List<FilterBean> list, String name) {
        // Inserts a selected "all" entry at index 0 with DEFAULT_CODE, so a fresh filter list
        // starts with "all" chosen. The insert is skipped when list.contains finds an equal item,
        // which depends on FilterBean's equals.
        if (list != null) {
            FilterBean f = new FilterBean();
            f.setCode(DEFAULT_CODE);
            f.setName(name);
            f.setSelected(true);
            if (!list.contains(f)) {
                list.add(0, f);
            }
        }
    }

    private void initDifficultyData() {
        // Filled only while empty, so repeated calls do not duplicate entries. Items run from
        // easiest to hardest, after the "all" entry at index 0.
        if (CollectionUtils.isEmpty(difficulties)) {
            addDefaultItem(difficulties, getString(R.string.wq_type_all));
            // 初始化难度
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

    /*
    是否理解(0:不理解，1:理解)
     */
    private void initUnderstandData() {
        // Filled only while empty: "all", then not understood ("0"), then understood ("1").
        if (CollectionUtils.isEmpty(understands)) {
            addDefaultItem(understands, getString(R.string.wq_type_all));
            FilterBean d1 = new FilterBean();
            d1.setName(getString(R.string.not_understand));
            d1.setCode("0");
            understands.add(d1);
            FilterBean d2 = new FilterBean();
            d2.setName(getString(R.string.understood));
            d2.setCode("1");
            understands.add(d2);
        }
    }

    /**
     * Builds the header and wires all listeners. In self mode the title becomes a subject dropdown
     * loaded by resetSubject and a camera button appears. In user mode the title is the student's
     * name. In knowledge mode the filter bar is hidden and difficulty moves to the header's
     * operate text. Any other from value leaves the header as HeaderView sets it.
     */
    private void initView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerBack = headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle = headerView.getTitleTv();
        headerPlus = headerView.getRivPlus();
        headerOperate = headerView.getOperateTextView();
        if (from == WrongQuestionHelper.QUES_LIST_STU_FROM_STU_SELF) {
            // Asynchronous: the title text and the subject filter are set only when the subject
            // request returns.
            resetSubject();

            Drawable right = getResources().getDrawable(R.drawable.action_expand);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set to
            // the intrinsic size or the arrow has no size.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            headerTitle.setCompoundDrawables(null, null, right, null);

            headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHeaderSubjectFilterWindow();
                }
            });

            headerPlus.setVisibility(View.VISIBLE);
            headerPlus.setImageResource(R.drawable.icon_camera);
            headerPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WrongQuestionHelper.gotoAddQuestionView(ctx, AlbumView.FROM_WRONG_QUESTION_CONTENT);
                }
            });
            llFilter.setVisibility(View.VISIBLE);
        } else if (from == WrongQuestionHelper.QUES_LIST_STU_FROM_USER) {
            headerView.setTitle(userName);
            llFilter.setVisibility(View.VISIBLE);
        } else if (from == WrongQuestionHelper.QUES_LIST_STU_FROM_KNOWLEDGE) {
            headerView.setTitle(knowledgeName);
            llFilter.setVisibility(View.GONE);
            headerOperate.setVisibility(View.VISIBLE);
            headerOperate.setText(R.string.question_difficulty);
            headerOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOperateWindow();
                }
            });
        }
        CommonUtil.restrictedTextViewWidth(this, headerTitle);


        tvFilter1.setText(R.string.question_difficulty);
        tvFilter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDifficultyFilterWindow(difficulties, v);
            }
        });

        tvFilter2.setText(R.string.knowledge);
        // The knowledge tab fetches the knowledge tree again on every tap rather than reusing the
        // last result.
        tvFilter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAllKnowledgeList();
            }
        });

        tvFilter3.setText(R.string.question_understand);
        tvFilter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnderstandFilterWindow(understands);
            }
        });

        adapter = new QuestionAdapter(this, from);
        adapter.setListener(new QuestionAdapter.Listener() {
            @Override
            public void onItemClick(QuestionModel item) {
                // In user mode "class_name" carries the student's name instead of the class name.
                Intent intent = new Intent(ctx, WrongQuestionDetailView.class);
                intent.putExtra("from", from);
                intent.putExtra("question", item);
                intent.putExtra("class_id", classId);
                if (from == WrongQuestionHelper.QUES_LIST_STU_FROM_USER) {
                    intent.putExtra("class_name", userName);
                } else {
                    intent.putExtra("class_name", className);
                }
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1. The scroll-to-top message runs later on the
                // main looper, after this callback returns.
                pageNum = 1;
                getList(LOAD_REFREASH);
                mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; getList rolls it back if the request cannot be made
                // or fails.
                pageNum += 1;
                getList(LOAD_MORE);
            }
        });
        // Its callbacks are all empty, so this request leaves the knowledge lists and the window
        // untouched.
        getKnowledgeList2RefreshList();
    }


    /**
     * Difficulty picker for knowledge mode, anchored under the header's operate text. The window
     * object is kept, but its adapter and listeners are set again on every opening. All of them
     * work on the shared difficulties list.
     */
    private void showOperateWindow() {
        if (operateWindow == null) {
            operateWindow = new PopupListWindow(this);
            operateWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_right));
        }
        operateWindow.setAdapter(new QuickAdapter<FilterBean>(this, R.layout.item_difficulty_popup, difficulties) {
            @Override
            protected void convert(BaseAdapterHelper helper, FilterBean item) {
                // The "all" entry shows only its name. Other entries render stars from their code,
                // with no text view passed here.
                if (DEFAULT_CODE.equals(item.getCode())) {
                    helper.setText(R.id.text, item.getName());
                    helper.setVisible(R.id.ll_stars, false);
                } else {
                    ImageView ivStar1 = (ImageView) helper.getView(R.id.iv_star1);
                    ImageView ivStar2 = (ImageView) helper.getView(R.id.iv_star2);
                    ImageView ivStar3 = (ImageView) helper.getView(R.id.iv_star3);
                    ImageView ivStar4 = (ImageView) helper.getView(R.id.iv_star4);
                    ImageView ivStar5 = (ImageView) helper.getView(R.id.iv_star5);
                    WrongQuestionHelper.showDifficultyStar(StudentWrongQuestionView.this.ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, null, item.getCode());
                }
                if (item.isSelected()) {
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                } else {
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                }
                helper.setVisible(R.id.img, false);

            }
        });
        operateWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the already selected item only dismisses. Otherwise every flag is
                // cleared, the pick is marked, its code becomes the difficulty filter and the list
                // reloads. The label falls back to the generic title for "all".
                FilterBean item = difficulties.get(position);
                if (!item.isSelected()) {
                    for (FilterBean bean : difficulties) {
                        bean.setSelected(false);
                    }
                    item.setSelected(true);
                    difficulty = item.getCode();
                    if (DEFAULT_CODE.equals(difficulty)) {
                        headerOperate.setText(R.string.question_difficulty);
                    } else {
                        headerOperate.setText(item.getName());
                    }
                    list.startRefresh();
                }
                operateWindow.dismiss();
            }
        });
        operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Paired with setWindowAlpha(0.6f) before showing, so closing the popup undoes it
                // however it is dismissed.
                operateWindow.setWindowAlpha(1f);
            }
        });
        // A fixed width of 180dp, converted to pixels for this screen's density.
        int width = MathUtils.dip2px(ctx, 180);
        operateWindow.setWidth(width);
        operateWindow.setWindowAlpha(0.6f);
        operateWindow.showAsDropDown(headerOperate, 0, 0);
    }

    /**
     * 获取科目
     */
    private void resetSubject() {
        // Requests subjects for the school of the first class in the auth token. On success the
        // subject list is replaced with unselected items. Only when more than one subject comes
        // back is the first one selected, stored in subject and shown as the title. With a single
        // result, subject and the title keep their earlier values.
        SubjectGetter.getStudentSubject("" + AppContext.getInstance().getAuthToken().getClasses().get(0).getSchoolId(),
                new SubjectGetter.GetListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(boolean isSuccess, List<SubjectGetter.ResultBean> resultList, String errorMsg) {
                        hideLoadingDialog();
                        if (isSuccess && !CollectionUtils.isEmpty(resultList)) {
                            subjects.clear();
                            for (SubjectGetter.ResultBean bean : resultList) {
                                FilterBean filterBean = new FilterBean();
                                filterBean.setSelected(false);
                                filterBean.setCode(bean.getCode());
                                filterBean.setName(bean.getName());
                                subjects.add(filterBean);
                            }

                            if (subjects.size() > 1) {
                                subjects.get(0).setSelected(true);
                                subject = subjects.get(0).getCode();
                                headerTitle.setText(subjects.get(0).getName());
                            }
                        }
                    }
                });
    }

    /**
     * Built on the first tap with filter type 103, which makes a pick update subject and the
     * title.
     */
    private void showHeaderSubjectFilterWindow() {
        if (subjectFilterWindow == null) {
            subjectFilterWindow = getConditionFilterWindow(103, subjects);
        }

        // The title stays selected while the popup is open. The type-103 dismiss handler clears
        // it.
        headerTitle.setSelected(true);
        subjectFilterWindow.showAsDropDown(headerTitle);
    }

    /**
     * Full-width difficulty popup for the filter bar. Its adapter and listeners are made only on
     * the first call, so the filters list from that call is the one used from then on. Unlike the
     * operate window, star rows here also get the text view and show a check image on the selected
     * item.
     */
    private void showDifficultyFilterWindow(final List<FilterBean> filters, View parent) {
        if (difficultyFilterWindow == null) {
            difficultyFilterWindow = new DifficultyPopupListWindow(ctx);
            difficultyFilterWindow.setWidth(UIhelper.getScreenWidth());
            difficultyFilterWindow.setSelector(R.color.transparent);
            difficultyFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app, R.layout.item_difficulty_popup, filters) {
                @Override
                protected void convert(BaseAdapterHelper helper, FilterBean item) {
                    if (DEFAULT_CODE.equals(item.getCode())) {
                        helper.setText(R.id.text, item.getName());
                        helper.setVisible(R.id.ll_stars, false);
                    } else {
                        ImageView ivStar1 = (ImageView) helper.getView(R.id.iv_star1);
                        ImageView ivStar2 = (ImageView) helper.getView(R.id.iv_star2);
                        ImageView ivStar3 = (ImageView) helper.getView(R.id.iv_star3);
                        ImageView ivStar4 = (ImageView) helper.getView(R.id.iv_star4);
                        ImageView ivStar5 = (ImageView) helper.getView(R.id.iv_star5);
                        WrongQuestionHelper.showDifficultyStar(StudentWrongQuestionView.this.ctx,
                                ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, (TextView) helper.getView(R.id.text), item.getCode());
                    }


                    if (item.isSelected()) {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                        helper.setVisible(R.id.img, true);
                    } else {
                        helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                        helper.setVisible(R.id.img, false);
                    }
                }
            });

            difficultyFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvFilter1.setSelected(false);
                    difficultyFilterWindow.setWindowAlpha(1f);
                }
            });

            difficultyFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position indexes filters directly, so the adapter rows must stay in the same
                    // order as the list.
                    FilterBean item = filters.get(position);
                    if (!item.isSelected()) {
                        for (FilterBean bean : filters) {
                            bean.setSelected(false);
                        }

                        item.setSelected(true);

                        difficulty = item.getCode();
                        if (DEFAULT_CODE.equals(difficulty)) {
                            tvFilter1.setText(R.string.question_difficulty);
                        } else {
                            tvFilter1.setText(item.getName());
                        }

                        list.startRefresh(); // 发送网络
                    }

                    difficultyFilterWindow.dismiss();
                }
            });
        }

        tvFilter1.setSelected(true);
        difficultyFilterWindow.showAsDropDown(parent);
    }

    /**
     * Anchored under the whole filter bar, not under the tapped tab.
     */
    private void showUnderstandFilterWindow(List<FilterBean> filters) {
        if (understandFilterWindow == null) {
            understandFilterWindow = getConditionFilterWindow(101, filters);
        }

        tvFilter3.setSelected(true);
        understandFilterWindow.showAsDropDown(llFilter);
    }

    private PopupListWindow operateWindow;

    /**
     * Builds a full-width list popup over filters. filterType chooses what a pick updates: 100
     * sets difficulty and tvFilter1, 101 sets understand and tvFilter3, and 103 sets subject and
     * the header title. Any other value only moves the selection and reloads. In this class it is
     * called with 101 and 103.
     */
    private HomeworkFilterPopupListWindow getConditionFilterWindow(final int filterType, final List<FilterBean> filters) {
        final HomeworkFilterPopupListWindow conditionFilterWindow = new HomeworkFilterPopupListWindow(ctx);
        int popupHeight = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight()
                - MathUtils.dip2px(StudentWrongQuestionView.this, 50) - MathUtils.dip2px(this, 40);
        conditionFilterWindow.setWidth(UIhelper.getScreenWidth());
        conditionFilterWindow.setSelector(R.color.transparent);
        conditionFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the selected state that the opening method set on the matching tab or
                // title.
                if (filterType == 100) {
                    tvFilter1.setSelected(false);
                } else if (filterType == 101) {
                    tvFilter3.setSelected(false);
                } else if (filterType == 103) {
                    headerTitle.setSelected(false);
                }

                conditionFilterWindow.setWindowAlpha(1f);
            }
        });

        conditionFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FilterBean item = filters.get(position);
                // Selecting the current item only dismisses. The flags are mutated in place, so
                // the adapter shows the new selection the next time it draws.
                if (!item.isSelected()) {
                    for (FilterBean bean : filters) {
                        bean.setSelected(false);
                    }

                    item.setSelected(true);

                    if (filterType == 100) {
                        difficulty = item.getCode();
                        if (DEFAULT_CODE.equals(difficulty)) {
                            tvFilter1.setText(R.string.question_difficulty);
                        } else {
                            tvFilter1.setText(item.getName());
                        }
                    } else if (filterType == 101) {
                        understand = item.getCode();
                        if (DEFAULT_CODE.equals(understand)) {
                            tvFilter3.setText(R.string.question_understand);
                        } else {
                            tvFilter3.setText(item.getName());
                        }
                    } else if (filterType == 103) {
                        // The knowledge filter is cleared before the reload, because knowledge
                        // points are fetched per subject. A code from the old subject would
                        // otherwise still be sent.
                        subject = item.getCode();
                        headerTitle.setText(item.getName());
                        resetKnowledgeStatus();
                    }

                    list.startRefresh(); // 发送网络
                }

                conditionFilterWindow.dismiss();
            }
        });
        conditionFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app, R.layout.item_list_popup, filters) {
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
        return conditionFilterWindow;
    }

    /**
     * 获取学生错题列表
     */
    public void getList(final int loadType) {
        // Without a network, a refresh shows the empty view over the current list and a load-more
        // gives back its page number. Both loading indicators stop either way, and no request is
        // made.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            if (loadType == LOAD_REFREASH) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (loadType == LOAD_MORE) {
                pageNum -= 1;
            }
            list.stopLoadMore();
            list.stopRefresh();
        } else {
            // classId is always sent. studentId and knowledgeId are sent only when non-empty, and
            // the three code filters only when they differ from DEFAULT_CODE.
            RequestParams params = new RequestParams();
            params.put("limit", limit);
            params.put("page", pageNum);
            params.put("classId", classId); // 班级Id
            if(!StringUtils.isEmpty(studentId)) {
                params.put("studentId", studentId);
            }
            if (!StringUtils.isEmpty(knowledgeId)) {
                params.put("knowledge", knowledgeId); // 知识点编码
            }
            if (!DEFAULT_CODE.equals(understand)) {
                params.put("understand", understand); // 是否理解(0:不理解，1:理解)[可选]
            }
            if (!DEFAULT_CODE.equals(difficulty)) {
                params.put("difficulty", difficulty); // 难度参数
            }
            if (!DEFAULT_CODE.equals(subject)) {
                params.put("subject", subject); // 科目
            }


            // Cancels any list request still running under the same tag. Only the latest filters
            // and page can then fill the list.
            app.getClient().cancelRequestsByTAG(TAG, true);
            app.getClient().get(this, TAG, UrlConfig.CTB_GET_STUDENT_COLLECTION_LIST, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    // A failed load-more gives its page number back so the same page is retried. A
                    // failed refresh leaves the shown rows as they were.
                    if (loadType == LOAD_MORE) {
                        pageNum -= 1;
                    }
                    list.stopLoadMore();
                    list.stopRefresh();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String response) {
                    // The indicators stop before parsing, so a response that cannot be parsed
                    // still ends the loading state.
                    list.stopLoadMore();
                    list.stopRefresh();
                    try {
                        if (StringUtils.isJson(response)) {
                            StudentQuestionListModel result = gson.fromJson(response, new TypeToken<StudentQuestionListModel>() {
                            }.getType());
                            // Any code other than 0, or a missing data object, leaves the list as
                            // it was.
                            if (result.getCode() == 0) {
                                StudentQuestionListModel.DataBean resultdata = result.getData();
                                if (resultdata != null) {
                                    List<QuestionModel> data = resultdata.getCollections();
                                    showEmptyView(false);
                                    // The reported total is compared with the rows requested so
                                    // far. Pull-to-load turns off once pageNum times limit reaches
                                    // the total, and stays on otherwise. A total of 0 on a refresh
                                    // shows the empty view and leaves datas as it was.
                                    if (resultdata.getTotal() <= pageNum * limit) {
                                        list.setPullLoadEnable(false);
                                        if (resultdata.getTotal() == 0) {
                                            if (loadType == LOAD_REFREASH) {
                                                showEmptyView(true);
                                            }
                                        } else {
                                            if (loadType == LOAD_REFREASH) {
                                                datas.clear();
                                            }
                                            if (data != null) {
                                                for (QuestionModel info : data) {
                                                    // Stamps each row with the student whose list it
                                                    // came from; the row is later handed to the detail
                                                    // view as a whole.
                                                    info.setUserOpenId(studentId);
                                                    datas.add(info);
                                                }
                                            }
                                            adapter.setList(datas);
                                        }
                                    } else {
                                        // For example, with limit 15 on pageNum 2: a total of 40
                                        // exceeds 30, so this branch runs and page 3 can still be
                                        // requested. A total of 28 takes the earlier branch and
                                        // turns pull-to-load off.
                                        list.setPullLoadEnable(true);
                                        if (loadType == LOAD_REFREASH) {
                                            datas.clear();
                                        }
                                        for (QuestionModel info : data) {
                                            info.setUserOpenId(studentId);
                                            datas.add(info);
                                        }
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
     * The empty view and the list are always shown opposite each other. A successful response
     * first calls this with false, so an earlier empty state is cleared.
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

    /**
     * 获取当前科目的知识点
     */
    public void getKnowledgeList() {
        // Fetches knowledge points for the current subject only. On success the four level lists
        // are rebuilt, parents are flagged, and the selection window opens. Items whose level is
        // not "1" to "4" are dropped.
        KnowledgeGetter.getKnowledgeList(phaseId, subject,
                new KnowledgeGetter.GetListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(boolean isSuccess, KnowledgeListModel result, String errorMsg) {
                        hideLoadingDialog();
                        if (isSuccess && result != null && result.getCode() == 0) {
                            listKnowledgeInfoAll0.clear();
                            listKnowledgeInfoAll1.clear();
                            listKnowledgeInfoAll2.clear();
                            listKnowledgeInfoAll3.clear();
                            List<KnowledgeInfo> knowledgeInfos = result.getData().getData();
                            for (int m = 0; m < knowledgeInfos.size(); m++) {
                                KnowledgeInfo knowledgeInfo = knowledgeInfos.get(m);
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
                            childAssess(listKnowledgeInfoAll0, listKnowledgeInfoAll1);
                            childAssess(listKnowledgeInfoAll1, listKnowledgeInfoAll2);
                            childAssess(listKnowledgeInfoAll2, listKnowledgeInfoAll3);
                            showKnowledgeWindow();
                        }
                    }
                });
    }

    /**
     * Splits on commas, so "x,y" gives ["x", "y"]. A string without a comma becomes a one-item
     * list, and an empty string gives [""].
     */
    private List<String> stringToList(String str) {
        List<String> list = new ArrayList<String>();
        if (str.contains(",")) {
            String[] strs = str.split(",");
            for (int i = 0; i < strs.length; i++) {
                list.add(strs[i]);
            }
        } else {
            list.add(str);
        }
        return list;
    }

    /**
     * Joins with commas and no trailing comma, so ["x", "y"] gives "x,y". A null or empty list
     * gives "".
     */
    private String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    sb.append(list.get(i) + ",");
                } else {
                    sb.append(list.get(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取所选科目的全部知识点并显示知识点选择窗口
     */
    public void getAllKnowledgeList() {
        // Requests knowledge points for every code in subject. The per-request callback is ignored
        // and only the merged result is used.
        KnowledgeGetter.getAllKnowledgeList(phaseId, stringToList(subject), new KnowledgeGetter.GetAllListener() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(boolean isSuccess, KnowledgeListModel result, String errorMsg) {

            }

            @Override
            public void onAllCompleted(boolean isSuccess, List<KnowledgeListModel> result, String errorMsg) {
                // The four level lists are cleared even when isSuccess is false. Every non-null
                // model with code 0 adds its items. The window opens afterwards even when no items
                // were added.
                hideLoadingDialog();
                listKnowledgeInfoAll0.clear();
                listKnowledgeInfoAll1.clear();
                listKnowledgeInfoAll2.clear();
                listKnowledgeInfoAll3.clear();
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i) != null && result.get(i).getCode() == 0) {
                        List<KnowledgeInfo> knowledgeInfos = result.get(i).getData().getData();
                        for (int m = 0; m < knowledgeInfos.size(); m++) {
                            KnowledgeInfo knowledgeInfo = knowledgeInfos.get(m);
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
                    }
                }

                // Each call flags the parents at one level that have children at the next level,
                // from level 1 down to level 3.
                childAssess(listKnowledgeInfoAll0, listKnowledgeInfoAll1);
                childAssess(listKnowledgeInfoAll1, listKnowledgeInfoAll2);
                childAssess(listKnowledgeInfoAll2, listKnowledgeInfoAll3);
                showKnowledgeWindow();
            }
        });
    }

    /**
     * 静默请求知识点，不处理结果
     */
    private void getKnowledgeList2RefreshList() {
        KnowledgeGetter.getAllKnowledgeList(phaseId, stringToList(subject), new KnowledgeGetter.GetAllListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(boolean isSuccess, KnowledgeListModel result, String errorMsg) {

            }

            @Override
            public void onAllCompleted(boolean isSuccess, List<KnowledgeListModel> result, String errorMsg) {
            }
        });
    }

    /**
     * Drops the knowledge selection so the popup reopens on its default position and getList sends
     * no knowledge parameter.
     */
    private void resetKnowledgeStatus() {
        currentKnowledgePos = DEFAULT_KNOWLEDGE_POS;
        knowledgeId = "";
        knowledgeName = "";
        getKnowledgeList2RefreshList();

    }

    /**
     * A new window is built on each call, seeded with the last position and the current level
     * lists. A selection stores its position and a code and name, or empties both when current is
     * null, then reloads the list.
     */
    private void showKnowledgeWindow() {
        KnowledgePopupWindow knowPop = new KnowledgePopupWindow(ctx, currentKnowledgePos, listKnowledgeInfoAll0, listKnowledgeInfoAll1, listKnowledgeInfoAll2, listKnowledgeInfoAll3);
        knowPop.setSelectListener(new KnowledgePopupWindow.SelectListener() {
            @Override
            public void onSelected(String selectPos, KnowledgeInfo current) {
                currentKnowledgePos = selectPos;
                if (current != null) {
                    knowledgeId = current.getCode();
                    knowledgeName = current.getName();
                } else {
                    knowledgeId = "";
                    knowledgeName = "";
                }
                list.startRefresh();
            }

        });

        int[] location = new int[2];
        llFilter.getLocationOnScreen(location);
        // Height runs from the bottom of the filter bar to the bottom of the screen. For example,
        // a 1920px screen with the bar's top at 300 and a height of 120 gives 1500.
        knowPop.setHeight(UIhelper.getScreenHeight() - location[1] - llFilter.getHeight());

        knowPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvFilter2.setSelected(false);
            }
        });
        tvFilter2.setSelected(true);
        knowPop.showAsDropDown(llFilter);

    }

    /**
     * For each item in per, the loop scans next for an item whose parent code equals that item's
     * code. It stops at the first match and sets hasChild. The flag is only ever set to true here,
     * never cleared.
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
     * Holds the activity weakly, so a queued message does not keep a finished activity in memory.
     * If the activity is gone, the message is dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<StudentWrongQuestionView> ref;

        public MHandler(StudentWrongQuestionView activity) {
            ref = new WeakReference<StudentWrongQuestionView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StudentWrongQuestionView activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LIST_ITEM_REFRESH_TO_TOP:
                        activity.list.setSelection(0);
                        break;
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so one batch of events gives one refresh.
        if (needToRefresh) {
            needToRefresh = false;
            list.startRefresh();
        }
    }

    /**
     * EventBus calls this on the main thread. The listed events only mark the list as stale, and
     * the reload waits for onResume, so nothing is fetched while the screen is hidden. Other event
     * types are ignored.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            case EventsConfig.WQ_ADD_QUESTION_SUCCESS:
            case EventsConfig.WQ_DELETE_QUESTION_SUCCESS:
            case EventsConfig.WQ_UNDERSTAND_QUESTION_SUCCESS:
            case EventsConfig.WQ_ADD_TO_CLASS_SUCCESS:
                needToRefresh = true;
                break;
        }
    }
}
