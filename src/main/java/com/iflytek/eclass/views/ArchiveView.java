/*
 * Shows one student's archive screen and lets the user step through the students passed in by the
 * starting intent and through that student's terms. Loading starts with a user-info request. Its
 * result fills the header, picks the last grade entry as the current term, and fans out into four
 * requests: the growth feed, appraisals, test scores and remarks. Each callback updates its own
 * section, sets one done flag and calls judgeDone, which hides the loading views once all four
 * flags are set and then clears them. Network state, pull-to-refresh, event-bus recording events
 * and a write-remark sub-activity all act on the same shared lists and flags.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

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
import com.iflytek.eclass.models.ScoreModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.ListUtils;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseContactDialog;
import com.iflytek.eclass.widget.ArchiveHeadView;
import com.iflytek.eclass.widget.PieDataView;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.ArchiveListView;
import com.iflytek.utilities.ArchivePieView;
import com.iflytek.utilities.ArchiveScrollView;
import com.iflytek.utilities.ContactChartView;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.archivepulltorefresh.PullToRefreshBase;
import com.iflytek.utilities.archivepulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 个人档案界面
 */
public class ArchiveView extends InsideActivity{
	
	/**
	 * Feed status codes that jsonFeedModel filters on: a feed whose status equals either of these
	 * is left out of the growth list, so only feeds in other states reach getGrowthModel.
	 */
	private static final int UPLOADING_STATUS = 2;
	private static final int UPLOAD_FAILURE_STATUS = 3;
	private static String TAG = "ArchiveView";
	/**
	 * Request code for the write-remark activity. onActivityResult acts only on this code and
	 * reads the new text from the send_word_content extra.
	 */
	final static public int WRITE_SENDWORD_REQUESTCODE = 10;
	private EClassApplication app;
	private ArchiveHeadView archiveHeadView;
	
	private Button archive_tab_button1;
	private Button archive_tab_button2;
	private ImageView archive_tab_bg1;
	private ImageView archive_tab_bg2;
	private LinearLayout layout_left;
	private LinearLayout layout_middle;
	private LinearLayout layout_right;
	private ChooseContactDialog mChooseContactDialog;
	/**
	 * The three student lists are replaced by the intent's lists in getIntentData and are all read
	 * at the same index, studentNum, so they must have the same length and order. studentActives
	 * holds strings that setHeadData compares with "true".
	 */
	private ArrayList<String> studentIds = new ArrayList<String>();
	private ArrayList<String> studentNames = new ArrayList<String>();
	private ArrayList<String> studentActives = new ArrayList<String>();
	/**
	 * Index of the shown student in the student lists. It starts at the currPosition extra and
	 * moves by one in switchToPrevious and switchToNext, which keep it between 0 and size - 1.
	 */
	private int studentNum = 0;
	private String className = "";
	private String classId = "";
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout middle_lay;
	ImageView archive_term_pre;
	ImageView archive_term_next;
	TextView archive_term_name;
	RelativeLayout performance_details;
	ArchivePieView pieView;
	PieDataView pieDataView;
	ArchiveListView testscoreList;
	ArchiveTestAdapter testAdapter;
	ArchiveClassroomTestsAdapter classroomTestAdapter;
	ArchiveListView classroomtestlist;
	LinearLayout write_send_word_btn;
	RelativeLayout write_send_word_lay;
	MyListView sendwordlist;
	/**
	 * Index of the shown term in termData, the user model's grade list. After user info loads it
	 * is the last index, so with four entries it is 3. It becomes -1 when the list is empty, which
	 * the no-data branch of getArchiveData checks for.
	 */
	private int termNum = 0;
	private ArrayList<GradeInfoModel> termData = new ArrayList<GradeInfoModel>();
	private int mYear;
	private int mTerm;
	private String mStudentId;
	private HorizontalScrollView mHorizontalScrollView;
	LinearLayout subjects_content;
	private int screenW;

	private View headerView;
	private View middleLoadView;
	private View rightLoadView;
	
	ArchiveUserModel usermodel;
	/**
	 * One flag per section request. Each success and failure callback sets its own flag and calls
	 * judgeDone, which acts only when all four are true and then resets them. The loading views
	 * therefore go away only after the fourth section has reported.
	 */
	private boolean isAppraiseDone;
	private boolean isTestDone;
	private boolean isGrowthDown;
	private boolean isRemarkDone;
	AppraiseGetModel appraiseGetModel = new AppraiseGetModel();
	ArrayList<ScoreGetModel> sgm = new ArrayList<ScoreGetModel>();
	ArrayList<RemarkModel> remarks = new ArrayList<RemarkModel>();
	private int studentGender = 1;
	
	private boolean testisShowing = false; // 成绩底部展开收起（三条 收起 其他，展开）
	private boolean isFirst = true;
	ImageView test_loadmore_img;
	TextView test_loadmore_txt;
	LinearLayout test_loadmore;
	/**
	 * Per-subject lists built in getTestScoreData and indexed like subjects. For subject i,
	 * testScores.get(i), scoreName.get(i) and scoreTimes.get(i) hold that subject's scores, paper
	 * names and formatted times, all in the same reversed order.
	 */
	ArrayList<ArrayList<String>> scoreName = new ArrayList<ArrayList<String>>(); 
	ArrayList<ArrayList<String>> scoreTimes = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<Float>> testScores = new ArrayList<ArrayList<Float>>();
	ImageView performanceNoData;
	ImageView testNoData;
	ImageView sendWordNoData;
	ImageView archiveSsendWordbg;
	ImageView performanceFailure;
	ImageView testFailure;
	ImageView sendWordFailure;
	ImageView growthFailure;
	ArrayList<String> subjects = new ArrayList<String>();
    private int columnSelectIndex = 0;
    
    public PullToRefreshScrollView archiveScrollView;
	private boolean isChangingArchive = false; // 是否正在切换档案
	public  ArchiveScrollView refreshScrollView;
	private ListView grothLsitView;
	private ArchivGrowthAdapter archivGrowthAdapter;
	/**
	 * Raw entries of the last growth page, each a map with a "type" and a "data" key. It is
	 * cleared at the start of every getGrowthData call and only holds the current page, while
	 * growth keeps the accumulated items.
	 */
	private ArrayList<Map<String, Object>> growthData = new ArrayList<Map<String, Object>>();
	/**
	 * growthType and growth are parallel lists given to the growth adapter. getGrowthModel appends
	 * to both together, so entry i of growthType is the type code ("1" to "4") of entry i of
	 * growth. Code that clears one clears the other as well.
	 */
	private ArrayList<String> growthType = new ArrayList<String>();
	private ArrayList growth = new ArrayList();
	/**
	 * Next growth page to request, starting at 1. It is incremented only after a page comes back
	 * with exactly 10 raw entries. It is reset to 1 for a new student and for a pull-down refresh.
	 */
	private int pageAll = 1;
	LinearLayout growthNoData;
	ImageView growthNoDataImg;
	/**
	 * Number of entries the current growth page actually added to growth. It is reset at the start
	 * of each successful response and used to work out how many rows existed before the page.
	 */
	int correctNum = 0;
	/**
	 * Whether a pull-up may fetch another growth page. It becomes true after a full page of 10, or
	 * after a failed page while items are already shown. growthALLLoadMore clears it before
	 * requesting, so a second pull does not ask for the same page while the first is pending.
	 */
	private boolean getSuccess = false;
	/**
	 * True once user info has been parsed without an exception. A pull-down does a full refresh
	 * only when it is true; otherwise the pull goes through getGrowthDataAgain to reload from the
	 * start.
	 */
	private boolean isGrowthGetSuccess;

    private String phoneNum;
	/**
	 * Set to false by archiveWithoutData. While it is false, tapping either tab reloads that tab's
	 * data once and sets it back to true. While it is true, tab taps only switch the visible
	 * layout.
	 */
	private boolean isWithNetWork = true;
	/**
	 * getIntentData runs before init because init reads the shown student's id and name from the
	 * intent lists. The EventBus registration is matched by the unregister in onDestroy. Online,
	 * loading starts with getUserInfo for the student at currPosition. Offline, only the name is
	 * shown and every section is put into its failure state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_view);
		getIntentData();
		app = (EClassApplication)getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		EventBus.getDefault().register(this);
		init();
		if (Util.isNetOn()){
			getUserInfo(mStudentId);
		}else {
			archiveHeadView.setHeadName(studentNames.get(studentNum));
			NetAlertEnum.NO_NET.showToast();
			archiveWithoutData();
			isGrowthGetSuccess = false;
			archiveScrollView.onRefreshComplete();
		}
	}
	/**
	 * Copies the intent extras into the student fields. listUid, listUserName and listActive must
	 * be parallel lists, and currPosition defaults to 0 when absent.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		studentIds = intent.getStringArrayListExtra("listUid");
		studentNames = intent.getStringArrayListExtra("listUserName");
		studentNum = intent.getIntExtra("currPosition", 0);
		className = intent.getStringExtra("className");
		classId = intent.getStringExtra("classId");
		studentActives = intent.getStringArrayListExtra("listActive");
	}
	
	/**
	 * Looks up the views and builds the remark and growth adapters over the shared lists. It also
	 * installs the pull-to-refresh listener. The header, middle and right loading views start
	 * visible and middle_lay starts hidden. The growth callbacks, archiveWithoutData and judgeDone
	 * switch them later.
	 */
	public void init() {
		//初始化控件
		archive_tab_button1 = (Button)findViewById(R.id.archive_tab_button1);
		archive_tab_button2= (Button)findViewById(R.id.archive_tab_button2);
		archive_tab_bg1 = (ImageView)findViewById(R.id.archive_tab_bg1);
		archive_tab_bg2 = (ImageView)findViewById(R.id.archive_tab_bg2);
		layout_left = (LinearLayout)findViewById(R.id.layout_left);
		layout_middle = (LinearLayout)findViewById(R.id.layout_middle);
		layout_right = (LinearLayout)findViewById(R.id.layout_right);
		archiveHeadView = (ArchiveHeadView)findViewById(R.id.archive_head_view);
		archiveHeadView.setClassInfo(className);
		// Relies on studentNum being a valid index into studentIds; a currPosition outside the
		// list would throw here.
		mStudentId = studentIds.get(studentNum);
		archiveScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		grothLsitView = (ListView)findViewById(R.id.growth_listview_all);
		headerView = (View)findViewById(R.id.list_header_view);
		headerView.setVisibility(View.VISIBLE);
		middleLoadView = (View)findViewById(R.id.middle_header_view);
		middleLoadView.setVisibility(View.VISIBLE);
		rightLoadView = (View)findViewById(R.id.right_header_view);
		rightLoadView.setVisibility(View.VISIBLE);
		
		middle_lay = (LinearLayout)findViewById(R.id.archive_middle_lay);
		middle_lay.setVisibility(View.GONE);
		archive_term_pre = (ImageView)findViewById(R.id.archive_term_pre);
		archive_term_next = (ImageView)findViewById(R.id.archive_term_next);
		archive_term_name = (TextView)findViewById(R.id.archive_term_name);
		performance_details = (RelativeLayout)findViewById(R.id.archive_perf_details_rl);
		pieView = (ArchivePieView)findViewById(R.id.pieView);
		pieDataView = (PieDataView)findViewById(R.id.pie_data_view);
		testscoreList = (ArchiveListView)findViewById(R.id.test_list);
		test_loadmore = (LinearLayout)findViewById(R.id.archive_test_score_more);
		test_loadmore_img = (ImageView)findViewById(R.id.archive_test_score_more_img);
		test_loadmore_txt = (TextView)findViewById(R.id.archive_test_score_more_txt);
		write_send_word_lay = (RelativeLayout)findViewById(R.id.archive_write_send_word);
		write_send_word_btn = (LinearLayout)findViewById(R.id.writer_send_word_btn);
		sendwordlist = (MyListView)findViewById(R.id.send_word_list);
		sendwordAdapter = new ArchiveSendWordAdapter(this, remarks);
		sendwordlist.setAdapter(sendwordAdapter);
		screenW = Util.getRealScreenSize()[0]; // 获取屏幕宽度
		isChangingArchive = false;
		testisShowing = false;
		//画线
		lineChartView = (ContactChartView)findViewById(R.id.lineView);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.subjectsScrollView);
		subjects_content = (LinearLayout) findViewById(R.id.subject_contents);
		performanceNoData = (ImageView)findViewById(R.id.performance_no_data);
		testNoData = (ImageView)findViewById(R.id.test_no_data);
		sendWordNoData = (ImageView)findViewById(R.id.sendword_no_data);
		archiveSsendWordbg = (ImageView)findViewById(R.id.archive_send_word_bg);
		growthNoData = (LinearLayout)findViewById(R.id.growth_no_data);
		growthNoDataImg = (ImageView) findViewById(R.id.growth_no_data_img);
		performanceFailure = (ImageView)findViewById(R.id.performance_load_failure);
		testFailure = (ImageView)findViewById(R.id.test_load_failure);
		sendWordFailure = (ImageView)findViewById(R.id.sendword_load_failure);
		growthFailure = (ImageView)findViewById(R.id.growth_load_failure);

		// Built with the growthType and growth lists and the shown student's name. setStudentName
		// updates the name later when the student changes.
		archivGrowthAdapter = new ArchivGrowthAdapter(this, growthType, growth, studentNames.get(studentNum),app, classId);
		grothLsitView.setAdapter(archivGrowthAdapter);
		
		// oldHeight is both passed to and returned from ListUtils, so each height update starts
		// from the value the previous one left. Callers reset it to 0 when a new student or a
		// refresh starts.
		oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight,0);

		//每次加载之前判断更新，添加成长档案监听事件
		archiveScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ArchiveScrollView>() {

			// A pull-down refreshes the whole archive only when online and the header loading view
			// is already hidden. The view is hidden once a growth load, a user-info failure or
			// archiveWithoutData has finished. Otherwise the spinner is closed at once.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ArchiveScrollView> refreshView) {
				//向下刷新
				if (Util.isNetOn() && headerView.getVisibility() == View.GONE) {
					oldHeight = 0;
					updateArchive();
				}else{//网络加载中
					if(!Util.isNetOn()){
						NetAlertEnum.NO_NET.showToast();
					}
					archiveScrollView.onRefreshComplete();
				}
				
			}

			// A pull-up loads the next growth page when growth items are already shown. With none
			// shown there is no page to continue, so it retries the full load instead.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ArchiveScrollView> refreshView) {
				//向上刷新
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
		// The inner scroll view is kept so that many paths can return to the top with
		// smoothScrollTo(0, 0).
		refreshScrollView =  archiveScrollView.getRefreshableView();
		
	}
	
	private ArchiveSendWordAdapter sendwordAdapter;
	private ContactChartView lineChartView;

	/**切换到上一个学生的档案界面*/
	public void switchToPrevious() {
		// At the first student nothing is loaded: only a notice is shown and the head view's tab
		// state is turned back on. Otherwise the index moves down by one and setStuTabSelection
		// reloads everything.
		if (studentNum > 0) {
			oldHeight = 0;
			studentNum--;
			setStuTabSelection();
		} else {
			ToastUtil.showNoticeToast(this, getResources().getString(R.string.archive_no_previous));
			archiveHeadView.setTabEnableStatus(true);
		}
	}

	/**切换到下一个学生的档案界面*/
	public void switchToNext() {
		// Mirrors switchToPrevious. With 5 students the last valid index is 4, so from studentNum
		// 4 this shows the notice instead of moving.
		if (studentNum < studentIds.size() - 1) {
			studentNum++;
			oldHeight = 0;
			setStuTabSelection();
		} else {
			ToastUtil.showNoticeToast(this, getResources().getString(R.string.archive_no_next));
			archiveHeadView.setTabEnableStatus(true);
		}
	}
	/**
	 * 针对功能之间进行切换
	 * @param v
	 */
	public void buttonClick(View v){
		// Click handler for the back button, the two tabs and the term arrows. Each tab click
		// disables its own button and enables the other one, so the active tab can't be clicked
		// again, and it shows only its own layout.
		switch (v.getId()) {
		case R.id.back: //返回按钮
			finish();
			break;
		//档案按钮
		case R.id.archive_tab_button1:
			archive_tab_button1.setEnabled(false);
			archive_tab_button2.setEnabled(true);
			archive_tab_button1.setTextColor(getResources().getColor(R.color.archive_tab_color));
			archive_tab_button2.setTextColor(getResources().getColor(R.color.color_999));
			layout_left.setVisibility(View.VISIBLE);
			layout_middle.setVisibility(View.GONE);
			layout_right.setVisibility(View.GONE);
			archive_tab_bg1.setVisibility(View.VISIBLE);
			archive_tab_bg2.setVisibility(View.GONE);

			//联网获取数据
			if (Util.isNetOn()) {
                // A reload happens here only after an offline no-data state. Without a user model
                // the whole chain restarts from getUserInfo. With a model, only the growth list is
                // requested for the current term and page.
                if (!isWithNetWork) {
                    if (usermodel == null) {
                        getUserInfo(mStudentId);
                    } else {
                    getGrowthData(app.getCurrentUser().getUserId(), studentIds.get(studentNum), usermodel.getGradeInfoList().get(termNum).getYear(), usermodel.getGradeInfoList().get(termNum).getTerm(), pageAll, 10);
                    }
                    isWithNetWork = true;
                }
				
			} else {
				archiveWithoutData();
				NetAlertEnum.NO_NET.showToast();
			}
			refreshScrollView.smoothScrollTo(0, 0);
			break;
		case R.id.archive_tab_button2:
			archive_tab_button1.setEnabled(true);
			archive_tab_button2.setEnabled(false);
			archive_tab_button1.setTextColor(getResources().getColor(R.color.color_999));
			archive_tab_button2.setTextColor(getResources().getColor(R.color.archive_tab_color));
			layout_left.setVisibility(View.GONE);
			layout_middle.setVisibility(View.VISIBLE);
			layout_right.setVisibility(View.GONE);
			archive_tab_bg1.setVisibility(View.GONE);
			archive_tab_bg2.setVisibility(View.VISIBLE);

			if (Util.isNetOn()) {
				// getArchiveData reloads the sections for the current term. As with the first tab,
				// this happens only when the last load ended in archiveWithoutData.
				if (!isWithNetWork) {
                    getArchiveData();
                    isWithNetWork = true;
                }

			}else{
				archiveWithoutData();
				NetAlertEnum.NO_NET.showToast();
			}

			refreshScrollView.smoothScrollTo(0, 0);
			break;
			
		case R.id.archive_term_pre:
			if(!Util.isNetOn()){//没有网络时只提示
				NetAlertEnum.NO_NET.showToast();
				break;
			}else {
				// Offline the arrow only shows a toast. Online, termNum moves back by one when it
				// is above 0; with three grade entries the arrows move termNum between 0 and 2.
				if(termNum > 0 && termData.size() > 0){
					termNum --;
					setTermChangeData();
				}else {
					ToastUtil.showNoticeToast(this, getResources().getString(R.string.archive_no_preterm));
				}
			}
			refreshScrollView.smoothScrollTo(0, 0);
			break;
		case R.id.archive_term_next:
			if(!Util.isNetOn()){//没有网络时只提示
				NetAlertEnum.NO_NET.showToast();
				break;
			}else{
				// termNum stops at termData.size() - 1, which is also the term user info starts
				// on, so right after loading only the previous arrow can move.
				if(termNum < termData.size() - 1){
					termNum  ++;
					setTermChangeData();
				}else{
					ToastUtil.showNoticeToast(this, getResources().getString(R.string.archive_no_nextterm));
				}
			}

			refreshScrollView.smoothScrollTo(0, 0);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Resets everything tied to the old student before loading the new one. The growth list is
	 * emptied and its height recomputed, and the loading views come back. Paging restarts at page
	 * 1 and the subject tab goes back to 0. getUserInfo is called first; the offline check
	 * afterwards only adds the toast and the failure views.
	 */
	private void setStuTabSelection() {
		growth.clear();
		archivGrowthAdapter.notifyDataSetInvalidated();
		oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight,0);
		headerView.setVisibility(View.VISIBLE);
		middle_lay.setVisibility(View.GONE);
		rightLoadView.setVisibility(View.VISIBLE);
		middleLoadView.setVisibility(View.VISIBLE);
		growthNoData.setVisibility(View.GONE);
		refreshScrollView.smoothScrollTo(0, 0);
		mStudentId = studentIds.get(studentNum);
		columnSelectIndex = 0;
		pageAll = 1;
		isChangingArchive = false;
		getUserInfo(studentIds.get(studentNum));
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			archiveWithoutData();
		}


	}
	
	/**
	 * Loads appraisals, test scores and remarks for the newly chosen term; the growth list is not
	 * requested here. columnSelectIndex goes back to 0 so the subject index is valid for the new
	 * term's subject list.
	 */
	private void setTermChangeData() {
		mYear = termData.get(termNum).getYear();
		mTerm = termData.get(termNum).getTerm();

		columnSelectIndex = 0;
		if (Util.isNetOn()) {
			// Term 1 labels the year range that starts at the stored year, and any other term
			// labels the range that ends at it. For a year value Y, term 1 gives Y-(Y+1) and term
			// 2 gives (Y-1)-Y. getArchiveData and archiveWithoutData use the same rule.
			if(mTerm == 1){
				String term = getString(R.string.archive_last_semester, mYear + "-" + (mYear + 1));
				archive_term_name.setText(term);
			}else{
				String term = getString(R.string.archive_next_semester ,(mYear - 1) + "-" + mYear);
				archive_term_name.setText(term);
			}
			getAppraiseData(mStudentId, mYear, mTerm);
			getTestScoreData(mStudentId, mYear, mTerm);
			getRemarkData(mStudentId,mYear,mTerm);
			
		}else {
			NetAlertEnum.NO_NET.showToast();
			archiveWithoutData();
		}
		
	}
	/**
	 * Handles the write-remark screen's result. A cancelled result returns early. Otherwise, when
	 * online, the remark is sent with writeSendWord and placed first in the list at once; offline
	 * only a toast is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_CANCELED){
			return;
		}
        switch(requestCode) {
        case WRITE_SENDWORD_REQUESTCODE: // 撰写寄语返回
        	if(Util.isNetOn()){
        	// The text comes from the send_word_content extra, so any result that is not cancelled
        	// is expected to carry an Intent with that extra.
        	String remarkData = data.getStringExtra("send_word_content");
        	writeSendWord(app.getCurrentUser().getUserId(),remarkData, studentIds.get(studentNum));
        	RemarkModel remark = new RemarkModel();
        	remark.setRemarkName(remarkData);
        	remark.setOwnerName(app.getCurrentUser().getUserName());
        	remark.setCreateTime(new Timestamp(System.currentTimeMillis()));
        	remark.setAvatar(app.getCurrentUser().getAvatar());
            
        	// The new remark is built from the current user and shown first at once, without
        	// waiting for the server. writeSendWord does nothing on success and takes it off again
        	// on failure.
        	remarks.add(0, remark);
            // After the add, remarks holds at least one entry, so the h == 0 branches are not
            // taken. Every taken branch recomputes the list height with the same arguments, then
            // shows the list and background and refreshes the adapter.
            int h = remarks.size();
            if(h == 0){
            	sendwordlist.setVisibility(View.GONE);
            }else if(h > 0 &&  h < 3){
            	ListUtils.setListViewHeightBasedOnChildren(sendwordlist,false, 2);
            	if(h == 0){
                	sendwordlist.setVisibility(View.GONE);
                }else if(h > 0 &&  h < 3){
                	ListUtils.setListViewHeightBasedOnChildren(sendwordlist,false, 2);
                }else if(3 <= h){
                	ListUtils.setListViewHeightBasedOnChildren(sendwordlist,false, 2);
                }
            	sendwordlist.setVisibility(View.VISIBLE);
            	sendWordNoData.setVisibility(View.GONE);
            	sendWordFailure.setVisibility(View.GONE);
            	archiveSsendWordbg.setVisibility(View.VISIBLE);
            	sendwordAdapter.notifyDataSetChanged();
            }else if(3 <= h){
            	ListUtils.setListViewHeightBasedOnChildren(sendwordlist,false, 2);
            }
        	
            sendwordlist.setVisibility(View.VISIBLE);
            sendWordNoData.setVisibility(View.GONE);
            sendWordFailure.setVisibility(View.GONE);
        	archiveSsendWordbg.setVisibility(View.VISIBLE);
        	sendwordAdapter.notifyDataSetChanged();
        	}else {
        		NetAlertEnum.NO_NET.showToast();
        	}
            break;
		}
	}
	
	/**
	 * Loads the header data for one student and starts the rest of the archive. The head name is
	 * set first from the local list, so it shows even when the request fails. Without a token for
	 * the URL it stops after an error toast and nothing else is loaded.
	 */
	private void getUserInfo(String uid){
		archiveHeadView.setHeadName(studentNames.get(studentNum));
		RequestParams params = new RequestParams();
		params.add("userId", uid);
		params.add("roleName", app.getCurrentUser().getRoleName());
		String url = UrlConfig.ARCHIVE_GET_USERINFO;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			return;
		}
		app.getClient().get(this, url, params,  new TextHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, String responseString,
					Throwable throwable) {
				// On failure the head view gets default data and the growth loading header is
				// hidden, so pull-down is allowed again. The growth lists are cleared, and
				// isGrowthGetSuccess stays false, so the next pull goes through
				// getGrowthDataAgain.
				NetAlertEnum.showHttpFailureToast(i);
				//失败显示联网视图
				archiveHeadView.setDefaultData();
				headerView.setVisibility(View.GONE);
				growthData.clear();
				growth.clear();
				growthType.clear();
				
				isGrowthGetSuccess = false;
				archiveScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int i, Header[] headers, String responseString) {
				isGrowthGetSuccess = true;
				Gson gson = new Gson();
				Type type = new TypeToken<ArchiveUserModel>() {}.getType();
				// If fromJson throws, usermodel keeps this empty instance rather than null, so
				// later null checks treat it as present. Any exception in parsing, setHeadData or
				// the following steps lands in the catch and shows the failure state; this
				// includes a null parse result.
				usermodel = new ArchiveUserModel();
				try {
					usermodel = gson.fromJson(responseString, type);
					setHeadData();
					
					growthData.clear();
					growth.clear();
					growthType.clear();
					
					// Starts on the last entry of the grade list: with three entries termNum
					// becomes 2. It must be set before getArchiveData, which reads this index.
					termNum = usermodel.getGradeInfoList().size() - 1;
					setGenderShow();
					getArchiveData();
				} catch (Exception e) {
					e.printStackTrace();
					isGrowthGetSuccess = false;
					archiveWithoutData();
					archiveHeadView.setTabEnableStatus(true);
					archiveScrollView.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * Copies the active flag from this student's listActive entry into the parsed model, then
	 * hands the model to the head view. Only the exact string "true" counts as active.
	 */
	private void setHeadData(){
		//是否激活
		if(studentActives.get(studentNum).equals("true")){
			usermodel.setActive(true);
		}else{
			usermodel.setActive(false);
		}
		//加载头部数据
		archiveHeadView.initData(app, usermodel);
	}
	
	/**
	 * 根据性别设置无数据图片
	 */
	private void setGenderShow(){
		// Picks the empty-state images by gender. 0 uses the girl images and 1 the boy images. Any
		// other value also uses the boy images while setting studentGender to 2.
		if(usermodel.getGender() == 0){
			studentGender = 0;
			growthNoDataImg.setBackgroundResource(R.drawable.archive_growth_girl);
			performanceNoData.setBackgroundResource(R.drawable.arvhive_perf_empty_girl);
			testNoData.setBackgroundResource(R.drawable.arvhive_test_empty_girl);
			sendWordNoData.setBackgroundResource(R.drawable.arvhive_send_word_empty_girl);
		} else if(usermodel.getGender() == 1){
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
	

	/**
	 * Requests one page of the growth feed with curUserId, studentId, page and limit, and appends
	 * the accepted entries to growth and growthType. Both callbacks hide the loading header, set
	 * isGrowthDown, call judgeDone and close the pull spinner.
	 */
	private void getGrowthData(String uid, String studentId, final int year, final int term, final int page, final int limit){
		growthData.clear();
		
		RequestParams params = new RequestParams();
		params.add("curUserId", uid); // 当前登陆用户Id
		params.add("studentId", studentId);
		params.add("page", "" + page);
		params.add("limit", "" + limit);
		
		String url =  UrlConfig.ARCHIVE_GET_GROWTH;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			return;
		}
		app.getClient().get(this, url, params,  new TextHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, String responseString,
					Throwable throwable) {
				
				if(headerView.getVisibility() == View.VISIBLE ) {
	        		   headerView.setVisibility(View.GONE);
	       			}
				growthNoData.setVisibility(View.VISIBLE);
				growthNoDataImg.setVisibility(View.GONE);
				// With items already on screen, a failed page only shows the HTTP toast and sets
				// getSuccess, so the next pull-up asks for the same page again. With an empty list
				// the failure image is shown instead.
				if (growth.size()>0) {
					NetAlertEnum.showHttpFailureToast(i);
					getSuccess = true;
				}else{
					growthFailure.setVisibility(View.VISIBLE);
				}
				
				isGrowthDown = true;
				judgeDone();
		        archiveScrollView.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(int i, Header[] headers, String responseString) {
				
				if(headerView.getVisibility() == View.VISIBLE ) {
            		   headerView.setVisibility(View.GONE);
           			}
				// correctNum restarts at 0 so that it counts only the entries this page adds.
				correctNum = 0;
				// Dates inside entries are read with the yyyy-MM-dd HH:mm:ss pattern when each
				// entry is turned into its model below.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Type type = new TypeToken<ArrayList<Map<String, Object>>>() {}.getType();
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, Object>> temp = (ArrayList<Map<String, Object>>) gson.fromJson(responseString, type);
				growthData.addAll(temp);
				// Gson reads untyped entries as maps and reads JSON numbers as Double, so "type"
				// is matched against strings. A type sent as the number 1 would arrive as 1.0 and
				// match none of the four cases. Each entry's data is written back to JSON and read
				// again as the model for its type.
				for (int j = 0; j < growthData.size(); j++) {
					if(growthData.get(j).size()>0){
						type = new TypeToken<Object>() {}.getType();  
						String data =  gson.toJson(growthData.get(j).get("data"), type).toString();
						// Types 1 to 3 go straight to getGrowthModel with a text field as content,
						// so an appraisal without an item name, a score without a subject name, or
						// a remark without text is dropped. Type 4 feeds go through jsonFeedModel
						// first. Unknown types and empty maps are skipped.
						if(growthData.get(j).get("type").equals("1")){
							type = new TypeToken<AppraiseItemGetModel>() {}.getType();
							AppraiseItemGetModel tempModel = gson.fromJson(data, type);
							getGrowthModel(tempModel,"1",tempModel.getAppraiseItemName());
						}else if(growthData.get(j).get("type").equals("2")){
							type = new TypeToken<ScoreGetModel>() {}.getType();
							ScoreGetModel tempModel = gson.fromJson(data, type);
							getGrowthModel(tempModel,"2",tempModel.getSubjectName());
						}else if(growthData.get(j).get("type").equals("3")){
							type = new TypeToken<RemarkModel>() {}.getType();
							RemarkModel tempModel = gson.fromJson(data, type);
							getGrowthModel(tempModel,"3",tempModel.getRemarkName());
						}else if(growthData.get(j).get("type").equals("4")){
							type = new TypeToken<FeedModel>() {}.getType();
							FeedModel tempModel = gson.fromJson(data, type);
							jsonFeedModel(tempModel);
						}
					}
				}
				
				// growthData.size() counts raw entries, so a page whose entries were all dropped
				// still takes this branch and may still advance the page.
				if(growthData.size() > 0 ){
					growthNoData.setVisibility(View.GONE);
					archivGrowthAdapter.notifyDataSetChanged();
					// The third argument is the number of growth items that existed before this
					// page. On the first page growth equals correctNum, so 0 is passed.
					// On a later page with 10 earlier items and 7 accepted now, growth is 17 and
					// 17 - 7 = 10 is passed.
					oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight,(growth.size() - correctNum)>0? (growth.size() - correctNum):0);
					// A full page of exactly 10 raw entries (the limit) means more may follow, so
					// pageAll moves on and pull-up is allowed. 0 to 9 entries mark the end of the
					// feed.
					if(growthData.size() == 10){
						getSuccess = true;
						pageAll ++;
					}else{
						getSuccess = false;
					}
				}else{
					// An empty page shows the no-data view only when nothing was loaded before. An
					// empty later page leaves the existing list as it is.
					if(growth.size() == 0){
						growthNoData.setVisibility(View.VISIBLE);
						archivGrowthAdapter.notifyDataSetChanged();
						oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight,0);
					}
					getSuccess = false;
				}
				isGrowthDown = true;
				judgeDone();
				// The adapter is given the current student's name after every page, so it follows
				// a student switch.
				archivGrowthAdapter.setStudentName(studentNames.get(studentNum));
				archiveScrollView.onRefreshComplete();
			}
		});

	}
	
	/**
	 * Loads the sections for the term at termNum from the user model's grade list. With no grade
	 * entries it makes no request and puts the test, appraisal and remark sections into their
	 * no-data state instead.
	 */
	private void getArchiveData(){
		if (Util.isNetOn()) {
			if (usermodel != null && usermodel.getGradeInfoList() != null && usermodel.getGradeInfoList().size()>0) {
				// The cast keeps the same list object, so the term arrows move through the same
				// entries termNum was taken from.
				termData = (ArrayList)usermodel.getGradeInfoList();
				mYear = usermodel.getGradeInfoList().get(termNum).getYear();
				mTerm = usermodel.getGradeInfoList().get(termNum).getTerm();
				if(!isChangingArchive){
					getGrowthData(app.getCurrentUser().getUserId(), studentIds.get(studentNum), mYear, mTerm, pageAll, 10);
					getAppraiseData(studentIds.get(studentNum), mYear, mTerm);
					getRemarkData(studentIds.get(studentNum), mYear, mTerm);
				}
				getTestScoreData(studentIds.get(studentNum), mYear, mTerm);
				
				if (termData.get(termNum).getTerm() == 1) {// 显示正确学期
					archive_term_name.setText(getString(R.string.archive_last_semester, termData.get(termNum).getYear() + "-" + (termData.get(termNum).getYear() + 1)));
				} else {
					archive_term_name.setText(getString(R.string.archive_next_semester, (termData.get(termNum).getYear() - 1) + "-" + termData.get(termNum).getYear()));
				}
				
			}else {
				// Shows no-data rather than failure. Unlike archiveWithoutData, this branch shows
				// the empty images, hides the failure images and leaves the growth lists and
				// isWithNetWork unchanged.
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
				
				// termNum is -1 here when the grade list is empty, so the label is only set when
				// termNum is a valid index into termData.
				if (termData!=null&&termNum>=0&&termNum<termData.size()) {  // 显示正确学期
					if (termData.get(termNum).getTerm() == 1) {// 显示正确学期
						archive_term_name.setText(getString(R.string.archive_last_semester, termData.get(termNum).getYear() + "-" + (termData.get(termNum).getYear() + 1)));
					} else {
						archive_term_name.setText(getString(R.string.archive_next_semester, (termData.get(termNum).getYear() - 1) + "-" + termData.get(termNum).getYear()));
					}
				}
				archiveScrollView.onRefreshComplete();
			}
		}else{
			NetAlertEnum.NO_NET.showToast();
			archiveWithoutData();
		}
	}
	
	/**
	 * Puts every section into its failure state and clears the test, subject, remark and growth
	 * lists. It sets isWithNetWork to false, which makes the next tab tap reload. It also hides
	 * all loading views, so the page stays usable offline.
	 */
	private void archiveWithoutData() {
		testScores.clear();
		subjects.clear();
		scoreName.clear();
		scoreTimes.clear();
		remarks.clear();
        isWithNetWork = false;
		testscoreList.setVisibility(View.GONE);
		test_loadmore.setVisibility(View.GONE);
		
		pieView.setVisibility(View.GONE);
		lineChartView.setVisibility(View.GONE);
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
		growthNoData.setVisibility(View.VISIBLE);
		growthNoDataImg.setVisibility(View.GONE);
		growthFailure.setVisibility(View.VISIBLE);
		
		middle_lay.setVisibility(View.VISIBLE);
		rightLoadView.setVisibility(View.GONE);
		middleLoadView.setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
		pieDataView.setPosNegVisibility();
		
		growth.clear();
		growthType.clear();
		archivGrowthAdapter.setStudentName(studentNames.get(studentNum));
		archivGrowthAdapter.notifyDataSetChanged();
		oldHeight = ListUtils.setListViewHeightBasedOnChildren(grothLsitView, oldHeight,0);
		// With term data, the label follows the usual rule for termNum; with none, it is taken
		// from today's date.
		if(termData.size() >0 && termData.get(termNum).getTerm() == 1){
			archive_term_name.setText(getString(R.string.archive_last_semester, termData.get(termNum).getYear() + "-" + (termData.get(termNum).getYear() + 1)));
		}else if(termData.size()>0){
			archive_term_name.setText(getString(R.string.archive_next_semester, (termData.get(termNum).getYear() - 1) + "-" + termData.get(termNum).getYear()));
		}else {
			Date date = new Date(System.currentTimeMillis());
			// Date.getYear() 返回的是减去1900后的年份
			int year = date.getYear() + 1900;
			// Date.getMonth() is zero-based, so months 2 to 8 are March to September and give
			// Y-(Y+1) for the current year Y. January, February and October to December give
			// (Y-1)-Y.
			if(date.getMonth() > 1 && date.getMonth() < 9){
				archive_term_name.setText(getString(R.string.archive_last_semester, year + "-" + (year + 1)));
			}else{
				archive_term_name.setText(getString(R.string.archive_next_semester, (year - 1) + "-" + year));
			}
		}
        archiveScrollView.onRefreshComplete();
	}
	/**
	 * 按下返回键时关闭界面
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as handled; every other key returns
		// false.
		boolean keySolved = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			
			keySolved = true;
		}
		return keySolved;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate so that bus events stop reaching this activity
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	
	/**
	 * Loads the appraisal summary for the term and hands it to the pie data view, which reports
	 * back through a callback whether there is anything to draw.
	 */
	private void getAppraiseData(final String uid, final int year, final int term){
		RequestParams params = new RequestParams();
		params.add("userId", uid);
		// Year and term are each sent with a "0" prepended, so term 1 becomes "01".
		// getTestScoreData and getRemarkData build the same parameters.
		params.add("year", "0" + year);
		params.add("term", "0" + term);
		
		String url = UrlConfig.ARCHIVE_GET_APPRAISE;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			return;
		}
		app.getClient().get(this, url, params,  new TextHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, String responseString,
					Throwable throwable) {
				
				performanceFailure.setVisibility(View.VISIBLE);
				performanceNoData.setVisibility(View.GONE);
				performance_details.setVisibility(View.GONE);
				pieView.setVisibility(View.GONE);
				pieDataView.setPosNegVisibility();
				
				//完成状态设置为true;
				isAppraiseDone = true;
				judgeDone();
			}
			
			@Override
			public void onSuccess(int i, Header[] headers, String responseString) {
				
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Type type = new TypeToken<AppraiseGetModel>() {}.getType();
				appraiseGetModel = gson.fromJson(responseString, type);
				// A null parse result changes no view; only the done flag below is set.
				if (appraiseGetModel != null) {
					ArrayList<AppraiseItemGetModel> tempAppraise = (ArrayList)appraiseGetModel.getAppraiseList();
					if (tempAppraise.size()>0) {
					    // loadPieView calls callBack with the positive and negative top-three
					    // lists when there is a pie to draw, or callBackNone when there is not.
					    // Each branch sets the section's views to match.
					    PieDataView.PieViewCallBack callBack = new PieDataView.PieViewCallBack() {
							
							@Override
							public void callBack(ArrayList<Integer> posTop3, ArrayList<Integer> negTop3) {
								performanceNoData.setVisibility(View.GONE);
								pieView.setVisibility(View.VISIBLE);
								performance_details.setVisibility(View.VISIBLE);
								pieView.setData(posTop3,negTop3);
								performanceFailure.setVisibility(View.GONE);
							}

							@Override
							public void callBackNone() {
								pieView.setVisibility(View.GONE);
								performanceNoData.setVisibility(View.VISIBLE);
								performance_details.setVisibility(View.GONE);
								performanceFailure.setVisibility(View.GONE);
							}
						};
					pieDataView.loadPieView(appraiseGetModel, callBack);
					}else {
						// An appraisal list with no entries shows the empty image without calling
						// the pie view.
						pieView.setVisibility(View.GONE);
						pieDataView.setPosNegVisibility();
						performanceNoData.setVisibility(View.VISIBLE);
						performance_details.setVisibility(View.GONE);
						performanceFailure.setVisibility(View.GONE);
					}
				}
				
				//完成状态设置为true;
				isAppraiseDone = true;
				judgeDone();
			}
		});
	}
	
	/**
	 * Loads every subject's scores for the term and fills the per-subject lists. It then rebuilds
	 * the subject tabs and shows the chart and the score list for columnSelectIndex.
	 */
	private void getTestScoreData(final String uid, final int year, final int term){
		
		RequestParams params = new RequestParams();
		params.add("userId", uid);
		params.add("year", "0" + year);
		params.add("term", "0" + term);
		
		String url = UrlConfig.ARCHIVE_GET_SCORE;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			return;
		}
		app.getClient().get(this, url, params,  new TextHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, String responseString,
					Throwable throwable) {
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
			public void onSuccess(int i, Header[] headers, String responseString) {
				
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Type type = new TypeToken<ArrayList<ScoreGetModel>>() {}.getType();
				// The response replaces sgm. The four per-subject lists are cleared next, so they
				// are rebuilt from this response only.
				sgm = (ArrayList<ScoreGetModel>) gson.fromJson(responseString, type);
				subjects.clear();
				scoreName.clear();
				scoreTimes.clear();
				testScores.clear();
				if (sgm.size()>0 ) {
					testscoreList .setVisibility(View.VISIBLE);
					test_loadmore.setVisibility(View.VISIBLE);
					
					lineChartView.setVisibility(View.VISIBLE);
					mHorizontalScrollView.setVisibility(View.VISIBLE);
					testNoData.setVisibility(View.GONE);
					testFailure.setVisibility(View.GONE);
					for (int j = 0; j < sgm.size(); j++) {
						subjects.add(sgm.get(j).getSubjectName());
						ArrayList<Float> tempScores = new ArrayList<Float>();
						ArrayList<String> tempScoreName = new ArrayList<String>();
						ArrayList<String> scoreTime = new ArrayList<String>();
						// Scores are copied in reverse. A server list a, b, c becomes c, b, a in
						// testScores, scoreName and scoreTimes. The list adapter below is given
						// the score list in its original order.
						for (int l = sgm.get(j).getScoreList().size() - 1; l >= 0; l--) {
							tempScores.add(sgm.get(j).getScoreList().get(l).getScore());
							tempScoreName.add(sgm.get(j).getScoreList().get(l).getPaperName());
							scoreTime.add(DateUtil.getDate(sgm.get(j).getScoreList().get(l).getCreateTime()));
						}
						testScores.add(tempScores);
						scoreName.add(tempScoreName);
						scoreTimes.add(scoreTime);
					}
					// selectTab runs before initSubjects so that columnSelectIndex is set when the
					// new tabs are styled. At this point subjects_content still holds the old
					// tabs, so on the first load its loops do nothing.
					selectTab(columnSelectIndex);
					initSubjects();
					lineChartView.setParam(ArchiveView.this,isFirst,testScores.get(columnSelectIndex), scoreTimes.get( columnSelectIndex),lineChartView.getHeight(),screenW);

					testAdapter = new ArchiveTestAdapter(app.getApplicationContext(), (ArrayList<ScoreModel>)sgm.get(columnSelectIndex).getScoreList(),classId);
					testscoreList.setAdapter(testAdapter);
					// The row count h picks the layout. With 0 rows the list and toggle are
					// hidden. With 1 or 2 all rows show without the toggle. With 3 or more the
					// list is collapsed and the toggle is reset to its down state.
					int h = testScores.get(columnSelectIndex).size();
					if(h == 0){
						testscoreList.setVisibility(View.GONE);
		            	test_loadmore.setVisibility(View.GONE);
		            }else if(h > 0 && h < 3){
		            	ListUtils.setListViewHeightBasedOnChildren(testscoreList,false, 2);
		            	test_loadmore.setVisibility(View.GONE);
		            }else if(3 <= h){
		            	ListUtils.setListViewHeightBasedOnChildren(testscoreList,true, 2);
		            	test_loadmore.setVisibility(View.VISIBLE);
		            	testisShowing = false;
		            	test_loadmore_img.setImageResource(R.drawable.archive_down_more);
		    			test_loadmore_txt.setText(R.string.archive_down_more);
		            }
					
				}else{
					mHorizontalScrollView.setVisibility(View.GONE);
					lineChartView.setVisibility(View.GONE);
					testscoreList.setVisibility(View.GONE);
					test_loadmore.setVisibility(View.GONE);
					
					testNoData.setVisibility(View.VISIBLE);
					testFailure.setVisibility(View.GONE);
				}
				
				//完成状态设置为true;
				isTestDone = true;
				judgeDone();
			}
		});
	}
	
	/**
	 * Loads the term's remarks. The list is cleared and the adapter notified before the request,
	 * so the old term's remarks disappear at once even if the request fails.
	 */
	private void getRemarkData(final String uid, final int year, final int term) {
		
		RequestParams params = new RequestParams();
		params.add("userId", uid);
		params.add("year", "0" + year);
		params.add("term", "0" + term);
		remarks.clear();
		sendwordAdapter.notifyDataSetChanged();
		String url = UrlConfig.ARCHIVE_GET_REMARK;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			return;
		}
		app.getClient().get(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers,
					String responseString, Throwable throwable) {
				
				sendWordNoData.setVisibility(View.GONE);
				sendWordFailure.setVisibility(View.VISIBLE);
				
				write_send_word_btn.setVisibility(View.GONE);
				sendwordlist.setVisibility(View.GONE);
				archiveSsendWordbg.setVisibility(View.GONE);
				
				//完成状态设置为true;
				isRemarkDone = true;
				judgeDone();
			}

			@Override
			public void onSuccess(int i, Header[] headers,
					String responseString) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Type type = new TypeToken<ArrayList<RemarkModel>>() {}.getType();
				ArrayList<RemarkModel> tempRemarks = (ArrayList<RemarkModel>) gson.fromJson(responseString, type);
				// Appended rather than replaced, which relies on the clear done before the
				// request.
				remarks.addAll(tempRemarks);
				if(remarks.size() > 0){
					sendwordlist.setVisibility(View.VISIBLE);
					sendWordNoData.setVisibility(View.GONE);
					sendWordFailure.setVisibility(View.GONE);
					archiveSsendWordbg.setVisibility(View.VISIBLE);
					int h = remarks.size();
		            if(h == 0){
		            	sendwordlist.setVisibility(View.GONE);
		            }else if(h > 0 &&  h < 3){
		            	ListUtils.setListViewHeightBasedOnChildren(sendwordlist,false, 2);
		            }else if(3 <= h){
		            	ListUtils.setListViewHeightBasedOnChildren(sendwordlist,false, 2);
		            }
	            	sendwordlist.setVisibility(View.VISIBLE);
	            	refreshScrollView.smoothScrollTo(0, 0);
	            	sendwordAdapter.notifyDataSetChanged();
				}else{
					sendwordlist.setVisibility(View.GONE);
					sendWordNoData.setVisibility(View.VISIBLE);
					sendWordFailure.setVisibility(View.GONE);
					archiveSsendWordbg.setVisibility(View.GONE);
				}
				
				// Writing is offered only on the last grade entry, the term user info starts on.
				// With three entries the button shows for termNum 2 and hides for 0 and 1.
				if(termNum < usermodel.getGradeInfoList().size() - 1){
					write_send_word_btn.setVisibility(View.GONE);
				}else{
					write_send_word_btn.setVisibility(View.VISIBLE);
				}
				
				//完成状态设置为true;
				isRemarkDone = true;
				judgeDone();
			}
		});
	}
	
	/**
	 * Click handler for the score toggle, the write-remark button and the appraisal details row.
	 * Offline, every click only shows the no-network toast.
	 */
	public void loadmoreClick(View v){
		
		if(Util.isNetOn()){
			switch (v.getId()) {
			case R.id.archive_test_score_more://全部成绩 替换成listview 全部成绩，展开，收起
				// The toggle works only when the selected subject has more than two scores.
				// Expanding calls ListUtils with false and collapsing calls it with true, the same
				// pairing getTestScoreData uses for three or more rows.
				if(testScores.get(columnSelectIndex).size()>2){
					if(!testisShowing){//展开
						ListUtils.setListViewHeightBasedOnChildren(testscoreList,false, 2);
						test_loadmore_img.setImageResource(R.drawable.archive_up_more);
						test_loadmore_txt.setText(R.string.archive_up_more);
						testisShowing = true;
					}else{ //收起
						ListUtils.setListViewHeightBasedOnChildren(testscoreList,true, 2);
						test_loadmore_img.setImageResource(R.drawable.archive_down_more);
						test_loadmore_txt.setText(R.string.archive_down_more);
						testisShowing = false;
					}
				}
				break;
			case  R.id.writer_send_word_btn: //撰写寄语
	        	Intent intent = new Intent();
	    	    intent.setClass(app.getApplicationContext(),ArchiveSendWordView.class);
	    	    // The activity starts only while the write button is visible, which getRemarkData
	    	    // limits to the last term.
	    	    if(write_send_word_btn.getVisibility() == View.VISIBLE){
	    	    	startActivityForResult(intent, WRITE_SENDWORD_REQUESTCODE);
	    	    }
				break;
			case R.id.archive_perf_details_rl:
				Intent intent1 = new Intent();
				intent1.setClass(app.getApplicationContext(), ArchivePerformanceView.class);
				intent1.putExtra("studentName", studentNames.get(studentNum));
				// The appraisal model from the last getAppraiseData response goes in as an Intent
				// extra, so its type must stay one an Intent can carry.
				intent1.putExtra("appraise",appraiseGetModel);
				startActivity(intent1);
				break;
	        }
		}else {
			NetAlertEnum.NO_NET.showToast();
		}
	}

	/**
	 * Last growth-list height value returned by ListUtils. It starts at 0 and is reset to 0 when a
	 * new student or a pull-down refresh begins.
	 */
	private int oldHeight = 0;
	/**
	 * Rebuilds the subject tab row from subjects. Each tab gets its index as its view id. The
	 * click listener passes that id to selectTab and uses it to index testScores, scoreTimes and
	 * sgm.
	 */
	private void initSubjects() {
		subjects_content.removeAllViews();
		int count = subjects.size();
		LinearLayout.LayoutParams params = null;
		for (int i = 0; i < count; i++) {
			// Up to four subjects share the width evenly; with more, each takes a quarter and the
			// row scrolls. With a screen width of 1080, three subjects get (1080 - 40) / 3 = 346
			// pixels each by integer division, and six subjects get 1040 / 4 = 260.
			if(count <= 4){
				params = new LinearLayout.LayoutParams((screenW - 40) / subjects.size(), LinearLayout.LayoutParams.WRAP_CONTENT);
			}else{
				params = new LinearLayout.LayoutParams((screenW - 40) / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			final TextView columnTextView = new TextView(this);
			final Drawable drawable = getResources().getDrawable(R.drawable.archive_subject_underline);
			// The underline drawable is 60 pixels wide and as tall as its minimum height. It is
			// drawn below the text of the selected tab only.
			drawable.setBounds(0, 0, 60, drawable.getMinimumHeight());   
			if(i == columnSelectIndex ){// 选中项设置
				columnTextView.setTextAppearance(this, R.style.selctet_scroll_view_item_text);
				columnTextView.setCompoundDrawables(null, null, null, drawable);//在文本上加下划线
			}else{
				columnTextView.setTextAppearance(this, R.style.unselctet_scroll_view_item_text);
			}
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(i);
			columnTextView.setText(subjects.get(i));				
			columnTextView.setPadding(0, 10, 0, 0);
			columnTextView.setCompoundDrawablePadding(6);
			if(columnSelectIndex == i ){
		        columnTextView.setSelected(true);		
			}

			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clears the selection and underline on every other tab, then marks the
					// clicked one. It reloads the chart and score list for that tab and resets the
					// expand toggle the same way getTestScoreData does.
					for (int j = 0; j < subjects_content.getChildCount(); j++) {
						TextView localView = (TextView) subjects_content.getChildAt(j);
						if (localView != v ){
	                    localView.setSelected(false);
	                    localView.setCompoundDrawables(null, null, null, null);//去除下划线,释放空间
						}else{
							localView.setSelected(true);
	                        localView.setCompoundDrawables(null, null, null, drawable);//在文本上加下划线
	                        ((TextView)v).setTextAppearance(app.getApplicationContext(), R.style.selctet_scroll_view_item_text);
	                        selectTab(v.getId());
	                        isFirst = true;
	                        lineChartView.setParam(ArchiveView.this,isFirst,testScores.get( columnSelectIndex), scoreTimes.get( columnSelectIndex),lineChartView.getHeight(),screenW);
	                        testAdapter = new ArchiveTestAdapter(app.getApplicationContext(), (ArrayList<ScoreModel>)sgm.get(columnSelectIndex).getScoreList(),classId);
	                        testscoreList.setAdapter(testAdapter);
				            int h = testScores.get(columnSelectIndex).size();
							if(h == 0){
								testscoreList.setVisibility(View.GONE);
				            	test_loadmore.setVisibility(View.GONE);
				            }else if(h > 0 && h < 3){
				            	ListUtils.setListViewHeightBasedOnChildren(testscoreList,false, 2);
				            	test_loadmore.setVisibility(View.GONE);
				            }else if(3 <= h){
				            	test_loadmore_img.setImageResource(R.drawable.archive_down_more);
				    			test_loadmore_txt.setText(R.string.archive_down_more);
				    			testisShowing = false;
				            	ListUtils.setListViewHeightBasedOnChildren(testscoreList,true, 2);
				            	test_loadmore.setVisibility(View.VISIBLE);
				            }
						}
					}
				}
			});
			subjects_content.addView(columnTextView, i, params);
		}
	}
	
	/**
     * 选择tab
     */
    private void selectTab(int tab_postion) {
    	// Stores the new index first. The scroll centres the chosen tab: for a tab 200 wide at
    	// left 400 and a screen width of 1080, scrollX = 100 + 400 - 540 = -40, which the scroll
    	// view clamps to 0.
    	columnSelectIndex = tab_postion;
        for (int i = 0; i < subjects_content.getChildCount(); i++) {
           View checkView = subjects_content.getChildAt(tab_postion);
           int tabWidth = checkView.getMeasuredWidth();
           int tabLeft = checkView.getLeft();
           int scrollX = tabWidth / 2 + tabLeft - screenW / 2;
           mHorizontalScrollView.smoothScrollTo(scrollX, 0);
          }
        // Gives the tab at the index the selected style and all other tabs the unselected style,
        // and sets each view's selected state to match.
        for (int j = 0; j < subjects_content.getChildCount(); j++) {
           View checkView = subjects_content.getChildAt(j);
           boolean ischeck;
           if (j == tab_postion) {
            ischeck = true;
             ((TextView)checkView).setTextAppearance(this, R.style.selctet_scroll_view_item_text);
            } else {
             ischeck = false;
             ((TextView)checkView).setTextAppearance(this, R.style.unselctet_scroll_view_item_text);
           }
           checkView.setSelected(ischeck);
          }
    }
    
    /**
     * 提交寄语
     * @param uid
     * @param content
     * @param studentId
     */
    private void writeSendWord(String uid, String content, String studentId) {
    	 // The owner is the current user, and the student is the one shown when the write-remark
    	 // result came back.
    	 RequestParams params = new RequestParams();
         params.add("ownerId",uid);
         params.add("content", content);
         params.add("studentId", studentId);
         String url =  UrlConfig.ARCHIVE_ADD_REMARK;
 		if(app.getToken(url) == null) {
 			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
 			return;
 		}
 		// The remark goes out as a GET with query parameters. A failure is logged, shown, and
 		// takes the remark that onActivityResult put on top back off the list. It is sent under
 		// the application, so that leaving the archive (whose destroy cancels its requests) does
 		// not drop it before it is sent.
 		app.getClient().get(app, url, params,  new TextHttpResponseHandler() {

 			@Override
 			public void onFailure(int i, Header[] headers, String responseString,
 					Throwable throwable) {
 				
 				LogUtil.error(TAG, "writeSendWord remarkResult failure");
 				NetAlertEnum.showHttpFailureToast(i);
 				// The loop stops at the first match, which is what lets it remove from the list it
 				// iterates without a ConcurrentModificationException. With two equal texts, the
 				// newer one at the top is removed.
 				for (RemarkModel remark : remarks) {
 					if (content.equals(remark.getRemarkName())) {
 						remarks.remove(remark);
 						break;
 					}
 				}
 				ListUtils.setListViewHeightBasedOnChildren(sendwordlist, false, 2);
 				sendwordAdapter.notifyDataSetChanged();
 			}
 			
 			@Override
 			public void onSuccess(int i, Header[] headers, String responseString) {
 				
 			}
 		});
	}
	
	/**
	 * Requests the next growth page only when getSuccess allows it, and clears the flag first so
	 * repeated pulls wait for the answer. Otherwise it just closes the spinner. It uses mYear and
	 * mTerm from the last term load.
	 */
	private void growthALLLoadMore(){
		if (getSuccess) {
			getSuccess = false;
			getGrowthData(app.getCurrentUser().getUserId(), studentIds.get(studentNum), mYear, mTerm, pageAll, 10);
		}else{
			archiveScrollView.onRefreshComplete();
		}
	}
	
	
	/**
	 * EventBus finds this method by its name and calls it on the main thread. Download start and
	 * end events are acted on only when they come from ShowFrom.Arch. The no-net event shows a
	 * toast whatever its source.
	 */
	public void onEventMainThread(BaseEvents events) {
		switch (events.getType()) {
		case EventsConfig.BEGIN_DOWNLOAD_RECORD:{ // 开始下载录音
			DataInfoModel data = (DataInfoModel) events.getData();
			if(data.getFrom() == ShowFrom.Arch){
				LogUtil.error("RECORD", "BEGIN VIEW:" + data.getView());
				if(data.getView() != null) {
					data.getView().beginDownload();
				}
			}
		}
			
			break;
		case EventsConfig.DOWNLOAD_RECORD_WITHOUT_NET:{ // 下载出错
			NetAlertEnum.NO_NET.showToast();
		}
			break;
		case EventsConfig.END_DOWNLOAD_RECORD:{ // 下载完成，需要时播放
			DataInfoModel data = (DataInfoModel) events.getData();
			if(data.getFrom() == ShowFrom.Arch){
				if( data.getView() != null ) {
					data.getView().downLoadDone();
				}
				// With the play flag set, the recording at RECORD_DOWNLOAD_PATH plus the file name
				// plus .mp3 is played. If that file is missing, a notice is shown and nothing
				// plays.
				if(data.getPlayFlag()){
					File file = new File(AppConstants.RECORD_DOWNLOAD_PATH + data.getFileName() + ".mp3");
					if(!file.exists()){
						ToastUtil.showNoticeToast(this, "文件不存在");
						break;
					}
					LogUtil.error("RECORD", "play record");
					PlayAudioManager.getInstance().playAudio(AppConstants.RECORD_DOWNLOAD_PATH + data.getFileName() + ".mp3", data.getFrom());
				}
			}
		}
			break;
		// When playback ends, the adapter's progress and playing feed are reset to -1 and the list
		// is redrawn.
		case EventsConfig.FINISH_PLAY:{ // 播放结束
				archivGrowthAdapter.notifyPercent(-1);
				archivGrowthAdapter.setIsPlayingFeedId(-1);
				archivGrowthAdapter.notifyDataSetChanged();
		}

			break;
		default:
			break;
		}

	}
	/**
	 * Runs the shared finishing step once all four sections have reported, whether they succeeded
	 * or failed: the tabs are enabled, the loading views hidden and the middle layout shown.
	 */
	private void judgeDone() {
		if (isAppraiseDone && isTestDone && isGrowthDown && isRemarkDone) {
			archiveHeadView.setTabEnableStatus(true);
			rightLoadView.setVisibility(View.GONE);
			middleLoadView.setVisibility(View.GONE);
			middle_lay.setVisibility(View.VISIBLE);
			// Clearing the flags lets the next load start fresh. Otherwise a single later callback
			// would pass the check at once.
			isGrowthDown = false;
			isTestDone = false;
			isAppraiseDone = false;
			isRemarkDone = false;
			refreshScrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * 在网络正常的情况下向下拖动更新
	 */
	private void updateArchive() {
		
		// Pull-down refresh. When user info was loaded, it restarts growth at page 1 and reloads
		// the other three sections for mYear and mTerm. Otherwise it falls back to
		// getGrowthDataAgain.
		if(isGrowthGetSuccess && Util.isNetOn()) {
			pageAll = 1;
			growth.clear();
			growthType.clear();
			getGrowthData(app.getCurrentUser().getUserId(), mStudentId, usermodel.getGradeInfoList().get(0).getYear(), usermodel.getGradeInfoList().get(0).getTerm(), pageAll, 10);
			getAppraiseData(mStudentId, mYear, mTerm);
			getRemarkData(mStudentId, mYear, mTerm);
			getTestScoreData(mStudentId, mYear, mTerm);
		} else {
			getGrowthDataAgain();
		}
	}
    /**
     * Retry path for when user info never loaded. With a model already present it reloads through
     * getArchiveData; without one it starts again at getUserInfo. In every other case it just
     * closes the spinner, adding a toast when offline.
     */
    private void getGrowthDataAgain() {
		if (!isGrowthGetSuccess && Util.isNetOn()) {
			if(usermodel !=null ){
			   getArchiveData();
			}else{
				getUserInfo(mStudentId);
			}
		}else{
			if(!Util.isNetOn()){
				NetAlertEnum.NO_NET.showToast();
			}
			archiveScrollView.onRefreshComplete();
		}
	}
	/**
	 * Prepares a type 4 feed before it is added. When infoExt is not empty, typeExt 1 or 2 selects
	 * the GroupUtil call to run on it. Any exception there is printed, and the feed still goes on
	 * to the status check.
	 */
	private void jsonFeedModel(FeedModel tempModel){
		try {
			if (StringUtils.isEmpty(tempModel.getInfoExt())) {
			}else{
			if (tempModel.getTypeExt() == 1) {
		      GroupUtil.peiHeJieKou1(tempModel);
			} else if(tempModel.getTypeExt() == 2){
			  GroupUtil.peiHeJieKou2(tempModel);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Feeds still uploading (2) or whose upload failed (3) are left out. All others are added
		// with the fixed content "feed", which always passes the empty check in getGrowthModel.
		if (tempModel.getStatus() == UPLOAD_FAILURE_STATUS || tempModel.getStatus() == UPLOADING_STATUS ) {
		}else{
			 getGrowthModel(tempModel,"4","feed");
		}
	}
	
	/**
	 * Adds one parsed entry and its type code to the parallel growth lists and counts it in
	 * correctNum, but only when content is not empty. TextUtils.isEmpty treats both null and "" as
	 * empty.
	 */
	private <T> void getGrowthModel(T tempModel, String feedType, String content){
		if (!TextUtils.isEmpty(content)) {
			growth.add(tempModel);
			growthType.add(feedType);
			correctNum++;
		}
	}
	
}
