/*
 * Shows a four-page analysis screen for the current user's class: app usage for two groups of apps
 * (appType 0 and 1), homework statistics and mistake rankings, held in a pager that a horizontal
 * tab list switches. On creation, and whenever a class is picked in the drop-down popup, it loads
 * each page with an HTTP GET built from currClassId. For the two usage pages it first tries a
 * response cached in SharedPreferences. Responses are parsed with Gson into fields that the page
 * adapters hold, and each list change is followed by a message to mHandler, which calls
 * notifyDataSetChanged on the main looper. The usage pages keep separate lists per time range and
 * both full and first-ten lists, so tab, sort and "more" clicks in buttonClick only copy between
 * lists and send no request. Loaders read currClassId, so it must be set to the new class before
 * changeClass reloads anything.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.AnalysisHomeworkAdapter;
import com.iflytek.eclass.adapters.AnalysisUnusedAdapter;
import com.iflytek.eclass.adapters.AnalysisUsedTimeAdapter;
import com.iflytek.eclass.adapters.LearningAnalysisAdapter;
import com.iflytek.eclass.adapters.MistakeRankAdapter;
import com.iflytek.eclass.adapters.MistakeSubAdapter;
import com.iflytek.eclass.adapters.SelectClassPopAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.AnalysisHomeworkModel;
import com.iflytek.eclass.models.AnalysisUseModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.LearningAnalysisHomeworkModel;
import com.iflytek.eclass.models.MistakeDetailModel;
import com.iflytek.eclass.models.MistakeRankModel;
import com.iflytek.eclass.models.MistakeSubjNumModel;
import com.iflytek.eclass.models.StatisticEclassModel;
import com.iflytek.eclass.models.StatisticListeningModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.HorizontalListView;
import com.iflytek.eclass.utilities.ListUtils;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.MyViewPager;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state lives in fields shared by the request callbacks, the click handlers and the list
 * helpers. Every adapter-bound list is created once and afterwards only cleared and refilled,
 * never reassigned, so the adapters keep seeing the same list objects.
 */
public class LearningAnalysisView extends InsideActivity{

	private static String TAG = "LearningAnalysisView";
	private EClassApplication app;
	/**
	 * Message codes handled by mHandler; each one picks the adapter that gets
	 * notifyDataSetChanged.
	 */
	public static final int REFRESH_ECLUNUSED_ADAPTER = 1;
	public static final int REFRESH_LISUNUSED_ADAPTER = 2;
	public static final int REFRESH_ECLTIME_ADAPTER = 3;
	public static final int REFRESH_LISTIME_ADAPTER = 4;
	public static final int REFRESH_HOMEWORK_ADAPTER = 5;
	public static final int REFRESH_MISUPLOAD_ADAPTER = 6;
	public static final int REFRESH_MISSHARE_ADAPTER = 7;
	public static final int REFRESH_MISSUB_ADAPTER = 8;
	public static final int REFRESH_APP_ADAPTER = 9;
	/**
	 * Class id sent with every request and joined into every cache key; the popup's item listener
	 * updates it before changeClass runs.
	 */
	private String currClassId;
	/**
	 * Model of the selected class, located again with lastIndexOf when the selection moves so its
	 * selected flag can be cleared.
	 */
	private ClazzModel currClazz;
	private HorizontalListView appListView;
	private LearningAnalysisAdapter appAdapter;
	/**
	 * Tab labels for appListView, in the same order as the pages in viewList, so a tab position is
	 * also the pager index.
	 */
	private ArrayList<String> analysisAppData = new ArrayList<String>();
	private TextView class_name;
	private ImageView class_img;
	private LinearLayout class_button;
	private MyViewPager viewPager;
	private TextView shareRank;
	private TextView uploadRank;
	private TextView mistakeTotal;
	private LinearLayout mistakeTotalLayout;
	
	private MyListView mistakeShareRangeList;
	private MyListView mistakeUploadRangeList;
	/**
	 * Rows shown in the listening usage list and bound to listeningUsedTimeAdapter; refilled from
	 * listeningDay, listeningWeek or listeningMonth on a range change and reordered in place when
	 * sorting.
	 */
	ArrayList<AnalysisUseModel> usedTimeModels = new ArrayList<AnalysisUseModel>();
	
	/**
	 * Rows shown in the usage page's list and bound to eclassUsedTimeAdapter, refilled from
	 * eclassDay, eclassWeek or eclassMonth.
	 */
	ArrayList<AnalysisUseModel> eclassUsedTimeModels = new ArrayList<AnalysisUseModel>();
	private MyGridView subjGridView;
	/**
	 * True while the class popup is treated as open; it decides the arrow icon on class_img and is
	 * cleared on every dismissal path.
	 */
	private boolean classesIsShowing;
	/**
	 * Index of the selected class in the application's class list; choosing that index again only
	 * closes the popup.
	 */
	private int classCurrPos = 0;
	private PopupWindow classSelectionWindow;
	private SelectClassPopAdapter classpopAdapter;
	private ListView classpopListView;
	private TextView classOutside;
	ListView eclassListView;
	ListView listeningListView;
	private View eclassHeaderView;
	private View listeningHeaderView;
	private ScrollView eclassScroll;
	private ScrollView listeningScroll;
	AnalysisUsedTimeAdapter eclassUsedTimeAdapter;
	AnalysisUsedTimeAdapter listeningUsedTimeAdapter;
	private LinearLayout eclassLoadFailure;
	private LinearLayout listeningLoadFailure;
	private LinearLayout homeWorkLoadFailure;
	private TextView eclass_total_user;

	TextView eclass_yesterday_txt;
	TextView eclass_last_week_txt;
	TextView eclass_last_thirty_txt;
	ImageView eclass_yesterday_line;
	ImageView eclass_last_week_line;
	ImageView eclass_last_thirty_line;
	ImageView eclass_load_more_img;
	TextView eclass_load_more_txt;
	LinearLayout eclass_load_more;
	private TextView ecalss_use_time;
	
	
	TextView listening_yesterday_txt;
	TextView listening_last_week_txt;
	TextView listening_last_thirty_txt;
	ImageView listening_yesterday_line;
	ImageView listening_last_week_line;
	ImageView listening_last_thirty_line;
	ImageView listening_load_more_img;
	TextView listening_load_more_txt;
	LinearLayout listening_load_more;
	private TextView listening_total_user;
	private TextView listening_use_time;

	private ImageView eclass_order_img;
	private ImageView listening_order_img;
	/**
	 * True while the matching usage list is in ascending order with the up arrow; reset to false
	 * on each range switch, when rows return to descending order.
	 */
	private boolean eclasOrderByDown = false;
	private boolean listeningOrderByDown = false;
	
	private ArrayList<View> viewList;
	/**
	 * Ranking rows built by getDetailInfo, already ranked and limited; that method only appends,
	 * so changeClass clears them before a new request.
	 */
	private ArrayList<MistakeRankModel> mistakeRankUploadModels;
	private ArrayList<MistakeRankModel> mistakeRankShareModels;
	private MistakeRankAdapter mistakeShareAdapter;
	private MistakeRankAdapter mistakeUploadAdapter;
	private MistakeSubAdapter mistakeSubAdapter;
	/**
	 * Preferences file named after TAG; it caches usage and homework responses per user and class,
	 * each with a yyyy-MM-dd stamp of the day it was saved.
	 */
	private SharedPreferences sp;
	private ArrayList<MistakeSubjNumModel> subjNumModels;
	ListView analysis_homework_list;
	private View homeworkHeaderView;
	private LinearLayout homeworkNoData;
	private TextView nonData;
	
	/**
	 * True while the matching usage list is expanded past its first 10 rows.
	 */
	private boolean eclassisShowing = false;
	private boolean listeningisShowing = false;
	private LinearLayout eclassNoData;
	private LinearLayout listeningNoData;
	
	/**
	 * True while every unused entry is shown instead of only the first 10.
	 */
	private boolean eclassUnusedShowing = false;
	private boolean listenUnusedShowing = false;
	private String userId = "";
	ArrayList<AnalysisHomeworkModel> analysisHomeworks = new ArrayList<AnalysisHomeworkModel>();
	
	AnalysisHomeworkAdapter homeworkAdapter;
	StatisticEclassModel eclassModel;
	StatisticListeningModel listenModel;
	
	/**
	 * Usage rows for each time range, each sorted by duration descending when parsed; a range tab
	 * copies one of them into eclassUsedTimeModels.
	 */
	private ArrayList<AnalysisUseModel> eclassDay = new ArrayList<AnalysisUseModel>();
	private ArrayList<AnalysisUseModel> eclassWeek = new ArrayList<AnalysisUseModel>();
	private ArrayList<AnalysisUseModel> eclassMonth = new ArrayList<AnalysisUseModel>();
	
	/**
	 * Listening rows per time range, sorted descending when parsed and copied into usedTimeModels
	 * by the range tabs.
	 */
	private ArrayList<AnalysisUseModel> listeningDay = new ArrayList<AnalysisUseModel>();
	private ArrayList<AnalysisUseModel> listeningWeek = new ArrayList<AnalysisUseModel>();
	private ArrayList<AnalysisUseModel> listeningMonth = new ArrayList<AnalysisUseModel>();
	
	/**
	 * Displayed unused entries bound to the grid adapters; may hold only the first 10 of the full
	 * lists below.
	 */
	private ArrayList<AnalysisUseModel> eclassUnusedData = new ArrayList<AnalysisUseModel>();
	private ArrayList<AnalysisUseModel> listenUnusedData= new ArrayList<AnalysisUseModel>();
	
	/**
	 * Full unused lists from the last parse; the expand and collapse clicks copy from them into
	 * the displayed lists.
	 */
	private ArrayList<AnalysisUseModel> tempeclassUnusedData = new ArrayList<AnalysisUseModel>();
	private ArrayList<AnalysisUseModel> tempListenUnusedData= new ArrayList<AnalysisUseModel>();
	
	TextView eclass_yesterday_no_data;
	TextView listening_yesterday_no_data;
	private AnalysisUnusedAdapter eclassUnusedAdapter;
	private AnalysisUnusedAdapter listenUnusedAdapter;
	private MyGridView listenGridView;
	private MyGridView eclassGridView;
	private LinearLayout listenUnusedYesterday;
	LinearLayout eclass_unused_more;
	TextView eclass_unused_more_txt;
	ImageView eclass_unused_more_img;
	private LinearLayout eclassUnusedYesterday;
	LinearLayout listening_unused_more;
	TextView listening_unused_more_txt;
	ImageView listening_unused_more_img;
	
	/**
	 * Records whether the yesterday range is the one chosen on each usage page; set on every range
	 * tab click.
	 */
	private boolean isEclassYes = true;
	private boolean isListenYes = true;
	private int beatPercent = 0;

	/**
	 * Builds the views and the class popup, then starts loading all four pages for the first class
	 * in the application's class list. That list must hold at least one class, since index 0 is
	 * read without a size check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_analysis_view);
		app = (EClassApplication) getApplicationContext();
		userId = app.getCurrentUser().getUserId();
		FlowerCollector.setUserID(this , userId);
		sp = getSharedPreferences(TAG, LearningAnalysisView.MODE_PRIVATE);
		// Starts on the first class, matching the initial classCurrPos of 0.
		currClassId = app.getClassList().get(0).getClassId();
		currClazz = (ClazzModel) app.getClassList().get(0);
		class_name = (TextView) findViewById(R.id.class_name);
		class_img = (ImageView) findViewById(R.id.class_img_tab);
		class_button = (LinearLayout) findViewById(R.id.class_button);
		viewPager = (MyViewPager) findViewById(R.id.viewPager);
		classesIsShowing = false;
		
		// The popup arrow and a clickable class button appear only with more than one class; with
		// one there is nothing to switch to.
		if(app.getClassList().size() > 1){
			setClassSelectState(0);
			class_img.setVisibility(View.VISIBLE);
			class_button.setClickable(true);
		}else{
			class_img.setVisibility(View.GONE);
			class_button.setClickable(false);
		}
		
		View contentView = getLayoutInflater().inflate(
				R.layout.class_select_list, null);
		classpopListView = (ListView) contentView.findViewById(R.id.class_list);
		classOutside = (TextView) contentView.findViewById(R.id.class_select_outside);
		classpopAdapter = new SelectClassPopAdapter(this);
		classpopListView.setAdapter(classpopAdapter);
		
		// Full-size, focusable popup holding the class list and the tappable outside area.
		classSelectionWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		classSelectionWindow.setTouchable(true);
		// Runs before the popup handles a touch. A negative y is above the popup, which is shown
		// below the back view, and x under one sixth of the real screen width (below 180 on a
		// 1080-wide screen) covers the back area, so the activity finishes. Any other touch resets
		// the open flag and icon and returns false, so the popup still handles it.
		classSelectionWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 触摸弹窗上方靠左的区域时直接关闭页面
				if (event.getX() < ( Util.getRealScreenSize()[0] / 6 )
						&& event.getY() < 0) {
					finish();
					return true;
				} 
				classesIsShowing = false;
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				return false;
			}
		});

		classSelectionWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_background1) );
		// Choosing the current class just closes the popup. Without network only a toast appears.
		// Otherwise the selection flags and current class move first, because changeClass and the
		// loaders read currClassId.
		classpopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				classesIsShowing = false;
				if (position == classCurrPos) {
					classSelectionWindow.dismiss();
				} else if (!Util.isNetOn()) {
					NetAlertEnum.NO_NET.showToast();
				} else {
					// The old index is found by equality with currClazz before currClazz is
					// overwritten, so the previous class can be deselected.
					int pos = app.getClassList().lastIndexOf(currClazz);
					currClassId = app.getClassList().get(position).getClassId();
					currClazz = (ClazzModel) app.getClassList().get(position);
					app.getClassList().get(pos).setSelected(false);
					app.getClassList().get(position).setSelected(true);
					changeClass(position);
				}
			}
		});

		// classCurrPos is still 0 here, so the first class's name is shown.
		class_name.setText(app.getClassList().get(classCurrPos).getClassName());
		
		// Four tab labels in page order: the first, third and fourth are literals, and the second
		// comes from resources.
		analysisAppData.add(" 教学通 ");
		analysisAppData.add(getResources().getString((R.string.homework_arrange_title)));
		analysisAppData.add("英语早晚听");
		analysisAppData.add("智能错题本");
		appListView = (HorizontalListView) findViewById(R.id.app_list);
		appAdapter = new LearningAnalysisAdapter(this, analysisAppData);
		appListView.setAdapter(appAdapter);
		
		// Reacts only to a different tab: it records the selection, queues an adapter refresh,
		// moves the pager to the same index and plays the slide-in animation.
		appListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (appAdapter.getSelectedPosition() != position) {
					appAdapter.setSelectedPosition(position);
					mHandler.sendEmptyMessage(REFRESH_APP_ADAPTER);
					viewPager.setCurrentItem(position);
					Animation a = AnimationUtils.loadAnimation(
							LearningAnalysisView.this, R.anim.view_left_in);
					viewPager.setAnimation(a);
					
					// Both usage pages scroll back to the top so a later visit starts there.
					eclassScroll.smoothScrollTo(0, 0);
					listeningScroll.smoothScrollTo(0, 0);
				}
			}
		});
		
		viewList = new ArrayList<View>();
		
		// All pages are inflated at once and kept in viewList for the activity's life. Their order
		// (usage, homework, listening, mistakes) must match analysisAppData.
		View view1 = LayoutInflater.from(this).inflate(R.layout.learning_analysis_eclass_page, null);
		initEclassUI(view1);
		
		View view2 = LayoutInflater.from(this).inflate(R.layout.learning_analysis_homework_page, null);
		homeworkNoData = (LinearLayout) view2.findViewById(R.id.analysis_homework_no_data);
		homeWorkLoadFailure = (LinearLayout) view2.findViewById(R.id.homework_load_failure);
		homeworkHeaderView = view2.findViewById(R.id.homework_header_view);
		analysis_homework_list = (ListView) view2.findViewById(R.id.analysis_homework_list);
		homeworkAdapter = new AnalysisHomeworkAdapter(this, analysisHomeworks);
		analysis_homework_list.setAdapter(homeworkAdapter);
		
		// Types 0 and 1 open the detail view with EXTRA_ keys and the numeric assignment id. Any
		// other type opens the report view with lower-case keys, the id as a string and a
		// class-origin flag. Both pass the deadline, which is an empty string when the server sent
		// none.
		analysis_homework_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
		    		Intent intent = new Intent();

					if (analysisHomeworks.get(position).getType() == 1 || analysisHomeworks.get(position).getType() == 0) {
						intent.setClass(LearningAnalysisView.this,HomeworkAnalysisDetailView2.class);
						intent.putExtra("EXTRA_CLASS_ID", currClassId);
						intent.putExtra("EXTRA_HOMEWORK_ID", analysisHomeworks.get(position).getHomework_assign_id());
						intent.putExtra("EXTRA_HOMEWORK_TITLE", analysisHomeworks.get(position).getTitle());
						intent.putExtra("EXTRA_DEAD_TIME", analysisHomeworks.get(position).getDeadLine());
					} else {
						intent.setClass( LearningAnalysisView.this, HomeworkReportActivity.class);
						intent.putExtra("class_id", currClassId);
						intent.putExtra("homework_id", String.valueOf(analysisHomeworks.get(position).getHomework_assign_id()));
						intent.putExtra("EXTRA_CLASS_FROM", true);
						intent.putExtra("homework_title", analysisHomeworks.get(position).getTitle());
						intent.putExtra("EXTRA_DEAD_TIME", analysisHomeworks.get(position).getDeadLine());
					}
					
					LearningAnalysisView.this.startActivity(intent); 
				
			}
		});
		
		View view3 = LayoutInflater.from(this).inflate(R.layout.learning_analysis_listening_page, null);
		initListeningUI(view3);
		
		
		View view4 = LayoutInflater.from(this).inflate(R.layout.mistake_range_view, null);
		initView(view4);
		
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		

		// The adapter is set only after all four pages are in viewList, because it reads that list
		// directly.
		MyPagerAdapter adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setScanScroll(false);
		// Load order: the usage page from cache or network, homework from the network, listening
		// from cache and network, then mistakes from the network. Each page keeps its loading
		// header until its own handler hides it.
		getEclassCacheData();
		homeworkHeaderView.setVisibility(View.VISIBLE);
		getHomeWorkAnalysisData(userId, currClassId);
		getListenCacheData();
		getDetailInfo();
		
	}

	/**
	 * Binds the mistake page: two ranking lists that take turns being visible, one shared
	 * empty-state text, the total count and a subject grid.
	 */
	private void initView(View view4) {
		

		mistakeRankUploadModels = new ArrayList<MistakeRankModel>();
		mistakeRankShareModels = new ArrayList<MistakeRankModel>();
		subjNumModels = new ArrayList<MistakeSubjNumModel>();
		mistakeShareRangeList = (MyListView) view4.findViewById(R.id.mistake_share_list);
		mistakeUploadRangeList = (MyListView) view4.findViewById(R.id.mistake_upload_list);
		mistakeTotalLayout = (LinearLayout) view4.findViewById(R.id.mistake_num_layout);
		uploadRank = (TextView) view4.findViewById(R.id.mistake_upload);
		mistakeTotal = (TextView) view4.findViewById(R.id.mistake_total_num);
		subjGridView = (MyGridView) view4.findViewById(R.id.subj_gridview); 
		// Selects the upload ranking; the disabled tab is the selected one. shareRank is assigned
		// below, but this listener runs only on a click, after initView has finished.
		uploadRank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mistakeShareRangeList.setVisibility(View.GONE);
				mistakeUploadRangeList.setVisibility(View.VISIBLE);
				shareRank.setEnabled(true);
				uploadRank.setEnabled(false);
				// nonData is shared by both rankings, so its text is chosen for the tab now shown.
				if(mistakeRankUploadModels.size() < 1){
					nonData.setText(getResources().getText(R.string.non_upload_info));
					nonData.setVisibility(View.VISIBLE);
				}else{
					nonData.setVisibility(View.GONE);
				}
			}
		});
		shareRank = (TextView) view4.findViewById(R.id.mistake_share);
		shareRank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mistakeShareRangeList.setVisibility(View.VISIBLE);
				mistakeUploadRangeList.setVisibility(View.GONE);
				shareRank.setEnabled(false);
				uploadRank.setEnabled(true);
				if(mistakeRankShareModels.size() < 1){
					nonData.setText(getResources().getText(R.string.non_share_info));
					nonData.setVisibility(View.VISIBLE);
				}else{
					nonData.setVisibility(View.GONE);
				}
			}
		});
		nonData = (TextView) view4.findViewById(R.id.non_data);
		mistakeUploadAdapter = new MistakeRankAdapter(this, mistakeRankUploadModels,0);
		mistakeUploadRangeList.setAdapter(mistakeUploadAdapter);
		mistakeShareAdapter = new MistakeRankAdapter(this, mistakeRankShareModels,1);
		mistakeShareRangeList.setAdapter(mistakeShareAdapter);
		mistakeSubAdapter = new MistakeSubAdapter(this, subjNumModels);
		subjGridView.setAdapter(mistakeSubAdapter);
	}
	
	/**
	 * Requests mistake rankings and per-subject counts for currClassId with queryType 0, then
	 * fills the three mistake lists and the total. With no token for the URL it shows an error
	 * toast and sends nothing. The lists are only appended to, so callers clear them first, as
	 * changeClass does.
	 */
	private void getDetailInfo() {
		RequestParams params = new RequestParams();
		params.add("classId", currClassId);
		params.add("queryType", "0");
		String url = UrlConfig.GET_MISTAKE_RANK;
		if(app.getToken(url) == null){
			ToastUtil.showErrorToast(this, 
					getResources().getString(R.string.info_token_fail));
			return;			
		}else{
			LogUtil.debug(TAG, url + "&" + params);
		}
		
		// A failed request leaves the mistake page as it was.
		app.getClient().get(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A body that fails to parse is replaced by a freshly constructed model after the
				// stack trace is printed.
				MistakeDetailModel mistakeRankModelTemps = null;
				try{
					Gson gson = new Gson();
					Type type = new TypeToken<MistakeDetailModel>() {
					}.getType();
					mistakeRankModelTemps = gson.fromJson(responseString, type);
				}catch(Exception e){
					
					mistakeRankModelTemps = new MistakeDetailModel();
					e.printStackTrace();
				}
				// Dense ranking capped at ten rank values. Rows with a zero count are skipped and
				// the first row gets rank 1. The rank grows by one only when a count is below the
				// previous row's count, so ties share a rank: counts 9, 9, 7, 5 give ranks 1, 1,
				// 2, 3. Ties can keep more than ten rows, and the loop stops at the first row that
				// would need rank 11.
				int i = 1;
				for (int j = 0; j < mistakeRankModelTemps.getShareRanking().size(); j++) {
					
					if(mistakeRankModelTemps.getShareRanking().get(j).getMistakeCount() != 0 && i <= 10){
						if(j == 0){
							mistakeRankModelTemps.getShareRanking().get(j).setRank(i);
							mistakeRankShareModels.add(mistakeRankModelTemps.getShareRanking().get(j));
							continue;
						}
						if(mistakeRankModelTemps.getShareRanking().get(j).getMistakeCount() < mistakeRankModelTemps.getShareRanking().get(j-1).getMistakeCount()){
							i++;
						}
						if(i > 10){
							break;
						}
						mistakeRankModelTemps.getShareRanking().get(j).setRank(i);
						mistakeRankShareModels.add(mistakeRankModelTemps.getShareRanking().get(j));
					}
				}
				// The share list is refreshed before the upload ranking is built. The empty-state
				// text set here is overwritten below, because the upload ranking is the tab shown
				// after loading.
				mHandler.sendEmptyMessage(REFRESH_MISSHARE_ADAPTER);
				
				if(mistakeRankShareModels.size() < 1){
					nonData.setText(getResources().getText(R.string.non_share_info));
					nonData.setVisibility(View.VISIBLE);
				}else{
					nonData.setVisibility(View.GONE);
				}
				// The same ranking rules for the upload list, starting again from rank 1.
				i = 1;
				for (int j = 0; j < mistakeRankModelTemps.getUploadRanking().size(); j++) {
					
					if(mistakeRankModelTemps.getUploadRanking().get(j).getMistakeCount() != 0 && i <= 10){
						if(j == 0){
							mistakeRankModelTemps.getUploadRanking().get(j).setRank(i);
							mistakeRankUploadModels.add(mistakeRankModelTemps.getUploadRanking().get(j));
							continue;
						}
						if(mistakeRankModelTemps.getUploadRanking().get(j).getMistakeCount() < mistakeRankModelTemps.getUploadRanking().get(j-1).getMistakeCount()){
							i++;
						}
						if(i > 10){
							break;
						}
						mistakeRankModelTemps.getUploadRanking().get(j).setRank(i);
						mistakeRankUploadModels.add(mistakeRankModelTemps.getUploadRanking().get(j));
					}
				}
				
				mHandler.sendEmptyMessage(REFRESH_MISUPLOAD_ADAPTER);
				if(mistakeRankUploadModels.size() < 1){
					nonData.setText(getResources().getText(R.string.non_upload_info));
					nonData.setVisibility(View.VISIBLE);
				}else{
					nonData.setVisibility(View.GONE);
				}
				// After loading, the upload ranking is the visible tab, matching the nonData text
				// just set.
				mistakeUploadRangeList.setVisibility(View.VISIBLE);
				mistakeShareRangeList.setVisibility(View.GONE);
				shareRank.setEnabled(true);
				uploadRank.setEnabled(false);
				// Per-subject counts are appended and summed for the total; counts 3, 0 and 12
				// show 15.
				subjNumModels.addAll(mistakeRankModelTemps.getClassMistakeCount());
				int total = 0;
				for (int j = 0; j < subjNumModels.size(); j++) {
					total += subjNumModels.get(j).getMistakeCount();
				}
				mistakeTotalLayout.setVisibility(View.VISIBLE);
				mistakeTotal.setText(getResources().getString(R.string.mistake_num, total));
				mHandler.sendEmptyMessage(REFRESH_MISSUB_ADAPTER);
		
			}
		});
	}

	/**
	 * Uses the cached usage response only when it was saved today: the body and its stamp must
	 * both exist, and the stamp must equal today's date from timeShow. Otherwise the loading
	 * header is shown and a request is sent with intervalType 0. Keys join user id, class id and a
	 * suffix, so user u1 and class c7 give u1c7_eclass.
	 */
	private void getEclassCacheData() {
		//课程应用数据
		String eclass_cache = sp.getString(userId + currClassId + "_eclass", "**NO CONTENT**");
		String eclass_day_time = sp.getString(userId + currClassId + "_eclass_day_time", "**NO CONTENT**");
		if(!eclass_cache.equals("**NO CONTENT**")){
			
			if(!eclass_day_time.equals("**NO CONTENT**") && eclass_day_time.equals(timeShow(System.currentTimeMillis()))){
				
				// A cached body that no longer parses is ignored after its trace is printed; the
				// header is already hidden by then.
				try {  
					eclassHeaderView.setVisibility(View.GONE);
					eclassFromJson(eclass_cache);
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				} catch (Exception e) {  
					e.printStackTrace();  
				}
			}else{
				
				eclassHeaderView.setVisibility(View.VISIBLE);
				getEclassAnalysisData(userId, currClassId, 0 );
			}
		}else{
			
			eclassHeaderView.setVisibility(View.VISIBLE);
			getEclassAnalysisData(userId, currClassId, 0 );
		}
		
	}

	/**
	 * Unlike the usage page, any cached listening response is shown at once, even one saved on an
	 * earlier day. Only when the stamp is missing or not today is the header shown again and a
	 * fresh request sent, whose result then replaces the cached view.
	 */
	private void getListenCacheData() {
		
		//听力应用数据
		String listening_cache = sp.getString(userId + currClassId + "_listening", "**NO CONTENT**");
		String listening_day_time = sp.getString(userId + currClassId + "_listening_day_time", "**NO CONTENT**");
		if(!listening_cache.equals("**NO CONTENT**")){
			
			listeningHeaderView.setVisibility(View.GONE);
			listeningFromJson(listening_cache);
			mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
			if(listening_day_time.equals("**NO CONTENT**") || !listening_day_time.equals(timeShow(System.currentTimeMillis()))){
				
				listeningHeaderView.setVisibility(View.VISIBLE);
				getListeningAnalysisData(userId,currClassId,0);
			}
		}else{
			
			listeningHeaderView.setVisibility(View.VISIBLE);
			getListeningAnalysisData(userId,currClassId,0);
		}
	}
	
	/**
	 * Bound to the main looper, so each adapter refresh runs on the UI thread as a queued message
	 * after the code that changed the list has returned. Unknown codes are ignored.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case REFRESH_ECLUNUSED_ADAPTER:
				//课程未使用情况
				eclassUnusedAdapter.notifyDataSetChanged();
				break;
			case REFRESH_LISUNUSED_ADAPTER:
				//听力未使用情况
				listenUnusedAdapter.notifyDataSetChanged();
				break;
			case REFRESH_ECLTIME_ADAPTER:
				//课程应用数据
				eclassUsedTimeAdapter.notifyDataSetChanged();
				break;
			case REFRESH_LISTIME_ADAPTER:
				//听力应用数据
				listeningUsedTimeAdapter.notifyDataSetChanged();
				break;
			case REFRESH_HOMEWORK_ADAPTER:
				homeworkAdapter.notifyDataSetChanged();
				break;
			case REFRESH_MISUPLOAD_ADAPTER:
				mistakeUploadAdapter.notifyDataSetChanged();
				break;
			case REFRESH_MISSHARE_ADAPTER:
				mistakeShareAdapter.notifyDataSetChanged();
				break;
			case REFRESH_MISSUB_ADAPTER:
				mistakeSubAdapter.notifyDataSetChanged();
				break;
			case REFRESH_APP_ADAPTER:
				appAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Click dispatcher keyed by view id. Without network, every click except back only shows the
	 * no-network toast, so range, sort and "more" clicks also need a connection even though they
	 * use data already loaded.
	 */
	public void buttonClick(View view) {
		
		if(Util.isNetOn()){
			
			switch (view.getId()) {
			
			case R.id.back:
				finish();
				break;
			case R.id.class_button:
				// The flag only flips the arrow icon. In both branches the outside area is then
				// made visible and the popup is shown anchored below the back view.
				if (!classesIsShowing) {
					class_img.setBackgroundResource(R.drawable.group_ico_packup_white);
					classesIsShowing = true;
				} else {
					class_img.setBackgroundResource(R.drawable.group_ico_more_white);
					classSelectionWindow.dismiss();
					classesIsShowing = false;
				}
				classOutside.setVisibility(View.VISIBLE);
				View v = LearningAnalysisView.this.findViewById(R.id.back);
				classSelectionWindow.showAsDropDown(v, 0, 0);
				
				break;
				
			// Tapping the area outside the list closes the popup and resets the icon and flag.
			case R.id.class_select_outside:
				classOutside.setVisibility(View.GONE);
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				classesIsShowing = false;
				classSelectionWindow.dismiss();
				break;
				
			// Toggles the order of the rows now shown. The sort returns a new list, which is
			// copied back into the adapter-bound list rather than replacing it. Durations shown as
			// 90, 60, 30 become 30, 60, 90 after one click.
			case R.id.eclass_use_time_order:
				//课程应用数据排序
				if(eclasOrderByDown){
					eclasOrderByDown = false;
					eclass_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					ArrayList<AnalysisUseModel> result = sortUsedTimeByDown(eclassUsedTimeModels);
					eclassUsedTimeModels.clear();
					eclassUsedTimeModels.addAll(result);
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				}else{
					eclasOrderByDown = true;
					eclass_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_up);
					ArrayList<AnalysisUseModel> result = sortUsedTimeByUp(eclassUsedTimeModels);
					eclassUsedTimeModels.clear();
					eclassUsedTimeModels.addAll(result);
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				}
				break;
			// Range tabs: the tab with disabled text is the selected one, so clicking it again
			// only sets isEclassYes. A new range resets the order to descending, which the stored
			// range lists already have, copies that list into the shown rows and rebuilds the list
			// layout.
			case R.id.eclass_yesterday_analysis:
				if(eclass_yesterday_txt.isEnabled()){
					eclass_yesterday_txt.setEnabled(false);
					eclass_yesterday_line.setVisibility(View.VISIBLE);
					eclass_last_week_txt.setEnabled(true);
					eclass_last_week_line.setVisibility(View.GONE);
					eclass_last_thirty_txt.setEnabled(true);
					eclass_last_thirty_line.setVisibility(View.GONE);
					eclasOrderByDown = false;
					eclass_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					eclassUsedTimeModels.clear();
					eclassUsedTimeModels.addAll(eclassDay);
					setEclassUsedTimeList();
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				}
				
				isEclassYes = true;
				
				break;
			case R.id.eclass_last_week_analysis:
				if(eclass_last_week_txt.isEnabled()){
					eclass_yesterday_txt.setEnabled(true);
					eclass_yesterday_line.setVisibility(View.GONE);
					eclass_last_week_txt.setEnabled(false);
					eclass_last_week_line.setVisibility(View.VISIBLE);
					eclass_last_thirty_txt.setEnabled(true);
					eclass_last_thirty_line.setVisibility(View.GONE);
					eclasOrderByDown = false;
					eclass_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					eclassUsedTimeModels.clear();
					eclassUsedTimeModels.addAll(eclassWeek);
					setEclassUsedTimeList();
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				}
				isEclassYes = false;
				break;
			case R.id.eclass_last_thirty_day:
				if(eclass_last_thirty_txt.isEnabled()){
					eclass_yesterday_txt.setEnabled(true);
					eclass_yesterday_line.setVisibility(View.GONE);
					eclass_last_week_txt.setEnabled(true);
					eclass_last_week_line.setVisibility(View.GONE);
					eclass_last_thirty_txt.setEnabled(false);
					eclass_last_thirty_line.setVisibility(View.VISIBLE);
					eclasOrderByDown = false;
					eclass_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					eclassUsedTimeModels.clear();
					eclassUsedTimeModels.addAll(eclassMonth);
					setEclassUsedTimeList();
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				}
				isEclassYes = false;
				break;
			// Expands to every row or collapses back. false is passed when the whole list is shown
			// and true when it is cut to 10, the same limit setEclassUsedTimeList uses; the flag
			// is true while expanded.
			case R.id.eclass_load_more:
					if(!eclassisShowing){
						
						ListUtils.setListViewHeightBasedOnChildren(eclassListView,false,10);
						eclass_load_more_img.setImageResource(R.drawable.archive_up_more);
						eclass_load_more_txt.setText(R.string.archive_up_more);
						eclassisShowing = true;
					}else{
						
						ListUtils.setListViewHeightBasedOnChildren(eclassListView,true,10);
						eclass_load_more_img.setImageResource(R.drawable.archive_down_more);
						eclass_load_more_txt.setText(R.string.archive_down_more);
						eclassisShowing = false;
					}
				break;
			// Expanding copies the full list and collapsing takes its first 10.
			// setListenUnusedList makes this button visible only in its more-than-10 case.
			case R.id.listening_unused_more:
				if(!listenUnusedShowing){
					listenUnusedData.clear();
					listenUnusedData.addAll(tempListenUnusedData);
					mHandler.sendEmptyMessage(REFRESH_LISUNUSED_ADAPTER);
					listening_unused_more_img.setImageResource(R.drawable.archive_up_more);
					listening_unused_more_txt.setText(R.string.archive_up_more);
					listenUnusedShowing = true;
				}else{
					listenUnusedData.clear();
					for (int i = 0; i < 10; i++) {
						listenUnusedData.add(tempListenUnusedData.get(i));
					}
					mHandler.sendEmptyMessage(REFRESH_LISUNUSED_ADAPTER);
					listening_unused_more_img.setImageResource(R.drawable.archive_down_more);
					listening_unused_more_txt.setText(R.string.archive_down_more);
					listenUnusedShowing = false;
				}
				
				break;
			// The same expand and collapse for the usage page's unused grid.
			case R.id.eclass_unused_more:
				if(!eclassUnusedShowing){
					eclassUnusedData.clear();
					eclassUnusedData.addAll(tempeclassUnusedData);
					mHandler.sendEmptyMessage(REFRESH_ECLUNUSED_ADAPTER);
					eclass_unused_more_img.setImageResource(R.drawable.archive_up_more);
					eclass_unused_more_txt.setText(R.string.archive_up_more);
					eclassUnusedShowing = true;
				}else{
					eclassUnusedData.clear();
					for (int i = 0; i < 10; i++) {
						eclassUnusedData.add(tempeclassUnusedData.get(i));
					}
					mHandler.sendEmptyMessage(REFRESH_ECLUNUSED_ADAPTER);
					eclass_unused_more_img.setImageResource(R.drawable.archive_down_more);
					eclass_unused_more_txt.setText(R.string.archive_down_more);
					eclassUnusedShowing = false;
				}
				
				break;
			//-------------------------------------------------听力大数据分析-------------------------------------------
			case R.id.listening_use_time_order:
				//听力应用数据排序
				if(listeningOrderByDown){
					// The same order toggle on the listening rows; this branch runs while they are
					// ascending and restores descending order.
					listeningOrderByDown = false;
					listening_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					ArrayList<AnalysisUseModel> result = sortUsedTimeByDown(usedTimeModels);
					usedTimeModels.clear();
					usedTimeModels.addAll(result);
					mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
				}else{
					listeningOrderByDown = true;
					listening_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_up);
					ArrayList<AnalysisUseModel> result = sortUsedTimeByUp(usedTimeModels);
					usedTimeModels.clear();
					usedTimeModels.addAll(result);
					mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
				}
				break;
			// Range tabs for the listening page, with the same selection and reset rules as the
			// usage page's tabs.
			case R.id.listening_yesterday_analysis:
				if(listening_yesterday_txt.isEnabled()){
					listening_yesterday_txt.setEnabled(false);
					listening_yesterday_line.setVisibility(View.VISIBLE);
					listening_last_week_txt.setEnabled(true);
					listening_last_week_line.setVisibility(View.GONE);
					listening_last_thirty_txt.setEnabled(true);
					listening_last_thirty_line.setVisibility(View.GONE);
					listeningOrderByDown = false;
					listening_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					usedTimeModels.clear();
					usedTimeModels.addAll(listeningDay);
					setListenUsedTimeList();
					mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
				}
				isListenYes = true;
				break;
			case R.id.listening_last_week_analysis:
				if(listening_last_week_txt.isEnabled()){
					listening_yesterday_txt.setEnabled(true);
					listening_yesterday_line.setVisibility(View.GONE);
					listening_last_week_txt.setEnabled(false);
					listening_last_week_line.setVisibility(View.VISIBLE);
					listening_last_thirty_txt.setEnabled(true);
					listening_last_thirty_line.setVisibility(View.GONE);
					listeningOrderByDown = false;
					listening_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					usedTimeModels.clear();
					usedTimeModels.addAll(listeningWeek);
					setListenUsedTimeList();
					mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
				}
				isListenYes = false;
				break;
			case R.id.listening_last_thirty_day:
				if(listening_last_thirty_txt.isEnabled()){
					listening_yesterday_txt.setEnabled(true);
					listening_yesterday_line.setVisibility(View.GONE);
					listening_last_week_txt.setEnabled(true);
					listening_last_week_line.setVisibility(View.GONE);
					listening_last_thirty_txt.setEnabled(false);
					listening_last_thirty_line.setVisibility(View.VISIBLE);
					listeningOrderByDown = false;
					listening_order_img.setBackgroundResource(R.drawable.anlysis_order_arrow_down);
					usedTimeModels.clear();
					usedTimeModels.addAll(listeningMonth);
					setListenUsedTimeList();
					mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
				}
				isListenYes = false;
				break;
			// Expand and collapse of the listening rows, with the same limit of 10.
			case R.id.listening_load_more:
				if(!listeningisShowing){
					
					ListUtils.setListViewHeightBasedOnChildren(listeningListView,false,10);
					listening_load_more_img.setImageResource(R.drawable.archive_up_more);
					listening_load_more_txt.setText(R.string.archive_up_more);
					listeningisShowing = true;
				}else{
					
					ListUtils.setListViewHeightBasedOnChildren(listeningListView,true,10);
					listening_load_more_img.setImageResource(R.drawable.archive_down_more);
					listening_load_more_txt.setText(R.string.archive_down_more);
					listeningisShowing = false;
				}
				break;
			default:
				break;
			}
		}else{
			// Back still works without network.
			if(view.getId() == R.id.back){
				finish();
			}else{
				NetAlertEnum.NO_NET.showToast();
			}
		}
	}
	
	/**
	 * Switches every page to the class at position; currClassId must already name that class,
	 * which the popup's item listener sets first. It resets each page to its loading header with
	 * the yesterday tab selected and every result and failure view hidden. It then clears the
	 * shown lists, the per-range lists and the homework list and reloads in the same order as
	 * onCreate. Without network it only shows a toast.
	 */
	public void changeClass(int position) {

		if (Util.isNetOn()) {

			classCurrPos = position;
			classSelectionWindow.dismiss();
			class_name.setText(app.getClassList().get(position).getClassName());
			eclassHeaderView.setVisibility(View.VISIBLE);
			homeworkHeaderView.setVisibility(View.VISIBLE);
			listeningHeaderView.setVisibility(View.VISIBLE);
			listeningScroll.setVisibility(View.GONE);
			eclassScroll.setVisibility(View.GONE);
			analysis_homework_list.setVisibility(View.GONE);
			eclassLoadFailure.setVisibility(View.GONE);
			listeningLoadFailure.setVisibility(View.GONE);
			homeWorkLoadFailure.setVisibility(View.GONE);
			eclassNoData.setVisibility(View.GONE);
			listeningNoData.setVisibility(View.GONE);
			homeworkNoData.setVisibility(View.GONE);
			eclassUnusedYesterday.setVisibility(View.VISIBLE);
			eclass_yesterday_txt.setEnabled(false);
			eclass_yesterday_line.setVisibility(View.VISIBLE);
			eclass_last_week_txt.setEnabled(true);
			eclass_last_week_line.setVisibility(View.GONE);
			eclass_last_thirty_txt.setEnabled(true);
			eclass_last_thirty_line.setVisibility(View.GONE);
			listenUnusedYesterday.setVisibility(View.VISIBLE);
			listening_yesterday_txt.setEnabled(false);
			listening_yesterday_line.setVisibility(View.VISIBLE);
			listening_last_week_txt.setEnabled(true);
			listening_last_week_line.setVisibility(View.GONE);
			listening_last_thirty_txt.setEnabled(true);
			listening_last_thirty_line.setVisibility(View.GONE);
			eclassUsedTimeModels.clear();
			usedTimeModels.clear();
			eclassWeek.clear();
			eclassDay.clear();
			eclassMonth.clear();
			listeningDay.clear();
			listeningWeek.clear();
			listeningMonth.clear();
			analysisHomeworks.clear();
			
			// The homework adapter is told about the cleared list at once so it stops drawing the
			// previous class's rows.
			mHandler.sendEmptyMessage(REFRESH_HOMEWORK_ADAPTER);
			//先读缓存数据
			getEclassCacheData();
			getListenCacheData();
			homeworkHeaderView.setVisibility(View.VISIBLE);
			getHomeWorkAnalysisData(userId, currClassId);
			// The ranking lists are cleared before getDetailInfo because it only appends.
			mistakeRankShareModels.clear();
			mistakeRankUploadModels.clear();
			subjNumModels.clear();
			mHandler.sendEmptyMessage(REFRESH_MISSHARE_ADAPTER);
			mHandler.sendEmptyMessage(REFRESH_MISUPLOAD_ADAPTER);
			getDetailInfo();
			
		} else {
			
			NetAlertEnum.NO_NET.showToast();
		}
	}
	
	/**
	 * Looks up the usage page's views and binds its two adapters to the lists that later parses
	 * refill in place.
	 */
	private void initEclassUI(View view1) {
		eclassGridView = (MyGridView) view1.findViewById(R.id.eclass_unused_gridView);
		eclassUnusedAdapter = new AnalysisUnusedAdapter(this, eclassUnusedData);
		eclassGridView.setAdapter(eclassUnusedAdapter);
		eclass_yesterday_txt = (TextView) view1.findViewById(R.id.eclass_yesterday_txt);
		eclass_yesterday_line = (ImageView) view1.findViewById(R.id.eclass_yesterday_line);
		eclass_last_week_txt = (TextView) view1.findViewById(R.id.eclass_last_week_txt);
		eclass_last_week_line = (ImageView) view1.findViewById(R.id.eclass_last_week_line);
		eclass_last_thirty_txt = (TextView) view1.findViewById(R.id.eclass_last_thirty_txt);
		eclass_last_thirty_line = (ImageView) view1.findViewById(R.id.eclass_last_thirty_day_line);
		eclassNoData = (LinearLayout) view1.findViewById(R.id.analysis_eclass_no_data);
		eclassScroll = (ScrollView) view1.findViewById(R.id.analysis_eclass_lay);
		eclass_total_user = (TextView) view1.findViewById(R.id.eclass_total_user);
		ecalss_use_time = (TextView) view1.findViewById(R.id.eclass_avg_use_time);
		eclass_order_img = (ImageView) view1.findViewById(R.id.eclass_order_img);
		eclass_load_more = (LinearLayout) view1.findViewById(R.id.eclass_load_more);
		eclass_load_more_txt = (TextView) view1.findViewById(R.id.eclass_load_more_txt);
		eclass_load_more_img = (ImageView) view1.findViewById(R.id.eclass_load_more_img);
		eclass_yesterday_no_data = (TextView) view1.findViewById(R.id.eclass_yesterday_no_data);
		eclassLoadFailure = (LinearLayout) view1.findViewById(R.id.eclass_load_failure);
		eclassHeaderView = view1.findViewById(R.id.eclass_header_view);
		
		//未使用应用排行榜
		eclassUnusedYesterday = (LinearLayout) view1.findViewById(R.id.eclass_yesterday_unstudy);
		eclass_unused_more = (LinearLayout) view1.findViewById(R.id.eclass_unused_more);
		eclass_unused_more_txt = (TextView) view1.findViewById(R.id.eclass_unused_more_txt);
		eclass_unused_more_img = (ImageView) view1.findViewById(R.id.eclass_unused_more_img);
		
		//应用使用情况排行榜
		eclassListView = (ListView) view1.findViewById(R.id.eclass_used_time_list);
		eclassUsedTimeAdapter  = new AnalysisUsedTimeAdapter(this,eclassUsedTimeModels);
		eclassListView.setAdapter(eclassUsedTimeAdapter);
	}
	
	/**
	 * Looks up the listening page's views and binds its adapters to listenUnusedData and
	 * usedTimeModels.
	 */
	private void initListeningUI(View view3) {
		
		listenGridView = (MyGridView) view3.findViewById(R.id.listening_unused_gridView);
		listenUnusedAdapter = new AnalysisUnusedAdapter(this, listenUnusedData);
		listenGridView.setAdapter(listenUnusedAdapter);
		listening_yesterday_txt = (TextView) view3.findViewById(R.id.listening_yesterday_txt);
		listening_yesterday_line = (ImageView) view3.findViewById(R.id.listening_yesterday_line);
		listening_last_week_txt = (TextView) view3.findViewById(R.id.listening_last_week_txt);
		listening_last_week_line = (ImageView) view3.findViewById(R.id.listening_last_week_line);
		listening_last_thirty_txt = (TextView) view3.findViewById(R.id.listening_last_thirty_txt);
		listening_last_thirty_line = (ImageView) view3.findViewById(R.id.listening_last_thirty_day_line);
		listeningNoData = (LinearLayout) view3.findViewById(R.id.analysis_listening_no_data);
		listeningScroll = (ScrollView) view3.findViewById(R.id.analysis_listening_lay);
		listening_total_user = (TextView) view3.findViewById(R.id.listening_total_user);
		listening_use_time = (TextView) view3.findViewById(R.id.listening_avg_use_time);
		listening_order_img = (ImageView) view3.findViewById(R.id.listening_order_img);
		listening_load_more = (LinearLayout) view3.findViewById(R.id.listening_load_more);
		listening_load_more_txt = (TextView) view3.findViewById(R.id.listening_load_more_txt);
		listening_load_more_img = (ImageView) view3.findViewById(R.id.listening_load_more_img);
		listening_yesterday_no_data = (TextView) view3.findViewById(R.id.listening_yesterday_no_data);
		listeningLoadFailure = (LinearLayout) view3.findViewById(R.id.listening_load_failure);
		listeningHeaderView = view3.findViewById(R.id.listening_header_view);
		
		//未使用应用排行榜
		listenUnusedYesterday = (LinearLayout) view3.findViewById(R.id.listening_yesterday_unstudy);
		listening_unused_more = (LinearLayout) view3.findViewById(R.id.listening_unused_more);
		listening_unused_more_txt = (TextView) view3.findViewById(R.id.listening_unused_more_txt);
		listening_unused_more_img = (ImageView) view3.findViewById(R.id.listening_unused_more_img);
		
		//应用使用情况排行榜
		listeningListView = (ListView) view3.findViewById(R.id.listening_used_time_list);
		listeningUsedTimeAdapter  = new AnalysisUsedTimeAdapter(this,usedTimeModels);
		listeningListView.setAdapter(listeningUsedTimeAdapter);
	}
	
	/**
	 * 课程应用使用情况
	 */
	private void getEclassAnalysisData(String uid, String classId, int type) {

		// Sends the user, the class, intervalType from type and appType 0. The listening loader
		// sends appType 1 to the same URL. Without a token only an error toast appears and nothing
		// changes.
		RequestParams params = new RequestParams();
		params.add("userId", uid);
		params.add("classId", classId);
		params.add("intervalType", String.valueOf(type));
		params.add("appType", String.valueOf(0));
		String url = UrlConfig.ANALYSIS_GET_URL;
		if(app.getToken(url) == null){
			ToastUtil.showErrorToast(this, 
					getResources().getString(R.string.info_token_fail));
			return;			
		}else{
			LogUtil.debug("urlu", url + "&" + params);
		}
		// The shown rows are cleared before the request is sent.
		eclassUsedTimeModels.clear();
		
		app.getClient().get(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				// On failure any rows still present stay visible; with none, the load-failure view
				// is shown.
				NetAlertEnum.showHttpFailureToast(statusCode);
				if(eclassHeaderView.getVisibility() == View.VISIBLE)
					eclassHeaderView.setVisibility(View.GONE);
				if(eclassUsedTimeModels.size() > 0){
					
					eclassScroll.setVisibility(View.VISIBLE);
					eclassNoData.setVisibility(View.GONE);
					eclassLoadFailure.setVisibility(View.GONE);
				}else{
					
					eclassScroll.setVisibility(View.GONE);
					eclassNoData.setVisibility(View.GONE);
					eclassLoadFailure.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(eclassHeaderView.getVisibility() == View.VISIBLE)
					eclassHeaderView.setVisibility(View.GONE);
			
				// The body is parsed before it is cached, so one that fails to parse is never
				// stored and the failure view appears instead. The stamp written alongside keeps
				// the cache valid only for the rest of the current day.
				try {  
					eclassFromJson(responseString);
					sp.edit().putString(userId + currClassId + "_eclass", responseString).commit();
					sp.edit().putString(userId + currClassId + "_eclass_day_time", timeShow(System.currentTimeMillis())).commit();
					mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
				} catch (Exception e) {  
					e.printStackTrace();  
					eclassScroll.setVisibility(View.GONE);
					eclassNoData.setVisibility(View.GONE);
					eclassLoadFailure.setVisibility(View.VISIBLE);
				}	
			}
		});
		
	}

	/**
	 * Rebuilds all usage state from one response body: the three range lists, the shown rows, the
	 * user-count and average-time texts and the unused lists. Parse and field errors propagate to
	 * both callers, which catch them.
	 */
	private void eclassFromJson(String cache)  {
		
		Gson gson = new Gson();
		Type type = new TypeToken<StatisticEclassModel>() {
		}.getType();
		
		eclassModel = new StatisticEclassModel();
		eclassModel = gson.fromJson(cache, type);
		
		eclassUsedTimeModels.clear();
		eclassDay.clear();
		eclassWeek.clear();
		eclassMonth.clear();
		
		// The cast needs each range getter to return an ArrayList. Yesterday's sorted rows also
		// become the shown rows, matching the selected tab after a load.
		eclassUsedTimeModels.addAll(sortUsedTimeByDown((ArrayList<AnalysisUseModel>)eclassModel.getRankListYes()));
		eclassDay.addAll(eclassUsedTimeModels);
		eclassWeek.addAll(sortUsedTimeByDown((ArrayList<AnalysisUseModel>)eclassModel.getRankListWeek()));
		eclassMonth.addAll(sortUsedTimeByDown((ArrayList<AnalysisUseModel>)eclassModel.getRankListMonth()));
		
		// getTime treats the average as milliseconds.
		String ts = getResources().getString(R.string.user_count);
		String text = String.format(ts, eclassModel.getTotalUsed());
		eclass_total_user.setText(text);
		
		ts = getResources().getString(R.string.use_time);
		text = String.format(ts,getTime(eclassModel.getAverageTime()));
		ecalss_use_time.setText(text);

		// The displayed and full unused lists start equal; setEclassUnusedList then cuts the
		// displayed one to 10 when it is longer.
		eclassUnusedData.clear();
		tempeclassUnusedData.clear();
		eclassUnusedData.addAll(eclassModel.getUnUsedList());
		tempeclassUnusedData.addAll(eclassUnusedData);
		setEclassUnusedList();
		mHandler.sendEmptyMessage(REFRESH_ECLUNUSED_ADAPTER);
		
		
		
		// Any usage shows the page. With no usage but some unused entries, the page still shows
		// with the usage list hidden. With neither, the no-data view shows.
		if(eclassModel.getTotalUsed() > 0 ){
			eclassScroll.setVisibility(View.VISIBLE);
			eclassNoData.setVisibility(View.GONE);
			eclassLoadFailure.setVisibility(View.GONE);
		}else{
			if(eclassModel.getUnUsedList().size() > 0){
				eclassScroll.setVisibility(View.VISIBLE);
				eclassListView.setVisibility(View.GONE);
				eclassNoData.setVisibility(View.GONE);
				eclassLoadFailure.setVisibility(View.GONE);
			}else{
				eclassScroll.setVisibility(View.GONE);
				eclassNoData.setVisibility(View.VISIBLE);
				eclassLoadFailure.setVisibility(View.GONE);
			}
			
		}
			
		// Runs last, so its rules decide the final visibility of the usage list and its "more"
		// row.
		setEclassUsedTimeList();
		mHandler.sendEmptyMessage(REFRESH_ECLTIME_ADAPTER);
	}
	
	/**
	 * 听力应用使用情况
	 */
	private void getListeningAnalysisData(String uid, String classId, int type) {

		// The same request as the usage loader but with appType 1, and no debug log is written.
		RequestParams params = new RequestParams();
		params.add("userId", uid);
		params.add("classId", classId);
		params.add("intervalType", String.valueOf(type));
		params.add("appType", String.valueOf(1));
		String url = UrlConfig.ANALYSIS_GET_URL;
		if(app.getToken(url) == null){
			ToastUtil.showErrorToast(this, 
					getResources().getString(R.string.info_token_fail));
			return;			
		}
		usedTimeModels.clear();
		
		app.getClient().get(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure a cache saved today is shown instead, with no toast. Otherwise the
				// toast appears and the page keeps its rows or shows the failure view, as in the
				// usage loader.
				String cache = sp.getString(userId + currClassId + "_listening", "**NO CONTENT**");
				String timecache = sp.getString(userId + currClassId + "_listening_day_time", "**NO CONTENT**");
				if(!cache.equals("**NO CONTENT**") && !timecache.equals("**NO CONTENT**") 
						&& timecache.equals(timeShow(System.currentTimeMillis()))){
					
					try {  
						listeningHeaderView.setVisibility(View.GONE);
						listeningFromJson(cache);
						mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
					} catch (Exception e) {  
						e.printStackTrace();  
					}
				}else {
					
					NetAlertEnum.showHttpFailureToast(statusCode);
					if(listeningHeaderView.getVisibility() == View.VISIBLE)
						listeningHeaderView.setVisibility(View.GONE);
					if(usedTimeModels.size() > 0){
						
						listeningScroll.setVisibility(View.VISIBLE);
						listeningNoData.setVisibility(View.GONE);
						listeningLoadFailure.setVisibility(View.GONE);
					}else{
						
						listeningScroll.setVisibility(View.GONE);
						listeningNoData.setVisibility(View.GONE);
						listeningLoadFailure.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(listeningHeaderView.getVisibility() == View.VISIBLE)
					listeningHeaderView.setVisibility(View.GONE);
			
				try {  
					
					// Parse first and cache second, as in the usage loader.
					listeningFromJson(responseString);
					sp.edit().putString(userId + currClassId + "_listening", responseString).commit();
					sp.edit().putString(userId + currClassId + "_listening_day_time", timeShow(System.currentTimeMillis())).commit();
					mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
				} catch (Exception e) {  
					e.printStackTrace();  
					listeningScroll.setVisibility(View.GONE);
					listeningNoData.setVisibility(View.GONE);
					listeningLoadFailure.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Listening counterpart of eclassFromJson, with the same list, text and visibility rules; here
	 * the unused lists are filled before the texts.
	 */
	private void listeningFromJson(String cache) {
		Gson gson = new Gson();
		Type type = new TypeToken<StatisticListeningModel>() {
		}.getType();
		
		listenModel = new StatisticListeningModel();
		listenModel = gson.fromJson(cache, type);
		
		usedTimeModels.clear();
		listeningDay.clear();
		listeningWeek.clear();
		listeningMonth.clear();
		usedTimeModels.addAll(sortUsedTimeByDown((ArrayList<AnalysisUseModel>)listenModel.getRankListYes()));
		listeningDay.addAll(usedTimeModels);
		listeningWeek.addAll(sortUsedTimeByDown((ArrayList<AnalysisUseModel>)listenModel.getRankListWeek()));
		listeningMonth.addAll(sortUsedTimeByDown((ArrayList<AnalysisUseModel>)listenModel.getRankListMonth()));
		
		listenUnusedData.clear();
		tempListenUnusedData.clear();
		listenUnusedData.addAll(listenModel.getUnUsedList());
		tempListenUnusedData.addAll(listenUnusedData);
		setListenUnusedList();
		mHandler.sendEmptyMessage(REFRESH_LISUNUSED_ADAPTER);
		
		String ts = getResources().getString(R.string.user_count);
		String text = String.format(ts,listenModel.getTotalUsed());
		listening_total_user.setText(text);
		ts = getResources().getString(R.string.use_time);
		text = String.format(ts,getTime(listenModel.getAverageTime()));
		listening_use_time.setText(text);
		
		if(listenModel.getTotalUsed() > 0 ){
			listeningScroll.setVisibility(View.VISIBLE);
			listeningNoData.setVisibility(View.GONE);
			listeningLoadFailure.setVisibility(View.GONE);
		}else{
			if(listenModel.getUnUsedList().size() > 0){
				listeningScroll.setVisibility(View.VISIBLE);
				listeningListView.setVisibility(View.GONE);
				listeningNoData.setVisibility(View.GONE);
				listeningLoadFailure.setVisibility(View.GONE);
			}else{
				listeningScroll.setVisibility(View.GONE);
				listeningNoData.setVisibility(View.VISIBLE);
				listeningLoadFailure.setVisibility(View.GONE);
			}
			
		}
			
		setListenUsedTimeList();
		mHandler.sendEmptyMessage(REFRESH_LISTIME_ADAPTER);
	}
	
	/**
	 * Formats a duration in milliseconds. At one minute or more it shows hours (only when above
	 * zero) and minutes and drops the seconds; below a minute it shows only seconds. 3 723 000 ms
	 * is 3723 s, giving 1 hour and 2 minutes with the 3 seconds left out, while 45 000 ms gives 45
	 * seconds.
	 */
	public static String getTime(long time){

		StringBuffer sb = new StringBuffer();

		long sum = time/1000;

		int seconds = (int) (sum%60);

		int minutes = (int) (sum/60%60);

		int hour = (int) (sum/3600);

		String hours = hour>0?hour+"小时":"";
		// For non-negative input, minutes and seconds are never negative, so these parts are never
		// empty; only the hours part can be dropped.
		String min  = minutes>=0?minutes+"分钟":"";
		String sec  = seconds>=0?seconds+"秒":"";

		if (sum >= 60) {

			sb.append(hours).append(min);

		}else if (seconds >=0) {

			sb.append(sec);

		}

		return sb.toString();
	}


	/**
	 * 应用使用情况排序 从大到小
	 * @param usedTimes
	 * @return
	 */
	public ArrayList<AnalysisUseModel> sortUsedTimeByDown(ArrayList<AnalysisUseModel> usedTimes){

		// Selection sort into a new list, O(n²). Each pass takes the unmarked entry with the
		// largest duration, and the strict comparison keeps the earliest of equal entries, so ties
		// keep their input order: 30, 90, 30 gives 90, the first 30, then the second. The running
		// maximum restarts at -1 each pass, so durations are expected to be zero or more. Empty
		// input gives an empty list.
		ArrayList<AnalysisUseModel> result = new ArrayList<AnalysisUseModel>();
		long max = -1;
		int number = -1;
		// flags[j] marks entries already moved to the result, so each is taken once.
		boolean[] flags=new boolean[usedTimes.size()];
		for (int i = 0; i < usedTimes.size(); i++) {  

			for (int j = 0; j < usedTimes.size(); j++) {
				
				long count = usedTimes.get(j).getDurTime();
				if (!flags[j] && count > max) {
					max = count;
					number = j;
				}

			}

			flags[number] = true;
			max = -1;
			result.add(usedTimes.get(number));

		}

		return result;
	}

	/**
	 * 应用使用情况排序 从小到大
	 * @param usedTimes
	 * @return
	 */
	public ArrayList<AnalysisUseModel> sortUsedTimeByUp(ArrayList<AnalysisUseModel> usedTimes){

		// Ascending counterpart. number == -1 makes the first unmarked entry the starting
		// candidate of every pass, so the starting min value never decides the result. The strict
		// < keeps ties in input order: 30, 90, 30 gives the first 30, the second 30, then 90.
		ArrayList<AnalysisUseModel> result = new ArrayList<AnalysisUseModel>();
		long min = 1728000000L;
		int number = -1;
		boolean[] flags=new boolean[usedTimes.size()];
		for (int i = 0; i < usedTimes.size(); i++) {  

			for (int j = 0; j < usedTimes.size(); j++) {
				long count = usedTimes.get(j).getDurTime();
				if (!flags[j] && (number == -1 || count < min)) {
					min = count;
					number = j;
				}

			}

			flags[number] = true;
			min = 1728000000L;
			result.add(usedTimes.get(number));
			// Reset so the next pass starts from its first unmarked entry.
			number = -1;

		}

		return result;
	}
	
	/**
	 * 作业分析
	 */
	private void getHomeWorkAnalysisData( String uid, String classId) {

		// Sends only classId. The shown list is cleared only after a token is found, so a missing
		// token leaves the old rows in place.
		RequestParams params = new RequestParams();
		params.add("classId", classId);
		String url = UrlConfig.ANALYSIS_GET_HOMEWORK;
		if(app.getToken(url) == null){
			ToastUtil.showErrorToast(this, 
					getResources().getString(R.string.info_token_fail));
			return;			
		}else{
			analysisHomeworks.clear();
			LogUtil.debug("urlurlurlurl", url + "&" + params);
		}

		app.getClient().get(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure existing rows stay; with none, the failure view replaces the list.
				NetAlertEnum.showHttpFailureToast(statusCode);
				if(homeworkHeaderView.getVisibility() == View.VISIBLE)
					homeworkHeaderView.setVisibility(View.GONE);
				if(analysisHomeworks.size() > 0){
					
					analysis_homework_list.setVisibility(View.VISIBLE);
					homeworkNoData.setVisibility(View.GONE);
					homeWorkLoadFailure.setVisibility(View.GONE);
				}else{
					
					analysis_homework_list.setVisibility(View.GONE);
					homeworkNoData.setVisibility(View.GONE);
					homeWorkLoadFailure.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(homeworkHeaderView.getVisibility() == View.VISIBLE)
					homeworkHeaderView.setVisibility(View.GONE);
				
				// homeWorkListFromJson also sets the list and empty views. The raw body and
				// today's stamp are then cached under _homework keys. A Gson error is caught here
				// after the header has been hidden.
				try {  
					homeWorkListFromJson(responseString);
					sp.edit().putString(userId + currClassId + "_homework", responseString).commit();
					sp.edit().putString(userId + currClassId + "_homework_lastest_time", timeShow(System.currentTimeMillis())).commit();
					mHandler.sendEmptyMessage(REFRESH_HOMEWORK_ADAPTER);
				} catch (Exception e) {  
					e.printStackTrace();  
				}
			}
		});

	}

	/**
	 * Day stamp in yyyy-MM-dd using the device's default time zone; a cache stamped late one
	 * evening stops matching just after midnight.
	 */
	private String timeShow(long time){
		Date date= new Date(time);
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	/**
	 * Reads the result field of the body, parses it as a list and turns each entry into the
	 * adapter's model: title, assignment id, commit counts, type, averages and deadline. A body
	 * without a result field throws JSONException, which is caught and leaves the list empty, so
	 * the no-data view shows.
	 */
	private void homeWorkListFromJson(String cache) {
		
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<LearningAnalysisHomeworkModel>>() {
		}.getType();
		analysisHomeworks.clear();
		try {
			String data = new JSONObject(cache).getString("result");
			ArrayList<LearningAnalysisHomeworkModel> modelsTemp = gson.fromJson(data, type);
			for (int i = 0; i < modelsTemp.size(); i++) {
				
				LearningAnalysisHomeworkModel mode = modelsTemp.get(i);
				AnalysisHomeworkModel analysisModel = new AnalysisHomeworkModel();
				analysisModel.setTitle(mode.getTitle());
				analysisModel.setHomework_assign_id(mode.getId());
				AnalysisHomeworkModel.CommitState commitState = analysisModel.new CommitState();
				commitState.setCommitCount(mode.getCommitCount());
				//没有截止时间 作业延迟完成数无效 为-1
				if(StringUtils.isEmpty(mode.getDeadline())){
					commitState.setDelayCommitCount(-1);
				}else{
					commitState.setDelayCommitCount(mode.getDelayCommitCount());
				}
				commitState.setUnCommitCount(mode.getUnCommitCount());
				analysisModel.setCommitState(commitState);
				analysisModel.setType(mode.getType());
				AnalysisHomeworkModel.Statistic statistic = analysisModel.new Statistic();
				statistic.setAppraiseStatistic(null);
				statistic.setAverageTimeCost(mode.getAvgTimeCost());
				statistic.setAverageDifficulty(mode.getAvgDifficulty());
				statistic.setAverageAmount(mode.getAvgAmount());
				analysisModel.setStatstic(statistic);
				// A null deadline becomes an empty string, which the item click passes on as an
				// extra.
				analysisModel.setDeadLine(mode.getDeadline() != null ? mode.getDeadline() : "");
				analysisHomeworks.add(analysisModel);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessage(REFRESH_HOMEWORK_ADAPTER);
		
		if(analysisHomeworks.size() > 0){
			
			analysis_homework_list.setVisibility(View.VISIBLE);
			homeworkNoData.setVisibility(View.GONE);
			homeWorkLoadFailure.setVisibility(View.GONE);
		}else{
			
			analysis_homework_list.setVisibility(View.GONE);
			homeworkNoData.setVisibility(View.VISIBLE);
			homeWorkLoadFailure.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Serves the four fixed pages. Each page view is its own key, so isViewFromObject is an
	 * identity test and destroyItem removes the same view that instantiateItem added.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
	
	/**
	 * Picks the list layout from the row count. None shows the no-data text. 1 to 10 show the full
	 * list with no "more" row. More than 10 collapse it to 10 and show the "more" row set to
	 * expand, so 12 rows with the top at 300 give a 10-row list plus the row. The first row is
	 * checked because rows arrive in descending order after a parse or range switch, so zero there
	 * means every duration is zero, and the no-data text shows.
	 */
	private void setListenUsedTimeList(){
		int size = usedTimeModels.size();
		if(size == 0){
			listeningListView.setVisibility(View.GONE);
			listening_load_more.setVisibility(View.GONE);
			listening_yesterday_no_data.setVisibility(View.VISIBLE);
		}else if(size > 0&& size <= 10){
			ListUtils.setListViewHeightBasedOnChildren(listeningListView,false,10);
			listening_load_more.setVisibility(View.GONE);
			if(usedTimeModels.get(0).getDurTime() > 0){
				
				listening_yesterday_no_data.setVisibility(View.GONE);
				listeningListView.setVisibility(View.VISIBLE);
			}else{
				
				listening_yesterday_no_data.setVisibility(View.VISIBLE);
				listeningListView.setVisibility(View.GONE);
				
			}
		}else if(10 < size){
			ListUtils.setListViewHeightBasedOnChildren(listeningListView,true,10);
			if(usedTimeModels.get(0).getDurTime() > 0){
				
				listeningListView.setVisibility(View.VISIBLE);
				listening_load_more.setVisibility(View.VISIBLE);
				listening_load_more_img.setImageResource(R.drawable.archive_down_more);
				listening_load_more_txt.setText(R.string.archive_down_more);
				listening_yesterday_no_data.setVisibility(View.GONE);
			}else{
				
				
				listeningListView.setVisibility(View.GONE);
				listening_load_more.setVisibility(View.GONE);
				listening_load_more_img.setImageResource(R.drawable.archive_down_more);
				listening_load_more_txt.setText(R.string.archive_down_more);
				listening_yesterday_no_data.setVisibility(View.VISIBLE);
			}
			
		}
	}
	/**
	 * The same layout rules for the usage page's list.
	 */
	private void setEclassUsedTimeList(){
		int size = eclassUsedTimeModels.size();
		if(size == 0){
			eclassListView.setVisibility(View.GONE);
			eclass_load_more.setVisibility(View.GONE);
			eclass_yesterday_no_data.setVisibility(View.VISIBLE);
		}else if(size > 0&& size <= 10){
			ListUtils.setListViewHeightBasedOnChildren(eclassListView,false,10);
			if(eclassUsedTimeModels.get(0).getDurTime() > 0){
				eclassListView.setVisibility(View.VISIBLE);
				eclass_load_more.setVisibility(View.GONE);
				eclass_yesterday_no_data.setVisibility(View.GONE);
			}else{
				eclassListView.setVisibility(View.GONE);
				eclass_load_more.setVisibility(View.GONE);
				eclass_yesterday_no_data.setVisibility(View.VISIBLE);
			}
			
		}else if(10 < size){
			ListUtils.setListViewHeightBasedOnChildren(eclassListView,true,10);
			if(eclassUsedTimeModels.get(0).getDurTime() > 0){
				
				eclassListView.setVisibility(View.VISIBLE);
				eclass_load_more.setVisibility(View.VISIBLE);
				eclass_load_more_img.setImageResource(R.drawable.archive_down_more);
				eclass_load_more_txt.setText(R.string.archive_down_more);
				eclass_yesterday_no_data.setVisibility(View.GONE);
			}else{
				
				eclassListView.setVisibility(View.GONE);
				eclass_load_more.setVisibility(View.GONE);
				eclass_load_more_img.setImageResource(R.drawable.archive_down_more);
				eclass_load_more_txt.setText(R.string.archive_down_more);
				eclass_yesterday_no_data.setVisibility(View.VISIBLE);
			}
			
		}
	}
	/**
	 * Shows the unused panel, then hides it if the full list is empty. With 1 to 10 entries the
	 * displayed list already holds them all. With more, the displayed list is cut to the first 10
	 * and the "more" row appears set to expand, so 15 entries show 10 with 5 behind it.
	 */
	private void setListenUnusedList() {
		int size = tempListenUnusedData.size();
		listenUnusedYesterday.setVisibility(View.VISIBLE);
		if(size == 0){
			listenUnusedYesterday.setVisibility(View.GONE);
		}else if(size > 0 && size <= 10){
			listening_unused_more.setVisibility(View.GONE);
			listenGridView.setVisibility(View.VISIBLE);
		}else if(10 < size){
			listenUnusedData.clear();
			for (int i = 0; i < 10; i++) {
				listenUnusedData.add(tempListenUnusedData.get(i));
			}
			mHandler.sendEmptyMessage(REFRESH_LISUNUSED_ADAPTER);
			listenGridView.setVisibility(View.VISIBLE);
			listening_unused_more.setVisibility(View.VISIBLE);
			listening_unused_more_img.setImageResource(R.drawable.archive_down_more);
			listening_unused_more_txt.setText(R.string.archive_down_more);
		}
		
	}
	/**
	 * The same rules for the usage page's unused grid.
	 */
	private void setEclassUnusedList() {
		int size = tempeclassUnusedData.size();
		eclassUnusedYesterday.setVisibility(View.VISIBLE);
		if(size == 0){
			eclassUnusedYesterday.setVisibility(View.GONE);
		}else if(size > 0 && size <= 10){
			eclassGridView.setVisibility(View.VISIBLE);
			eclass_unused_more.setVisibility(View.GONE);
		}else if(10 < size){
			eclassUnusedData.clear();
			for (int i = 0; i < 10; i++) {
				eclassUnusedData.add(tempeclassUnusedData.get(i));
			}
			mHandler.sendEmptyMessage(REFRESH_ECLUNUSED_ADAPTER);
			eclassGridView.setVisibility(View.VISIBLE);
			eclass_unused_more.setVisibility(View.VISIBLE);
			eclass_unused_more_img.setImageResource(R.drawable.archive_down_more);
			eclass_unused_more_txt.setText(R.string.archive_down_more);
		}
		
	}
	
	/**
	 * Marks only the class at position as selected in the shared class list and clears the flag on
	 * every other class.
	 */
	private void setClassSelectState(int position) {
		
		for (int i = 0; i < app.getClassList().size(); i++) {
			if (i != position) {
				
				app.getClassList().get(i).setSelected(false);
				
			} else {

				app.getClassList().get(i).setSelected(true);
				
			}
		}
	}
}
