/*
 * Shows one homework's answer card and moves it through answering, teacher review and viewing a
 * finished review, picking the mode from the card_flag extra and the current user's role. onCreate
 * sets mState and starts one of three GET requests. Each response is parsed into a model, saved
 * into the shared DataForAnswerCard, and turned into mDataList: per-question card data keyed by
 * type (1 CardChoiceData, 2 CardMultiChoiceData, 3 CardJudgmentData, 4 CardSubjectiveData, 5
 * CardComplexData) that HomeworkCardAdapter renders. In the answering state the right top-bar
 * button builds a submit model and an error rate for HomeworkCommitStepTwoView. In the review
 * state it checks grading and posts an appraise model.
 */
package com.iflytek.eclass.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.HomeworkCardAdapter;
import com.iflytek.eclass.adapters.HomeworkCardPicGridAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.databody.CardAttachmentData;
import com.iflytek.eclass.databody.CardBaseQuestionData;
import com.iflytek.eclass.databody.CardChoiceData;
import com.iflytek.eclass.databody.CardComplexData;
import com.iflytek.eclass.databody.CardJudgmentData;
import com.iflytek.eclass.databody.CardMultiChoiceData;
import com.iflytek.eclass.databody.CardSubjectiveData;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.BasicRetModel2;
import com.iflytek.eclass.models.DataForAnswerCard;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkCardAppraiseModel;
import com.iflytek.eclass.models.HomeworkCardAttachItemModel;
import com.iflytek.eclass.models.HomeworkCardCheckedModel;
import com.iflytek.eclass.models.HomeworkCardDetailModel;
import com.iflytek.eclass.models.HomeworkCardQuestionItemAppraiseModel;
import com.iflytek.eclass.models.HomeworkCardQuestionItemCheckedModel;
import com.iflytek.eclass.models.HomeworkCardQuestionItemModel;
import com.iflytek.eclass.models.HomeworkCardQuestionItemSubmittedModel;
import com.iflytek.eclass.models.HomeworkCardSubmitModel;
import com.iflytek.eclass.models.HomeworkCardSubmitQuestionModel;
import com.iflytek.eclass.models.HomeworkCardSubmittedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.ListUtils;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 作用: 答题卡页面(家长端，教师端通用)。
 * 这里指的答题卡是一份作业习题的集合；
 * 答题卡数据通过TransDataManager共享，在本activity销毁时移除。
 */
public class HomeworkCardActivity extends InsideActivity implements
		View.OnClickListener {

	/**
	 * Also sent as the "src" extra to the next-step page, so that page can tell where it was
	 * opened from.
	 */
	private final String TAG="HomeworkCardActivity";
	private TopBar mTopBar;
	/** 批阅等级按钮区域 */
	private LinearLayout layout_summary;
	private Button summary1;
	private Button summary2;
	private Button summary3;
	private Button summary4;
	/**
	 * Built once in initDialog and reused by changeApprise for every subjective question;
	 * onDestroy dismisses it and clears the reference.
	 */
	private Dialog markDialog;
	private LoadingDialog mLoadingDialog;
	/**
	 * The three grading options inside markDialog; changeApprise rebinds their listeners on each
	 * call so they act on the latest question position.
	 */
	private LinearLayout dialogButton1;
	private LinearLayout dialogButton2;
	private LinearLayout dialogButton3;
	private ListView listview;
	/**共享给其他页面的答题卡数据*/
	private DataForAnswerCard dataForAnswerCard;
	private CommonAttachView commonAttachView;
	private TextView mPublishAnswerText;
	private TextView mContentText;
	/**HomeworkCardActivity状态*/
	private int mState;
	/** 未作答，card_flag为0*/
	private static final int STATE_NOT_ANSWER = 1;
	/** 已提交，card_flag为1且非老师或非作业创建者*/
	private static final int STATE_ANSWERED = 2;
	/** 老师讲评作业，card_flag为1*/
	private static final int STATE_NOT_APPRAISE = 3;
	/** 查看已经讲评的作业，card_flag为2*/
	private static final int STATE_APPRAISED = 4;
	/**
	 * Questions in server order, one entry per recognised type; all checks, the error rate and
	 * both outgoing models walk this list by index.
	 */
	private ArrayList<CardBaseQuestionData> mDataList;
	/** 作业id*/
	private String mHomeworkId;
	/** 作业提交id*/
	private String mHomeworkCommitId;
	private EClassApplication app;

	/**
	 * Created only in initAdapter, so it stays null until a response with at least one question
	 * has been processed.
	 */
	private HomeworkCardAdapter adapter;
	/** 学生id，未作答时不读取*/
	private String mStudentId;
	/** 教师端批阅老师身份时，可修改为每份作业批阅等级 */
	private int summary = 0;
	/**
	 * Extra keys used both to read this page's intent and to forward the same values to
	 * HomeworkLibraryActivity.
	 */
	public static final String NAME_CARD_FLAG = "card_flag";
	public static final String NAME_HOMEWORK_ID = "homework_id";
	public static final String NAME_HOMEWORK_COMMIT_ID = "homework_commit_id";
	public static final String NAME_STUDENT_ID = "student_id";
	public static final String NAME_TITLE = "title";
	/**
	 * Result code set when the commit-finished event arrives, telling the caller that the homework
	 * was handed in.
	 */
	public static final int HOMEWORK_COMMIT_SUCCESS = 10;
	/**
	 * Extra key for the origin marker; a nonzero value adds the analysis button to the top bar.
	 */
	private static final String FROM="from";
	/**
	 * Key under which AlbumView returns the chosen picture paths to onActivityResult.
	 */
	public static final String URLS = "urls";
	private String mTitle;
	/** 公开级别，为2时非老师不可查看他人作业*/
	private int publevel;
	/**
	 * Formatted answer-publish time, set only while that time is still ahead for a non-teacher in
	 * answered mode; null means no waiting is needed.
	 */
	private String pubTime = null;
	/**
	 * Index in mDataList of the subjective question waiting for picked photos; -1 until addNewPic
	 * runs.
	 */
	private int adapterposition = -1;
	private HomeworkCardPicGridAdapter homeworkCardPicGridAdapter = null;
	
	/**非0时表示从作业库界面跳转过来*/
	private int fromHomeworkLib = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_card_view);
		/**存储共享数据*/
		dataForAnswerCard = new DataForAnswerCard();
		// Stored before any request starts so each response handler can fill the same object
		// through setModelOne/Two/Three; onDestroy removes the key again.
		TransDataManager.getInstance().store(TransDataManager.MyKey.DATA_GET_IN_HOMEWORK_CARD_ACTIVITY,dataForAnswerCard);
		// Falls back to -1 when the extra is missing; only the value 2 changes behaviour, and only
		// for non-teachers.
		publevel = getIntent().getIntExtra("IsPublic", -1);
		app = (EClassApplication) getApplicationContext();
		// Needed for onEventMainThread to receive events; paired with the unregister call in
		// onDestroy.
		EventBus.getDefault().register(this);
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		listview = (ListView) findViewById(R.id.listview);
		commonAttachView = (CommonAttachView) findViewById(R.id.attachview);
		// Builds the grading dialog up front so changeApprise only has to show it and rebind its
		// buttons.
		initDialog();
		mDataList = new ArrayList<CardBaseQuestionData>();

		layout_summary = (LinearLayout) findViewById(R.id.layout_summary);
		summary1 = (Button) findViewById(R.id.summary1);
		summary2 = (Button) findViewById(R.id.summary2);
		summary3 = (Button) findViewById(R.id.summary3);
		summary4 = (Button) findViewById(R.id.summary4);
		mPublishAnswerText = (TextView) findViewById(R.id.notice_text);
		mContentText = (TextView) findViewById(R.id.attach_text);

		summary1.setOnClickListener(this);
		summary2.setOnClickListener(this);
		summary3.setOnClickListener(this);
		summary4.setOnClickListener(this);

		if (getIntent() != null) {
			// Card flag 0 means not answered, 1 submitted, 2 already appraised; any other value
			// leaves mState at 0, so no request is sent and initTopBar sets no right button.
			int ret = getIntent().getIntExtra(NAME_CARD_FLAG, -1);
			dataForAnswerCard.setType(ret);
			mHomeworkId = getIntent().getStringExtra(NAME_HOMEWORK_ID);
			mHomeworkCommitId = getIntent().getStringExtra(
					NAME_HOMEWORK_COMMIT_ID);
			mTitle = getIntent().getStringExtra(NAME_TITLE);
			fromHomeworkLib = getIntent().getIntExtra(FROM, 0);
			//从作业库界面传递过来
			if(fromHomeworkLib!=0){
				mTopBar.setRightText("作业解析");
				mTopBar.setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.createEventLog();
						// pubTime is filled only by initCardSubmitted, so before that response
						// arrives, or for teachers, the check lets the user through.
						if (!isTeacher() && !TextUtils.isEmpty(pubTime)){
							ToastUtil.showNoticeToast(HomeworkCardActivity.this,
									String.format(getString(R.string.formater_analysis_not_public), pubTime));
							return;
						}
						Intent intent=new Intent();
						intent.setClass(HomeworkCardActivity.this, HomeworkLibraryActivity.class);
						intent.putExtra(NAME_HOMEWORK_ID, mHomeworkId);
						intent.putExtra(NAME_HOMEWORK_COMMIT_ID, mHomeworkCommitId);
						intent.putExtra(NAME_TITLE, mTitle);
						// The original card flag is forwarded under a different key so the library
						// page can tell which of the three modes the card was in.
						intent.putExtra("library_flag", getIntent().getIntExtra(NAME_CARD_FLAG, -1));
						intent.putExtra(NAME_STUDENT_ID, mStudentId);
						intent.putExtra(FROM, fromHomeworkLib);
						startActivity(intent);
						
					}
				});
			}
			if (ret == 0) {
				/**未作答*/
				mState = STATE_NOT_ANSWER;
				doGetAnswerCard();
			} else if (ret == 1) {
				// The student id is read only for flags 1 and 2, where it is the studentId
				// parameter of the request; for flag 0 it stays null.
				mStudentId = getIntent().getStringExtra(NAME_STUDENT_ID);
				// Teachers start as reviewers; initCardSubmitted later moves a teacher who did not
				// create the homework back to STATE_ANSWERED.
				if (isTeacher()) {
					mState = STATE_NOT_APPRAISE;
				} else {
					mState = STATE_ANSWERED;
					/**非老师且publevel为2时禁止查看*/
					if(publevel == 2){
						ToastUtil.showNoticeToast(this,R.string.msg_see_other_task_prohibited);
						finish();
					}
				}
				// The submitted card is fetched for both roles; the role only decides whether
				// grading controls stay active.
				doGetSubmittedCard();
			} else if (ret == 2) {
				mState = STATE_APPRAISED;
				mStudentId = getIntent().getStringExtra(NAME_STUDENT_ID);
				if (!isTeacher()) {
					if(publevel == 2){
						ToastUtil.showNoticeToast(this,R.string.msg_see_other_task_prohibited);
						finish();
					}
				}
				//如果是已经讲评了的从网络上获取
				doGetAppraisedCard();
				// Level buttons are made unclickable because initAppraisedLevel will mark the
				// stored level, and a finished review must not be changed.
				summary1.setClickable(false);
				summary2.setClickable(false);
				summary3.setClickable(false);
				summary4.setClickable(false);
			} else {
				LogUtil.error(TAG, "invalid \"card_flag\" value");
			}
			// The level area is shown for both review states; initCardSubmitted may hide it again
			// once the homework creator is known.
			if (mState==STATE_NOT_APPRAISE || mState==STATE_APPRAISED) {
				layout_summary.setVisibility(View.VISIBLE);
			}
			LogUtil.info(TAG, "ret = " + ret + ", mState = " + mState);
		}
		// Runs after mState is settled because it chooses the right button by state.
		initTopBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Compares the student id from the intent with the logged-in user; mStudentId must be
	 * non-null, which holds only for card flags 1 and 2.
	 */
	private boolean isStudentSelf() {
		return mStudentId.equals(EClassApplication.getApplication().getCurrentUser().getUserId());
	}

	/**
	 * The right button appears only when answering ("next step") or reviewing ("commit"); both
	 * cases are handled in the right_area branch of onClick.
	 */
	private void initTopBar() {
		mTopBar.init(true, R.string.homework_card_title, this);
		mTopBar.setLeftText(R.string.label_return);
		if (mState == STATE_NOT_ANSWER) {
			mTopBar.setRightText(R.string.next_step);
			mTopBar.setRightListener(this);
		} 
		else if (mState == STATE_NOT_APPRAISE) {
			mTopBar.setRightText(R.string.commit);
			mTopBar.setRightListener(this);
		}
	}

	/**
	 * Called after mDataList has been filled from a response; the adapter also receives mState so
	 * it can render the rows for the current mode.
	 */
	private void initAdapter() {
		adapter = new HomeworkCardAdapter(this, mDataList, mState);
		listview.setAdapter(adapter);
		refreshListView();
	}

	/**
	 * The grading dialog is full width and sized to its content, with its window y set to the
	 * display height; touching outside or pressing back cancels it.
	 */
	public void initDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_mark,
				null);
		markDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		markDialog
				.setContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = markDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置宽度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		markDialog.onWindowAttributesChanged(wl);
		markDialog.setCanceledOnTouchOutside(true);
		markDialog.setCancelable(true);

		// Cancel only closes the dialog, leaving the question's previous grade unchanged.
		Button cancle = (Button) markDialog.findViewById(R.id.button_cancel);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.createEventLog();
				markDialog.cancel();
			}
		});
		dialogButton1 = (LinearLayout) markDialog.findViewById(R.id.button1);
		dialogButton2 = (LinearLayout) markDialog.findViewById(R.id.button2);
		dialogButton3 = (LinearLayout) markDialog.findViewById(R.id.button3);
	}

	/**
	 * 为主观题添加图片 adapterposition是题目位置
	 */
	public void addNewPic(int adapterposition,HomeworkCardPicGridAdapter homeworkCardPicGridAdapter) {
		// Both values are kept in fields because the picked paths come back later in
		// onActivityResult, which must know which question and grid to update.
		this.adapterposition = adapterposition;
		this.homeworkCardPicGridAdapter = homeworkCardPicGridAdapter;
		Intent intent = new Intent(this, AlbumView.class);
		// A subjective question holds at most 9 pictures, so the picker limit is the remaining
		// room; for example 3 pictures already attached gives maxnum 6.
		intent.putExtra("maxnum",9-((CardSubjectiveData) mDataList.get(adapterposition)).piclist.size());
		intent.putExtra("from", AlbumView.FROM_HOMEWORK_CARD);
		// Request code 9 matches the case handled in onActivityResult.
		startActivityForResult(intent, 9);
	}

	/**
	 * Option 1 sets appraise to 3, option 2 to 2, and option 3 to 1; generateAppraiseModel later
	 * turns these into ret 1, 2 and 0.
	 */
	public void changeApprise(final int position) {
		markDialog.show();
		dialogButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.createEventLog();
				((CardSubjectiveData) mDataList.get(position)).appraise = 3;
				adapter.notifyDataSetChanged();
				markDialog.cancel();
			}
		});
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.createEventLog();
				((CardSubjectiveData) mDataList.get(position)).appraise = 2;
				adapter.notifyDataSetChanged();
				markDialog.cancel();
			}
		});
		dialogButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.createEventLog();
				((CardSubjectiveData) mDataList.get(position)).appraise = 1;
				adapter.notifyDataSetChanged();
				markDialog.cancel();
			}
		});
	}

	/**
	 * The tapped button is disabled to show it is the selected one, and the others are re-enabled.
	 * summary1 maps to 4 and summary4 to 1; initAppraisedLevel uses the reverse mapping to restore
	 * a saved level.
	 */
	public void changeSummary(View v) {
		switch (v.getId()) {
		case R.id.summary1:
			summary1.setEnabled(false);
			summary2.setEnabled(true);
			summary3.setEnabled(true);
			summary4.setEnabled(true);
			summary = 4;
			break;
		case R.id.summary2:
			summary1.setEnabled(true);
			summary2.setEnabled(false);
			summary3.setEnabled(true);
			summary4.setEnabled(true);
			summary = 3;
			break;
		case R.id.summary3:
			summary1.setEnabled(true);
			summary2.setEnabled(true);
			summary3.setEnabled(false);
			summary4.setEnabled(true);
			summary = 2;
			break;
		case R.id.summary4:
			summary1.setEnabled(true);
			summary2.setEnabled(true);
			summary3.setEnabled(true);
			summary4.setEnabled(false);
			summary = 1;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so a cancelled picker leaves the question's pictures
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				/**
				 * 选择图片 存储选择图片的路径
				 */
				ArrayList<String> urls = intent.getStringArrayListExtra(URLS);
				// Each local path serves as both preview and thumbnail, since the picture has not
				// been uploaded yet.
				for (String str : urls) {
					CardAttachmentData data = new CardAttachmentData();
					data.previewUrl = str;
					data.thumbUrl = str;
					((CardSubjectiveData) mDataList.get(adapterposition)).piclist.add(data);
				}
				// The picture grid is refreshed first, then the outer list is re-measured, because
				// the added pictures can change the row's height.
				homeworkCardPicGridAdapter.notifyDataSetChanged();
				refreshListView();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public HomeworkCardAdapter getHomeworkCardAdapter() {
		return adapter;
	}
	
	/**
	 * 刷新ListView
	 */
	public void refreshListView() {
		// Called after content changes so the list view's height is recalculated from its
		// children.
		ListUtils.setListViewHeightBasedOnChildren(listview);
	}

	/**
	 * 处理批阅等级按钮和顶栏按钮点击：未作答时进入提交页面，老师批阅时提交批阅
	 */
	public void onClick(View v) {
		LogUtil.createEventLog();
		switch (v.getId()) {
		case R.id.summary1:
		case R.id.summary2:
		case R.id.summary3:
		case R.id.summary4:
			// Level buttons only act while reviewing; in the appraised state they are also made
			// unclickable in onCreate.
			if (mState==STATE_NOT_APPRAISE) {
				changeSummary(v);
			}
			break;
		case R.id.left_area:
			finish();
			break;
		case R.id.right_area:
			if (mState==STATE_NOT_ANSWER) {
				// With unanswered questions the user must confirm before continuing; a fully
				// answered card goes straight to the next step.
				if (!checkAllAnswered()) {
					showAlertDialog(R.string.msg_commit_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									startCommitStepTwoActivity();
								}
							});
				} 
				else {
					startCommitStepTwoActivity();
				}
			} else if (mState==STATE_NOT_APPRAISE) {
				// The loading dialog opened here is closed by doAppraiseAnswerCard on every
				// outcome, including the no-network case.
				if (checkAllAppraised()) {
					showLoadingDialog(getString(R.string.upload_waiting));
					doAppraiseAnswerCard();
				} 
				else {
					ToastUtil.showNoticeToast(this,
							R.string.msg_not_appraise_all);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only type 4 questions are checked for grades, and an overall level (summary nonzero) is also
	 * required. An empty or null list returns true without checking the level.
	 */
	private boolean checkAllAppraised() {
		boolean ret = true;
		if (!Util.isEmptyList(mDataList)) {
			for (int i = 0; i < mDataList.size(); i++) {
				if (mDataList.get(i).getType() == 4) {
					CardSubjectiveData data = (CardSubjectiveData) mDataList.get(i);
					if (!data.isAppraised()) {
						ret = false;
						break;
					}
				}
			}
			if(ret && summary == 0){
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Hands the built submit model, the error rate in percent, the homework id and the title to
	 * the commit step; the upload itself happens on that page.
	 */
	private void startCommitStepTwoActivity() {
		Intent intent = new Intent();
		intent.putExtra("card_detail_model", (generateSubmitModel()));
		intent.putExtra("error_rate", (calculateErrorRate()));
		intent.putExtra("src", TAG);
		intent.putExtra("homework_id", mHomeworkId);
		intent.putExtra("homeworktitle", mTitle);
		intent.setClass(this, HomeworkCommitStepTwoView.class);
		startActivity(intent);
	}

	@Override
	protected int onBackKeyPressed() {
		finish();
		return 0;
	}

	/**
	 * Called by EventBus on the main thread; when the commit page reports completion, this page
	 * closes with HOMEWORK_COMMIT_SUCCESS so its caller can refresh.
	 */
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		case EventsConfig.FINISH_HOMEWORK_COMMIT:
			setResult(HOMEWORK_COMMIT_SUCCESS);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		DialogUtil.cancelDialog(mLoadingDialog);
		if (markDialog != null) {
			markDialog.dismiss();
			markDialog = null;
		}
		// Removes the shared card data so it does not outlive this page; other pages can read it
		// only while this activity exists.
		TransDataManager.getInstance().remove(TransDataManager.MyKey.DATA_GET_IN_HOMEWORK_CARD_ACTIVITY);
	}

	/**
	 * The cancel choice only dismisses the dialog; confirmClickListener runs on the confirm
	 * choice.
	 */
	private void showAlertDialog(int msgid,
			DialogInterface.OnClickListener confirmClickListener) {
		ChooseDialog dialog = DialogUtil.createChooseDialog(this,
				getString(msgid), getString(R.string.cancel),
				getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, confirmClickListener);
		dialog.show();
	}

	/**
	 * Visits every question without stopping early; types 1 to 4 must each report an answer, while
	 * type 5 and unknown types are ignored. An empty list counts as fully answered.
	 */
	private boolean checkAllAnswered() {
		boolean ret = true;
		for (int i = 0; i < mDataList.size(); i++) {
			switch (mDataList.get(i).getType()) {
			case 1: {
				CardChoiceData choiceData = (CardChoiceData) mDataList.get(i);
				if (!choiceData.isAnswered()) {
					ret = false;
				}
				break;
			}
			case 2: {
				CardMultiChoiceData multiChoiceData = (CardMultiChoiceData) mDataList.get(i);
				if (!multiChoiceData.isAnswered()) {
					ret = false;
				}
				break;
			}
			case 3: {
				CardJudgmentData judgmentData = (CardJudgmentData) mDataList.get(i);
				if (!judgmentData.isAnswered()) {
					ret = false;
				}
				break;
			}
			case 4: {
				CardSubjectiveData subjectiveData = (CardSubjectiveData) mDataList.get(i);
				if (!subjectiveData.isAnswered()) {
					ret = false;
				}
				break;
			}
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Any earlier loading dialog is cancelled first, so only one is tracked in mLoadingDialog at a
	 * time.
	 */
	private void showLoadingDialog(String text) {
		DialogUtil.cancelDialog(mLoadingDialog);
		mLoadingDialog = DialogUtil.createLoadingDialog(this, text);
		mLoadingDialog.show();
	}

	/**
	 * Copies each attachment's name, URLs, type, duration and size into a FeedAttachmentModel and
	 * wraps them in a FeedModel, so the shared attachment view can show them.
	 */
	private void initAttachView(List<HomeworkCardAttachItemModel> attacheList,
			int fromApp) {
		FeedModel feed = new FeedModel();
		feed.setFromApp(fromApp);
		ArrayList<FeedAttachmentModel> attachs = new ArrayList<FeedAttachmentModel>();
		for (int i = 0; i < attacheList.size(); i++) {
			FeedAttachmentModel model = new FeedAttachmentModel(
					attacheList.get(i).attachName,
					attacheList.get(i).thumbUrl,
					attacheList.get(i).previewUrl,
					attacheList.get(i).downloadUrl, attacheList.get(i).type,
					attacheList.get(i).duration);
			model.setAttachSize(attacheList.get(i).size);
			attachs.add(model);
		}
		feed.setAttachments(attachs);
		feed.setTypeExt(1);
		commonAttachView.initdata(this, feed);
		commonAttachView.setVisibility(View.VISIBLE);
	}

	/**
	 * 未作答时直接根据题目初始化答题卡, 即显示创建初始界面
	 */
	private void initCardNew(
			HomeworkCardDetailModel homeworkCardDetailModel) {
		// The homework text and attachments are shown only when present; otherwise their views
		// keep their default visibility.
		if (!TextUtils.isEmpty(homeworkCardDetailModel.content)) {
			mContentText.setText(homeworkCardDetailModel.content);
			mContentText.setVisibility(View.VISIBLE);
		}
		if (homeworkCardDetailModel.attachList != null
				&& homeworkCardDetailModel.attachList.size() > 0) {
			initAttachView(homeworkCardDetailModel.attachList,
					homeworkCardDetailModel.fromApp);
		}
		if (homeworkCardDetailModel.questionCard != null) {
			List<HomeworkCardQuestionItemModel> ql = homeworkCardDetailModel.questionCard.questions;
			if (ql != null && ql.size() > 0) {
				for (int i = 0; i < ql.size(); i++) {
					HomeworkCardQuestionItemModel itemModel = ql.get(i);
					// Correct answers are converted from the keys only when keys are present;
					// without keys the item keeps the defaults of its class.
					if (itemModel.type == 1) {
						CardChoiceData choiceData = new CardChoiceData();
						choiceData.optionNum = itemModel.optionCount;
						if (!Util.isEmptyList(itemModel.keys)) {
							choiceData.correctAnwserList = CardChoiceData
									.convertKeys(itemModel.keys);
						}
						mDataList.add(choiceData);
					} 
					else if (itemModel.type == 2) {
						CardMultiChoiceData multiChoiceData = new CardMultiChoiceData();
						multiChoiceData.optionNum = itemModel.optionCount;
						if (!Util.isEmptyList(itemModel.keys)) {
							multiChoiceData.correctAnwserList = CardMultiChoiceData
									.convertKeys(itemModel.keys);
						}
						mDataList.add(multiChoiceData);
					} 
					else if (itemModel.type == 3) {
						CardJudgmentData judgmentData = new CardJudgmentData();
						if (!Util.isEmptyList(itemModel.keys)) {
							judgmentData.correctAnwser = CardJudgmentData.convertKeys(itemModel.keys);
						}
						mDataList.add(judgmentData);
					} 
					else if (itemModel.type == 4) {
						CardSubjectiveData subjectiveData = new CardSubjectiveData();
						mDataList.add(subjectiveData);
					}
				}
				// The adapter is created only when the card has at least one question; with none,
				// the list has no adapter.
				initAdapter();
			}
		}
	}

	private void initCardSubmitted(HomeworkCardSubmittedModel submittedModel) {
		// Every non-teacher, and every teacher who did not create the homework, is put in answered
		// mode, and the commit button and level area are hidden.
		if (!isHomeworkCreator(submittedModel.creator)) {
			mState = STATE_ANSWERED;
			mTopBar.setRightTextVisible(false);
			layout_summary.setVisibility(View.GONE);
		}
		if (submittedModel.answerCardGet != null) {
			// The publish time is computed only for non-teachers in answered mode; teachers always
			// see the answers.
			if (!isTeacher() && mState == STATE_ANSWERED) {
				pubTime = calculateTimeToPublish(submittedModel.serverTime,
						submittedModel.answerPubTime);
				if (pubTime != null) {
					mPublishAnswerText.setText(String.format(
							getString(R.string.formater_pub_text), pubTime));
					mPublishAnswerText.setVisibility(View.VISIBLE);
				}
			}

			List<HomeworkCardQuestionItemSubmittedModel> ql = submittedModel.answerCardGet.questionsAnswerList;
			if (ql != null && ql.size() > 0) {
				LogUtil.info("NYC", ql.toString());
				
				for (int i = 0; i < ql.size(); i++) {
					HomeworkCardQuestionItemSubmittedModel itemModel = ql.get(i);
					if (itemModel.type == 1) {
						// Types 1, 2, 3 and 5 receive pubTime, so the converters can take into
						// account whether the answers are published yet; type 4 does not receive
						// it.
						CardChoiceData choiceData = HomeworkCardQuestionItemSubmittedModel.toCardChoiceData(itemModel, pubTime);
						mDataList.add(choiceData);
					} 
					else if (itemModel.type == 2) {
						CardMultiChoiceData multiChoiceData = HomeworkCardQuestionItemSubmittedModel.toCardMultiChoiceData(itemModel, pubTime);
						mDataList.add(multiChoiceData);
					} 
					else if (itemModel.type == 3) {
						CardJudgmentData judgmentData = HomeworkCardQuestionItemSubmittedModel.toCardJudgmentData(itemModel, pubTime);
						mDataList.add(judgmentData);
					} 
					else if (itemModel.type == 4) {
						CardSubjectiveData subjectiveData = HomeworkCardQuestionItemSubmittedModel.toCardSubjectiveData(itemModel);
						mDataList.add(subjectiveData);
					}
					else if (itemModel.type == 5) {
						CardComplexData cardComplexData = HomeworkCardQuestionItemSubmittedModel.toCardComplexData(itemModel, pubTime);
						// A complex item is given its position in the server's list, taken from
						// the loop counter.
						cardComplexData.setQuestionIndex(i);
						mDataList.add(cardComplexData);
					}
				}
				initAdapter();
			}
		}
	}

	/**
	 * Only a teacher can count as creator; the creator id from the response is compared with the
	 * logged-in user's id.
	 */
	private boolean isHomeworkCreator(String creatorId) {
		boolean ret = false;
		if (isTeacher()) {
			if (EClassApplication.getApplication().getCurrentUser().getUserId()
					.equals(creatorId)) {
				ret = true;
			}
		}
		return ret;
	}
	
	private void initCardAppraised(
			HomeworkCardCheckedModel checkedModel) {
		// The saved overall level is restored before initAppraisedLevel so the matching button can
		// be marked.
		summary = checkedModel.appraiseLevel;
		if (checkedModel.checkCardGet != null) {
			List<HomeworkCardQuestionItemCheckedModel> ql = checkedModel.checkCardGet.questionCheckList;
			if (ql != null && ql.size() > 0) {
				for (int i = 0; i < ql.size(); i++) {
					HomeworkCardQuestionItemCheckedModel itemModel = ql.get(i);
					if (itemModel.type == 1) {
						CardChoiceData choiceData = HomeworkCardQuestionItemCheckedModel.toCardChoiceData(itemModel);
						mDataList.add(choiceData);
					} 
					else if (itemModel.type == 2) {
						CardMultiChoiceData multiChoiceData = HomeworkCardQuestionItemCheckedModel.toCardMultiChoiceData(itemModel);
						mDataList.add(multiChoiceData);
					}
					else if (itemModel.type == 3) {
						CardJudgmentData judgmentData = HomeworkCardQuestionItemCheckedModel.toCardJudgmentData(itemModel);
						mDataList.add(judgmentData);
					} 
					else if (itemModel.type == 4) {
						CardSubjectiveData subjectiveData =HomeworkCardQuestionItemCheckedModel
								.toCardSubjectiveData(itemModel);
						mDataList.add(subjectiveData);
					}
					else if (itemModel.type == 5) {
						CardComplexData cardComplexData = HomeworkCardQuestionItemCheckedModel.toCardComplexData(itemModel);
						cardComplexData.setQuestionIndex(i);
						mDataList.add(cardComplexData);
					}
				}
				// The level is marked before the adapter is built, so the page shows the saved
				// grade together with the list.
				initAppraisedLevel();
				initAdapter();
			}
		}
	}

	/**
	 * Reverse of changeSummary: level 1 marks summary4 and level 4 marks summary1; 0 or any other
	 * value marks no button.
	 */
	private void initAppraisedLevel() {
		switch (summary) {
		case 1:
			changeSummary(summary4);
			break;
		case 2:
			changeSummary(summary3);
			break;
		case 3:
			changeSummary(summary2);
			break;
		case 4:
			changeSummary(summary1);
			break;
		default:
			break;
		}
	}

	/**
	 * Role check by exact match on the role name "teacher"; every other role is treated as a
	 * non-teacher.
	 */
	private boolean isTeacher() {
		return EClassApplication.getApplication().getCurrentUser()
				.getRoleName().equals("teacher");
	}

	/**
	 * Counts only types 1 to 3 as objective questions and returns the wrong share as a whole
	 * percent. For example, 3 wrong out of 8 gives 0.375, then 37.5, which rounds to 38.
	 */
	private int calculateErrorRate() {
		int total = 0;
		int wrong = 0;
		if (!Util.isEmptyList(mDataList)) {
			CardBaseQuestionData data;
			for (int i = 0; i < mDataList.size(); i++) {
				data = mDataList.get(i);
				if (data.getType() == 1) {
					total++;
					CardChoiceData choiceData = (CardChoiceData) data;
					// Writes each item's check result into its checkResult field as a side effect,
					// before correctness is read.
					choiceData.checkResult = choiceData.getCheckResult();
					if (!choiceData.isCorrect()) {
						wrong++;
					}
				}
				else if (data.getType() == 2) {
					total++;
					CardMultiChoiceData mchoiceData = (CardMultiChoiceData) data;
					mchoiceData.checkResult = mchoiceData.getCheckResult();
					if (!mchoiceData.isCorrect()) {
						wrong++;
					}
				}
				else if (data.getType() == 3) {
					total++;
					CardJudgmentData judgmentData = (CardJudgmentData) data;
					judgmentData.checkResult = judgmentData.getCheckResult();
					if (!judgmentData.isCorrect()) {
						wrong++;
					}
				}
			}
		}

		float errorRate = 0;
		// With no objective questions the rate becomes -0.01, which rounds to -1 and stands apart
		// from any real percentage from 0 to 100.
		if (total == 0)
			errorRate = (float) -0.01;
		else
			errorRate = (float) wrong / total;

		return Math.round(100 * errorRate);
	}

	/**
	 * Returns null when either time is 0 or the publish time is not after the server time.
	 * Otherwise it formats the publish time as month-day hour:minute, using the device's default
	 * time zone and no year.
	 */
	private String calculateTimeToPublish(long serverTime, long answerPubTime) {
		String ret = null;
		if (serverTime != 0 && answerPubTime != 0 && serverTime < answerPubTime) {
			Date date = new Date(answerPubTime);
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");//for show
			ret = formatter.format(date);
		}
		return ret;
	}

	// http api

	private void doGetAnswerCard() {
		// Without network only a toast is shown and nothing is retried, so the card stays empty
		// until the page is reopened.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			String url = UrlConfig.GET_EXERCISE_INFO;
			RequestParams params = new RequestParams();
			params.put("homeworkId", mHomeworkId);
			params.put("uid", EClassApplication.getApplication()
					.getCurrentUser().getUserId());
			EClassApplication.getApplication().getClient()
					.get(this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							JSONTokener jsonTokener = new JSONTokener(arg2);
							try {
								JSONObject jsonObject = (JSONObject) jsonTokener
										.nextValue();
								int statusCode = jsonObject
										.getInt("statusCode");
								// "result" is read before statusCode is checked, so a response
								// without it goes to the JSONException branch; a nonzero status
								// that has a result is ignored without any message.
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (statusCode == 0) {
									HomeworkCardDetailModel answerCardDetailModel = new HomeworkCardDetailModel();
									answerCardDetailModel.toModel(result);
									// Saved into the shared object before the page is built, so
									// other pages see the same model.
									dataForAnswerCard.setModelOne(answerCardDetailModel);//存储公有数据
									if (answerCardDetailModel != null) {
										LogUtil.info(TAG,
												"doGetAnswerCard",
												answerCardDetailModel
														.toString());
										initCardNew(answerCardDetailModel);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								NetAlertEnum.RESPONSE_INCORRECT.showToast();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							// The failure toast is chosen by HTTP status code; no data is loaded.
							NetAlertEnum.showHttpFailureToast(arg0);
						}
					});
		}
	}

	private void doGetSubmittedCard() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			String url = UrlConfig.GET_COMMITTED_EXERCISE;
			RequestParams params = new RequestParams();
			params.put("homeworkId", mHomeworkId);
			// Loads the given student's submission of this homework; mStudentId comes from the
			// intent for card flag 1.
			params.put("studentId", mStudentId);
			EClassApplication.getApplication().getClient()
					.get(this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							JSONTokener jsonTokener = new JSONTokener(arg2);
							try {
								JSONObject jsonObject = (JSONObject) jsonTokener
										.nextValue();
								int statusCode = jsonObject
										.getInt("statusCode");
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (statusCode == 0) {
									HomeworkCardSubmittedModel submittedModel = new HomeworkCardSubmittedModel();
									submittedModel.toModel(result);
									// Saved as the second slot of the shared object, which holds
									// the submitted-card model.
									dataForAnswerCard.setModelTwo(submittedModel); //存储公有数据
									if (submittedModel != null) {
										LogUtil.info(TAG,
												"doGetSubmittedCard",
												submittedModel.toString());
										initCardSubmitted(submittedModel);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								NetAlertEnum.RESPONSE_INCORRECT.showToast();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							NetAlertEnum.showHttpFailureToast(arg0);
						}
					});
		}
	}

	private void doGetAppraisedCard() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			// Same request and parse pattern as doGetSubmittedCard, but it loads the graded card,
			// including the overall level.
			String url = UrlConfig.GET_APPRAISED_EXERCISE;
			RequestParams params = new RequestParams();
			params.put("homeworkId", mHomeworkId);
			params.put("studentId", mStudentId);
			EClassApplication.getApplication().getClient()
					.get(this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							JSONTokener jsonTokener = new JSONTokener(arg2);
							try {
								JSONObject jsonObject = (JSONObject) jsonTokener
										.nextValue();
								int statusCode = jsonObject
										.getInt("statusCode");
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (statusCode == 0) {
									HomeworkCardCheckedModel checkedModel = new HomeworkCardCheckedModel();
									checkedModel.toModel(result);
									// Saved as the third slot of the shared object, which holds
									// the graded-card model.
									dataForAnswerCard.setModelThree(checkedModel);//存储公有数据
									if (checkedModel != null) {
										LogUtil.info(TAG,
												"doGetAppraisedCard",
												checkedModel.toString());
										initCardAppraised(checkedModel);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								NetAlertEnum.RESPONSE_INCORRECT.showToast();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							NetAlertEnum.showHttpFailureToast(arg0);
						}
					});
		}
	}

	/**
	 * The loading dialog opened by onClick must be closed here on every path, or it would stay on
	 * screen.
	 */
	private void doAppraiseAnswerCard() {
		if (!Util.isNetOn()) {
			DialogUtil.cancelDialog(mLoadingDialog);
			NetAlertEnum.NO_NET.showToast();
		} else {
			String url = UrlConfig.APPRAISE_EXERCISE;
			RequestParams params = new RequestParams();
			HomeworkCardAppraiseModel model = generateAppraiseModel();
			// The whole appraise model is sent as one JSON form field, together with the id of the
			// submission being graded.
			params.put("appraiseAddModel", new Gson().toJson(model));
			params.put("homeworkCommitId", mHomeworkCommitId);
			EClassApplication.getApplication().getClient()
					.post(this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							BasicRetModel2 model = new BasicRetModel2();
							JSONTokener jsonParser = new JSONTokener(arg2);
							// A parse failure is only logged; the success decision rests on
							// whatever statusCode the model then holds.
							try {
								JSONObject jsonObject = (JSONObject) jsonParser
										.nextValue();
								model.toModel(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (model.statusCode == 0) {
								DialogUtil.cancelDialog(mLoadingDialog);
								ToastUtil.showHookToast(
										HomeworkCardActivity.this,
										R.string.appraised_success);

								// The result is set before finish so the caller receives the new
								// level and the submission id.
								setResultAppraised();
								finish();
							} else {
								DialogUtil.cancelDialog(mLoadingDialog);
								NetAlertEnum.RESPONSE_INCORRECT.showToast();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							DialogUtil.cancelDialog(mLoadingDialog);
							NetAlertEnum.showHttpFailureToast(arg0);
						}
					});
		}
	}

	private void setResultAppraised() {
		Intent intent = new Intent();
		// The caller receives the submission id under the "homework_id" key, alongside the overall
		// level.
		intent.putExtra("appraise_level", summary);
		intent.putExtra("homework_id", mHomeworkCommitId);
		setResult(RESULT_OK, intent);
	}

	// Gson to json
	private HomeworkCardAppraiseModel generateAppraiseModel() {
		// Builds the grading payload: the overall level from summary, an empty comment, and one
		// entry per type 4 question, where questionIndex is its position in mDataList. appraise 1,
		// 2, 3 map to ret 0, 2, 1; an ungraded question gets -1.
		HomeworkCardAppraiseModel appraiseModel = new HomeworkCardAppraiseModel();
		appraiseModel.appraise = summary;
		appraiseModel.comment = "";
		for (int i = 0; i < mDataList.size(); i++) {
			if (mDataList.get(i).getType() == 4) {
				CardSubjectiveData subjectiveData = (CardSubjectiveData) mDataList
						.get(i);
				HomeworkCardQuestionItemAppraiseModel itemModel = new HomeworkCardQuestionItemAppraiseModel();
				itemModel.questionIndex = i;
				if (subjectiveData.appraise == 1) {
					itemModel.ret = 0;
				} else if (subjectiveData.appraise == 2) {
					itemModel.ret = 2;
				} else if (subjectiveData.appraise == 3) {
					itemModel.ret = 1;
				} else {
					itemModel.ret = -1;
				}
				appraiseModel.checkCardAdd.questionAppraiseList.add(itemModel);
			}
		}
		return appraiseModel;
	}

	private HomeworkCardSubmitModel generateSubmitModel() {
		// Builds the answer payload from mDataList; types 1 to 3 carry the student's answer
		// strings, and type 4 contributes its files and file info to separate lists.
		HomeworkCardSubmitModel submitModel = new HomeworkCardSubmitModel();
		int index = 0;
		for (int i = 0; i < mDataList.size(); i++) {
			HomeworkCardSubmitQuestionModel itemModel = new HomeworkCardSubmitQuestionModel();
			switch (mDataList.get(i).getType()) {
			case 1: {
				CardChoiceData choiceData = (CardChoiceData) mDataList.get(i);
				itemModel.type = 1;
				itemModel.response = choiceData.getStudentAnswerStrList();
				break;
			}
			case 2:
				CardMultiChoiceData multiChoiceData = (CardMultiChoiceData) mDataList
						.get(i);
				itemModel.type = 2;
				itemModel.response = multiChoiceData.getStudentAnswerStrList();
				break;
			case 3:
				CardJudgmentData judgmentData = (CardJudgmentData) mDataList.get(i);
				itemModel.type = 3;
				itemModel.response = judgmentData.getStudentAnswerStrList();
				break;
			case 4:
				CardSubjectiveData subjectiveData = (CardSubjectiveData) mDataList.get(i);
				itemModel.type = 4;
				ArrayList<File> files = subjectiveData.getAttachFileList();
				// Files and their info entries are inserted at the same position, so the two lists
				// stay paired in the same order.
				submitModel.attachments.addAll(index, files);
				submitModel.attachInfo.addAll(index,
						subjectiveData.getAttachFileInfoList(i));
				break;
			default:
				break;
			}
			// Every question, including type 4 and unrecognised types, adds an entry, so list
			// positions match question positions.
			submitModel.answerCard.questionsAnswerList.add(itemModel);
		}
		return submitModel;
	}
	
}
