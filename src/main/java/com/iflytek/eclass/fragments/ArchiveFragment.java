/*
 * Shows one student's archive in two tabs: a paged growth feed, and a per-term view with a
 * performance pie, a test-score chart and list, and teacher remarks. onCreateView registers with
 * EventBus, init binds views and listeners, and initData picks the first addon student and calls
 * getUserInfo. That call's success stores the user model, points termNum at the last grade entry
 * and calls getArchiveData, which sends the growth, appraise, remark and score requests. Each
 * response sets a done flag and calls judgeDone, which scrolls to the top once all four are in.
 * Term arrows reload three sections, pull-up pages growth by ten, and bus events change feed
 * upload status or reload growth.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.adapters.ArchivGrowthAdapter;
import com.iflytek.eclass.adapters.ArchiveClassroomTestsAdapter;
import com.iflytek.eclass.adapters.ArchiveSendWordAdapter;
import com.iflytek.eclass.adapters.ArchiveTestAdapter;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.events.ArchiveEvents;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.AppraiseGetModel;
import com.iflytek.eclass.models.AppraiseItemGetModel;
import com.iflytek.eclass.models.ArchiveUserModel;
import com.iflytek.eclass.models.DataInfoModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.GradeInfoModel;
import com.iflytek.eclass.models.RemarkModel;
import com.iflytek.eclass.models.ScoreGetModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.ListUtils;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.ArchivePerformanceView;
import com.iflytek.eclass.views.ArchiveSendWordView;
import com.iflytek.eclass.widget.ArchiveHeadView;
import com.iflytek.eclass.widget.PieDataView;
import com.iflytek.utilities.ArchiveChartView;
import com.iflytek.utilities.ArchiveListView;
import com.iflytek.utilities.ArchivePieView;
import com.iflytek.utilities.ArchiveScrollView;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.archivepulltorefresh.PullToRefreshBase;
import com.iflytek.utilities.archivepulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A single fragment holds all archive state in fields that the HTTP callbacks and bus handlers
 * both read and write. The parallel lists growth and growthType, and the per-subject lists indexed
 * by columnSelectIndex, must stay in step.
 */
public class ArchiveFragment extends BaseFragment {

    /**
     * Message codes for mHandler. KEY_REFRESH_ADAPTER invalidates the growth adapter, and
     * KEY_REFRESH_SENDWORD_ADAPTER tells the remark adapter its list changed.
     */
    public static final int KEY_REFRESH_ADAPTER = 0x01;
    public static final int KEY_REFRESH_SENDWORD_ADAPTER = 0x02;
    private EClassApplication app;
    private View fragmentview;

    private Context context;
    /**
     * Self reference set in onAttach. Anonymous listeners pass it to lineChartView.setParam,
     * because inside them this names the listener, not the fragment.
     */
    public ArchiveFragment fragment;

    private static String TAG = "ArchiveFragment";
    /**
     * Request code for the ArchiveSendWordView activity started by loadmoreClick. onActivityResult
     * matches on it before it sends and shows the written remark.
     */
    public static final int SENDWORD_REQUESTCODE = 20;

    /**
     * All three are filled from an ARCHIVE_GROWTH_UPDATE event. feedModel is the locally published
     * feed, and jsonFeedModel may show it in place of the server's copy. A non-null feedFrom marks
     * that the feed came from the video screen.
     */
    FeedModel feedType;
    FeedModel feedFrom;
    FeedModel feedModel;

    ArchivePieView pieView;
    /**
     * Last parsed appraise response. The details row passes it to ArchivePerformanceView as the
     * "appraise" extra.
     */
    AppraiseGetModel appraiseGetModel;
    ArchiveTestAdapter testAdapter;
    private ListView grothLsitView;
    ArchiveListView testscoreList;
    ArchiveSendWordAdapter sendwordAdapter;
    MyListView sendwordlist;
    ArchiveUserModel usermodel;
    LinearLayout write_send_word_btn;
    RelativeLayout write_send_word_lay;
    RelativeLayout performance_details;
    LinearLayout test_loadmore;
    ImageView test_loadmore_img;
    TextView test_loadmore_txt, archive_term_name;
    ImageView archive_term_pre, archive_term_next, archiveSsendWordbg;
    private ImageView archive_tab_bg1, archive_tab_bg2;
    private Button archive_tab_button1, archive_tab_button2;
    private ArchiveHeadView archiveHeadView;
    public PullToRefreshScrollView archiveScrollView;
    public ArchiveScrollView refreshScrollView;
    private ArchivGrowthAdapter archivGrowthAdapter;
    private ArchiveChartView lineChartView;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout layout_left, layout_middle;
    LinearLayout subjects_content;
    ArchiveClassroomTestsAdapter classroomTestAdapter;
    ArchiveListView classroomtestlist;
    /**
     * Each section has a no-data image and a load-failure image. Every path here shows at most one
     * of the pair and hides the other.
     */
    ImageView testNoData, performanceNoData, sendWordNoData;
    ImageView testFailure, performanceFailure, sendWordFailure, growthFailure;
    ImageView growthNoDataImg;
    private View headerView;

    /**
     * Index into app.getAddonList() for the student on screen. initData sets it to 0, and nothing
     * in this class changes it later.
     */
    private int studentNum = 0;
    private String mClassId;
    private String mStudentId;
    private String mUserId;
    /**
     * Year and term of termData at termNum. Term 1 is labelled as the first half of year to
     * year+1, and any other term as the second half of year-1 to year. For example, year 2019 with
     * term 1 gives "2019-2020", and with term 2 gives "2018-2019".
     */
    private int mYear;
    private int mTerm;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Current index into termData. getUserInfo sets it to the last entry (size - 1). The arrows
     * move it only within 0 to size - 1, so new data opens on the latest term.
     */
    private int termNum = 0;
    private ArrayList<GradeInfoModel> termData = new ArrayList<GradeInfoModel>();
    /**
     * Raw score response with one entry per subject, in the same order as subjects. The score list
     * adapter is built from the selected entry's list in server order.
     */
    ArrayList<ScoreGetModel> sgm = new ArrayList<ScoreGetModel>();
    ArrayList<RemarkModel> remarks = new ArrayList<RemarkModel>();
    /**
     * Passed to lineChartView.setParam. A subject click sets it to true before it redraws the
     * chart.
     */
    private boolean isFirst = true;
    /**
     * Per-subject paper names, dates and scores. Index i of each outer list belongs to
     * subjects.get(i), and each inner list runs in the reverse of the server's order.
     */
    ArrayList<ArrayList<String>> scoreName = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> scoreTimes = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<Float>> testScores = new ArrayList<ArrayList<Float>>();
    ArrayList<String> subjects = new ArrayList<String>();
    /**
     * Selected subject tab and index into the per-subject lists. setTermChangeData resets it to 0,
     * and selectTab sets it.
     */
    private int columnSelectIndex = 0;
    private int screenW;
    /**
     * While true, getArchiveData requests only test scores. init sets it to false.
     */
    private boolean isChangingArchive = false;
    /**
     * One done flag per request: appraise, growth, test scores, remarks. Success or failure of its
     * request sets each one, and judgeDone fires only when all four are true.
     */
    private boolean isAppraiseDone;
    private boolean isGrowthDown;
    private boolean isTestDone;
    private boolean isRemarkDone;
    /**
     * Whether the score list for the selected subject is expanded past two rows. The load-more row
     * toggles it, and choosing a subject with three or more scores resets it.
     */
    private boolean testisShowing = false;
    /**
     * Raw growth entries of the page being parsed. Each is a map with a "type" string and a "data"
     * object. getGrowthData clears it before every request, so it never holds more than one page.
     */
    private ArrayList<Map<String, Object>> growthData = new ArrayList<Map<String, Object>>();
    /**
     * Rows that getGrowthModel appended for the current page. onSuccess resets it, and the list
     * height step uses it.
     */
    int correctNum = 0;
    /**
     * The growth adapter reads these parallel lists. Type "0" is the placeholder header at index
     * 0, "1" an appraise item, "2" a subject score, "3" a remark and "4" a feed. Element i of
     * growth is cast by growthType i, so every add and remove must touch both lists at the same
     * index.
     */
    private ArrayList<String> growthType = new ArrayList<String>();
    private ArrayList growth = new ArrayList();
    /**
     * True after a growth page loads, false after a growth request fails. While false, pulls and
     * tab clicks go through getGrowthDataAgain, and a publish event triggers a full reload instead
     * of a page-one refresh.
     */
    private boolean isGrowthGetSuccess;
    /**
     * Next growth page to request. It starts at 1 and goes up by one whenever a page returns
     * exactly the limit of 10 raw entries.
     */
    private int pageAll = 1;
    /**
     * 0, 1 or 2 from the user model's gender. It only tracks which set of empty-state drawables
     * was applied.
     */
    private int studentGender = 1;
    /**
     * Whether another growth page may exist. growthALLLoadMore clears it before requesting, and it
     * is set again only when a full page of 10 arrives.
     */
    private boolean getSuccess = false;
    /**
     * Set to false by archiveWithoutData. When the second tab is clicked with the network back, it
     * makes getArchiveData run once before the flag is restored.
     */
    private boolean isWithNetWork = true;
    private boolean pushGetSuccess = false;
    /**
     * Set when the published feed came from the video screen. jsonFeedModel then swaps in the
     * local copy once and clears the flag.
     */
    private boolean isFromVideo;
    /**
     * False until the first growth page after a reset has loaded. While false, the height step
     * passes 0 prior rows to ListUtils.
     */
    private boolean is_first_loaidng_growth;
    private int upLoadStatus = 2;
    /**
     * Last growth list height returned by ListUtils, so that later pages can grow it. Pull-down
     * and publish events reset it to 0.
     */
    private int oldHeight = 0;

    /**
     * Local upload table. modifyUploadStatus looks up feed status in it by feed id.
     */
    private EclassDbManager mDBManager;

    @Override
    public void onAttach(Activity activity) {
        // Stores the self reference before any view exists, so the chart setup in later callbacks
        // can use it.
        super.onAttach(activity);
        this.fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The Context is taken from the inflater, and the application object from it. All
        // requests, tokens and addon data come from that application object.
        fragmentview = inflater.inflate(R.layout.archive_fragment, container, false);
        this.context = inflater.getContext();
        app = (EClassApplication) context.getApplicationContext();
        // The guard avoids a second register when the view is recreated while the fragment lives
        // on. EventBus refuses to register the same subscriber twice, and onDestroy undoes this
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // init must run first, because initData writes to archiveHeadView and to the images that
        // init looks up.
        init(fragmentview);
        initData();
        return fragmentview;
    }

    public void init(View v) {

        // Both tab buttons and both term arrows share buttonClick, which branches on the clicked
        // view's id.
        archive_tab_button1 = (Button) v.findViewById(R.id.archive_tab_button1);
        archive_tab_button1.setOnClickListener(buttonClick);
        archive_tab_button2 = (Button) v.findViewById(R.id.archive_tab_button2);
        archive_tab_button2.setOnClickListener(buttonClick);
        layout_left = (LinearLayout) v.findViewById(R.id.layout_left);
        layout_middle = (LinearLayout) v.findViewById(R.id.layout_middle);
        archiveHeadView = (ArchiveHeadView) v.findViewById(R.id.archive_head_view);
        archive_tab_bg1 = (ImageView) v.findViewById(R.id.archive_tab_bg1);
        archive_tab_bg2 = (ImageView) v.findViewById(R.id.archive_tab_bg2);
        archiveScrollView = (PullToRefreshScrollView) v.findViewById(R.id.scrollView);
        headerView = v.findViewById(R.id.list_header_view);
        headerView.setVisibility(View.VISIBLE);
        // Back pops the host activity's support fragment back stack, which leaves this screen.
        View backAction = v.findViewById(R.id.header_back);
        backAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        grothLsitView = (ListView) v.findViewById(R.id.growth_listview_all);
        // Takes the class id of the first class in the application's list. When that id is null,
        // it falls back to the host's own id.
        mClassId = app.getClassList().get(0).getClassId();
        if (mClassId == null) {
            mClassId = AppContext.getInstance().getHost().getId();
        }
        // The growth adapter is built only when at least one addon student exists, using that
        // student's name. Otherwise setAdapter receives null and the growth list has no adapter.
        if (app.getAddonList() != null && app.getAddonList().size() > 0) {
            archivGrowthAdapter = new ArchivGrowthAdapter(context, growthType,
                    growth, app.getAddonList().get(studentNum).getUserName(), app, mClassId);
        }
        grothLsitView.setAdapter(archivGrowthAdapter);
        // Sizes the growth list for its current rows with no prior rows. oldHeight keeps the
        // result so that later pages can grow it.
        oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight, 0);
        is_first_loaidng_growth = false;
        // Pull-down reloads everything only once headerView is gone, which happens after the first
        // user-info failure, growth response or empty load. Otherwise the refresh ends at once.
        // Pull-up asks for the next page when growth already has rows, and otherwise retries the
        // whole load.
        archiveScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ArchiveScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ArchiveScrollView> refreshView) {
                // headerView stays visible during the first load, so this test blocks a pull-down
                // refresh until that load has answered.
                if (Util.isNetOn() && headerView.getVisibility() == View.GONE) {
                    oldHeight = 0;
                    is_first_loaidng_growth = false;
                    updateArchive();
                } else {
                    if (!Util.isNetOn())
                        NetAlertEnum.NO_NET.showToast();
                    archiveScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ArchiveScrollView> refreshView) {
                // Each branch must end in onRefreshComplete, directly or through a request
                // callback, or the pull indicator stays open.
                if (Util.isNetOn()) {
                    if (growth.size() > 0) {
                        growthALLLoadMore();
                    } else {
                        getGrowthDataAgain();
                    }
                } else {
                    NetAlertEnum.NO_NET.showToast();
                    archiveScrollView.onRefreshComplete();
                }
            }
        });
        // Inner scroll view of the pull-to-refresh wrapper. judgeDone, the remark load and the tab
        // clicks use it for smoothScrollTo(0, 0).
        refreshScrollView = archiveScrollView.getRefreshableView();
        performance_details = (RelativeLayout) v.findViewById(R.id.archive_perf_details_rl);
        // Opens ArchivePerformanceView with the student name and the last appraise model. With no
        // addon students it shows the addon error instead.
        performance_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(app.getApplicationContext(), ArchivePerformanceView.class);
                if (CollectionUtils.isEmpty(app.getAddonList())) {
                    UIhelper.showAddonListException(app.getApplicationContext());
                } else {
                    intent.putExtra("studentName", app.getAddonList().get(studentNum).getUserName());
                    intent.putExtra("appraise", appraiseGetModel);
                    startActivity(intent);
                }
            }
        });
        archive_term_pre = (ImageView) v.findViewById(R.id.archive_term_pre);
        archive_term_pre.setOnClickListener(buttonClick);
        archive_term_next = (ImageView) v.findViewById(R.id.archive_term_next);
        archive_term_next.setOnClickListener(buttonClick);
        archive_term_name = (TextView) v.findViewById(R.id.archive_term_name);
        pieView = (ArchivePieView) v.findViewById(R.id.pieView);
        pieDataView = (PieDataView) v.findViewById(R.id.pie_data_view);
        testscoreList = (ArchiveListView) v.findViewById(R.id.test_list);
        test_loadmore = (LinearLayout) v.findViewById(R.id.archive_test_score_more);
        test_loadmore.setOnClickListener(loadmoreClick);
        test_loadmore_img = (ImageView) v.findViewById(R.id.archive_test_score_more_img);
        test_loadmore_txt = (TextView) v.findViewById(R.id.archive_test_score_more_txt);
        write_send_word_lay = (RelativeLayout) v.findViewById(R.id.archive_write_send_word);
        write_send_word_btn = (LinearLayout) v.findViewById(R.id.writer_send_word_btn);
        write_send_word_btn.setOnClickListener(loadmoreClick);
        sendwordlist = (MyListView) v.findViewById(R.id.send_word_list);
        // The adapter is bound to the remarks list object itself. Every update here clears and
        // refills that same list, or inserts and removes in it, and never assigns a new list.
        sendwordAdapter = new ArchiveSendWordAdapter(app.getApplicationContext(), remarks);
        sendwordlist.setAdapter(sendwordAdapter);
        // The screen width feeds the subject tab widths, tab centering and the chart. If the
        // lookup throws, screenW stays 0.
        try {
            screenW = Util.getRealScreenSize()[0];
        } catch (Exception e) {
            LogUtil.error(TAG, "getActivity失败，取消操作");
        }
        // Both flags start false on every view creation. The score list therefore starts
        // collapsed, and getArchiveData sends all four requests.
        isChangingArchive = false;
        testisShowing = false;
        lineChartView = (ArchiveChartView) v.findViewById(R.id.lineView);
        mHorizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.subjectsScrollView);
        subjects_content = (LinearLayout) v.findViewById(R.id.subject_contents);
        performanceNoData = (ImageView) v.findViewById(R.id.performance_no_data);
        testNoData = (ImageView) v.findViewById(R.id.test_no_data);
        sendWordNoData = (ImageView) v.findViewById(R.id.sendword_no_data);
        archiveSsendWordbg = (ImageView) v.findViewById(R.id.archive_send_word_bg);
        growthNoDataImg = (ImageView) v.findViewById(R.id.growth_no_data_img);
        performanceFailure = (ImageView) v.findViewById(R.id.performance_load_failure);
        testFailure = (ImageView) v.findViewById(R.id.test_load_failure);
        sendWordFailure = (ImageView) v.findViewById(R.id.sendword_load_failure);
        growthFailure = (ImageView) v.findViewById(R.id.growth_load_failure);
    }

    private void initData() {
        // Always shows the first addon student, whatever was selected before.
        studentNum = 0;
        mUserId = app.getCurrentUser().getUserId();
        mDBManager = EclassDbManager.getDbManager(context);
        if (CollectionUtils.isEmpty(app.getAddonList())) {
            UIhelper.showAddonListException(app.getApplicationContext());
        } else {
            // Without the network, the sections show failure images at once and no request is
            // sent.
            if (app.getAddonList().size() > 0) {
                archiveHeadView.setClassInfo(app.getAddonList().get(studentNum).getClassName());
                archiveHeadView.setHeadName(app.getAddonList().get(studentNum).getUserName());
                mStudentId = String.valueOf(app.getAddonList().get(studentNum).getUserId());
                if (Util.isNetOn()) {
                    getUserInfo(mStudentId);
                } else {
                    NetAlertEnum.NO_NET.showToast();
                    archiveWithoutData();
                }
            }
        }
    }

    private void setTermChangeData() {

        // Reads the selected term before anything else, so the label and the three requests use
        // the new year and term.
        mYear = termData.get(termNum).getYear();
        mTerm = termData.get(termNum).getTerm();
        columnSelectIndex = 0;
        if (Util.isNetOn()) {
            // Example: termData at termNum holds year 2020 and term 2, so the label shows
            // "2019-2020" in the second-semester string.
            if (mTerm == 1) {
                String term = getString(R.string.archive_last_semester, mYear + "-" + (mYear + 1));
                archive_term_name.setText(term);
            } else {
                String term = getString(R.string.archive_next_semester, (mYear - 1) + "-" + mYear);
                archive_term_name.setText(term);
            }
            // Growth is not requested again here: its request carries no year or term. Because
            // growth does not take part, judgeDone's growth flag stays false for this round.
            getAppraiseData(mStudentId, mYear, mTerm, false);
            getTestScoreData(mStudentId, mYear, mTerm);
            getRemarkData(mStudentId, mYear, mTerm);
        } else {
            NetAlertEnum.NO_NET.showToast();
            archiveWithoutData();
        }

    }

    private void getUserInfo(String uid) {

        // userId and parentId both carry the student id. roleName is "student" when the host is a
        // student, and the current user's role name otherwise.
        RequestParams params = new RequestParams();
        params.add("userId", uid);
        if(AppContext.getInstance().getHost().isStudent()) {
            params.add("roleName", "student");
        } else {
            params.add("roleName", app.getCurrentUser().getRoleName());
        }
        params.add("parentId", uid);
        String url = UrlConfig.ARCHIVE_GET_USERINFO;
        String token = app.getToken(url);
        // A null token shows an error toast and sends nothing. headerView then stays visible, and
        // the archive stays empty until a retry.
        if (token == null) {
            ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
        } else {
            app.getClient().get(getActivity(), url, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // On failure the head view shows default data and the loading header
                            // is hidden. This also unlocks pull-down refresh, and any open pull
                            // refresh is closed.
                            archiveHeadView.setDefaultData();
                            headerView.setVisibility(View.GONE);
                            archiveScrollView.onRefreshComplete();
                            NetAlertEnum.showHttpFailureToast(statusCode);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            // Drops the response if the fragment has already left its activity,
                            // since the view updates below need an attached fragment.
                            if (!isAdded()) return;
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArchiveUserModel>() {
                            }.getType();
                            usermodel = new ArchiveUserModel();
                            usermodel = gson.fromJson(responseString, type);
                            if (usermodel != null) {
                                app.setStudentUser(usermodel);
                                // Starts on the newest term: with three grade entries, termNum
                                // becomes 2.
                                termNum = usermodel.getGradeInfoList().size() - 1;
                                // Clears the term list and all growth state before the archive is
                                // rebuilt, so a reload never mixes rows from an older response.
                                termData.clear();
                                growthData.clear();
                                growth.clear();
                                growthType.clear();
                                // getArchiveData uses usermodel and termNum, so both must be set
                                // before this call.
                                getArchiveData();
                                archiveHeadView.initData(app, usermodel);
                                growthFailure.setVisibility(View.GONE);
                                // Gender 0 gets the girl images. Gender 1 and any other value get
                                // the boy images, with studentGender set to 1 or 2.
                                if (usermodel.getGender() == 0) {
                                    studentGender = 0;
                                    growthNoDataImg.setBackgroundResource(R.drawable.archive_growth_girl);
                                    performanceNoData.setBackgroundResource(R.drawable.arvhive_perf_empty_girl);
                                    testNoData.setBackgroundResource(R.drawable.arvhive_test_empty_girl);
                                    sendWordNoData.setBackgroundResource(R.drawable.arvhive_send_word_empty_girl);
                                } else if (usermodel.getGender() == 1) {
                                    studentGender = 1;
                                    growthNoDataImg.setBackgroundResource(R.drawable.archive_growth_boy);
                                    performanceNoData.setBackgroundResource(R.drawable.arvhive_perf_empty_boy);
                                    testNoData.setBackgroundResource(R.drawable.arvhive_test_empty_boy);
                                    sendWordNoData.setBackgroundResource(R.drawable.arvhive_send_word_empty_boy);
                                } else {
                                    studentGender = 2;
                                    growthNoDataImg.setBackgroundResource(R.drawable.archive_growth_boy);
                                    performanceNoData.setBackgroundResource(R.drawable.arvhive_perf_empty_boy);
                                    testNoData.setBackgroundResource(R.drawable.arvhive_test_empty_boy);
                                    sendWordNoData.setBackgroundResource(R.drawable.arvhive_send_word_empty_boy);
                                }
                            }

                        }
                    });
        }
    }

    private void getArchiveData() {
        if (Util.isNetOn()) {
            // With no grade entries there is no term to query. Every section is cleared and shows
            // its no-data image, and no request is sent.
            if (usermodel == null || usermodel.getGradeInfoList() == null || usermodel.getGradeInfoList().size() <= 0) {
                testScores.clear();
                subjects.clear();
                scoreName.clear();
                scoreTimes.clear();
                remarks.clear();
                testscoreList.setVisibility(View.GONE);
                test_loadmore.setVisibility(View.GONE);
                pieView.setVisibility(View.GONE);
                lineChartView.setVisibility(View.GONE);
                mHorizontalScrollView.setVisibility(View.GONE);
                sendwordlist.setVisibility(View.GONE);

                testNoData.setVisibility(View.VISIBLE);
                testFailure.setVisibility(View.GONE);
                performanceNoData.setVisibility(View.VISIBLE);
                performance_details.setVisibility(View.GONE);
                performanceFailure.setVisibility(View.GONE);
                sendWordNoData.setVisibility(View.VISIBLE);
                sendWordFailure.setVisibility(View.GONE);
                archiveSsendWordbg.setVisibility(View.GONE);
                growthNoDataImg.setVisibility(View.VISIBLE);
                growthFailure.setVisibility(View.GONE);
                pieDataView.setPosNegVisibility();
                // The label is rewritten only if termData still holds entries from an earlier
                // load, and then from the old mYear and mTerm.
                if (termData.size() > 0 && mTerm == 1) {
                    archive_term_name.setText(getString(R.string.archive_last_semester, mYear + "-" + (mYear + 1)));
                } else if (termData.size() > 0 && mTerm == 2) {
                    archive_term_name.setText(getString(R.string.archive_next_semester, (mYear - 1) + "-" + mYear));
                }
                if (headerView.getVisibility() == View.VISIBLE) {
                    headerView.setVisibility(View.GONE);
                }
                // Ends a pull refresh that led here, since no request callback will end it.
                archiveScrollView.onRefreshComplete();
            } else {
                // termData refers to the model's own list through a cast, not a copy, and termNum
                // must already be a valid index into it.
                termData = (ArrayList<GradeInfoModel>) usermodel.getGradeInfoList();
                mTerm = usermodel.getGradeInfoList().get(termNum).getTerm();
                mYear = usermodel.getGradeInfoList().get(termNum).getYear();
                // Growth always starts from the current pageAll, with a limit of 10 rows.
                if (!isChangingArchive) {
                    getGrowthData(mUserId, mStudentId, mYear, mTerm, pageAll, 10);
                    getAppraiseData(mStudentId, mYear, mTerm, false);
                    getRemarkData(mStudentId, mYear, mTerm);
                }
                // Scores are requested on every path, including while isChangingArchive is true.
                getTestScoreData(mStudentId, mYear, mTerm);
                if (mTerm == 1) {
                    archive_term_name.setText(getString(R.string.archive_last_semester, mYear + "-" + (mYear + 1)));
                } else {
                    archive_term_name.setText(getString(R.string.archive_next_semester, (mYear - 1) + "-" + mYear));
                }
            }
        } else {
            NetAlertEnum.NO_NET.showToast();
            archiveWithoutData();
        }

    }

    private void archiveWithoutData() {
        testScores.clear();
        subjects.clear();
        scoreName.clear();
        scoreTimes.clear();
        remarks.clear();
        // Marks the archive as loaded without network. The second tab's click then reloads it once
        // the network is back.
        isWithNetWork = false;
        testscoreList.setVisibility(View.GONE);
        test_loadmore.setVisibility(View.GONE);
        pieView.setVisibility(View.GONE);
        lineChartView.setVisibility(View.GONE);
        pieDataView.setPosNegVisibility();
        mHorizontalScrollView.setVisibility(View.GONE);
        sendwordlist.setVisibility(View.GONE);
        testNoData.setVisibility(View.GONE);
        testFailure.setVisibility(View.VISIBLE);
        performanceNoData.setVisibility(View.GONE);
        performance_details.setVisibility(View.GONE);
        performanceFailure.setVisibility(View.VISIBLE);
        sendWordNoData.setVisibility(View.GONE);
        sendWordFailure.setVisibility(View.VISIBLE);
        archiveSsendWordbg.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        growthNoDataImg.setVisibility(View.GONE);
        // Growth rows already on screen stay visible, and the failure image appears only if the
        // list is empty.
        if (growth.size() == 0) {
            growthFailure.setVisibility(View.VISIBLE);
        }
        // Any term other than 1 takes the second-semester label, as long as termData has entries.
        if (termData.size() > 0 && mTerm == 1) {
            archive_term_name.setText(getString(R.string.archive_last_semester, mYear + "-" + (mYear + 1)));
        } else if (termData.size() > 0) {
            archive_term_name.setText(getString(R.string.archive_next_semester, (mYear - 1) + "-" + mYear));
        }
        archiveScrollView.onRefreshComplete();
    }

    private View.OnClickListener buttonClick = new View.OnClickListener() {

        // Dispatches on view id. Clicks from views without a case fall to default and do nothing.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.archive_head_image:
                    // Opens AlbumView with "from" 4 and "maxnum" 1 as extras.
                    Intent intent = new Intent(context, AlbumView.class);
                    intent.putExtra("from", 4);
                    intent.putExtra("maxnum", 1);
                    startActivity(intent);
                    break;
                case R.id.archive_tab_button1:
                    // The active tab's button is disabled so it can't be pressed again, and the
                    // other one is enabled. Text colours and the underline images swap to match.
                    archive_tab_button1.setEnabled(false);
                    archive_tab_button2.setEnabled(true);
                    archive_tab_button1.setTextColor(context.getResources().getColor(R.color.archive_tab_color));
                    archive_tab_button2.setTextColor(context.getResources().getColor(R.color.color_999));
                    layout_left.setVisibility(View.VISIBLE);
                    layout_middle.setVisibility(View.GONE);
                    archive_tab_bg1.setVisibility(View.VISIBLE);
                    archive_tab_bg2.setVisibility(View.GONE);
                    // Reloads only when no growth page has loaded yet. Otherwise it just ends any
                    // open refresh.
                    getGrowthDataAgain();
                    refreshScrollView.smoothScrollTo(0, 0);
                    break;
                case R.id.archive_tab_button2:
                    archive_tab_button1.setEnabled(true);
                    archive_tab_button2.setEnabled(false);
                    archive_tab_button1.setTextColor(context.getResources().getColor(R.color.color_999));
                    archive_tab_button2.setTextColor(context.getResources().getColor(R.color.archive_tab_color));
                    layout_left.setVisibility(View.GONE);
                    layout_middle.setVisibility(View.VISIBLE);
                    archive_tab_bg1.setVisibility(View.GONE);
                    archive_tab_bg2.setVisibility(View.VISIBLE);
                    if (Util.isNetOn()) {
                        // A load done without network is replaced once by a full archive load,
                        // before the growth retry.
                        if (!isWithNetWork) {
                            getArchiveData();
                            isWithNetWork = true;
                        }
                        getGrowthDataAgain();
                        refreshScrollView.smoothScrollTo(0, 0);
                    } else {
                        NetAlertEnum.NO_NET.showToast();
                        archiveWithoutData();
                    }
                    break;
                case R.id.archive_term_pre:
                    if (!Util.isNetOn()) {
                        NetAlertEnum.NO_NET.showToast();
                    } else if (termNum > 0 && termData.size() > 0) {
                        termNum = --termNum;
                        setTermChangeData();
                    } else {
                        ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.archive_no_preterm));
                    }
                    break;
                case R.id.archive_term_next:
                    if (!Util.isNetOn()) {
                        NetAlertEnum.NO_NET.showToast();
                    } else if (termNum < termData.size() - 1) {
                        termNum = ++termNum;
                        setTermChangeData();
                    } else {
                        ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.archive_no_nextterm));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener loadmoreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without the network neither the score toggle nor the remark page opens, only the
            // no-network toast shows.
            if (Util.isNetOn()) {
                switch (v.getId()) {
                    case R.id.archive_test_score_more:
                        // An index outside the per-subject lists does nothing.
                        if (columnSelectIndex >= 0 && columnSelectIndex < testScores.size()) {
                            // Only lists with three or more scores toggle. The call with true is
                            // the collapsed form that getTestScoreData first uses for such lists,
                            // and the call with false is the form used for lists of one or two
                            // rows.
                            if (testScores.get(columnSelectIndex).size() > 2) {
                                if (!testisShowing) { //向上展开
                                    ListUtils.setListViewHeightBasedOnChildren(
                                            testscoreList, false, 2);
                                    test_loadmore_img
                                            .setImageResource(R.drawable.archive_up_more);
                                    test_loadmore_txt.setText(R.string.archive_up_more);
                                    testisShowing = true;
                                } else { //向下展开
                                    ListUtils.setListViewHeightBasedOnChildren(
                                            testscoreList, true, 2);
                                    test_loadmore_img
                                            .setImageResource(R.drawable.archive_down_more);
                                    test_loadmore_txt.setText(R.string.archive_down_more);
                                    testisShowing = false;
                                }
                                // The toggle path returns, so only the break paths go on to the
                                // remark page below.
                                return;
                            }
                            // 成绩不超过两条时与写寄语按钮相同，打开寄语页面
                            break;
                        }
                        // Reached when columnSelectIndex is out of range, so nothing opens.
                        return;
                    // The write button breaks out of the switch to open the remark page. Any other
                    // view returns at default.
                    case R.id.writer_send_word_btn:
                        break;
                    default:
                        return;
                }
                // The remark page opens only when the write button is visible, which getRemarkData
                // allows for the latest term alone.
                Intent intent = new Intent();
                intent.setClass(app.getApplicationContext(), ArchiveSendWordView.class);
                if (write_send_word_btn.getVisibility() == View.VISIBLE) {
                    startActivityForResult(intent, SENDWORD_REQUESTCODE);
                }
            } else {
                NetAlertEnum.NO_NET.showToast();
            }
        }

    };

    /**
     * Bound in init. getAppraiseData uses it to work out the pie data, and every empty or failure
     * path calls its setPosNegVisibility.
     */
    private PieDataView pieDataView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView. After this the fragment gets no more bus events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取评测信息
     */
    private void getAppraiseData(String uid, int year, int term, final boolean isPushing) {

        // userId and parentId both carry the student id.
        RequestParams params = new RequestParams();
        params.add("userId", uid);
        // Year and term are sent with a "0" in front: year 2019 becomes "02019" and term 1 becomes
        // "01".
        params.add("year", "0" + year);
        params.add("term", "0" + term);
        params.add("parentId", uid);
        String url = UrlConfig.ARCHIVE_GET_APPRAISE;
        String token = app.getToken(url);
        // With no token nothing is sent and isAppraiseDone stays false, so judgeDone can't finish
        // this round.
        if (token == null) {
            ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
        } else {
            app.getClient().get(getActivity(), url, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // On failure the pie and the details row hide and the failure image
                            // shows. The done flag is still set so the round can complete.
                            performanceNoData.setVisibility(View.GONE);
                            performanceFailure.setVisibility(View.VISIBLE);
                            performance_details.setVisibility(View.GONE);
                            pieView.setVisibility(View.GONE);
                            isAppraiseDone = true;
                            pieDataView.setPosNegVisibility();
                            judgeDone();
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            // Server dates are parsed with the pattern yyyy-MM-dd HH:mm:ss.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            Type type = new TypeToken<AppraiseGetModel>() {
                            }.getType();
                            appraiseGetModel = new AppraiseGetModel();
                            appraiseGetModel = gson.fromJson(responseString, type);
                            if (appraiseGetModel != null) {
                                // loadPieView calls back with the top three positive and negative
                                // items when there are any, and otherwise calls callBackNone.
                                PieDataView.PieViewCallBack callBack = new PieDataView.PieViewCallBack() {
                                    @Override
                                    public void callBack(ArrayList<Integer> posTop3, ArrayList<Integer> negTop3) {
                                        performanceNoData.setVisibility(View.GONE);
                                        performanceFailure.setVisibility(View.GONE);
                                        pieView.setVisibility(View.VISIBLE);
                                        performance_details.setVisibility(View.VISIBLE);
                                        pieView.setData(posTop3, negTop3);
                                    }

                                    @Override
                                    public void callBackNone() {
                                        pieView.setVisibility(View.GONE);
                                        performanceNoData.setVisibility(View.VISIBLE);
                                        performance_details.setVisibility(View.GONE);
                                        performanceFailure.setVisibility(View.GONE);
                                    }
                                };
                                // loadPieView's callback picks the views to show: the pie with its
                                // details row, or the no-data image.
                                pieDataView.loadPieView(appraiseGetModel, callBack);
                                // Every call in this class passes false, so ARCHIVE_PERFORMANCE_UPDATE is never
                                // posted from here.
                                if (isPushing) {
                                    EventBus.getDefault().post(new ArchiveEvents(EventsConfig.ARCHIVE_PERFORMANCE_UPDATE, appraiseGetModel));
                                }
                            }
                            // Set even when the parsed model is null, so a null body still counts
                            // as done.
                            isAppraiseDone = true;
                            judgeDone();
                        }
                    });
        }
    }

    /**
     * 获取测试信息
     */
    private void getTestScoreData(String uid, int year, int term) {

        // userId and parentId both carry the student id, and year and term get the same "0" prefix
        // as the appraise request.
        RequestParams params = new RequestParams();
        params.add("userId", uid);
        params.add("year", "0" + year);
        params.add("term", "0" + term);
        params.add("parentId", uid);
        String url = UrlConfig.ARCHIVE_GET_SCORE;
        String token = app.getToken(url);
        if (token == null) {
            ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
        } else {
            app.getClient().get(getActivity(), url, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            mHorizontalScrollView.setVisibility(View.GONE);
                            lineChartView.setVisibility(View.GONE);
                            testscoreList.setVisibility(View.GONE);
                            test_loadmore.setVisibility(View.GONE);
                            testNoData.setVisibility(View.GONE);
                            testFailure.setVisibility(View.VISIBLE);
                            isTestDone = true;
                            judgeDone();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // the archive may have been left before the scores came (leaving cancels on another thread)
                            if (!isAdded()) return;
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            Type type = new TypeToken<ArrayList<ScoreGetModel>>() {
                            }.getType();
                            // Replaces sgm and clears the three per-subject lists, so every index
                            // is rebuilt from this response alone.
                            sgm = gson.fromJson(responseString, type);
                            subjects.clear();
                            scoreName.clear();
                            scoreTimes.clear();
                            testScores.clear();
                            // An empty array means no scores for the term and takes the no-data
                            // branch below.
                            if (sgm.size() > 0) {
                                for (int j = 0; j < sgm.size(); j++) {
                                    subjects.add(sgm.get(j).getSubjectName());

                                    ArrayList<Float> tempScores = new ArrayList<Float>();
                                    ArrayList<String> tempScoreName = new ArrayList<String>();
                                    ArrayList<String> scoreTime = new ArrayList<String>();

                                    // Walks each subject's score list from last to first, so the
                                    // chart lists hold the reverse of the server order. Example:
                                    // server [A, B, C] gives testScores [C, B, A] with the dates
                                    // in the same reversed order.
                                    for (int l = sgm.get(j).getScoreList().size() - 1; l >= 0; l--) {
                                        tempScores.add(Float.valueOf(sgm.get(j).getScoreList().get(l).getScore()));
                                        tempScoreName.add(sgm.get(j).getScoreList().get(l).getPaperName());
                                        scoreTime
                                                .add(DateUtil.getDate(sgm.get(j).getScoreList().get(l).getCreateTime()));
                                    }

                                    testScores.add(tempScores);
                                    scoreName.add(tempScoreName);
                                    scoreTimes.add(scoreTime);

                                }
                                // selectTab here records the index. Any old tab views still in
                                // subjects_content are restyled before initSubjects rebuilds them
                                // and styles the selected one.
                                selectTab(columnSelectIndex);
                                initSubjects();
                                // The chart gets the selected subject's scores and dates, the
                                // chart's current height and the screen width.
                                lineChartView.setParam(fragment, isFirst, testScores.get(columnSelectIndex), scoreTimes
                                        .get(columnSelectIndex), lineChartView.getHeight(), screenW);
                                // The list adapter takes the selected subject's score list
                                // straight from sgm, in server order.
                                testAdapter = new ArchiveTestAdapter(app.getApplicationContext(), (ArrayList) sgm.get(columnSelectIndex)
                                        .getScoreList(), mClassId);
                                testscoreList.setAdapter(testAdapter);
                                // h is the number of scores for the selected subject. 0 hides the
                                // list, 1 or 2 shows every row with no more button, and 3 or more
                                // shows the collapsed list with a down arrow.
                                int h = testScores.get(columnSelectIndex).size();
                                if (h == 0) {
                                    testscoreList.setVisibility(View.GONE);
                                    test_loadmore.setVisibility(View.GONE);
                                    mHorizontalScrollView.setVisibility(View.GONE);
                                } else if (h > 0 && h < 3) {
                                    ListUtils.setListViewHeightBasedOnChildren(testscoreList, false, 2);
                                    lineChartView.setVisibility(View.VISIBLE);
                                    testscoreList.setVisibility(View.VISIBLE);
                                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                                    test_loadmore.setVisibility(View.GONE);
                                    testNoData.setVisibility(View.GONE);
                                } else if (3 <= h) {
                                    // Starts collapsed with the down arrow. testisShowing is left
                                    // as it was, so the next click acts on its current value.
                                    ListUtils.setListViewHeightBasedOnChildren(testscoreList, true, 2);
                                    test_loadmore.setVisibility(View.VISIBLE);
                                    test_loadmore_img.setImageResource(R.drawable.archive_down_more);
                                    test_loadmore_txt.setText(R.string.archive_down_more);
                                    lineChartView.setVisibility(View.VISIBLE);
                                    testscoreList.setVisibility(View.VISIBLE);
                                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                                    testNoData.setVisibility(View.GONE);
                                }

                                // Any subject with scores clears the failure image, even when the
                                // selected subject itself has none.
                                testFailure.setVisibility(View.GONE);
                            } else {
                                mHorizontalScrollView.setVisibility(View.GONE);
                                lineChartView.setVisibility(View.GONE);
                                testscoreList.setVisibility(View.GONE);
                                test_loadmore.setVisibility(View.GONE);
                                testNoData.setVisibility(View.VISIBLE);
                                testFailure.setVisibility(View.GONE);
                            }
                            isTestDone = true;
                            judgeDone();
                        }
                    });
        }
    }

    /**
     * 获取点评信息
     */
    private void getRemarkData(String uid, int year, int term) {

        // userId and parentId both carry the student id, and year and term get the same "0" prefix
        // as the other term requests.
        RequestParams params = new RequestParams();
        params.add("userId", uid);
        params.add("year", "0" + year);
        params.add("term", "0" + term);
        params.add("parentId", uid);

        String url = UrlConfig.ARCHIVE_GET_REMARK;
        String token = app.getToken(url);
        if (token == null) {
            ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
        } else {
            app.getClient().get(getActivity(), url, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {

                            sendWordNoData.setVisibility(View.GONE);
                            sendWordFailure.setVisibility(View.VISIBLE);
                            write_send_word_btn.setVisibility(View.GONE);
                            archiveSsendWordbg.setVisibility(View.GONE);
                            sendwordlist.setVisibility(View.GONE);
                            isRemarkDone = true;
                            judgeDone();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            Type type = new TypeToken<ArrayList<RemarkModel>>() {
                            }.getType();
                            // Refills the list object the adapter holds, rather than assigning a
                            // new list, so the adapter keeps seeing the data.
                            remarks.clear();
                            ArrayList<RemarkModel> tempRemarks = gson.fromJson(responseString, type);
                            remarks.addAll(tempRemarks);
                            // With remarks, processRemarks shows the list and refreshes the
                            // adapter through mHandler. With none, the no-data image shows.
                            if (remarks.size() > 0) {
                                processRemarks();
                                refreshScrollView.smoothScrollTo(0, 0);
                            } else {
                                sendwordlist.setVisibility(View.GONE);
                                sendWordNoData.setVisibility(View.VISIBLE);
                                sendWordFailure.setVisibility(View.GONE);
                                archiveSsendWordbg.setVisibility(View.GONE);
                            }
                            // Writing is allowed only on the newest term. With 3 terms, termNum 2
                            // shows the write button and 0 or 1 hides it.
                            if (termNum < usermodel.getGradeInfoList().size() - 1) {
                                write_send_word_btn.setVisibility(View.GONE);
                            } else {
                                write_send_word_btn.setVisibility(View.VISIBLE);
                            }
                            // The flag is set after the button visibility is decided, so judgeDone
                            // sees it only once this section is settled.
                            isRemarkDone = true;
                            judgeDone();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires the network and a non-null result Intent. A cancelled page that returns no
        // Intent adds nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // The new remark appears at the top at once, before writeSendWord answers. A failed
        // request takes the local entry off again.
        if (Util.isNetOn()) {
            if (data != null) {
                switch (requestCode) {
                    case SENDWORD_REQUESTCODE:
                        // The remark text comes back in the "send_word_content" extra.
                        String remarkData = data.getStringExtra("send_word_content");
                        // The request goes out before the local copy is inserted. Failure removes
                        // the first remark whose text matches, which is this new top entry.
                        writeSendWord(mUserId, remarkData, mStudentId);
                        // 手动添加信息
                        RemarkModel remark = new RemarkModel();
                        remark.setRemarkName(remarkData);
                        remark.setOwnerName(app.getCurrentUser().getUserName());

                        remark.setCreateTime(new Timestamp(System.currentTimeMillis()));
                        remark.setAvatar(app.getCurrentUser().getAvatar());
                        // Inserted at index 0 with the current user's name, avatar and the current
                        // time, so it shows first.
                        remarks.add(0, remark);
                        processRemarks();
                        break;
                }
            }
        } else {
            NetAlertEnum.NO_NET.showToast();
        }
    }

    private void initSubjects() {
        subjects_content.removeAllViews();
        // Rebuilds every subject tab from subjects, so it must run after subjects is filled.
        int count = subjects.size();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params;
            // Up to four subjects share the width: with screenW 1080 and 3 subjects each tab is
            // (1080 - 40) / 3 = 346 px. With more than four, each tab is 1040 / 4 = 260 px, and
            // the rest scroll horizontally.
            if (count <= 4) {
                params = new LinearLayout.LayoutParams((screenW - 40) / subjects.size(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams((screenW - 40) / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            TextView columnTextView = new TextView(context);
            // Each tab gets its own underline drawable, 60 px wide with its own minimum height. It
            // is set below the selected tab, and the click handler moves it to the clicked tab.
            final Drawable drawable = getResources().getDrawable(R.drawable.archive_subject_underline);
            drawable.setBounds(0, 0, 60, drawable.getMinimumHeight());
            if (i == columnSelectIndex) {
                columnTextView.setTextAppearance(context, R.style.selctet_scroll_view_item_text);
                columnTextView.setCompoundDrawables(null, null, null, drawable);
            } else {
                columnTextView.setTextAppearance(context, R.style.unselctet_scroll_view_item_text);
            }
            columnTextView.setGravity(Gravity.CENTER);
            // The view id is the subject index, and the click handler passes it to selectTab as
            // columnSelectIndex.
            columnTextView.setId(i);
            columnTextView.setText(subjects.get(i));
            columnTextView.setPadding(0, 10, 0, 0);
            columnTextView.setCompoundDrawablePadding(6);
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            // A click clears the underline and selection on the other tabs, selects this one, and
            // rebuilds the chart and score list for its subject.
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < subjects_content.getChildCount(); j++) {
                        TextView tabView = (TextView) subjects_content.getChildAt(j);
                        if (tabView != v) {
                            tabView.setSelected(false);
                            tabView.setCompoundDrawables(null, null, null, null);
                        } else {
                            tabView.setSelected(true);
                            tabView.setCompoundDrawables(null, null, null, drawable);
                            ((TextView) v).setTextAppearance(app.getApplicationContext(),
                                    R.style.selctet_scroll_view_item_text);
                            // selectTab runs before the chart and adapter calls, because they read
                            // columnSelectIndex.
                            selectTab(v.getId());
                            isFirst = true;
                            lineChartView.setParam(fragment, isFirst, testScores.get(columnSelectIndex),
                                    scoreTimes.get(columnSelectIndex), lineChartView.getHeight(), screenW);

                            testAdapter = new ArchiveTestAdapter(app.getApplicationContext(), (ArrayList) sgm.get(columnSelectIndex)
                                    .getScoreList(), mClassId);

                            testscoreList.setAdapter(testAdapter);
                            // Same rule as on first load: 0 hides the list, 1 or 2 shows it all,
                            // and 3 or more collapses it.
                            int h = testScores.get(columnSelectIndex).size();
                            if (h == 0) {
                                testscoreList.setVisibility(View.GONE);
                                test_loadmore.setVisibility(View.GONE);
                            } else if (h > 0 && h < 3) {
                                ListUtils.setListViewHeightBasedOnChildren(testscoreList, false, 2);
                                test_loadmore.setVisibility(View.GONE);
                            } else if (3 <= h) {
                                // A subject with three or more scores always opens collapsed, so
                                // testisShowing is reset to match the down arrow.
                                test_loadmore_img.setImageResource(R.drawable.archive_down_more);
                                test_loadmore_txt.setText(R.string.archive_down_more);
                                testisShowing = false;
                                ListUtils.setListViewHeightBasedOnChildren(testscoreList, true, 2);
                                test_loadmore.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            // Added at position i, so child i stays subject i.
            subjects_content.addView(columnTextView, i, params);
        }
    }

    private void selectTab(int tab_postion) {
        // Records the selection first, because the centering and restyling below use tab_postion
        // directly.
        columnSelectIndex = tab_postion;
        int count = subjects_content.getChildCount();
        for (int i = 0; i < count; i++) {
            View checkView = subjects_content.getChildAt(tab_postion);
            int tabWidth = checkView.getMeasuredWidth();
            int tabLeft = checkView.getLeft();
            // Centers the chosen tab. Example: left 520, width 260, screenW 1080 gives 520 + 130 -
            // 540 = 110. A negative result, as for the first tabs, leaves the scroll view at its
            // start.
            int scrollX = tabLeft + tabWidth / 2 - screenW / 2;
            mHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        // Only the chosen child gets the selected text style and state, and every other child is
        // reset.
        for (int j = 0; j < count; j++) {
            View checkView = subjects_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ((TextView) checkView).setTextAppearance(context, R.style.selctet_scroll_view_item_text);
                ischeck = true;
            } else {
                ((TextView) checkView).setTextAppearance(context, R.style.unselctet_scroll_view_item_text);
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    private void processRemarks() {
        // Shows the remark list, hides both placeholder images and shows the remark background.
        int h = remarks.size();
        if (h == 0) {
            sendwordlist.setVisibility(View.GONE);
        }
        sendwordlist.setVisibility(View.VISIBLE);
        sendWordNoData.setVisibility(View.GONE);
        sendWordFailure.setVisibility(View.GONE);
        archiveSsendWordbg.setVisibility(View.VISIBLE);
        // The adapter refresh goes through mHandler, so it runs on the next turn of the handler's
        // message loop.
        mHandler.sendEmptyMessage(KEY_REFRESH_SENDWORD_ADAPTER);
    }

    private void writeSendWord(String uid, String content, String studentId) {
        // ownerId and parentId carry the current user's id, and studentId is the archive's
        // student. The remark text is sent as the content parameter.
        RequestParams params = new RequestParams();
        params.add("ownerId", uid);
        params.add("content", content);
        params.add("studentId", studentId);
        params.add("parentId", uid);
        String url = UrlConfig.ARCHIVE_ADD_REMARK;
        String token = app.getToken(url);
        if (token == null) {
            ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
        } else {
            // Sent under the application: going back from the archive destroys the fragment,
            // which cancels the main screen's requests, and would drop the remark unsent.
            app.getClient().get(app, url, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // Only the failure changes anything on screen.
                            LogUtil.debug("remarkResult", "failure");
                            // The remark that onActivityResult put on top is taken off again.
                            NetAlertEnum.showHttpFailureToast(statusCode);
                            // Removes only the first remark with equal text. Since the new one
                            // sits at index 0, an older identical remark stays.
                            for (RemarkModel remark : remarks) {
                                if (content.equals(remark.getRemarkName())) {
                                    remarks.remove(remark);
                                    break;
                                }
                            }
                            processRemarks();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // On success nothing changes: the local entry from onActivityResult
                            // stays as shown.
                            LogUtil.debug("remarkResult", "success");

                        }
                    });
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes are ignored.
            switch (msg.what) {
                case KEY_REFRESH_ADAPTER:
                    // Invalidation makes the growth list rebuild its rows, not just rebind them.
                    archivGrowthAdapter.notifyDataSetInvalidated();
                    break;
                case KEY_REFRESH_SENDWORD_ADAPTER:
                    sendwordAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    public void hasNewMessage(boolean hasNewMessage) {
        // Looks the view up in fragmentview on each call, so callers must wait until onCreateView
        // has run.
        ImageView newMessage = (ImageView) fragmentview.findViewById(R.id.new_message);
        if (hasNewMessage) {
            newMessage.setVisibility(View.VISIBLE);
        } else {
            newMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 获取成长档案数据
     */
    private void getGrowthData(String uid, String studentId, final int year, final int term, final int page, final int limit) {
        // The list is cleared before the request, so onSuccess sees only this page's entries.
        growthData.clear();
        RequestParams params = new RequestParams();
        params.add("curUserId", uid);
        params.add("studentId", studentId);
        // Only page and limit select rows. The year and term arguments are not sent.
        params.add("page", "" + page);
        params.add("limit", "" + limit);
        params.add("parentId", uid);

        String url = UrlConfig.ARCHIVE_GET_GROWTH;
        String token = app.getToken(url);
        // With no token nothing is sent, and the growth done flag and the refresh indicator stay
        // as they are.
        if (token == null) {
            ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
        } else {
            LogUtil.error("getGrowthData", url + "&" + params);
            app.getClient().get(getActivity(), url, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // Any growth answer hides the first-load header, which unlocks
                            // pull-down refresh.
                            if (headerView.getVisibility() == View.VISIBLE) {
                                headerView.setVisibility(View.GONE);
                            }
                            growthNoDataImg.setVisibility(View.GONE);
                            // With rows already listed, a failure shows only a toast and keeps
                            // them. On an empty list the failure image shows.
                            if (growth.size() > 0) {
                                NetAlertEnum.showHttpFailureToast(statusCode);
                            } else {

                                growthFailure.setVisibility(View.VISIBLE);
                            }

                            // The failure still counts as done for judgeDone. Clearing
                            // isGrowthGetSuccess sends later pulls through getGrowthDataAgain.
                            isGrowthDown = true;
                            isGrowthGetSuccess = false;
                            judgeDone();
                            archiveScrollView.onRefreshComplete();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // correctNum counts only this page's kept rows.
                            correctNum = 0;
                            isGrowthGetSuccess = true;
                            if (headerView.getVisibility() == View.VISIBLE) {
                                headerView.setVisibility(View.GONE);
                            }
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            Type type = new TypeToken<ArrayList<Map<String, Object>>>() {
                            }.getType();
                            // Each entry is a map with "type" and "data". Every "data" value is
                            // turned back into JSON and parsed again as the model named by its
                            // type.
                            ArrayList<Map<String, Object>> temp = gson.fromJson(responseString, type);
                            growthData.addAll(temp);
                            ArrayList<Map<String, Object>> growthDataTemp = new ArrayList<Map<String, Object>>();
                            growthDataTemp.addAll(growthData);
                            // Empty maps and unknown types are skipped. Types "1" to "3" are kept
                            // only if their label is non-empty, and type "4" goes through
                            // jsonFeedModel.
                            for (int j = 0; j < growthData.size(); j++) {
                                if (growthData.get(j).size() > 0) {
                                    type = new TypeToken<Object>() {
                                    }.getType();
                                    // toJson on the raw map value gives back a JSON string, so the
                                    // typed fromJson below can read it.
                                    String data = gson.toJson(growthData.get(j)
                                            .get("data"), type).toString();
                                    // Types are compared as strings. A map without "type" would
                                    // not match any branch.
                                    if (growthData.get(j).get("type")
                                            .equals("1")) {
                                        type = new TypeToken<AppraiseItemGetModel>() {
                                        }.getType();
                                        AppraiseItemGetModel tempModel = gson.fromJson(
                                                data, type);
                                        getGrowthModel(tempModel, "1", tempModel
                                                .getAppraiseItemName());
                                    } else if (growthData.get(j).get("type")
                                            .equals("2")) {
                                        type = new TypeToken<ScoreGetModel>() {
                                        }.getType();
                                        ScoreGetModel tempModel = gson.fromJson(data,
                                                type);
                                        getGrowthModel(tempModel, "2", tempModel
                                                .getSubjectName());
                                    } else if (growthData.get(j).get("type")
                                            .equals("3")) {
                                        type = new TypeToken<RemarkModel>() {
                                        }.getType();
                                        RemarkModel tempModel = gson.fromJson(data,
                                                type);
                                        getGrowthModel(tempModel, "3", tempModel
                                                .getRemarkName());
                                    } else if (growthData.get(j).get("type")
                                            .equals("4")) {
                                        type = new TypeToken<FeedModel>() {
                                        }.getType();
                                        FeedModel tempModel = gson.fromJson(data,
                                                type);
                                        jsonFeedModel(tempModel);
                                    }
                                }
                            }
                            if (growthData.size() > 0) {
                                // Adds the header placeholder only when the list is empty or lacks
                                // one at index 0, so there is exactly one at the top. Later pages
                                // append after it.
                                if (growthType.size() > 0 && !growthType.get(0).equals("0") || growthType.size() == 0) {
                                    growth.add(0, "");
                                    growthType.add(0, "0");
                                }
                                // The third argument counts the rows that were there before this
                                // page. Example: page two keeps 8 rows after an 11-row list
                                // (header plus 10), so 19 - 8 = 11 is passed. On the first page
                                // after a reset it is 0.
                                oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight, is_first_loaidng_growth ? growth.size() - correctNum : 0);
                                mHandler.sendEmptyMessage(KEY_REFRESH_ADAPTER);
                                // The test uses raw entries, not kept rows. A page of 10 entries
                                // with 2 empty labels still moves pageAll on and allows another
                                // load.
                                if (growthDataTemp.size() == 10) {
                                    pageAll++;
                                    getSuccess = true;
                                } else {
                                    getSuccess = false;
                                }
                                if (!is_first_loaidng_growth) {
                                    is_first_loaidng_growth = true;
                                }
                                // pushGetSuccess keeps a copy of whether more pages may exist.
                                pushGetSuccess = getSuccess;
                                isGrowthDown = true;
                                judgeDone();
                            } else {
                                // An empty first page still gets the header placeholder, so the
                                // adapter has one row to show.
                                if (growth.size() == 0) {
                                    growth.add(0, "");
                                    growthType.add(0, "0");
                                    oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight, 0);
                                    mHandler.sendEmptyMessage(KEY_REFRESH_ADAPTER);
                                }
                                getSuccess = false;
                                if (!is_first_loaidng_growth) {
                                    is_first_loaidng_growth = true;
                                }
                                pushGetSuccess = getSuccess;
                                isGrowthDown = true;
                                judgeDone();
                            }
                            // Ends the pull indicator on every success path, after the list and
                            // flags are set.
                            archiveScrollView.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * 成长档案增加加载更多数据的逻辑
     */
    private void growthALLLoadMore() {
        // getSuccess is cleared before the request, so a second pull-up while this page loads just
        // ends the refresh and doesn't ask for the same page twice.
        if (getSuccess) {
            getSuccess = false;
            // Passes the first grade entry's year and term. The request itself is paged by pageAll
            // alone.
            getGrowthData(mUserId, mStudentId,
                    usermodel.getGradeInfoList().get(0).getYear(),
                    usermodel.getGradeInfoList().get(0).getTerm(), pageAll, 10);
        } else {
            archiveScrollView.onRefreshComplete();
        }
    }

    /**
     * Feeds with infoExt go through GroupUtil according to typeExt (1 or 2) and are always listed.
     * Without infoExt, a feed whose id matches the one published through ARCHIVE_GROWTH_UPDATE is replaced by
     * that local copy in two cases: once when it came from the video screen, or whenever the
     * server reports status 2 or 3. Any exception drops only this feed, and the rest of the page
     * is still parsed.
     */
    private void jsonFeedModel(FeedModel tempModel) {
        try {
            // An empty infoExt goes to the else branch. There the local publish copy may replace
            // the server's entry.
            if (!StringUtils.isEmpty(tempModel.getInfoExt())) {
                if (tempModel.getTypeExt() == 1) {
                    GroupUtil.peiHeJieKou1(tempModel);
                } else if (tempModel.getTypeExt() == 2) {
                    GroupUtil.peiHeJieKou2(tempModel);
                }
                getGrowthModel(tempModel, "4", "feed");
            } else {
                // Ids are compared as int values. There is nothing to match until a publish event
                // has set feedModel.
                if (feedModel != null && tempModel.getId() == feedModel.getId()) {
                    if (isFromVideo) {
                        tempModel = feedModel;
                        isFromVideo = false;
                    } else if (tempModel.getStatus() == 2 || tempModel.getStatus() == 3) {
                        tempModel = feedModel;
                    }
                }
                // Every feed without infoExt, whether replaced or not, goes through
                // modifyUploadStatus, which decides whether it is listed.
                modifyUploadStatus(tempModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改uploadStatus状态
     *
     * @param tempModel
     */
    private void modifyUploadStatus(FeedModel tempModel) {
        // ARCHIVE_GROWTH_UPDATE gives a freshly published feed status 2,
        // TASK_RETRY_UPLOADFAILTASK_FAIL (upload failed) sets 3, and
        // TASK_RETRY_UPLOADFAILTASK_SUCCESS (upload succeeded) sets 0. A status-2 feed is listed
        // only if the local upload table has a record for it. It then takes that record's status when the status is
        // 2 or 3; without a record the feed is left out. Feeds with any other status are listed as
        // they are.
        if (tempModel.getStatus() == 2) {
            // Only a status-2 feed needs a local record. Without one it is left off this page.
            if (mDBManager.queryTweetInfo(tempModel.getId()) != null) {
                // A record with a status other than 2 or 3 leaves the feed at 2 and still lists
                // it. For example, a record with status 0 shows the feed as status 2.
                switch (mDBManager.queryTweetInfo(tempModel.getId()).getStatus()) {
                    case 2:
                        tempModel.setStatus(2);
                        break;
                    case 3:
                        tempModel.setStatus(3);
                        break;
                }
                getGrowthModel(tempModel, "4", "feed");
            }
        } else {
            getGrowthModel(tempModel, "4", "feed");
        }
    }

    public void onEventMainThread(BaseEvents event) {
        // Named onEventMainThread, so EventBus delivers these events on the main thread, and view
        // updates here are allowed.
        switch (event.getType()) {
            case EventsConfig.REFRESH_AVATAR:
                // Redraws the head image from the student user that getUserInfo stored, using its
                // active flag.
                archiveHeadView.updateHeadImg(app, app.getStudentUser().isActive());
                break;
            //删除发布
            case EventsConfig.TASK_DELETE_UPLOADFAILTASK:
                // The event data is the feed id as an int. Only the first matching feed row is
                // removed.
                int upDeleteId = (int) event.getData();
                deleteGrowthList(upDeleteId);
                break;
            //上传成功
            case EventsConfig.TASK_RETRY_UPLOADFAILTASK_SUCCESS:
                int upLoadId = (int) event.getData();
                // Upload success sets the feed's status to 0 in the list and in feedModel.
                refreshGrowthList(0, upLoadId);
                break;
            //上传失败
            case EventsConfig.TASK_RETRY_UPLOADFAILTASK_FAIL:
                int upFailId = (int) event.getData();
                // Upload failure sets status 3 in the same two places.
                refreshGrowthList(3, upFailId);
                break;
            case EventsConfig.ARCHIVE_GROWTH_UPDATE:
                @SuppressWarnings("unchecked")
                HashMap<String, FeedModel> eventData = (HashMap<String, FeedModel>) event.getData();
                // The published feed is forced to status 2, so the next reload treats it as
                // uploading.
                feedModel = eventData.get("data");
                feedModel.setStatus(2);
                feedType = eventData.get("type");
                feedFrom = eventData.get("from");
                oldHeight = 0; // 增长高度归零
                is_first_loaidng_growth = false; // 第一次加载数据
                // Once growth has loaded, only growth is refetched from page one. Otherwise the
                // whole archive is retried, and the video flag stays as it was.
                if (isGrowthGetSuccess && Util.isNetOn()) {
                    if (feedFrom == null) {
                        isFromVideo = false;
                    } else {
                        isFromVideo = true;// 确定发布动态是从视频界面传过来的
                    }
                    updateGrowth();
                } else {
                    getGrowthDataAgain();
                }
                break;
            case EventsConfig.FINISH_PLAY:
                // Clears the progress and the playing marker by passing -1, then invalidates the
                // list so no row shows as playing.
                archivGrowthAdapter.notifyPercent(-1);
                archivGrowthAdapter.setIsPlayingFeedId(-1);
                mHandler.sendEmptyMessage(KEY_REFRESH_ADAPTER);
                break;
            case EventsConfig.BEGIN_DOWNLOAD_RECORD:
                DataInfoModel data1 = (DataInfoModel) event.getData();
                // Only downloads started from the archive screen are handled. Events from other
                // screens are ignored.
                if (data1.getFrom() == ShowFrom.Arch) {
                    if (data1.getView() != null) {
                        data1.getView().beginDownload();
                    }
                }
                break;
            case EventsConfig.END_DOWNLOAD_RECORD:
                DataInfoModel data2 = (DataInfoModel) event.getData();
                if (data2.getFrom() == ShowFrom.Arch) {
                    if (data2.getView() != null) {
                        data2.getView().downLoadDone();
                    }
                    // With the play flag set, the file is RECORD_DOWNLOAD_PATH + fileName +
                    // ".mp3". It plays if it exists, and otherwise a notice toast shows.
                    if (data2.getPlayFlag()) {
                        File file = new File(AppConstants.RECORD_DOWNLOAD_PATH
                                + data2.getFileName() + ".mp3");
                        if (!file.exists()) {
                            ToastUtil.showNoticeToast(context, "文件不存在");
                        } else {
                            PlayAudioManager
                                    .getInstance()
                                    .playAudio(
                                            AppConstants.RECORD_DOWNLOAD_PATH
                                                    + data2.getFileName() + ".mp3",
                                            data2.getFrom());
                        }
                    }
                }
                break;
            case EventsConfig.DOWNLOAD_RECORD_WITHOUT_NET:
                NetAlertEnum.NO_NET.showToast();
                break;
        }
    }


    private void judgeDone() {
        // Acts only when all four sections have answered, then clears the flags so the next round
        // starts fresh.
        if (isAppraiseDone && isTestDone && isGrowthDown && isRemarkDone) {
            // With the flags cleared, a later answer on its own can't trigger another scroll.
            isGrowthDown = false;
            isTestDone = false;
            isAppraiseDone = false;
            isRemarkDone = false;
            refreshScrollView.smoothScrollTo(0, 0);
        }
    }

    private void getGrowthDataAgain() {
        // Retries only while no growth page has loaded. Any other state ends the refresh, with a
        // toast when offline.
        if (!isGrowthGetSuccess && Util.isNetOn()) {
            if (null != usermodel) {
                getArchiveData();
            } else {
                // Without a user model the whole chain starts again from getUserInfo.
                getUserInfo(mStudentId);
            }
        } else {
            if (!Util.isNetOn()) {
                NetAlertEnum.NO_NET.showToast();
            }
            archiveScrollView.onRefreshComplete();
        }
    }

    /**
     * 发布后重新加载成长档案
     */
    private void updateGrowth() {
        // Resets paging and clears both parallel lists together. onSuccess adds the header back.
        // isGrowthGetSuccess being true means getArchiveData already ran with a user model, so
        // usermodel is set.
        pageAll = 1;  //第一次加载数据
        growth.clear();
        growthType.clear();
        getGrowthData(mUserId, mStudentId,
                usermodel.getGradeInfoList().get(0).getYear(),
                usermodel.getGradeInfoList().get(0).getTerm(), pageAll, 10);
    }

    private void updateArchive() {
        // Full pull-down refresh: growth from page one, and the three term sections for the term
        // on screen, not the newest term.
        if (isGrowthGetSuccess && Util.isNetOn()) {
            pageAll = 1;  //第一次加载数据
            growth.clear();
            growthType.clear();
            getGrowthData(mUserId, mStudentId,
                    usermodel.getGradeInfoList().get(0).getYear(),
                    usermodel.getGradeInfoList().get(0).getTerm(), pageAll, 10);
            // All four requests go out together, so judgeDone scrolls to the top once the last one
            // answers.
            getAppraiseData(mStudentId, mYear, mTerm, false);
            getRemarkData(mStudentId, mYear, mTerm);
            getTestScoreData(mStudentId, mYear, mTerm);
        } else {
            getGrowthDataAgain();
        }
    }

    private <T> void getGrowthModel(T tempModel, String feedType, String content) {
        // The content string only decides whether a row is kept: an empty label, such as a remark
        // with no text, drops the row. Each kept row adds to growth and growthType at the same
        // index and increments correctNum.
        if (!TextUtils.isEmpty(content)) {
            growth.add(tempModel);
            growthType.add(feedType);
            correctNum++;
        }
    }

    /**
     * 更新指定动态的上传状态并刷新列表
     *
     * @param uploadStatus
     * @param uploadId
     */
    private void refreshGrowthList(int uploadStatus, int uploadId) {
        // Finds the first feed row with this id, updates its status and refreshes the adapter.
        // Rows that aren't feeds are skipped, because their growth entries are not FeedModel.
        for (int i = 0; i < growth.size(); i++) {
            if (growthType.get(i).equals("4")) {
                int feedId = ((FeedModel) growth.get(i)).getId();
                if (feedId == uploadId) {
                    ((FeedModel) growth.get(i)).setStatus(uploadStatus);
                    archivGrowthAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // feedModel is updated too, so a later reload that swaps in the local copy shows the new
        // status.
        if (feedModel != null && feedModel.getId() == uploadId) {
            feedModel.setStatus(uploadStatus);
        }
    }

    private void deleteGrowthList(int uploadId) {
        // Removes the first feed row with this id from both lists at the same index, keeping them
        // parallel. feedModel is left as it is.
        for (int i = 0; i < growth.size(); i++) {
            if (growthType.get(i).equals("4")) {
                int feedId = ((FeedModel) growth.get(i)).getId();
                if (feedId == uploadId) {
                    // Removing by index keeps growth and growthType aligned, and the early return
                    // stops before the loop reads a shifted index.
                    growth.remove(i);
                    growthType.remove(i);
                    archivGrowthAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
