/*
 * Drives the second step of submitting homework. It reads the content, media paths and an optional
 * answer-card model from the launching intent. The student rates amount and difficulty with five
 * stars each and picks the time spent on hour and minute wheels; submit becomes clickable only
 * once all three are set. Submission goes through mCommit either as an answer-card request or as a
 * plain request with or without attachments. Every result, failure or timeout arrives as a message
 * on mHandler, where isFinished makes sure only the first outcome of a submission is acted on.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.api.asyncupload.HomeworkAsyncCommitImple;
import com.iflytek.eclass.api.asyncupload.HomeworkCommit;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkAssignGetModel;
import com.iflytek.eclass.models.HomeworkCardAttachInfoItemModel;
import com.iflytek.eclass.models.HomeworkCardSubmitModel;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.requestModel.FeedBackModel;
import com.iflytek.eclass.models.requestModel.RequestCommitModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.WheelView;
import com.tools.CacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.helper.StringUtil;

public class HomeworkCommitStepTwoView extends InsideActivity implements View.OnClickListener {
	
	/**
	 * Order matters here: app must be set before initData, because initData builds cache_name from
	 * the current user's id, and the label arrays must exist before any star click reaches the
	 * listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_commit_steptwo);
		
		app = EClassApplication.getApplication();	
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        cacheUtils = AppContext.getInstance().getCacheUtils();

		// Labels are indexed by star level minus one, so three stars shows
		// mHomeworkCountString[2].
		mHomeworkCountString = new String[]{
			getResources().getString(R.string.homework_count_one),
			getResources().getString(R.string.homework_count_two),
			getResources().getString(R.string.homework_count_three),
			getResources().getString(R.string.homework_count_four),
			getResources().getString(R.string.homework_count_five)
		};
		mHomeworkDifficultyString = new String[] {
			getResources().getString(R.string.homework_difficulty_one),
			getResources().getString(R.string.homework_difficulty_two),
			getResources().getString(R.string.homework_difficulty_three),
			getResources().getString(R.string.homework_difficulty_four),
			getResources().getString(R.string.homework_difficulty_five)		
		};
		// Permitting everything stops StrictMode from flagging disk or network work done on this
		// activity's thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
		StrictMode.setThreadPolicy(policy);
		
		initData();
		initUI();
		// mCommit is only needed at submit time, so fetching it after the UI is built is enough.
		mCommit = HomeworkAsyncCommitImple.getInstance(this);
	}
	
	//UI控件
	private TextView mHomeworkCountText;
	private TextView mHomeworkDifficultyText;
	private TextView mSubmitText;
	
	private ImageView mCountStar1;
	private ImageView mCountStar2;
	private ImageView mCountStar3;
	private ImageView mCountStar4;
	private ImageView mCountStar5;
	
	private ImageView mDifficultyStar1;
	private ImageView mDifficultyStar2;
	private ImageView mDifficultyStar3;
	private ImageView mDifficultyStar4;
	private ImageView mDifficultyStar5;

	//数据对象
	private LoadingDialog mLoadingDialog;
	private String[] mHomeworkCountString = null;
	private String[] mHomeworkDifficultyString = null;
	/**
	 * Stays 0 until a star is clicked, then holds 1 to 5; it is sent as the feedback amount.
	 */
	private int mHomeworkCountFlag = 0;		
	private int mHomeworkDifficultyFlag = 0;	
	private EClassApplication app;

	//参数
	private static final int HOMEWORK_DELETE = 3;
	private static final int HOMEWORK_COMMIT_REPEAT = 4;
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	private static final int TIME_OUT = 2;
	private static final int MSG_BEFORE_JOIN = 5;
	private static final int MSG_ASYNC_SUCCESS = 6;
	/**
	 * Milliseconds. Both the delayed TIME_OUT message and the Timer use it, so a submission waits
	 * 60 seconds before timing out.
	 */
	private static final int TIME_LIMIT = 60000;
	
	/**
	 * Compared against the "from" intent extra in getAttaches to choose which media become
	 * attachments.
	 */
	public static final String FROM_RECORD = "from_record";
	public static final String FROM_ALBUM = "from_album";
	public static final String FROM_CAMERA = "from_camera";
	public static final String FROM_VIDEO = "from_video";
	private String mHomeworkContent;

	/**
	 * Replaced in initData by the "picList" extra, which is null when that extra is absent.
	 */
	public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>();
	private String from = "";
	private String recordImageUrl;
	private String recordUrl;
	private String videoUrl;
	private int videoLength;
	private long recordLength;
	private int mHomeworkType;
	private int mMediaHomeworkId;
	private String mHomeworkId;
	/**
	 * Maximum length of the plain-path content in characters; 501 characters is rejected in
	 * homeworkSubmit.
	 */
	private final int MAXCONTENT = 500;
	/**
	 * Files to upload. They are rebuilt by getAttaches or doCardInfoCommit and cleared at the
	 * start of every handler message.
	 */
	final List<File> attachments = new ArrayList<File>();
	/**
	 * Created anew by each setTimeOutProcess call and cancelled once a result or failure has been
	 * handled.
	 */
	private Timer timer;
	private LinearLayout mTimerTitleLayout;
	private LinearLayout mTimerLayout;
	private WheelView mHourPicker;
	private WheelView mMinPicker;
	private String hours[];
	private String mins[];
	private RelativeLayout mHomeworkCostTimeLayout;
	private TextView mHomeworkCostTimeText;
    /**
     * Key of the form "stu_homework_<userId>_<homeworkId>", deleted after a successful submission.
     */
    private String cache_name; //缓存文字名
    private CacheUtils cacheUtils; //缓存
    
    /**
     * Set by getAttaches to 2 for a recording, 3 for pictures and 1 for video, and passed to the
     * attachment upload; stays -1 otherwise.
     */
    public int fromType = -1;
	/**
	 * Metadata kept parallel to attachments; it is serialized into the commit model and its size
	 * picks the branch in homeworkCommit.
	 */
	private ArrayList<AttachInfoModel> attachInfoList = new ArrayList<AttachInfoModel>();
	private HomeworkCommit mCommit;
	/**
	 * Set once a submission's outcome has been handled, so a late result or timeout for the same
	 * submission is ignored; reset when a new submission starts.
	 */
	boolean isFinished=false;
	String contextIds = "";
	final ArrayList<FeedAttachmentModel> attachs = new ArrayList<FeedAttachmentModel>();
	/**
	 * Always read from the "recordUrl" extra, whereas recordUrl switches to "recordOralUrl" for
	 * types 5 and 6.
	 */
	private String recordUrlMp3;
	
	/**
	 * 初始化UI控件，设置事件监听
	 */
	private void initUI() {
		// Every star and the submit text share this activity's onClick, which dispatches on the
		// view id.
		mCountStar1 = (ImageView) findViewById(R.id.homework_count_star1);
		mCountStar1.setOnClickListener(this);
		mCountStar2 = (ImageView) findViewById(R.id.homework_count_star2);
		mCountStar2.setOnClickListener(this);
		mCountStar3 = (ImageView) findViewById(R.id.homework_count_star3);
		mCountStar3.setOnClickListener(this);
		mCountStar4 = (ImageView) findViewById(R.id.homework_count_star4);
		mCountStar4.setOnClickListener(this);
		mCountStar5 = (ImageView) findViewById(R.id.homework_count_star5);
		mCountStar5.setOnClickListener(this);
		
		mDifficultyStar1 = (ImageView) findViewById(R.id.homework_difficulty_star1);
		mDifficultyStar1.setOnClickListener(this);
		mDifficultyStar2 = (ImageView) findViewById(R.id.homework_difficulty_star2);
		mDifficultyStar2.setOnClickListener(this);
		mDifficultyStar3 = (ImageView) findViewById(R.id.homework_difficulty_star3);
		mDifficultyStar3.setOnClickListener(this);
		mDifficultyStar4 = (ImageView) findViewById(R.id.homework_difficulty_star4);
		mDifficultyStar4.setOnClickListener(this);
		mDifficultyStar5 = (ImageView) findViewById(R.id.homework_difficulty_star5);
		mDifficultyStar5.setOnClickListener(this);
		
		mHomeworkCountText = (TextView) findViewById(R.id.homework_count_des);
		mHomeworkDifficultyText = (TextView) findViewById(R.id.homework_difficulty_des);
		mHomeworkCostTimeLayout = (RelativeLayout) findViewById(R.id.homework_cost_time_layout);
		mHomeworkCostTimeLayout.setOnClickListener(this);
		mHomeworkCostTimeText = (TextView) findViewById(R.id.homework_commit_choose_cost_time);
		mHourPicker = (WheelView) findViewById(R.id.hour_picker);
		mMinPicker = (WheelView) findViewById(R.id.min_picker);
		mTimerTitleLayout = (LinearLayout) findViewById(R.id.homework_commit_cost_time_title_layout);
		mTimerLayout = (LinearLayout) findViewById(R.id.homework_commit_cost_time_layout);
		// Must come after the wheel lookups because it fills and configures both wheels.
		initTimer();
		
		
		mSubmitText = (TextView) findViewById(R.id.post_save);
		mSubmitText.setOnClickListener(this);
	}


	/**
	 * 接收传输过来的intent参数
	 */
	private void initData() {
		if (getIntent() != null) {		
			String src = getIntent().getStringExtra("src");
			if (src != null && src.equals("HomeworkCardActivity")) {
				// A non-null mAnswerCardModel later routes homeworkSubmit into the answer-card
				// path; the model comes from TransDataManager when the flag is set, otherwise from
				// the serialized extra.
				boolean isFromTDM = getIntent().getBooleanExtra("submit_model_in_TDM", false);
				if (isFromTDM) {
					mAnswerCardModel = (HomeworkCardSubmitModel)TransDataManager.getInstance().get(TransDataManager.MyKey.LIBRARY_HW_SUBMIT_MODEL, true);
				} else {
					mAnswerCardModel = (HomeworkCardSubmitModel)getIntent().getSerializableExtra("card_detail_model");
				}
				// homeworkCommit overwrites this from "homeworkIds"; the answer-card path keeps
				// this "homework_id" value.
				mHomeworkId = getIntent().getStringExtra("homework_id");
			}
			mHomeworkContent = getIntent().getStringExtra("content");
			mHomeworkType = getIntent().getIntExtra("homeworkType", 1);
			mMediaHomeworkId = getIntent().getIntExtra("homeworkId",-1);
			from = getIntent().getStringExtra("from");
			recordImageUrl = getIntent().getStringExtra("recordImageUrl");
			// Homework types 5 and 6 upload the recording from "recordOralUrl"; the type defaults
			// to 1 when the extra is missing.
			if (mHomeworkType == 5 || mHomeworkType == 6) {
				recordUrl = getIntent().getStringExtra("recordOralUrl");
			} else {
				recordUrl = getIntent().getStringExtra("recordUrl");
			}
			recordUrlMp3 = getIntent().getStringExtra("recordUrl");

			recordLength = getIntent().getLongExtra("recordLength", 0);
			videoUrl = getIntent().getStringExtra("videoUrl");
			videoLength = getIntent().getIntExtra("videoLength", 0);
	
			mPiclist = (ArrayList<PicModel>) getIntent().getSerializableExtra("picList");
			homeworkTitle=getIntent().getStringExtra("homeworktitle");
            // mMediaHomeworkId defaults to -1, so a missing extra gives a key such as
            // "stu_homework_42_-1".
            cache_name = "stu_homework_" + app.getCurrentUser().getUserId() + "_" + mMediaHomeworkId;
		}
	}

	/**
	 * Fills the hour wheel with 0 to 23 and the minute wheel with 0 to 59, each padded with two
	 * spaces per side, which is why items are trimmed before being compared or parsed. The hours
	 * start at index 2 and the minutes at 0, matching the "2小时" text set in homeworkCostTime.
	 */
	@SuppressWarnings("deprecation")
	private void initTimer() {
		hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours [i] = "  " + i + "  ";
		}
		mHourPicker.iPos = 2;
		mHourPicker.setSeletion(2);
		mHourPicker.setItems(Arrays.asList(hours));
		// On each change the label shows only minutes when the hour is 0, only hours when the
		// minute is 0, otherwise both; hour "1" and minute "0" gives "1小时". Submit is then
		// disabled, and checkCanCommit re-enables it only if every condition holds.
		mHourPicker.setOnWheelViewListener(mHourPicker.new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				if (mHourPicker.getSeletedItem().trim().equals("0") && mMinPicker.getSeletedItem().trim().equals("0")) {
					mHomeworkCostTimeText.setText(mMinPicker.getSeletedItem().trim() + "分钟");
				} else if (!mHourPicker.getSeletedItem().trim().equals("0") && mMinPicker.getSeletedItem().trim().equals("0")) {
					mHomeworkCostTimeText.setText(mHourPicker.getSeletedItem().trim() + "小时");
				} else if (mHourPicker.getSeletedItem().trim().equals("0") && !mMinPicker.getSeletedItem().trim().equals("0")) {
					mHomeworkCostTimeText.setText(mMinPicker.getSeletedItem().trim() + "分钟");
				} else {
					mHomeworkCostTimeText.setText(mHourPicker.getSeletedItem().trim() + "小时" 
							+ mMinPicker.getSeletedItem().trim() + "分钟");
				}
				mSubmitText.setClickable(false);
				mSubmitText.setTextColor(getResources().getColor(R.color.transparent40));
				checkCanCommit();
			}
		});
		mins = new String[60];
		for (int i = 0; i < 60; i++) {
			mins[i] = "  " + i + "  ";
		}
		mMinPicker.iPos = 0;
		mMinPicker.setSeletion(0);
		mMinPicker.setItems(Arrays.asList(mins));
		// Uses the same formatting as the hour listener, so the label is identical whichever wheel
		// moved.
		mMinPicker.setOnWheelViewListener(mMinPicker.new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				if (mHourPicker.getSeletedItem().trim().equals("0") && mMinPicker.getSeletedItem().trim().equals("0")) {
					mHomeworkCostTimeText.setText(mMinPicker.getSeletedItem().trim() + "分钟");
				} else if (!mHourPicker.getSeletedItem().trim().equals("0") && mMinPicker.getSeletedItem().trim().equals("0")) {
					mHomeworkCostTimeText.setText(mHourPicker.getSeletedItem().trim() + "小时");
				} else if (mHourPicker.getSeletedItem().trim().equals("0") && !mMinPicker.getSeletedItem().trim().equals("0")) {
					mHomeworkCostTimeText.setText(mMinPicker.getSeletedItem().trim() + "分钟");
				} else {
					mHomeworkCostTimeText.setText(mHourPicker.getSeletedItem().trim() + "小时" 
							+ mMinPicker.getSeletedItem().trim() + "分钟");
				}
				mSubmitText.setClickable(false);
				mSubmitText.setTextColor(getResources().getColor(R.color.transparent40));
				checkCanCommit();
			}
		});
	}
	
	/**
	 * Builds and sends the plain submission. A parent submits on behalf of the current child's
	 * school user id; anyone else submits as themself.
	 */
	public void homeworkCommit() {
		Map<String,String> params = new HashMap<String,String>();
		String studentId;
		if (AppContext.getInstance().getHost().isParent()) {
			studentId = AppContext.getInstance().getCurrentChild().getSchoolUserId();
		} else {
			studentId = app.getCurrentUser().getUserId();
		}
		params.put("studentId", studentId);
		// Re-reads the homework id from "homeworkIds"; MSG_ASYNC_SUCCESS later parses this value
		// as an Integer, so it must hold an integer string.
		mHomeworkId = getIntent().getStringExtra("homeworkIds");
		params.put("homeworkId", mHomeworkId);
		params.put("contextIds", contextIds);
		// Only the first class in the list is used.
		params.put("classId", app.getClassList().get(0).getClassId());
		
		FeedBackModel feedBack = new FeedBackModel();
		feedBack.setAmount(mHomeworkCountFlag);
		feedBack.setDifficulty(mHomeworkDifficultyFlag);
		// The time is counted in minutes: hour index 2 and minute 30 give 2*60+30 = 150. Index 0
		// is the item "0", so skipping it adds nothing.
		int timeCost = 0;
		if (mHourPicker.getSeletedIndex() > 0) {
			timeCost += Integer.valueOf(mHourPicker.getSeletedItem().trim()) * 60;
		}
		if (mMinPicker.getSeletedIndex() > 0) {
			timeCost += Integer.valueOf(mMinPicker.getSeletedItem().trim());
		}
		// When neither star rating was given, the time is sent as 0 even if the wheels were moved.
		if (mHomeworkCountFlag == 0 && mHomeworkDifficultyFlag == 0) {
			timeCost = 0;
		}
		feedBack.setTimeCost(timeCost);
		
		RequestCommitModel requestCommitModel = new RequestCommitModel();		
		requestCommitModel.setFeedback(feedBack);		
		requestCommitModel.setAttachInfoList(attachInfoList);			
		requestCommitModel.setFromApp(1);			
		// content is also read by jsonFromCommitResult, so it must be set before any response is
		// handled.
		content = "";
		LogUtil.error(TAG,"homeworkcommit content is "+mHomeworkContent);
        /*
			文本内容的转义
		 */
		content = Util.escapeJavaString(mHomeworkContent);
		requestCommitModel.setContent(content);
		Gson gson = new Gson();										
		String json = gson.toJson(requestCommitModel);
		LogUtil.error(TAG,"requestCommitModel to json "+json);		
		
		try {
			// The commit model JSON is URL-encoded as UTF-8. Java always supports UTF-8, so the
			// catch is not expected to run; if it did, "commitModel" would be missing from params.
			params.put("commitModel", URLEncoder.encode(json, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.error("生成接口参数完成 610行","接口参数为字符串json："+json);
		
		// A fresh token per request. It is passed to the no-attachment call and to
		// setTimeOutProcess, so a TIME_OUT can hand it to cancelHomeworkCommit.
		Object obj = new Object();
		// With attachments, any response counts as MSG_ASYNC_SUCCESS without being parsed. Without
		// them, the response is parsed by jsonFromCommitResult. Both routes post to mHandler, so
		// the UI work runs on the main looper.
		if(attachInfoList.size()>0){
			mCommit.homeworkCommit(params, attachments, attachInfoList, attachs, new Gson().toJson(attachInfoList),fromType,new ResultCallback<String>(){   
	
				@Override
				public void onResponse(String response) {
					mHandler.obtainMessage(MSG_ASYNC_SUCCESS).sendToTarget();
				}
	
				@Override
				public void onError(Request request, Exception e) {
					mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				}
				
			},1,"-1",homeworkTitle);
		} else {
			mCommit.homeworkCommit(params, new ResultCallback<String>(){   
	
				@Override
				public void onResponse(String response) {
					jsonFromCommitResult(response);
				}
	
				@Override
				public void onError(Request request, Exception e) {				
						mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				}
				
			}, obj,1,homeworkTitle);
		}
		
		// The timeout timer starts after the request is dispatched in either branch.
		setTimeOutProcess(obj);
	}
		
	private void deleteInfoCache() {
		//清除本地缓存
        cacheUtils.deleteCache(cache_name);
	}
	
	/**
	 * Acts only for the first outcome of a submission: it dismisses the dialog, shows the message,
	 * marks the submission finished and stops the timer. The screen stays open, and mHandler has
	 * already re-enabled submit, so the user can retry.
	 */
	private void commitFailure(String failureMsg) {
		if (!isFinished) {
			DialogUtil.cancelDialog(mLoadingDialog);
			ToastUtil.showNoticeToast(HomeworkCommitStepTwoView.this, failureMsg);
			isFinished = true;
			if (timer!=null) {
				timer.cancel();
			}						
		}
	}

	/**
	 * Dismisses the loading dialog so it does not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		DialogUtil.cancelDialog(mLoadingDialog);
		mLoadingDialog = null;
		super.onDestroy();
	}
	
	/**
	 * Bound to the main looper, so messages posted from request callbacks or the Timer thread
	 * update views on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Runs for every message, success and timeout included: pending files are dropped and
			// submit becomes clickable again.
			attachments.clear();
    		mSubmitText.setClickable(true);
			switch (msg.what) {
				case MSG_SUCCESS: {
					if (!isFinished) {
						deleteInfoCache();

						// obj carries the FeedModel built by jsonFromCommitResult or
						// parseCardInfoResponse.
						FeedModel feed = (FeedModel) msg.obj;
						DialogUtil.cancelDialog(mLoadingDialog);
						ToastUtil.showHookToast(HomeworkCommitStepTwoView.this,
								getResources().getString(R.string.homework_commit_success));
						EventBus.getDefault().post(new BaseEvents(EventsConfig.HOMEWORK_COMMIT_DONE, feed));
						EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND_TASK, feed));
						// 若有标签，更新标签
						if (feed.getLabels() != null && feed.getLabels().size() > 0) {
							EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND_LABEL, feed.getLabels()));
						}
						EventBus.getDefault().post(new BaseEvents(EventsConfig.FINISH_HOMEWORK_COMMIT));
						finish();
						isFinished = true;
						if (timer!=null) {
							timer.cancel();
						}
					}
					break;
				}
				
				case MSG_FAILURE: {
					commitFailure(getResources().getString(R.string.homework_commit_fail));
					break;
				}
				
				// obj is the request token from setTimeOutProcess; in the answer-card path the
				// message comes from sendEmptyMessageDelayed and carries none.
				case TIME_OUT: {
					if (!isFinished) {
						mCommit.cancelHomeworkCommit(msg.obj);
						DialogUtil.cancelDialog(mLoadingDialog);
						ToastUtil.showErrorToast(HomeworkCommitStepTwoView.this, getResources().getString(R.string.homework_commit_timeout));
						isFinished = true;
					}
					
					break;
				}
				case HOMEWORK_DELETE: {//已经删除
					commitFailure(getResources().getString(R.string.homework_already_delete));
		        	break;
		        }
				
				case HOMEWORK_COMMIT_REPEAT: {//重复提交
					commitFailure(getResources().getString(R.string.homework_commit_repeat));
					break;
				}
				
				case MSG_BEFORE_JOIN: {
					commitFailure(getResources().getString(R.string.homework_commit_before_join));
					break;
				}
				// The attachment path reports only a minimal feed: the id is parsed from
				// mHomeworkId and the uploading status is set to 2.
				case MSG_ASYNC_SUCCESS:{
					
					if (!isFinished) {
						deleteInfoCache();

						DialogUtil.cancelDialog(mLoadingDialog);
						FeedModel feedModel=new FeedModel();
						feedModel.setId(Integer.valueOf(mHomeworkId));
						feedModel.setUploadingStatus(2);
						EventBus.getDefault().post(new BaseEvents(EventsConfig.UPDATE_UPLOAD_STATUS,feedModel));

						EventBus.getDefault().post(new BaseEvents(EventsConfig.FINISH_HOMEWORK_COMMIT));
						finish();
						isFinished = true;
						if (timer!=null) {
							timer.cancel();
						}
					}
				
					break;
				}
			}
		};
	};
	
	/**
	 * Resets all five stars to gray, then lights the first N in yellow, where N is
	 * mHomeworkCountFlag, and shows label N-1. Making the label visible is what checkCanCommit
	 * treats as "rated". A flag of 0 leaves every star gray and the text unchanged.
	 */
	public void homeworkCountListener() {
		mCountStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mCountStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mCountStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mCountStar4.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mCountStar5.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mHomeworkCountText.setVisibility(View.VISIBLE);
		mSubmitText.setClickable(false);
		mSubmitText.setTextColor(getResources().getColor(R.color.transparent40));
		checkCanCommit();
		
		switch (mHomeworkCountFlag) {
		case 1:
			mCountStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkCountText.setText(mHomeworkCountString[0]);
			break;
		case 2:
			mCountStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkCountText.setText(mHomeworkCountString[1]);
			break;
		case 3:
			mCountStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkCountText.setText(mHomeworkCountString[2]);
			break;
		case 4:
			mCountStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar4.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkCountText.setText(mHomeworkCountString[3]);
			break;
		case 5:
			mCountStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar4.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mCountStar5.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkCountText.setText(mHomeworkCountString[4]);
			break;
		}
	}
	
	/**
	 * Same star and label logic as homeworkCountListener, driven by mHomeworkDifficultyFlag and
	 * the difficulty labels.
	 */
	public void homeworkDifficultyListener() {
		mDifficultyStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mDifficultyStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mDifficultyStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mDifficultyStar4.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mDifficultyStar5.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_gray));
		mHomeworkDifficultyText.setVisibility(View.VISIBLE);
		mSubmitText.setClickable(false);
		mSubmitText.setTextColor(getResources().getColor(R.color.transparent40));
		checkCanCommit();
		
		switch (mHomeworkDifficultyFlag) {
		case 1:
			mDifficultyStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkDifficultyText.setText(mHomeworkDifficultyString[0]);
			break;
		case 2:
			mDifficultyStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkDifficultyText.setText(mHomeworkDifficultyString[1]);
			break;
		case 3:
			mDifficultyStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkDifficultyText.setText(mHomeworkDifficultyString[2]);
			break;
		case 4:
			mDifficultyStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar4.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkDifficultyText.setText(mHomeworkDifficultyString[3]);
			break;
		case 5:
			mDifficultyStar1.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar2.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar3.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar4.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mDifficultyStar5.setImageDrawable(getResources().getDrawable(R.drawable.ico_star_yellow));
			mHomeworkDifficultyText.setText(mHomeworkDifficultyString[4]);
			break;
		}
	}
	
	/**
	 * Enables submit only when both rating labels are visible, the time wheels are shown and the
	 * total is above zero minutes; 0 hours and 0 minutes gives 0 and leaves submit disabled. It
	 * never disables the button itself, so callers disable it first.
	 */
	public void checkCanCommit() {
		int timeCost = 0;
		if (mHourPicker.getSeletedIndex() > 0) {
			timeCost += Integer.valueOf(mHourPicker.getSeletedItem().trim()) * 60;
		}
		if (mMinPicker.getSeletedIndex() > 0) {
			timeCost += Integer.valueOf(mMinPicker.getSeletedItem().trim());
		}
		if (mHomeworkCountText.getVisibility() == View.VISIBLE
				&& mHomeworkDifficultyText.getVisibility() == View.VISIBLE
				&& mTimerLayout.getVisibility() == View.VISIBLE
				&& timeCost > 0) {
			mSubmitText.setClickable(true);
			mSubmitText.setTextColor(getResources().getColor(R.color.header_back_text_color));
		}
	}
	
	public void buttonClick(View v) {
		LogUtil.createEventLog();
		switch (v.getId()) {
		// Only the back id is handled; it closes the screen without submitting.
		case R.id.back:{
			finish();
			break;
		}

		}
	}
	
	/**
	 * Cancels any dialog already showing, so at most one loading dialog is referenced at a time.
	 */
	private void showLoadingDialog(String str) {
		if (mLoadingDialog != null) {
			DialogUtil.cancelDialog(mLoadingDialog);
		}
		mLoadingDialog = DialogUtil.createLoadingDialog(HomeworkCommitStepTwoView.this, str);
		mLoadingDialog.show();
	}

    /**
     * When offline, it closes the dialog opened by homeworkSubmit and re-enables submit, because
     * no handler message will arrive to do so.
     */
    private void doCommitAnswerCard() {
    	if (!Util.isNetOn()) {
    		NetAlertEnum.NO_NET.showToast();
    		DialogUtil.cancelDialog(mLoadingDialog);
    		mSubmitText.setClickable(true);
    	} else {
    		// After the request is sent, any older TIME_OUT is removed so only this submission's
    		// 60-second deadline is pending.
    		doCardInfoCommit();
        	isFinished = false;
        	if (mHandler.hasMessages(TIME_OUT)) {
        		mHandler.removeMessages(TIME_OUT);
        	}
        	mHandler.sendEmptyMessageDelayed(TIME_OUT, TIME_LIMIT);
    	}
    }
    
	/**
	 * Clears the three parallel lists, then refills them by source: a recording plus an optional
	 * cover image, album or camera pictures, or a video. Any other "from" value leaves them empty,
	 * which sends homeworkCommit down its no-attachment branch.
	 */
	private void getAttaches() {
		attachInfoList.clear();
		attachments.clear();
		attachs.clear();
		if (FROM_RECORD.equals(from)) {
			fromType = 2;
			//录音
			File recordfile = new File(recordUrl);
			recordProcess(recordfile);
			if (!StringUtil.isBlank(recordImageUrl)) {
				File recordImagefile = new File(recordImageUrl);
				attachments.add(recordImagefile);
				AttachInfoModel attachInfoModel = new AttachInfoModel(0, 3, 0, 1, 0);
				attachInfoModel.setFileName(recordImagefile.getName());
				attachInfoList.add(attachInfoModel); 
				attachs.add(new FeedAttachmentModel(recordImagefile.getName(), 
						"file://"+recordImageUrl, "file://"+recordImageUrl, 
						"file://"+recordImageUrl, 0, 0));
			}
		} else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) {
			fromType = 3;
			int index = 0;
			for (PicModel pic: mPiclist) {
				// Pictures whose getFrom() is 0 are skipped, and index counts only the included
				// ones; getFrom values 1, 0, 2 give indexes 0 and 1.
				if (pic.getFrom() != 0) {
					File file = new File(pic.getUrl());
					attachments.add(file);
					AttachInfoModel attachInfoModel = new AttachInfoModel(0, 3, 0, index, 0);
					attachInfoModel.setFileName(file.getName());
					attachInfoList.add(attachInfoModel); 
					attachs.add(new FeedAttachmentModel(file.getName(), "file://"+pic.getUrl(), 
							"file://"+pic.getUrl(), "file://"+pic.getUrl(), 0, 0));
					index++;
				}
			}
		} else if (FROM_VIDEO.equals(from)) {
			fromType = 1;
			File video = new File(videoUrl);
			attachments.add(video);
			AttachInfoModel attachInfoModel = new AttachInfoModel(2, 3, videoLength, 0, 0);
			attachInfoModel.setFileName(video.getName());
			attachInfoList.add(attachInfoModel); 
			attachs.add(new FeedAttachmentModel(video.getName(), 
					"file://"+videoUrl.substring(0, videoUrl.length()-4)+".png", 
					"file://"+videoUrl, "file://"+videoUrl, 2, videoLength));
		}
	}
	
	/**
	 * Uploads recordfile, which is the oral recording for types 5 and 6, while the displayed feed
	 * attachment always uses recordUrlMp3 for both its name and its paths.
	 */
	private void recordProcess(File recordfile) {
		attachments.add(recordfile);
		AttachInfoModel attachInfoModel = new AttachInfoModel(1, 3, recordLength, 0, 0);
		attachInfoModel.setFileName(recordfile.getName());
		attachInfoList.add(attachInfoModel); 
		attachs.add(new FeedAttachmentModel(new File(recordUrlMp3).getName(), 
				recordUrlMp3, recordUrlMp3, recordUrlMp3, 1, recordLength));
	}
	
	private static final String TAG = "HomeworkCommitStepTwoView";
	private String content;
	private String homeworkTitle="";
    private HomeworkCardSubmitModel mAnswerCardModel;
	/**
	 * Parameters start from the answer-card model's own map. studentId is always the logged-in
	 * user here, unlike the parent check in homeworkCommit, and mHomeworkId is the "homework_id"
	 * value.
	 */
	private void doCardInfoCommit() {
		LogUtil.debug(TAG, "mAnswerCardModel: " + mAnswerCardModel);
		Map<String, String> params = mAnswerCardModel.toRequestParamsMap();
		params.put("studentId", EClassApplication.getApplication().getCurrentUser().getUserId());
		params.put("homeworkId", mHomeworkId);
		params.put("contextIds", contextIds);
		params.put("classId", app.getClassList().get(0).getClassId());
		Object obj = new Object();
		// With no attachment files, attachInfo is cleared and the response is parsed by
		// parseCardInfoResponse; otherwise the files are copied in and their metadata converted.
		if (Util.isEmptyList(mAnswerCardModel.attachments)) {
			mAnswerCardModel.attachInfo.clear();
			mCommit.homeworkCommit(params, new ResultCallback<String>() {

                @Override
                public void onResponse(String response) {
                    parseCardInfoResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    isFinished = false;
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                }

            }, obj, 2,homeworkTitle);
		} else {
			attachments.clear();
			attachments.addAll(mAnswerCardModel.attachments);
			// getAttachInfoList reads attachments by index, so the addAll just above must run
			// first.
			attachInfoList = getAttachInfoList(mAnswerCardModel.attachInfo);
			mCommit.homeworkCommit(params, attachments, attachInfoList, attachs, new Gson().toJson(attachInfoList),fromType,new ResultCallback<String>(){

				@Override
				public void onResponse(String response) {
					mHandler.obtainMessage(MSG_ASYNC_SUCCESS).sendToTarget();
				}

				@Override
				public void onError(Request request, Exception e) {
					mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				}
				
			}, 2, String.valueOf(getIntent().getIntExtra("error_rate", -1)),homeworkTitle);
		}
	}
	
	/**
	 * Converts each answer-card item and takes its file name from the attachment at the same
	 * index, so attachInfo must not be longer than attachments. When Util.isEmptyList reports the
	 * input empty, an empty list is returned.
	 */
	private ArrayList<AttachInfoModel> getAttachInfoList(
			ArrayList<HomeworkCardAttachInfoItemModel> attachInfo) {
		ArrayList<AttachInfoModel> list = new ArrayList<AttachInfoModel>();
		if (!Util.isEmptyList(attachInfo)) {
			for (int i = 0; i < attachInfo.size(); i ++) {
				HomeworkCardAttachInfoItemModel ai = attachInfo.get(i);
				AttachInfoModel item = new AttachInfoModel(
						ai.type, ai.homeworkAttachType, ai.duration, 
						ai.index, ai.questionIndex
				);
				item.setFileName(attachments.get(i).getName());
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * A statusCode of 0 builds the FeedModel from result.feedModel with Gson and adds the commit
	 * id, content, time, users, error rate and an assign id parsed from "homework_id". Other codes
	 * go to processStatusExcep. On a JSONException only a toast with the raw response is shown and
	 * no handler message is posted.
	 */
	private void parseCardInfoResponse(final String response) {
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			int statusCode = jsonObject.getInt("statusCode"); 
			if (statusCode == 0) {
				FeedModel feedModel = new FeedModel();
				JSONObject result = jsonObject.getJSONObject("result");
				Gson gson = new Gson();
				Type type = new TypeToken<FeedModel>(){}.getType();
				JSONObject model = result.getJSONObject("feedModel");
				feedModel = gson.fromJson(model.toString(), type);
				feedModel.setHomeworkCommitId(result.getString("homeworkCommitId"));
				
				LogUtil.info(TAG, "FeedModel: " + feedModel);
				feedModel.setContent(content);
				feedModel.setCreateTime(System.currentTimeMillis());
				feedModel.setCurUser(app.getCurrentUser());
				feedModel.setOwner(app.getCurrentUser());

				LogUtil.debug(TAG, "err_rate = " + getIntent().getIntExtra(
						"error_rate", -1));
				feedModel.setSubjectErrorRate(String.valueOf(getIntent().getIntExtra(
						"error_rate", -1)));
				
				HomeworkAssignGetModel assignNew = new HomeworkAssignGetModel();
				assignNew.setHomeworkAssignId(Integer.valueOf(getIntent().getStringExtra("homework_id")));
				assignNew.setContent(content);
				feedModel.setHomeworkAssignNew(assignNew);
				isFinished = false;
				mHandler.obtainMessage(MSG_SUCCESS, feedModel).sendToTarget();
			} else {
				isFinished = false;
				processStatusExcep(statusCode);
			}
		} catch (JSONException ex) {  
			Toast.makeText(this, "返回数据解析异常: " + response, Toast.LENGTH_SHORT).show();
		} 
	}
	
	/**
	 * Server status codes that processStatusExcep maps to their own handler messages.
	 */
	private static final int MSG_STATUS_ERROR_HOMEWORK_COMMIT_REPEAT = -4013;
    private static final int MSG_STATUS_ERROR_HOMEWORK_DELETE = -4015;
    private static final int MSG_STATUS_ERROR_HOMEWORK_BEFORE_JOIN = -4030;
	/**
	 * Maps each known code to its message. The deleted case also posts DELETE_ASSIGN_HOMEWORK
	 * carrying mMediaHomeworkId, and any other code becomes a generic failure.
	 */
	private void processStatusExcep(int statusCode) {
		if (statusCode == MSG_STATUS_ERROR_HOMEWORK_COMMIT_REPEAT) {
        	mHandler.obtainMessage(HOMEWORK_COMMIT_REPEAT).sendToTarget();
        } 
        else if (statusCode == MSG_STATUS_ERROR_HOMEWORK_DELETE) {
        	EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, Integer.valueOf(mMediaHomeworkId)));
        	mHandler.obtainMessage(HOMEWORK_DELETE).sendToTarget();
        }
        else if (statusCode == MSG_STATUS_ERROR_HOMEWORK_BEFORE_JOIN) {
        	mHandler.obtainMessage(MSG_BEFORE_JOIN).sendToTarget();
        }
        else {
        	mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
        }
	}
	
	/**
	 * Gson target for the plain commit response; the field names must match the JSON keys.
	 */
	class FeedResult {
		public Result result;
		public int statusCode;
		public String statusMsg;
	}
	
	class Result {
		public FeedModel feedModel;
		/**
		 * Parsed as an int here and turned into a String for the FeedModel.
		 */
		public int homeworkCommitId;
	}
	
	ResultCallback<String> callBack=new ResultCallback<String>(){

        @Override
        public void onResponse(String response) {

            if (!TextUtils.isEmpty(response)) {
                jsonFromCommitResult(response);
            }
        }

        @Override
        public void onError(Request request, Exception e) {

        }

    };
	/**
	 * An empty string is reported as a failure, and a non-zero status goes to processStatusExcep.
	 * Otherwise the server feed is completed with the local attachs, content, fromApp 1, the
	 * current user and an owner built by role, and the assign id is parsed from "homeworkIds".
	 */
	private void jsonFromCommitResult(String result) {
		if (result.equals("")) {
			LogUtil.error("获取result的result为空字符串有问题1211 行", result);
			mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
		} else {
			LogUtil.error("获取result的result非空开始执行 1214行", result);
			Gson gson = new Gson();
			FeedResult addResult = gson.fromJson(result, FeedResult.class);
			if (addResult.statusCode != 0) {
				LogUtil.error("获取statusCode不为0 1218行", addResult.statusCode+"");
				processStatusExcep(addResult.statusCode);
			} else {
				LogUtil.error("获取statusCode为0 1224行", "进行结果解析生feedModel");
				Result feedRes = addResult.result;
				FeedModel feedModel = feedRes.feedModel;
				feedModel.setHomeworkCommitId(String.valueOf(feedRes.homeworkCommitId));
				feedModel.setAttachments(attachs);
				feedModel.setContent(content);
				feedModel.setCreateTime(System.currentTimeMillis());
				feedModel.setFromApp(1);
				feedModel.setCurUser(app.getCurrentUser());
				UserModel fromUser = EClassApplication.getApplication().buildUserModelByRole();
				feedModel.setOwner(fromUser);
				HomeworkAssignGetModel assignNew = new HomeworkAssignGetModel();
				assignNew.setHomeworkAssignId(Integer.valueOf(getIntent().getStringExtra("homeworkIds")));
				assignNew.setContent(content);
				feedModel.setHomeworkAssignNew(assignNew);
				mHandler.obtainMessage(MSG_SUCCESS, feedModel).sendToTarget();
				LogUtil.error("获取statusCode为0 1241行", "结果解析成功，完成提交");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.createEventLog();
		switch (v.getId()) {
		// Submit disables itself before submitting, so repeated taps cannot start a second
		// request; mHandler or the early-exit paths make it clickable again.
		case R.id.post_save: {
			mSubmitText.setClickable(false);
			homeworkSubmit();
			break;
		}
		case R.id.homework_count_star1: {
			
			homeworkQuantity(1);
			break;
		}
		case R.id.homework_count_star2: {
			
			homeworkQuantity(2);
			break;
		}
		case R.id.homework_count_star3: {
			
			homeworkQuantity(3);
			break;
		}
		case R.id.homework_count_star4: {
			
			homeworkQuantity(4);
			break;
		}
		case R.id.homework_count_star5: {
			
			homeworkQuantity(5);
			break;
		}
		case R.id.homework_difficulty_star1: {
			
			homeworkDifficuly(1);
			break;
		}
		case R.id.homework_difficulty_star2: {

			homeworkDifficuly(2);
			break;
		}
		case R.id.homework_difficulty_star3: {

			homeworkDifficuly(3);
			break;
		}
		case R.id.homework_difficulty_star4: {

			homeworkDifficuly(4);
			break;
		}
		case R.id.homework_difficulty_star5: {

			homeworkDifficuly(5);
			break;
		}
		case R.id.homework_cost_time_layout: {

			homeworkCostTime();
			break;
		}
		}
	}
	
	/**
	 * The flag is stored at once and the star refresh is posted with runOnUiThread, which runs it
	 * immediately when already on the UI thread.
	 */
	private void homeworkQuantity(final int quantityLevel) {
		mHomeworkCountFlag = quantityLevel;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				homeworkCountListener();
			}
		});
	}
	
	private void homeworkDifficuly(final int difficultyLevle) {
		mHomeworkDifficultyFlag = difficultyLevle;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				homeworkDifficultyListener();
			}
		});
	}
	
	/**
	 * Acts only while the wheels are INVISIBLE: it reveals them and shows "2小时" to match the hour
	 * wheel's starting index. Once they are visible, later taps do nothing.
	 */
	private void homeworkCostTime() {
		if (mTimerLayout.getVisibility() == View.INVISIBLE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTimerTitleLayout.setVisibility(View.VISIBLE);
					mTimerLayout.setVisibility(View.VISIBLE);
					mHomeworkCostTimeText.setTextColor(getResources().getColor(R.color.banner_color));
					mHomeworkCostTimeText.setText("2小时");
					mSubmitText.setClickable(false);
					mSubmitText.setTextColor(getResources().getColor(R.color.transparent40));
					checkCanCommit();
				}
			});
		}
			
	}
	
	private void homeworkSubmit() {

		// An offline login status logs the user out instead of submitting.
		if (app.checkOfflineStatus()) {
            Util.hideKeyboardLayout(mSubmitText);
            ToastUtil.showNoticeToast(this, R.string.msg_online_logout);
            EClassApplication.getApplication().logout(this);
            return;
        }
		// The answer-card path computes the feedback the same way as homeworkCommit: minutes from
		// the wheels, forced to 0 when neither rating was given.
		if (mAnswerCardModel != null) {
			mAnswerCardModel.feedback.amount = mHomeworkCountFlag;
			mAnswerCardModel.feedback.difficulty = mHomeworkDifficultyFlag;
			int timeCost = 0;
			if (mHourPicker.getSeletedIndex() > 0) {
				timeCost += Integer.valueOf(mHourPicker.getSeletedItem().trim()) * 60;
			}
			if (mMinPicker.getSeletedIndex() > 0) {
				timeCost += Integer.valueOf(mMinPicker.getSeletedItem().trim());
			}
			if (mHomeworkCountFlag == 0 && mHomeworkDifficultyFlag == 0) {
				timeCost = 0;
			}
			mAnswerCardModel.feedback.timeCost = timeCost;
			showLoadingDialog(getResources().getString(R.string.homework_commiting));
			doCommitAnswerCard();
		} else {
			if (!Util.isNetOn()) {
				NetAlertEnum.NO_NET.showToast();
				mSubmitText.setClickable(true);
			} else {
				isFinished = false;
				String feedContentString = mHomeworkContent;
				if(feedContentString.length()>MAXCONTENT)
				{
					ToastUtil.showNoticeToast(this, getResources().getString(R.string.feed_content_overlimit));
					mSubmitText.setClickable(true);
				}
				else
				{
					showLoadingDialog(getResources().getString(R.string.homework_commiting));
					
					// getAttaches must run first, because homeworkCommit picks its branch from the
					// size of attachInfoList.
					getAttaches();
					homeworkCommit();
				}
			}
		}
	}
	
	/**
	 * Each call makes a new Timer that fires once after TIME_LIMIT on its own thread and passes
	 * the request token to mHandler on the main looper.
	 */
	private void setTimeOutProcess(final Object obj) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				timeOutMsg.obj = obj;
				mHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
}
