/*
 * Shows one homework assignment and its submitted answers across three tabs (all, appraised, not
 * appraised), and keeps that state in step with other screens through EventBus. Loading runs as a
 * chain: taskInfoRequest fetches the assignment and builds the header feed and adapter, then
 * starts commitStateRequest for per-grade counts and taskListRequest for a page of commit records,
 * whose commit ids drive commitListRequest to fetch the matching feeds that getHomeWork merges
 * with those records. The three FeedModel lists, taskDetailResultModel and the adapter's counters
 * are shared state that event handlers, remark and onActivityResult edit in place before calling
 * notifyDataSetChanged. isGetSuccess guards list paging: it is cleared before a page request and
 * set back when that request chain ends. On leaving, syncTrendsWithGroup posts the lists and
 * counts back to other screens.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.common.InputHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.TaskDetailsAdapter;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.AvatarModel;
import com.iflytek.eclass.models.ClazzListModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.DataInfoModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeWorkCommitStateReport;
import com.iflytek.eclass.models.HomeWorkCommitStateStatistic;
import com.iflytek.eclass.models.HomeworkAssignGetModel;
import com.iflytek.eclass.models.HomeworkCardAttachItemModel;
import com.iflytek.eclass.models.HomeworkCommitedDetailItem;
import com.iflytek.eclass.models.HomeworkDeatailInformationGet;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.models.TaskDetailModel;
import com.iflytek.eclass.models.TaskDetailResultModel;
import com.iflytek.eclass.models.TaskSubmitModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.eclass.widget.comment.CommentBox;
import com.iflytek.eclass.widget.comment.GroupCommentBox;
import com.iflytek.network.DataProvider;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 作业详情界面
 */
public class TaskDetailView extends InsideActivity implements GroupCommentBox.OnCommentResponseListener, CommentBox.OnCommentBoxStateListener {
	private static String TAG = "TaskDetailView";
	/**
	 * Request code that onActivityResult matches; only a RESULT_OK result with this code updates a
	 * grade, read from the two extras named below.
	 */
	public static final int REQUEST_CODE_CARD = 0x10;
	/**
	 * Intent extra keys: class_id is read in onCreate, while appraise_level and homework_id are
	 * read from the returned result in onActivityResult.
	 */
	public static final String NAME_CLASS_ID = "class_id";
	public static final String NAME_APPRAISE_LEVEL = "appraise_level";
	public static final String NAME_HOMEWORK_ID = "homework_id";
	/**
	 * 动态信息
	 */
	private TaskDetailsAdapter taskDetailsAdapter;
	/**
	 * Feeds of the "all" tab (curappraiseState 0), paged by taskListRequest. The user's own new
	 * submission is inserted at index 0 by NEW_TREND_TASK.
	 */
	private ArrayList<FeedModel> trendInfos = new ArrayList<FeedModel>();
	/**
	 * Feeds of the "not appraised" tab (state 2); remark moves an entry out of here into
	 * appraisedInfos once it is graded.
	 */
	private ArrayList<FeedModel> notAppraiseInfos = new ArrayList<FeedModel>();
	/**
	 * Feeds of the "appraised" tab (state 1). remark and NEW_TREND_TASK put deep copies into a
	 * second list, so the same submission can be held by two lists as separate objects.
	 */
	private ArrayList<FeedModel> appraisedInfos = new ArrayList<FeedModel>();
	/**
	 * Commit records of the latest page only; cleared per page and paired by index with the feeds
	 * returned by commitListRequest inside getHomeWork.
	 */
	private ArrayList<HomeworkCommitedDetailItem> homeworkInfos = new ArrayList<HomeworkCommitedDetailItem>();
	// 作业基本信息
	private TaskDetailResultModel taskDetailResultModel = new TaskDetailResultModel();
	private TaskDetailModel taskDetailModel = new TaskDetailModel();
	/**
	 * Assignment id from the "taskId" intent extra, sent as homeworkId on every request and used
	 * as the local database key in doAdapter.
	 */
	private int taskId = -1;

	/**
	 * Starts as the "homeworkType" extra (default 1) and is replaced by the server's type in
	 * taskInfoRequest. It selects the analysis screen (1, 5, 6 vs others), errorRate parsing (2,
	 * 3), attachment keeping (5) and typeExt 2 (1, 5, 6).
	 */
	private int homeworkType;

	private XListView trendsList;
	/**
	 * List position saved just before a load-more request and handed to
	 * setVerticalScrollbarPosition in doAdapter.
	 */
	private int selectPosition;
	private GroupCommentBox mCommentBox;

	/**
	 * Set to "0" when the extra is missing or empty; processClazzes then leaves classIndex at -1.
	 */
	private String currentClassId; // 当前协作班级
	/**
	 * Both filled by processClazzes and passed to the analysis screens; classIndex is the position
	 * of currentClassId in the filtered class list, or -1 when not found.
	 */
	private ClazzListModel selectedClazzes = new ClazzListModel();
	private int classIndex = -1;

	private ChooseDialog mChooseDialog;
	private MenuDialog mMenuDialog;

	private EClassApplication app;
	private Activity ctx;

	/**
	 * Commit ids of the latest page in server order, rebuilt by commitInfoJasonAls and joined with
	 * commas for commitListRequest. setCommitStateChanged uses a local of the same name, so it
	 * does not touch this field.
	 */
	private ArrayList<String> sourceIds = new ArrayList<String>();
	private ArrayList<String> homeworkCommitIdList = new ArrayList<String>();

	private LinearLayout onload;
	/**
	 * isGetSuccess is true while no page request is running; changeTab and onLoadMore do nothing
	 * while it is false. isInStudentList turns true when the viewing student, or a parent's
	 * current child, is in the assignment's studentIds, and then getRequestParamClassId sends
	 * "-1".
	 */
	private boolean isGetSuccess = true, isInStudentList = false;
    /**
     * Read once in onCreate from the host's role; the delete-button check in init uses
     * AppUtils.isTeacher instead.
     */
    private boolean isParent, isStudent, isTeacher;
	/**
	 * User id the REMOVE_TASK handler matches to find the submission being withdrawn; this class
	 * never assigns it beyond its initializer.
	 */
	public static String DELETEHOMEWORKUID = "";

	/**
	 * Besides choosing the tab, this value picks which list paging appends to, which list
	 * doAdapter binds and which appraiseState is sent; changeTab is the only method that switches
	 * it.
	 */
	private int curappraiseState = 0; // 0 全部 tab, 1 已点评 tab, 2 未点评 tab;

    /**
     * Null until the first successful detail response. getRequestParamClassId, getHomeWork,
     * doAdapter and the delete flow dereference it, so they may only run after taskInfoRequest has
     * parsed it.
     */
    private HomeworkDeatailInformationGet taskInfoModel;
    private ImageView mHomeworkDelete;
    /**
     * Last parsed commit-state report; replaced by an empty report when parsing fails so later
     * reads find an object.
     */
    private HomeWorkCommitStateReport commitStateReport;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the card screen returns a grade, each "all" tab feed with that commit id is pulled
        // out, given the new level, matched by owner in the on-time list and then the delayed
        // list, and put back at the same index. Example: level 3 adds one to the good count and
        // takes one off the unread count.
        if (requestCode == REQUEST_CODE_CARD && resultCode == RESULT_OK){
            // 改变状态
			int appraise_level = data.getIntExtra(NAME_APPRAISE_LEVEL, 0);
            // Compared with each feed's homeworkCommitId, so the card screen must return the
            // commit id and not the feed id.
            String homeworkId = data.getStringExtra(NAME_HOMEWORK_ID);
            for(int i = 0;i<trendInfos.size();i++) {
                if (homeworkId.equals(trendInfos.get(i).getHomeworkCommitId()) ) {
                    FeedModel feedModel = new FeedModel();
                    feedModel = trendInfos.get(i);
                    // The feed is removed before the count loops so that index i stays the slot it
                    // is put back into; a matched non-zero level re-adds it inside a loop,
                    // otherwise the check after both loops does.
                    trendInfos.remove(i);
                    feedModel.setHomeworkAppraise(appraise_level);
                    for (int k = 0; k < taskDetailResultModel.getResult().getCommited().size(); k++) {
                        if (taskDetailResultModel.getResult().getCommited().get(k).getUserId()
                                .equals(feedModel.getOwner().getUserId())) {
                            taskDetailResultModel.getResult().getCommited().get(k)
                                    .setAppraise(appraise_level);
                            if (appraise_level == 4) {
                                taskDetailsAdapter.setExcellentCount(taskDetailsAdapter
                                        .getExcellentCount() + 1);
                            } else if (appraise_level == 3) {
                                taskDetailsAdapter.setGoodCount(taskDetailsAdapter
                                        .getGoodCount() + 1);
                            } else if (appraise_level == 2) {
                                taskDetailsAdapter.setPassCount(taskDetailsAdapter
                                        .getPassCount() + 1);
                            } else if (appraise_level == 1) {
                                taskDetailsAdapter.setFailCount(taskDetailsAdapter
                                        .getFailCount() + 1);
                            }
                            // Level 0 leaves every count unchanged and does not re-add inside the
                            // loop; the check after both loops then restores the feed.
                            if (appraise_level != 0) {
                                taskDetailsAdapter.setUnReadCount(taskDetailsAdapter
                                        .getUnReadCount() - 1);
                                taskDetailsAdapter.setCommited(taskDetailResultModel
                                        .getResult().getCommited());
                                trendInfos.add(i,feedModel);
                                break;
                            }
                        }
                    }
                    for (int k = 0; k < taskDetailResultModel.getResult().getDelayCommited().size(); k++) {
                        if (taskDetailResultModel.getResult().getDelayCommited().get(k).getUserId()
                                .equals(feedModel.getOwner().getUserId())) {
                            taskDetailResultModel.getResult().getDelayCommited().get(k)
                                    .setAppraise(appraise_level);
                            if (appraise_level == 4) {
                                taskDetailsAdapter.setExcellentCount(taskDetailsAdapter
                                        .getExcellentCount() + 1);
                            } else if (appraise_level == 3) {
                                taskDetailsAdapter.setGoodCount(taskDetailsAdapter
                                        .getGoodCount() + 1);
                            } else if (appraise_level == 2) {
                                taskDetailsAdapter.setPassCount(taskDetailsAdapter
                                        .getPassCount() + 1);
                            } else if (appraise_level == 1) {
                                taskDetailsAdapter.setFailCount(taskDetailsAdapter
                                        .getFailCount() + 1);
                            }
                            if (appraise_level != 0) {
                                taskDetailsAdapter.setUnReadCount(taskDetailsAdapter
                                        .getUnReadCount() - 1);
                                taskDetailsAdapter.setDelayCommited(taskDetailResultModel
                                        .getResult().getDelayCommited());
                                trendInfos.add(i,feedModel);
                                break;
                            }
                        }
                    }
                    // Re-adds the feed at its old slot when neither owner loop did, so an ungraded
                    // or unmatched result never drops it from the tab.
                    if (i >= trendInfos.size() || trendInfos.get(i) != feedModel) {
                        trendInfos.add(i, feedModel);
                    }
                }
            }
            // Reads the selected position before notifying and restores it afterwards so the
            // redraw does not jump the list.
            int position = trendsList.getSelectedItemPosition();
            taskDetailsAdapter.notifyDataSetChanged();
            trendsList.setSelection(position);
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration comes before the views exist; handlers such as COMMENT_LAYOUT_SHOW_TASK
		// dereference mCommentBox and the adapter, which only init and doAdapter set, and
		// onDestroy unregisters.
		EventBus.getDefault().register(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_task_detail_view);


        /**
         * 适配沉浸式模式状态栏
         * 仅在 Android 4.4+ 系统版本上使用
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            InputHelper bugWork = InputHelper.assistActivity(this);
            // getFocusView reads mCommentBox when it is called, so it returns the box assigned
            // later in init rather than the null value the field holds at this point.
            bugWork.setTarget(new InputHelper.FocusTarget() {
                @Override
                public View getFocusView() {
                    // 根据不同的内容中，去指定不同的跟随焦点的View
                    // 对于评论来说，就是输入评论框
                    return TaskDetailView.this.mCommentBox;
                }
            });
        }

        app = EClassApplication.getApplication();
		ctx = this;

        // 身份判断
        isParent = AppContext.getInstance().getHost().isParent();
        isTeacher = AppContext.getInstance().getHost().isTeacher();
        isStudent = AppContext.getInstance().getHost().isStudent();

        currentClassId = getIntent().getStringExtra(NAME_CLASS_ID);
        // Any missing or empty class id becomes "0"; processClazzes treats "0" as no selected
        // class and keeps classIndex at -1.
        currentClassId = (currentClassId != null && !currentClassId.equals("")) ? currentClassId : "0";
        classIndex = -1;
		homeworkType = getIntent().getIntExtra("homeworkType",1);

		FlowerCollector.setUserID(this, EClassApplication.getApplication().getCurrentUser().getUserId());
		// init must run first because it finds the list and comment box that the request callbacks
		// use; the loading view shown next is hidden again by doAdapter.
		init();

		showOnload(true);

		taskInfoRequest();
	}

	private void init() {

		trendInfos = new ArrayList<FeedModel>();

		// The caller must put "taskId" as an Integer; a missing extra unboxes null and throws
		// here.
		taskId = (Integer) getIntent().getSerializableExtra("taskId");

		trendsList = (XListView) findViewById(R.id.task_details);
		onload = (LinearLayout) findViewById(R.id.list_header_view);

		mCommentBox = (GroupCommentBox) findViewById(R.id.input_Editext);
		mCommentBox.setOnCommentResponseListener(this);
		mCommentBox.setOnCommentBoxStateListener(this);

        mHomeworkDelete = (ImageView) findViewById(R.id.handle);

        InputMethodRelativeLayout layout = (InputMethodRelativeLayout) findViewById(R.id.softImm_relayout);
        // Keyboard show and hide arrive as layout size changes through sizeChangedListenner, which
        // scrolls the list or closes the comment box.
        layout.setOnSizeChangedListenner(sizeChangedListenner);

		FeedModel feedModel = (FeedModel) getIntent().getSerializableExtra("FeedModel");
		HomeworkListModel homeworkModel = (HomeworkListModel) getIntent().getSerializableExtra("HomeWorkFeed");

        // The delete handle is hidden for non-teachers, for a teacher when the FeedModel extra's
        // owner is another user, and for a teacher when the HomeWorkFeed extra's userId equals the
        // current user; in every other case it keeps its layout visibility.
        if (!AppUtils.isTeacher()) {
            mHomeworkDelete.setVisibility(View.GONE);
        } else if (AppUtils.isTeacher() && feedModel != null && feedModel.getOwner() != null && feedModel.getOwner().getUserId() != null && !feedModel.getOwner().getUserId().equals(app.getCurrentUser().getUserId())) {
            mHomeworkDelete.setVisibility(View.GONE);
        } else if(AppUtils.isTeacher() && homeworkModel != null && homeworkModel.getUserId() != null && homeworkModel.getUserId().equals(app.getCurrentUser().getUserId()) ){
			mHomeworkDelete.setVisibility(View.GONE);
		}
        trendsList.setPullRefreshEnable(true);
		trendsList.setPullLoadEnable(true);

		// Any touch on the list closes an open comment box; returning false lets the list still
		// handle the touch and scroll.
		trendsList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (mCommentBox.isShowing()) {
					hideCommentBox();
				}

				return false;
			}
		});


		trendsList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Pull-to-refresh reloads the whole assignment, which clears all three tab lists
				// and starts paging again from the first page.
				taskInfoRequest();
			}

			@Override
			public void onLoadMore() {

				// The empty check looks at trendInfos whatever tab is shown; when a request is
				// already running nothing happens and the footer is left for that request to stop.
				if (trendInfos.size() < 1) {
					trendsList.stopLoadMore();
				} else if (isGetSuccess) {
					if (Util.isNetOn()) {
						isGetSuccess = false;
						selectPosition = trendsList.getSelectedItemPosition();
						taskListRequest(curappraiseState);
					} else {
						trendsList.stopLoadMore();
						NetAlertEnum.NO_NET.showToast();
					}
				}
			}
		});
	}

	/**
	 * 获取作业详情
	 */
	private void taskInfoRequest() {

		// Offline, the method returns without finishing, so on first load the loading view stays
		// until a refresh succeeds.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			return;
		}

		RequestParams params = new RequestParams();
		params.add("uid", getRequestParamUid());
		params.add("homeworkId", taskId + "");
		String url = UrlConfig.TaskInformation;
		// A null token only shows an error toast; no request is sent and nothing is closed.
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
		} else {
			app.getClient().get(this, url, params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

							LogUtil.error(TAG, "get homework detail failure");
							NetAlertEnum.showHttpFailureToast(statusCode);
							// A transport failure on the detail request closes the screen, because
							// nothing else can load without taskInfoModel.
							finish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {

							try {
								JSONObject jasoninfo = new JSONObject(responseString);
								// Success needs a non-empty "result" string and statusCode 0;
								// anything else takes the error branch below and finishes.
								if (!StringUtils.isEmpty(jasoninfo.getString("result")) && jasoninfo.getInt("statusCode") == 0) {
									Gson gson = new Gson();
									Type type = new TypeToken<HomeworkDeatailInformationGet>() {}.getType();
									// org.json removes a key when it is put with a null value, so
									// Gson never sees the questionCard field of the result.
									jasoninfo.getJSONObject("result").put("questionCard", null);
									String data = jasoninfo.getString("result");
									taskInfoModel = gson.fromJson(data, type);
                                    taskDetailModel.setPubLevel(taskInfoModel != null ? taskInfoModel.getPubLevel() : 0);

                                    // stuUserId stays empty for a parent with no current child, so
                                    // no id matches and isInStudentList keeps its value.
                                    List<String> stuIds = taskInfoModel.getStudentIds();
                                    if((isStudent||isParent)&&!CollectionUtils.isEmpty(stuIds)) {
                                        String stuUserId = "";
                                        if (isStudent) {
                                            stuUserId = app.getCurrentUser().getUserId();
                                        } else if(isParent && AppContext.getInstance().getCurrentChild() != null) {
                                            stuUserId = AppContext.getInstance().getCurrentChild().getSchoolUserId();
                                        }
                                        for(String id : stuIds) {
                                            if(stuUserId.equals(id)) {
                                                isInStudentList = true;
                                                break;
                                            }
                                        }
                                    }

                                    homeworkType = taskInfoModel.getType();
									// Class processing must come before the header feed is built,
									// and the three lists are cleared before doAdapter so the
									// adapter first shows an empty tab.
									processClazzes();

									FeedModel feedModel = generateFeedModel();
									taskDetailModel.setHomework(feedModel);

									taskDetailResultModel.setAnswerPubTime(taskInfoModel.getAnswerPubTime());
									taskDetailResultModel.setResult(taskDetailModel);
									taskDetailResultModel.getResult().setCommitState(taskInfoModel.isHasCommit());

									trendInfos.clear();
									appraisedInfos.clear();
									notAppraiseInfos.clear();
									doAdapter();

                                    // Both follow-up requests start after doAdapter because their
                                    // callbacks write counts and feeds into the adapter; the page
                                    // request is skipped while another page is still loading.
                                    commitStateRequest();

									if (isGetSuccess) {
										isGetSuccess = false;
										taskListRequest(curappraiseState);
									}
								} else {
									try {
										JSONObject object = new JSONObject(responseString);
										String statusMsg = object.getString("statusMsg");
                                        // Status -4015 posts DELETE_ASSIGN_HOMEWORK with this task id
                                        // and shows the already-deleted notice. Any other status
                                        // shows statusMsg, or an empty toast when it is null.
                                        if(object.optInt("statusCode")==-4015){
                                            EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, Integer.valueOf(taskId)));
                                            ToastUtil.showNoticeToast(TaskDetailView.this,getResources().getString(R.string.homework_already_delete));
                                        }else{
                                            ToastUtil.showErrorToast(TaskDetailView.this,
                                                    statusMsg == null ? "" : statusMsg);
                                        }
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Every non-success status closes the screen after its toast,
									// including the already-deleted case.
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A response that is not valid JSON, or lacks result or
								// statusCode, also closes the screen.
								finish();
							}
						}
					});
		}
	}

    /**
     * Fetches the on-time, delayed and uncommitted student lists with per-grade statistics,
     * including avatars. Success replaces the adapter's counts through setCommitStateChanged; a
     * parse failure stores an empty report and redraws; a transport failure closes the screen.
     */
    private void commitStateRequest() {
        RequestParams params = new RequestParams();
        params.put("withAvatar", 1);
        params.add("homeworkId",String.valueOf(taskId));
        // The class id depends on role and assignType (see getRequestParamClassId), so
        // taskInfoModel must already be parsed.
        params.put("classId", getRequestParamClassId());
        params.put("uid", getRequestParamUid());
        String url = UrlConfig.TaskCommitState;
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(this, getString(R.string.info_token_fail));
        } else {
            app.getClient().get(this, url,
                    params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            LogUtil.error(TAG, "get homework detail failure");
                            NetAlertEnum.showHttpFailureToast(statusCode);
                            finish();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<HomeWorkCommitStateReport>() {
                                }.getType();
                                JSONObject jsonRoot = new JSONObject(responseString);
                                String data = jsonRoot.getString("result");
                                commitStateReport = gson.fromJson(data, type);
                                HomeWorkCommitStateStatistic stateStatistic = commitStateReport.getStatistic();
                                setCommitStateChanged(stateStatistic);
                                if (taskDetailsAdapter != null) {
                                    taskDetailsAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                commitStateReport = new HomeWorkCommitStateReport();
                                doAdapter();
                            }
                        }
                    });
        }
    }


	/**
	 * 获取作业列表
	 */
	private void taskListRequest(final int appraiseState) {
		// Requests one page of 10 commit records for the given grading state; a page that carries
		// data continues in commitListRequest, which fetches the matching feeds and ends the
		// paging guard.
		RequestParams params = new RequestParams();
		params.add("limit", 10 + "");
		params.add("homeworkId", taskId + "");
		params.add("uid", getRequestParamUid());
		params.put("classId", getRequestParamClassId());
        params.add("appraiseState", String.valueOf(appraiseState));

        // Sends the smaller of the first and last commit ids in the current tab's list. Example: a
        // list whose ends hold commit ids 57 and 48 sends lastCommitId 48; an empty list or
        // unparsable ids leave -1, which is omitted and asks for the first page.
        long lastCommitId = -1;
		try {
			if (curappraiseState == 0 && trendInfos.size() > 0) {
				lastCommitId = Math.min(Long.parseLong(trendInfos.get(trendInfos.size() - 1).getHomeworkCommitId()),
                        Long.parseLong(trendInfos.get(0).getHomeworkCommitId()));
			} else if (curappraiseState == 1 && appraisedInfos.size() > 0) {
				lastCommitId = Math.min(Long.parseLong(appraisedInfos.get(appraisedInfos.size() - 1).getHomeworkCommitId()),
                        Long.parseLong(appraisedInfos.get(0).getHomeworkCommitId()));
			} else if (curappraiseState == 2 && notAppraiseInfos.size() > 0) {
				lastCommitId = Math.min(Long.parseLong(notAppraiseInfos.get(notAppraiseInfos.size() - 1).getHomeworkCommitId()),
                        Long.parseLong(notAppraiseInfos.get(0).getHomeworkCommitId()));
			}
		} catch (Exception e) {

		}
		if (lastCommitId > 0) {
			params.add("lastCommitId", String.valueOf(lastCommitId));
		}

		String url = UrlConfig.TaskCommitList;
		// Without a token the footer is stopped and the guard reset here, because no callback will
		// do it.
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getString(R.string.info_token_fail));
			trendsList.stopLoadMore();
			isGetSuccess = true;
		} else {

			LogUtil.error(TAG, url + "&" + params);

			app.getClient().get(this, url,
					params, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// Failure keeps the already loaded feeds; it only resets the guard,
							// stops the footer and hides the adapter's progress.
							isGetSuccess = true;

							trendsList.stopLoadMore();
							LogUtil.error(TAG, "get homework list failure111");
							if (taskDetailsAdapter!=null) {
								taskDetailsAdapter.setProgressShow(false);
							}
							NetAlertEnum.showHttpFailureToast(statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							LogUtil.error("detailhomework", responseString);
							try {
								String result =  new JSONObject(responseString).getString("result");
								// An empty, "[]" or "null" result means no more pages: the current
								// tab list is bound again as it is and the guard is reset.
								if (StringUtils.isEmpty(result)||result.equals("[]")||result.equals("null")){
									if(null!=taskDetailsAdapter) {
										if(curappraiseState == 0) {
											taskDetailsAdapter.setFeedList(trendInfos,curappraiseState);
										} else if(curappraiseState == 1) {
											taskDetailsAdapter.setFeedList(appraisedInfos,curappraiseState);
										} else if(curappraiseState == 2) {
											taskDetailsAdapter.setFeedList(notAppraiseInfos,curappraiseState);
										}
									}
									trendsList.stopLoadMore();
									isGetSuccess = true;
								}else {
									// homeworkInfos must hold exactly this page, because
									// getHomeWork pairs it by index with the feeds fetched next.
									homeworkInfos.clear();
									ArrayList<HomeworkCommitedDetailItem> homeworkInfoTemps = commitInfoJasonAls(responseString, 0);
									// Attachments are regrouped before being stored so getHomeWork
									// reads the merged list.
									setInfoAttachTrans(homeworkInfoTemps);
									homeworkInfos.addAll(homeworkInfoTemps);
									// The ids go out as one comma-joined string, for example three
									// commits become "101,102,103".
									commitListRequest(StringUtil.join(sourceIds, ","));
								}
							} catch (JSONException e) {
								LogUtil.error(TAG, "taskListRequest", "get groupfragment analysis failure");
								e.printStackTrace();
								isGetSuccess = true;
							}
						}
					});
		}
	}

    /**
     * For each student entry, the first feed whose owner has the same user id gives its feed id as
     * homeworkCommitId; entries with no matching feed keep their old value.
     */
    private void addUserCommitInfo(List<TaskSubmitModel> taskList, List<FeedModel> sourceData) {
        for (TaskSubmitModel singleSubInfo : taskList) {
            for (FeedModel homeworkDetail : sourceData) {
                if (singleSubInfo.getUserId().equals(homeworkDetail.getOwner().getUserId())) {
                    singleSubInfo.setHomeworkCommitId(homeworkDetail.getId());
                    break;
                }
            }
        }
    }

	/**
	 * Fetches the feeds (typeExt 2) for the commit ids of the current page and appends the merged
	 * results to the tab chosen by curappraiseState, which cannot change meanwhile because
	 * changeTab waits for isGetSuccess.
	 */
	private void commitListRequest(String sourceIds) {
		RequestParams params = new RequestParams();
		params.put("userId", getRequestParamUid());
		params.put("typeExt", 2);
		params.put("sourceIds", sourceIds);

		String url = UrlConfig.TaskEntendFeedList;
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getString(R.string.info_token_fail));
			trendsList.stopLoadMore();
			isGetSuccess = true;
		} else {

			app.getClient().get(this, url,
					params, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							isGetSuccess = true;
							// A failure whose body contains the fixed deleted-feed text only
							// redraws; any other failure shows a toast and closes the screen.
							if (responseString!=null&&responseString.contains("该条动态已删除")) {
								doAdapter();
							}else {
								LogUtil.error(TAG, "get homework detail failure444");
								NetAlertEnum.showHttpFailureToast(statusCode);
								trendsList.stopLoadMore();
								finish();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<FeedModel>>() {
                                }.getType();
                                JSONObject jsonRoot = new JSONObject(responseString);
								String data = jsonRoot.getString("result");
								ArrayList<FeedModel> homeworkFeedModels = gson.fromJson(data, type);
								ArrayList<FeedModel> trendInfoTemps = getHomeWork(homeworkFeedModels, homeworkInfos);
								
				            	if(curappraiseState == 0) {
					            	trendInfos.addAll(trendInfoTemps);
				            	} else if(curappraiseState == 1) {
				            		appraisedInfos.addAll(trendInfoTemps);
				            	} else if(curappraiseState == 2) {
				            		notAppraiseInfos.addAll(trendInfoTemps);
				            	}
							} catch (Exception e) {
                                doAdapter();
                                isGetSuccess = true;
                            }

                            // The tab list is bound again on both the success and the failure path
                            // before the guard is released.
                            if(null!=taskDetailsAdapter) {
				            	if(curappraiseState == 0) {
				            		taskDetailsAdapter.setFeedList(trendInfos, curappraiseState);
				            	} else if(curappraiseState == 1) {
				            		taskDetailsAdapter.setFeedList(appraisedInfos, curappraiseState);
				            	} else if(curappraiseState == 2) {
				            		taskDetailsAdapter.setFeedList(notAppraiseInfos, curappraiseState);
				            	}
				            }
				            
				            isGetSuccess = true;
						}
					});
		}
	}

    /**
     * Teachers send "-1" for assignType 2 and currentClassId for every other type. Others send
     * "-1" when they are in the assignment's student list, else the id of the first class in the
     * app's class list, which must then be non-empty.
     */
    private String getRequestParamClassId() {
        String classId = currentClassId;
        int curAssignType = taskInfoModel.getAssignType();
        if (isTeacher) {
            if (curAssignType == 2) {
                classId = "-1";
            } else if (curAssignType == 1) {
                classId =  currentClassId;
            } else if (curAssignType == 3) {
                classId = currentClassId;
            }
        } else {
            if (isInStudentList) {
                classId = "-1";
            } else {
                classId = app.getClassList().get(0).getClassId();
            }
        }
        return classId;
    }

    /**
     * Parents act for their current child's school user id; a parent with no current child falls
     * back to their own id.
     */
    private String getRequestParamUid() {
        String userId = app.getCurrentUser().getUserId();
        if(isParent) {
            ChildThirdBean child = AppContext.getInstance().getCurrentChild();
            if(child != null) {
                userId = child.getSchoolUserId();
            }
        }
        return userId;
    }

    /**
     * Uses the same feed endpoint as commitListRequest but only stamps feed ids into the on-time
     * and delayed student entries through addUserCommitInfo; it leaves the tab lists, the adapter
     * and the paging guard untouched.
     */
    private void getFeedIdList(String sourceIds) {
        RequestParams params = new RequestParams();
        params.put("userId", getRequestParamUid());
        params.put("typeExt", 2);
        params.put("sourceIds", sourceIds);
        String url = UrlConfig.TaskEntendFeedList;
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(this, getString(R.string.info_token_fail));
        } else {
            app.getClient().get(this, url,
                    params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // The deleted-feed text in a failure body suppresses the toast; other
                            // failures only toast.
                            if (responseString == null || !responseString.contains("该条动态已删除")) {
                                NetAlertEnum.showHttpFailureToast(statusCode);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<FeedModel>>() {
                                }.getType();
                                JSONObject jsonRoot = new JSONObject(responseString);
                                String data = jsonRoot.getString("result");
                                ArrayList<FeedModel> homeworkFeedModels = gson.fromJson(data, type);
                                addUserCommitInfo(taskDetailModel.getCommited(), homeworkFeedModels);
                                addUserCommitInfo(taskDetailModel.getDelayCommited(), homeworkFeedModels);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

	/**
	 * Builds new feeds that pair each fetched feed with the commit record at the same index,
	 * taking content, grade, commit id, error rate, attachments and student from the record.
	 * homeInfos must be at least as long as the feed list and in the same order; nothing is
	 * matched by id. Example: the third feed gets the third record's student as owner.
	 */
	public ArrayList<FeedModel> getHomeWork(ArrayList<FeedModel> homeworkFeedModels,ArrayList<HomeworkCommitedDetailItem> homeInfos) {

		HomeworkAssignGetModel assignGetModel;
		FeedModel homeworkFeedModel;
		FeedModel feedModel;
		ArrayList<FeedModel> feeds = new ArrayList<FeedModel>();

		for (int i = 0; i < homeworkFeedModels.size(); i++) {
			feedModel = new FeedModel();
			homeworkFeedModel = homeworkFeedModels.get(i);
			feedModel.setInfoExt(homeworkFeedModel.getInfoExt());
			feedModel.setCreateTime(homeworkFeedModel.getCreateTime());
			feedModel.setStatus(homeworkFeedModel.getStatus());
			feedModel.setCurUser(homeworkFeedModel.getCurUser());

			feedModel.setClazzs(homeworkFeedModel.getClazzs());
			feedModel.setCollectCount(homeworkFeedModel.getCollectCount());
			feedModel.setCollected(homeworkFeedModel.isCollected());
			feedModel.setCommentCount(homeworkFeedModel.getCommentCount());
			feedModel.setComments(homeworkFeedModel.getComments());
			feedModel.setDeadline(homeworkFeedModel.getDeadline());
			feedModel.setFromApp(homeworkFeedModel.getFromApp());
			feedModel.setFromAppkey(homeworkFeedModel.getFromAppkey());
			feedModel.setHasNewComment(homeworkFeedModel.isHasNewComment());
			feedModel.setHomeworkAppraise(homeworkFeedModel.getHomeworkAppraise());
			feedModel.setId(homeworkFeedModel.getId());
			feedModel.setLabels(homeworkFeedModel.getLabels());
			feedModel.setLikeCount(homeworkFeedModel.getLikeCount());
			feedModel.setLiked(homeworkFeedModel.isLiked());
			feedModel.setListUped(homeworkFeedModel.getListUped());
			feedModel.setMistakeInfo(homeworkFeedModel.getMistakeInfo());

			feedModel.setFromApp(homeworkFeedModel.getFromApp());
			feedModel.setFromAppkey(homeworkFeedModel.getFromAppkey());

			// Marks every merged feed as typeExt 2; the header feed built by generateFeedModel
			// uses 1.
			feedModel.setTypeExt(2);
			feedModel.setContent(homeInfos.get(i)
					.getAnswerContent() != null ? homeInfos
					.get(i).getAnswerContent() : "");
			// The grade from the commit record overrides the one copied from the feed just above.
			feedModel.setHomeworkAppraise(homeInfos.get(i).getAppraise());
			feedModel.setHomeworkCommitId(String.valueOf(homeInfos.get(i).getCommitId()));

			assignGetModel = new HomeworkAssignGetModel();
			// The assignment part comes from taskInfoModel, whose teacher must be present.
			assignGetModel.setTitle(taskInfoModel.getTitle());
			assignGetModel.setContent(feedModel.getContent());
			assignGetModel.setOwnerId(taskInfoModel.getTeacher().getUid());
			assignGetModel.setType(taskInfoModel.getType());
			feedModel.setHomeworkAssignNew(assignGetModel);
			feedModel.setHomeworkAssign(assignGetModel);
			feedModel.setSubjectErrorRate(homeInfos.get(i).getSubjectErrorRate());
			// 获取到附件存储
			ArrayList<FeedAttachmentModel> feedAttaches = new ArrayList<FeedAttachmentModel>();
			if (homeInfos.get(i) != null
					&& homeInfos.get(i).getAttacheList() != null) {
				for (int j = 0; j < homeInfos.get(i).getAttacheList()
						.size(); j++) {
					// Attachments are read from the homeworkInfos field, which is the list passed
					// in as homeInfos at the call in commitListRequest.
					HomeworkCardAttachItemModel cardAttachItemModel = homeworkInfos
							.get(i).getAttacheList().get(j);
					FeedAttachmentModel attachmentModel = new FeedAttachmentModel(
							cardAttachItemModel.attachName,
							cardAttachItemModel.thumbUrl,
							cardAttachItemModel.previewUrl,
							cardAttachItemModel.downloadUrl,
							cardAttachItemModel.type,
							cardAttachItemModel.duration
					);
					attachmentModel.setAttachName(cardAttachItemModel.attachName);
					attachmentModel.setAttachSize(cardAttachItemModel.size);
					feedAttaches.add(attachmentModel);
				}
				feedModel.setAttachments(feedAttaches);
			}else {
				feedModel.setAttachments(new ArrayList<FeedAttachmentModel>());
			}

			// The student's single avatar URL is used for all three avatar sizes.
			UserModel userModel = new UserModel();
			userModel.setUserId(homeInfos.get(i).getStudent().getUid());
			userModel.setUserName(homeInfos.get(i).getStudent().getUserName());
			AvatarModel avatarModel = new AvatarModel();
			avatarModel.setMiddle(homeInfos.get(i).getStudent().getAvatar());
			avatarModel.setSmall(homeInfos.get(i).getStudent().getAvatar());
			avatarModel.setLarge(homeInfos.get(i).getStudent().getAvatar());
			userModel.setAvatar(avatarModel);
			feedModel.setOwner(userModel);

			feedModel.setEvaluateResult(homeInfos.get(i).getEvalResult());
			feeds.add(feedModel);
		}

		
		return feeds;
	}

    private void setCommitStateChanged(HomeWorkCommitStateStatistic stateStatistic) {
        // A null statistic leaves every count and list as it was. Otherwise the same values go to
        // both the adapter and taskDetailModel, replacing any local increments.
        if (stateStatistic != null) {
            // 批阅的学生比例
            taskDetailsAdapter.setExcellentCount(stateStatistic.getGreatCount());
            taskDetailsAdapter.setGoodCount(stateStatistic.getGoodCount());
            taskDetailsAdapter.setFailCount(stateStatistic.getUnqualifiedCount());
            taskDetailsAdapter.setPassCount(stateStatistic.getQualifiedCount());
            taskDetailsAdapter.setUnReadCount(stateStatistic.getUnAppraiseCount());
            // The casts need the report's lists to be ArrayList at runtime, which holds when Gson
            // creates them, since it builds List fields as ArrayList.
            taskDetailsAdapter.setDelayCommited((ArrayList<TaskSubmitModel>) commitStateReport.getDelayCommit());
            taskDetailsAdapter.setUnCommited((ArrayList<TaskSubmitModel>) commitStateReport.getUnCommit());
            taskDetailsAdapter.setCommited((ArrayList<TaskSubmitModel>) commitStateReport.getCommitInTime());
            // 是否提交列表
            taskDetailModel.setExcellentCount(stateStatistic.getGreatCount());
            taskDetailModel.setGoodCount(stateStatistic.getGoodCount());
            taskDetailModel.setPassCount(stateStatistic.getQualifiedCount());
            taskDetailModel.setFailCount(stateStatistic.getUnqualifiedCount());
            taskDetailModel.setUnReadCount(stateStatistic.getUnAppraiseCount());
            taskDetailModel.setCommited((ArrayList<TaskSubmitModel>) commitStateReport.getCommitInTime());
            taskDetailModel.setUnCommited((ArrayList<TaskSubmitModel>) commitStateReport.getUnCommit());
            taskDetailModel.setDelayCommited((ArrayList<TaskSubmitModel>) commitStateReport.getDelayCommit());
            taskDetailResultModel.setResult(taskDetailModel);

            // Collects the commit ids of on-time then delayed students so getFeedIdList can fill
            // in each entry's feed id.
            ArrayList<String> sourceIds = new ArrayList<>();
            for (TaskSubmitModel submitModel : (ArrayList<TaskSubmitModel>) commitStateReport.getCommitInTime()) {
                sourceIds.add(String.valueOf(submitModel.getCommitId()));
            }
            for (TaskSubmitModel submitModel : (ArrayList<TaskSubmitModel>) commitStateReport.getDelayCommit()) {
                sourceIds.add(String.valueOf(submitModel.getCommitId()));
            }
            getFeedIdList(StringUtil.join(sourceIds, ","));

        }
    }

	/**
	 * Parses the "result" array into FeedModel objects; feedType is not read, and a JSON null
	 * result gives a null list.
	 */
	private ArrayList<FeedModel> trendsJasonAls(String jason, int feedType)
			throws JSONException {

		Gson gson = new Gson();
		Type type = new TypeToken<List<FeedModel>>() {}.getType();
		JSONObject jsonRoot;
		ArrayList<FeedModel> trendInfoTemps = new ArrayList<FeedModel>();
		jsonRoot = new JSONObject(jason);
		String data = jsonRoot.getString("result");

		trendInfoTemps = gson.fromJson(data, type);

		return trendInfoTemps;
	}

	/**
	 * Parses the page's commit records, replacing a null result by an empty list, and rebuilds the
	 * sourceIds field in the same order. Since getHomeWork pairs by index, the feeds fetched for
	 * these ids must come back in this order.
	 */
	private ArrayList<HomeworkCommitedDetailItem> commitInfoJasonAls(
			String jason, int feedType) throws JSONException {

		Gson gson = new Gson();
		Type type = new TypeToken<List<HomeworkCommitedDetailItem>>() {}.getType();
		JSONObject jsonRoot;
		ArrayList<HomeworkCommitedDetailItem> commitInfoTemps = new ArrayList<HomeworkCommitedDetailItem>();
		jsonRoot = new JSONObject(jason);
		String data = jsonRoot.getString("result");
		commitInfoTemps = gson.fromJson(data, type);
		if (commitInfoTemps == null) {
			commitInfoTemps = new ArrayList<HomeworkCommitedDetailItem>();
		}
		sourceIds.clear();
		for (int i = 0; i < commitInfoTemps.size(); i++) {
			sourceIds.add(String.valueOf(commitInfoTemps.get(i).getCommitId()));
		}

		return commitInfoTemps;
	}

	public void changeTab(int appraiseState) {
		// Ignored while a page is loading or when the tab is unchanged. An empty tab list triggers
		// its first page request; a filled one is only bound again, so a tab whose list is really
		// empty is requested on every switch.
		if(appraiseState != curappraiseState && isGetSuccess) {
			curappraiseState = appraiseState;
			if(curappraiseState == 0) {
				if (CollectionUtils.isEmpty(trendInfos)) {
					isGetSuccess = false;
					taskListRequest(curappraiseState);
				} else {
					taskDetailsAdapter.setFeedList(trendInfos, curappraiseState);
				}
			} else if(curappraiseState == 1) {
				if (CollectionUtils.isEmpty(appraisedInfos)) {
					isGetSuccess = false;
					taskListRequest(curappraiseState);
				} else {
		            taskDetailsAdapter.setFeedList(appraisedInfos, curappraiseState);
				}
			} else if(curappraiseState == 2) {
				if (CollectionUtils.isEmpty(notAppraiseInfos)) {
					isGetSuccess = false;
					taskListRequest(curappraiseState);
				} else {
		            taskDetailsAdapter.setFeedList(notAppraiseInfos, curappraiseState);
				}
			}
		}
	}

	/**
	 * 点赞操作
	 */
	public void clickZan(final int feedId, final boolean isZan) {

		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {

			RequestParams params = new RequestParams();
			params.add("feedId", String.valueOf(feedId));
			params.add("userId", app.getCurrentUser().getUserId());
			params.add("operation", "like");
			if (!isZan) {
				params.add("isDelete", "true");
			} else {
				params.add("isDelete", "false");
			}

			List<FeedModel> allList = new ArrayList<FeedModel>();
			allList.addAll(trendInfos);
			allList.addAll(notAppraiseInfos);
			allList.addAll(appraisedInfos);
			for (int j = 0; j < allList.size(); j++) {

				if (allList.get(j).getId() == feedId) {
					FeedModel target = allList.get(j);
					if (!isZan) {
						target.setLiked(isZan);
						target.setLikeCount(target.getLikeCount() - 1);
						// Unliking removes the first liked user with the current user's id; the
						// liked list must be non-null here.
						for (int m = 0; m < target.getListUped().size(); m++) {
							if (target.getListUped().get(m).getUserId()
									.equals(app.getCurrentUser().getUserId())) {
								target.getListUped().remove(m);
								break;
							}
						}

					} else {
						target.setLiked(isZan);
						target.setLikeCount(target.getLikeCount() + 1);
						if (target.getListUped() == null) {
							target.setListUped(new ArrayList<UserModel>());
						}
						// A new like puts the current user at the front of the liked list,
						// creating the list when it is null.
						target.getListUped().add(0, app.getCurrentUser());
					}
				}
			}
			taskDetailsAdapter.notifyDataSetChanged();

			String url = UrlConfig.Operaters;
			if (app.getToken(url) == null) {
				ToastUtil.showErrorToast(app, ctx.getResources().getString(R.string.info_token_fail));
			} else {
				app.getClient().get(app,
						url, params, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								LogUtil.debug("tAg","点赞失败（TrendAdapter）");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								int statusCodeObt = 0;
								try {
									statusCodeObt = new JSONObject(responseString).getInt("statusCode");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Only a -3004 status is acted on, with the trend-deleted notice;
								// the local change is kept whatever the response.
								if (statusCodeObt == -3004) {
									ToastUtil.showNoticeToast(app,ctx.getResources().getString(R.string.group_trend_ever_delete));
								}
							}
						});
			}

		}
	}

	/**
	 * 收藏操作
	 */
	public void clickCollect(final int feedId, final boolean isCollect) {

		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			params.add("feedId", String.valueOf(feedId));
			params.add("userId", EClassApplication.getApplication().getCurrentUser()
					.getUserId());
			params.add("operation", "collect");
			if (!isCollect) {
				params.add("isDelete", "true");
			} else {
				params.add("isDelete", "false");
			}

			List<FeedModel> allList = new ArrayList<FeedModel>();
			allList.addAll(trendInfos);
			allList.addAll(notAppraiseInfos);
			allList.addAll(appraisedInfos);
			for (int j = 0; j < allList.size(); j++) {
				if (allList.get(j).getId() == feedId) {
					FeedModel target = allList.get(j);
					if (!isCollect) {
						target.setCollected(isCollect);
						target.setCollectCount(target.getCollectCount() - 1);
					} else {
						target.setCollected(isCollect);
						target.setCollectCount(target.getCollectCount() + 1);
					}
				}
			}
			taskDetailsAdapter.notifyDataSetChanged();

			String url = UrlConfig.Operaters;
			if (app.getToken(url) == null) {
				ToastUtil.showErrorToast(app, ctx.getResources().getString(R.string.info_token_fail));
			} else {
				app.getClient().get(app,
						url, params, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								LogUtil.debug("tAg","收藏失败（TrendAdapter）");
							}

							@Override
							public void onSuccess(int k, Header[] headers, String responseString) {
								int statusCode = 0;
								try {
									statusCode = new JSONObject(responseString).getInt("statusCode");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (statusCode == -3004) {
									ToastUtil.showNoticeToast(app, ctx.getResources().getString(R.string.group_trend_ever_delete));
								}
							}
						});
			}
		}
	}

	/**
	 * Sets the grade on the matching feed in the all tab and the not-appraised tab, puts that
	 * submission at the top of the appraised tab, posts the change and updates the adapter
	 * counters. Every feed in both lists must have a non-null homeworkCommitId.
	 */
	public void remark(String commitId, String userId, int level) {
		int posInAllList = -1;
		for (int j = 0; j < trendInfos.size(); j++) {
			if (trendInfos.get(j).getHomeworkCommitId().equals(commitId)) {
				FeedModel target = trendInfos.get(j);
				target.setHomeworkAppraise(level);
				posInAllList = j;
				break;
			}
		}
		
		int posInNotAppraiseList = -1;
		for (int j = 0; j < notAppraiseInfos.size(); j++) {
			if (notAppraiseInfos.get(j).getHomeworkCommitId().equals(commitId)) {
				FeedModel target = notAppraiseInfos.get(j);
				target.setHomeworkAppraise(level);
				posInNotAppraiseList = j;
				break;
			}
		}
		
		// An entry in the not-appraised tab is moved over itself; one only in the all tab is
		// deep-copied so the two tabs do not share an object, and deepClone gives null if
		// serialization fails.
		if (posInNotAppraiseList > -1) { // 在未点评列表中，移入已点评列表
			FeedModel target = notAppraiseInfos.get(posInNotAppraiseList);
			notAppraiseInfos.remove(posInNotAppraiseList);
			
			appraisedInfos.add(0, target);
		} else if (posInAllList > -1){// 仅在全部列表中，复制一份加入已点评列表
			FeedModel target = trendInfos.get(posInAllList);
			FeedModel copy = deepClone(target);

			appraisedInfos.add(0, copy);
			
		} 
		
		// 通知作业列表评分状态改变
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("commitId", commitId);
		data.put("level", String.valueOf(level));
		// Task_REMARK_GROUPMENT carries commitId and level as strings.
		EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, data));

		// 修改批阅状态 刷新UI
		taskDetailsAdapter.remarkTaskShow(userId, level);
		// The unread count drops for any level; only levels 1 to 4 raise a grade count. Example:
		// level 2 gives pass +1 and unread -1.
		taskDetailsAdapter.setUnReadCount(taskDetailsAdapter.getUnReadCount()-1);
		switch (level) {
		case 1:
			taskDetailsAdapter.setFailCount(taskDetailsAdapter.getFailCount()+1);
			break;
		case 2:
			taskDetailsAdapter.setPassCount(taskDetailsAdapter.getPassCount()+1);
			break;
		case 3:
			taskDetailsAdapter.setGoodCount(taskDetailsAdapter.getGoodCount()+1);
			break;
		case 4:
			taskDetailsAdapter.setExcellentCount(taskDetailsAdapter.getExcellentCount()+1);
			break;
		default:
			break;
		}
		taskDetailsAdapter.notifyDataSetChanged();
	}

	private void showOnload(boolean show) {
		if (show) {
			onload.setVisibility(View.VISIBLE);
		} else {
			onload.setVisibility(View.GONE);
		}
	}

	/**
	 * viewBottomY is the bottom of the view that opened the comment box, less the status bar
	 * height; 0 means no scroll is needed. deltaHeight is the last scroll distance.
	 */
	private int viewBottomY;
	private int deltaHeight;
	private InputMethodRelativeLayout.OnSizeChangedListenner sizeChangedListenner = new InputMethodRelativeLayout.OnSizeChangedListenner() {
		@Override
		public void onSizeChange(boolean shown, int oldh, int h) {
			// 虚拟键盘收起, 恢复原状
			if (h > oldh) {
				// The box is only closed while a comment is being edited, and the stored offsets
				// are cleared so the next keyboard opening does not reuse them.
				if (mCommentBox.isShowing()) {
					if (mCommentBox.isEditingComment()) {
						hideCommentBox();
						if (deltaHeight != 0) {
							viewBottomY = 0;
							deltaHeight = 0;
						}
					}
				}
			} else {
				if (viewBottomY != 0) {
					// Scrolls by how far the tapped view's bottom sits below the new layout
					// height, plus the box height. Example: viewBottomY 1500, h 1000 and a
					// 120-pixel box scroll 620 pixels over 50 ms.
					deltaHeight = (viewBottomY - h) + mCommentBox.getHeight();
					LogUtil.debug(TAG, "onSizeChange", "show, deltaHeight: " + deltaHeight);
					// The scroll is deferred through post instead of running inside the size
					// callback.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							trendsList.smoothScrollBy(deltaHeight, 50);
						}
					});
				}
			}
		}
	};

	/**
	 * Methods named onEventMainThread are called by EventBus on the main thread, so these handlers
	 * may touch views directly.
	 */
	public void onEventMainThread(BaseEvents event) throws InterruptedException, ParseException {
		switch (event.getType()) {
		// This also closes the screen when it posts the same event itself, after a -4015 status or
		// a successful delete.
		case EventsConfig.DELETE_ASSIGN_HOMEWORK:
            finish();
            break;
		case EventsConfig.COMMENT_LAYOUT_SHOW_TASK:
			// The same event toggles the box: when it is open it only closes, without reading the
			// bundle.
			if (mCommentBox.isShowing()) {
				hideCommentBox();
				break;
			}

			Bundle data = (Bundle) event.getData();
			String commentingFeedId = data.getString("feedId");
			String commentingToUserId = data.getString("toUserId");
			String commentingToUserName = data.getString("toUserName");
			int refHeight = data.getInt("ref_height", 0);
			if (refHeight != 0) {
				// Stored in the same coordinates as the layout heights given to onSizeChange so
				// the keyboard callback can compare them.
				viewBottomY = refHeight - Util.getStatusBarHeight();
			}
			showCommentBox(commentingFeedId, commentingToUserId, commentingToUserName);
			break;
		// Applies an updated feed from another screen. Ids, owner and assignment are copied from
		// the local match; a move from ungraded to graded also updates the student entry and
		// counters. The feed then replaces its entries in each list; the last match wins because
		// those position loops do not break.
		case EventsConfig.AGREE_WITH_TRENDS:
			FeedModel feedDetails = (FeedModel) event.getData();
			ArrayList<FeedModel> allList = new ArrayList<FeedModel>();
			allList.addAll(trendInfos);
			allList.addAll(appraisedInfos);
			allList.addAll(notAppraiseInfos);
			boolean fromNotappraise2Appraised = false;
			for (int j = 0; j < allList.size(); j++) {
				if (feedDetails.getId() == allList.get(j).getId()) {
					FeedModel target = allList.get(j);
					feedDetails.setHomeworkAssignNew(target.getHomeworkAssignNew());
					feedDetails.setHomeworkCommitId(target.getHomeworkCommitId());
					feedDetails.setOwner(target.getOwner());
					try {
						// Types 2 and 3 read errorRate from the feed's infoExt JSON; a parse
						// failure leaves the rate as it was.
						if (homeworkType == 2 || homeworkType == 3) {
							JSONObject jsonObject = new JSONObject(feedDetails.getInfoExt());
							feedDetails.setSubjectErrorRate(String.valueOf(jsonObject.get("errorRate")));
						}
					} catch (JSONException e) {
					}

					// Only a 0-to-positive change counts as a new grade; the student is looked up
					// in the on-time list first and in the delayed list only when not found there.
					if ((feedDetails.getHomeworkAppraise())>0&&(target.getHomeworkAppraise())==0) {
						fromNotappraise2Appraised = true;
						boolean isSubmittingDelay = true;
						for (int k = 0; k < taskDetailResultModel.getResult().getCommited().size(); k++) {
							if (taskDetailResultModel.getResult().getCommited().get(k).getUserId().equals(feedDetails.getOwner().getUserId())) {
								taskDetailResultModel.getResult().getCommited().get(k).setAppraise(feedDetails.getHomeworkAppraise());
								setMarkChange(feedDetails.getHomeworkAppraise());
								isSubmittingDelay = false;
								break;
							}
						}
						if (isSubmittingDelay) {
							for (int k =0;k<taskDetailResultModel.getResult().getDelayCommited().size();k++) {
								if (taskDetailResultModel.getResult().getDelayCommited().get(k).getUserId().equals(feedDetails.getOwner().getUserId())) {
									taskDetailResultModel.getResult().getDelayCommited().get(k).setAppraise(feedDetails.getHomeworkAppraise());
									setMarkChange(feedDetails.getHomeworkAppraise());
									break;
								}
							}
						}
					}

					// An incoming grade of 0 keeps the local grade, and type 5 keeps local
					// attachments; comments are then cut to the first six.
					feedDetails.setHomeworkAppraise(feedDetails.getHomeworkAppraise() > 0 ? feedDetails.getHomeworkAppraise() : target.getHomeworkAppraise());
					if(homeworkType == 5) {
						feedDetails.setAttachments(target.getAttachments());
					}
					cutComment(feedDetails, 6);
					taskDetailsAdapter.setCommited(taskDetailResultModel.getResult().getCommited());
					taskDetailsAdapter.setDelayCommited(taskDetailResultModel.getResult().getDelayCommited());
					break;
				}
			}

			int trendPos = -1;
			for (int j = 0; j < trendInfos.size(); j++) {
				if (feedDetails.getId() == trendInfos.get(j).getId()) {
					trendPos = j;
				}
			}
			if (trendPos != -1) {
				trendInfos.remove(trendPos);
				trendInfos.add(trendPos, feedDetails);
			}

			int notAppraisePos = -1;
			for (int j = 0; j < notAppraiseInfos.size(); j++) {
				if (feedDetails.getId() == notAppraiseInfos.get(j).getId()) {
					notAppraisePos = j;
				}
			}
			if (notAppraisePos != -1) {
				// A newly graded feed leaves the not-appraised tab instead of being replaced in
				// place.
				if (fromNotappraise2Appraised) {
					notAppraiseInfos.remove(notAppraisePos);
				} else {
					notAppraiseInfos.remove(notAppraisePos);
					notAppraiseInfos.add(notAppraisePos, feedDetails);
				}
			}

			int appraisedPos = -1;
			for (int j = 0; j < appraisedInfos.size(); j++) {
				if (feedDetails.getId() == appraisedInfos.get(j).getId()) {
					appraisedPos = j;
				}
			}
			// A feed held by the appraised tab is replaced in place. A newly appraised feed not
			// yet there is added to its top once the tab has been loaded.
			if (appraisedPos != -1) {
				appraisedInfos.remove(appraisedPos);
				appraisedInfos.add(appraisedPos, feedDetails);
			} else if (fromNotappraise2Appraised && !appraisedInfos.isEmpty()) {
				appraisedInfos.add(0, feedDetails);
			}

			int position = trendsList.getSelectedItemPosition();
			if (null != taskDetailsAdapter) {
				taskDetailsAdapter.notifyDataSetChanged();
			}
			trendsList.setSelection(position);

			break;
		// Event type 278 only redraws the list.
		case 278:
			if (null != taskDetailsAdapter) {
				taskDetailsAdapter.notifyDataSetChanged();
			}
			break;
		case EventsConfig.NEW_TREND_TASK:
			FeedModel feedModel = (FeedModel) event.getData();
			
            // A feed belonging to another assignment id is ignored, as is one already in the all
            // tab.
            if(feedModel!=null&&feedModel.getHomeworkAssignNew().getHomeworkAssignId()!=taskId){
                break;
            }

			// 是否已经提交
			boolean isCommted = false;
			for (FeedModel feedTemp : trendInfos) {
				if (feedTemp.getId() == feedModel.getId()) {
					isCommted = true;
					break;
				}
			}
			if (isCommted) {
				break;
			}

			// The new feed is prepared for display: assignment title, attachments flagged as local
			// and content URL-decoded as UTF-8.
			feedModel.getHomeworkAssignNew().setTitle(taskInfoModel.getTitle());

			for (int i = 0; i < feedModel.getAttachments().size(); i++) {
				feedModel.getAttachments().get(i).setLocal(true);
			}
			try {
			    String feedContent = feedModel.getContent()!=null?feedModel.getContent():"";
                feedModel.setContent(URLDecoder.decode(feedContent, "utf-8"));
				if (homeworkType == 1 || homeworkType == 5 || homeworkType == 6) {
					feedModel.setTypeExt(2);
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(TAG, "utf-8 transcoding failure");
				e.printStackTrace();
			}
			// Inserted at the top of the all tab, with a deep copy at the top of the not-appraised
			// tab, since a new submission is ungraded.
			trendInfos.add(0, feedModel);

			FeedModel copy = deepClone(feedModel);
			notAppraiseInfos.add(0, copy);

			taskDetailResultModel.getResult().setCommitState(true);
			TaskSubmitModel me = new TaskSubmitModel();
			// The current user moves from uncommitted to committed and the unread count rises by
			// one; if they are not in that list, a fresh entry is added and unread is not raised.
			for (int i = 0; i < taskDetailResultModel.getResult().getUnCommited().size(); i++) {
				if (EClassApplication.getApplication().getCurrentUser().getUserId().equals(taskDetailResultModel.getResult().getUnCommited().get(i).getUserId())) {
					me = taskDetailResultModel.getResult().getUnCommited().get(i);
					taskDetailResultModel.getResult().getUnCommited().remove(i);
					taskDetailsAdapter.setUnReadCount(taskDetailsAdapter.getUnReadCount()+1);
					break;
				}
			}
			me.setHomeworkCommitId(feedModel.getId());
			me.setHomeworkFeed(feedModel.getId());
			me.setReadState(0);
			me.setAppraise(0);
			// No deadline counts as on time; otherwise the deadline is parsed as GMT+08:00 and a
			// deadline at or after now goes to the on-time list, else to the delayed list. A
			// ParseException leaves the handler.
			if(StringUtil.isBlank(taskDetailResultModel.getResult().getHomework().getDeadline())){
				taskDetailResultModel.getResult().getCommited().add(me);
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				if(sdf.parse(taskDetailResultModel.getResult().getHomework().getDeadline()).getTime() >= DateUtil.getCurrentDate().getTime()) {
					taskDetailResultModel.getResult().getCommited().add(me);
				} else {
					taskDetailResultModel.getResult().getDelayCommited().add(me);
				}
			}

			taskDetailsAdapter.setDelayCommited(taskDetailResultModel
					.getResult().getDelayCommited());
			taskDetailsAdapter.setCommited(taskDetailResultModel.getResult()
					.getCommited());
			taskDetailsAdapter.setUnCommited(taskDetailResultModel.getResult()
					.getUnCommited());
			taskDetailsAdapter.setSubmited(true);
			// Keeps the homework's commit count in step with the lists; REMOVE_TASK lowers it again.
			taskDetailResultModel.getResult().getHomework().getHomeworkAssign().setCommitCount(taskDetailResultModel.getResult().getHomework().getHomeworkAssign().getCommitCount()+1);
			taskDetailsAdapter.notifyDataSetChanged();
			break;
		// Removes the first entry with that feed id from each tab list; counters and student lists
		// are left unchanged.
		case EventsConfig.REMOVE_DELETE_TREND_TASK:
			int removeId = (Integer) event.getData();
			for (int i = 0; i < trendInfos.size(); i++) {
				if (trendInfos.get(i).getId() == removeId) {
					trendInfos.remove(i);
					break;
				}
			}
			for (int i = 0; i < appraisedInfos.size(); i++) {
				if (appraisedInfos.get(i).getId() == removeId) {
					appraisedInfos.remove(i);
					break;
				}
			}
			for (int i = 0; i < notAppraiseInfos.size(); i++) {
				if (notAppraiseInfos.get(i).getId() == removeId) {
					notAppraiseInfos.remove(i);
					break;
				}
			}
			if (null != taskDetailsAdapter) {
				taskDetailsAdapter.notifyDataSetChanged();
			}
			break;
		case EventsConfig.HIDE_COMMENTLAYOUT_TASK:
			hideCommentBox();
			break;
		// Removes the comment with that id from every entry of the feed and sets the count to the
		// remaining list size.
		case EventsConfig.DELETE_TASK_COMMENT:
			Bundle bundle = (Bundle) event.getData();
			if (bundle != null) {
				int feedId = bundle.getInt("feedId", -1);
				String commentId = bundle.getString("commentId");
	
				ArrayList<FeedModel> allModelList = new ArrayList<FeedModel>();
				allModelList.addAll(trendInfos);
				allModelList.addAll(notAppraiseInfos);
				allModelList.addAll(appraisedInfos);
				for (int j = 0; j < allModelList.size(); j++) {
					if (feedId == allModelList.get(j).getId()) {
						FeedModel target = allModelList.get(j);
						ArrayList<CommentModel> comments = target.getComments();
						int deletePos = -1;
						for (int k = 0; k < comments.size(); k++) {
							if (comments.get(k).getCommentId().equals(commentId)) {
								deletePos = k;
								break;
							}
						}
						if (deletePos > -1) {
							comments.remove(deletePos);
						}
						target.setCommentCount(comments.size());
					}
				}
				
				taskDetailsAdapter.notifyDataSetChanged();
			}
			break;
        case EventsConfig.UPDATE_UPLOAD_STATUS:
            FeedModel feedModelUpdate = (FeedModel) event.getData();
            // The feed id is compared with the assignment id, so only upload status for this
            // assignment updates the adapter.
            if (feedModelUpdate != null && feedModelUpdate.getId() == taskId) {
                taskDetailsAdapter.setCommitStatus(feedModelUpdate.getUploadingStatus());
                taskDetailsAdapter.notifyDataSetChanged();
            }
            break;
		case EventsConfig.EDIT_HOMEWORK_DONE:
			finish();
			break;
		// Event type 1572 reloads the whole assignment.
		case 1572:
			taskInfoRequest();
			break;
		case EventsConfig.DOWNLOAD_RECORD_WITHOUT_NET_TASK:
			NetAlertEnum.NO_NET.showToast();
			break;
		case EventsConfig.BEGIN_DOWNLOAD_RECORD_TASK:
			DataInfoModel data1 = (DataInfoModel) event.getData();
			LogUtil.debug(TAG, "RECORD", "FRAGMENT" + (data1.getFrom() != ShowFrom.Trend));
			// Download events from any other source than ShowFrom.Trend are ignored here.
			if (data1.getFrom() != ShowFrom.Trend) {
				break;
			}
			LogUtil.debug(TAG, "RECORD", "BEGIN VIEW:" + data1.getView());
			if (data1.getView() != null) {
				data1.getView().beginDownload();
			}
			break;
		case EventsConfig.END_DOWNLOAD_RECORD_TASK:
			DataInfoModel data2 = (DataInfoModel) event.getData();
			if (data2.getFrom() != ShowFrom.Trend) {
				break;
			}
			LogUtil.debug(TAG, "RECORD", "END VIEW:" + data2.getView());
			if (data2.getView() != null) {
				data2.getView().downLoadDone();
			}
			// Playback only starts when the event asks for it and the downloaded .mp3 exists under
			// RECORD_DOWNLOAD_PATH; a missing file shows a notice.
			if (data2.getPlayFlag()) {
				File file = new File(AppConstants.RECORD_DOWNLOAD_PATH + data2.getFileName() + ".mp3");
				if (!file.exists()) {
					ToastUtil.showNoticeToast(this, "文件不存在");
					break;
				}
				PlayAudioManager.getInstance().playAudio(AppConstants.RECORD_DOWNLOAD_PATH + data2.getFileName() + ".mp3", data2.getFrom());
			}
			break;
        // Reverses a submission by the student in DELETEHOMEWORKUID: their student entry comes out
        // of the on-time or delayed list, their feed out of each tab when the event carries a
        // feed, and the entry goes back to uncommitted.
        case EventsConfig.REMOVE_TASK:
            FeedModel feedDelete = (FeedModel) event.getData();
            TaskSubmitModel meTemp = new TaskSubmitModel();
            for (int i = 0; i < taskDetailResultModel.getResult().getCommited().size(); i++) {
                if (DELETEHOMEWORKUID.equals(taskDetailResultModel.getResult().getCommited().get(i).getUserId())) {
                    meTemp = taskDetailResultModel.getResult().getCommited().get(i);
                    taskDetailResultModel.getResult().getCommited().remove(i);
                    break;
                }
            }
            for (int i = 0; i < trendInfos.size(); i++) {
                if (DELETEHOMEWORKUID.equals(trendInfos.get(i).getOwner().getUserId())) {
                    if (feedDelete != null) {
                        trendInfos.remove(i);
                    }
                    break;
                }
            }
            for (int i = 0; i < notAppraiseInfos.size(); i++) {
                if (DELETEHOMEWORKUID.equals(notAppraiseInfos.get(i).getOwner().getUserId())) {
                    if (feedDelete != null) {
                        notAppraiseInfos.remove(i);
                    }
                    break;
                }
            }
            for (int i = 0; i < appraisedInfos.size(); i++) {
                if (DELETEHOMEWORKUID.equals(appraisedInfos.get(i).getOwner().getUserId())) {
                    if (feedDelete != null) {
                        appraisedInfos.remove(i);
                    }
                    break;
                }
            }
            // Checked after the on-time list, so a delayed entry for the same user replaces
            // meTemp.
            for (int i = 0; i < taskDetailResultModel.getResult().getDelayCommited().size(); i++) {
                if (DELETEHOMEWORKUID.equals(taskDetailResultModel.getResult().getDelayCommited().get(i).getUserId())) {
                    meTemp = taskDetailResultModel.getResult().getDelayCommited().get(i);
                    taskDetailResultModel.getResult().getDelayCommited().remove(i);
                    break;
                }
            }

            // A graded submission lowers its grade count; an ungraded one lowers unread. An
            // unknown user leaves meTemp as a new empty entry, which lowers unread and is added to
            // uncommitted.
            if (meTemp.getAppraise() != 0) {
                if (meTemp.getAppraise() == 4) {
                    taskDetailsAdapter.setExcellentCount(taskDetailsAdapter.getExcellentCount()-1);
                } else if (meTemp.getAppraise() == 3) {
                    taskDetailsAdapter.setGoodCount(taskDetailsAdapter.getGoodCount()-1);
                } else if (meTemp.getAppraise() == 2) {
                    taskDetailsAdapter.setPassCount(taskDetailsAdapter.getPassCount()-1);
                } else if (meTemp.getAppraise() == 1) {
                    taskDetailsAdapter.setFailCount(taskDetailsAdapter.getFailCount()-1);
                }
            } else {
                taskDetailsAdapter.setUnReadCount(taskDetailsAdapter.getUnReadCount()-1);
            }
            meTemp.setAppraise(0);
            meTemp.setReadState(-1);
            meTemp.setHomeworkFeed(-1);
            taskDetailResultModel.getResult().getUnCommited().add(meTemp);
            taskDetailsAdapter.setDelayCommited(taskDetailResultModel
                    .getResult().getDelayCommited());
            taskDetailsAdapter.setCommited(taskDetailResultModel.getResult()
                    .getCommited());
            taskDetailsAdapter.setUnCommited(taskDetailResultModel.getResult()
                    .getUnCommited());
            taskDetailsAdapter.setSubmited(false);
            taskDetailsAdapter.setCommitStatus(0);
            // Undoes the commit count raise done by NEW_TREND_TASK.
            taskDetailResultModel.getResult().getHomework().getHomeworkAssign().setCommitCount(taskDetailResultModel.getResult().getHomework().getHomeworkAssign().getCommitCount()-1);
            taskDetailsAdapter.notifyDataSetChanged();
            break;
		default:
			break;
		}
	}

	/**
	 * The adapter's comment flag is kept in step with the box, so the adapter must already exist.
	 */
	private void showCommentBox(String feedId, String toUserId, String toUserName) {
        taskDetailsAdapter.setCommentShow(true);
		mCommentBox.show(feedId, toUserId, toUserName);
	}

	private void hideCommentBox() {
        taskDetailsAdapter.setCommentShow(false);
		mCommentBox.hide();
	}

	/**
	 * Returns true when it closed an open box; unlike hideCommentBox it leaves the adapter flag
	 * alone.
	 */
	public boolean getCommentBoxHidden() {
		boolean ret = false;
		if (mCommentBox.isShowing()) {
			mCommentBox.hide();
			ret = true;
		}
		return ret;
	}

	private void cutComment(FeedModel feedModel, int num) {
		// Keeps only the first num comments. Example: 9 comments with num 6 keep the first 6; num
		// 0 or below, or fewer comments, leave the list unchanged.
		if (num > 0 && feedModel.getComments().size() > num) {
			ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
			for (int i = 0; i < num; i++) {
				comments.add(feedModel.getComments().get(i));
			}
			feedModel.setComments(comments);
		}
	}

	public void hasNewMessage(boolean hasNewMessage) {
		ImageView newMessage = (ImageView) findViewById(R.id.new_message);
		if (hasNewMessage) {
			newMessage.setVisibility(View.VISIBLE);
		} else {
			newMessage.setVisibility(View.GONE);
		}
	}

	public void buttonClick(View v) {
		// While the comment box is open, any button only closes it.
		if (mCommentBox.isShowing()) {
			hideCommentBox();
			return;
		}

		switch (v.getId()) {
		case R.id.back:
		case R.id.back_text:
			onBackKeyPressed();
			break;
		case R.id.handle:
			// Offline only shows a toast; the menu still opens.
			if (!Util.isNetOn()) {
				NetAlertEnum.NO_NET.showToast();
			}
			showMenuDialog(getResources().getString(R.string.delete), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                   // The confirm text changes when the all tab holds no submissions; deletion runs
                   // only after the detail and header feed are loaded.
                   String homeworkTips = getResources().getString(R.string.homework_delete_commit);
                    if(trendInfos.size() == 0) {
                        homeworkTips = getResources().getString(R.string.homework_delete);
                    }
                    showChooseDialog(homeworkTips,
                            getResources().getString(R.string.cancel),
                            getResources().getString(R.string.sure),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DialogUtil.cancelDialog(mChooseDialog);
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if(taskInfoModel!=null&&taskDetailModel.getHomework()!=null){
                                        homeworkDelete();
                                    }else{
                                        ToastUtil.showNoticeToast(TaskDetailView.this, "正在加载中,请稍后尝试");
                                    }
                                    DialogUtil.cancelDialog(mChooseDialog);
                                }
                            });
                    DialogUtil.cancelDialog(mMenuDialog);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogUtil.cancelDialog(mMenuDialog);
				}
			});
			break;
		default:
			break;
		}
	}

	private void showMenuDialog(String button1Text, String button2Text, DialogInterface.OnClickListener button1ClickListener, DialogInterface.OnClickListener button2ClickListener) {
		// The previous dialog is cancelled before a new one is made, so at most one menu and one
		// choose dialog exist, and onDestroy can cancel them through these fields.
		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = DialogUtil.createMenuDialog(this, button1Text, button2Text, button1ClickListener, button2ClickListener, null);
		mMenuDialog.show();
	}

	private void showChooseDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
	    DialogUtil.cancelDialog(mChooseDialog);
	    mChooseDialog = DialogUtil.createChooseDialog(this, title, lefttext, righttext, leftClickListener, rightClickListener);
        mChooseDialog.show();
    }

    /**
     * Deletes the assignment by its id, using the creator as teacherId or the current user when
     * the creator is empty. A failure toasts; a response that cannot be parsed shows nothing.
     */
    private void homeworkDelete() {
        String url = UrlConfig.HOMEWORK_DELETE;
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
        } else {
            RequestParams params = new RequestParams();
            String teacherId = taskInfoModel.getCreator();
            if (StringUtils.isEmpty(teacherId)) {
                teacherId = app.getCurrentUser().getUserId();
            }
            params.add("teacherId", teacherId);
            params.add("homeworkAssignId", String.valueOf(taskInfoModel.getId()));
            app.getClient().get(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int position, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showNoticeToast(TaskDetailView.this, getResources().getString(R.string.group_delete_fail));
                }

                @Override
                public void onSuccess(int position, Header[] headers, String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int statusCode = jsonObject.optInt("statusCode");
                        boolean result = jsonObject.optBoolean("result");
                        // Success needs both statusCode 0 and result true. DELETE_ASSIGN_HOMEWORK,
                        // with the homework id, and FEED_COUNT_CHANGE are posted before the screen
                        // closes.
                        if (statusCode == 0 && result) {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, Integer.valueOf(taskDetailModel.getHomework().getId())));
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.FEED_COUNT_CHANGE));
                            ToastUtil.showNoticeToast(TaskDetailView.this, getResources().getString(R.string.group_delete_success));
                            finish();
                        } else {
                            ToastUtil.showNoticeToast(TaskDetailView.this, getResources().getString(R.string.group_delete_fail));
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

	@Override
    public int onBackKeyPressed() {
		// The first back press only closes an open comment box; otherwise the results are posted
		// to other screens before closing. Both paths return 0.
		if (mCommentBox.isShowing()) {
			hideCommentBox();
			return 0;
		}

		syncTrendsWithGroup();

		finish();
		return 0;
	}

	/**
	 * Posts the all list (TASK_DATA_SYN), the homework feed (AGREE_WITH_TRENDS) and a summary
	 * map (TASK_REMARK_SUCCESS). Receivers read the map by its key names, so they must not
	 * change.
	 */
	private void syncTrendsWithGroup() {
		EventBus.getDefault().post(new BaseEvents(EventsConfig.TASK_DATA_SYN, trendInfos));
		if (taskDetailResultModel != null) {
			EventBus.getDefault().post(new BaseEvents(EventsConfig.AGREE_WITH_TRENDS, taskDetailResultModel.getResult().getHomework()));
		}
		if (taskDetailsAdapter != null) {
			HashMap<String, Integer> eventData = new HashMap<String, Integer>();
			// Keys are read by receivers exactly as spelled. hasCommitStudent sums both lists, for
			// example 12 on time and 3 delayed give 15.
			eventData.put("unApprasiCount", taskDetailsAdapter.getUnReadCount());
			eventData.put("homeworkId", taskId);
            eventData.put("commitState", taskDetailsAdapter.isSubmited() ? 1 : 0);
			eventData.put("hasCommitStudent"
			        , taskDetailResultModel.getResult().getCommited().size() +
                taskDetailResultModel.getResult().getDelayCommited().size());
			EventBus.getDefault().post(new BaseEvents(EventsConfig.TASK_REMARK_SUCCESS, eventData));
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops events from reaching views during teardown; open dialogs are
		// dismissed so no window outlives the activity.
		EventBus.getDefault().unregister(this);
		mCommentBox.onDestroy();
		DialogUtil.cancelDialog(mChooseDialog);
		DialogUtil.cancelDialog(mMenuDialog);
		mChooseDialog = null;
		mMenuDialog = null;
		super.onDestroy();
	}

	/**
	 * Creates the adapter once, after taskInfoModel is parsed, then binds the current tab's list,
	 * sets the analysis flag and stops the loading, refresh and load-more indicators. Error paths
	 * call it as a way to stop those indicators.
	 */
	public void doAdapter() {
		 //设置适配器
		if (taskInfoModel!=null && taskDetailsAdapter == null) {
			taskDetailsAdapter = new TaskDetailsAdapter(this,taskDetailResultModel,homeworkType, taskId+"", new DataProvider.DataChange() {
				@Override
				public void execute() {
					finish();
				}
			});
            // The upload status kept in the local database for this assignment id is applied when
            // the adapter is created.
            HomeworkInfo homeworkInfo = EclassDbManager.getDbManager(this).queryHomeworkInfo(taskId);
            if (homeworkInfo != null) {
                taskDetailsAdapter.setCommitStatus(homeworkInfo.getStatus());
            }
			trendsList.setAdapter(taskDetailsAdapter);
        }
        // Everything after the creation block needs a non-null adapter, so the first call must
        // come after the detail has loaded.
        taskDetailsAdapter.setProgressShow(true);

        trendsList.setVerticalScrollbarPosition(selectPosition);
        if(curappraiseState == 0) {
            taskDetailsAdapter.setFeedList(trendInfos,curappraiseState);
        } else if(curappraiseState == 1) {
            taskDetailsAdapter.setFeedList(appraisedInfos,curappraiseState);
        } else if(curappraiseState == 2) {
            taskDetailsAdapter.setFeedList(notAppraiseInfos,curappraiseState);
        }

        boolean showAnalysis = false;
        // Analysis shows only for teachers: assignType 1 always, 3 unless currentClassId is "-1",
        // any other type never.
        if (isTeacher) {
            int assignType = taskInfoModel.getAssignType();
            if (assignType == 1) {
                showAnalysis = true;
            } else if (assignType == 3) {
                if ("-1".equals(currentClassId)) {
                    showAnalysis = false;
                } else {
                    showAnalysis = true;
                }
            }
        }
        taskDetailsAdapter.setShowAnalysis(showAnalysis);
        taskDetailsAdapter.notifyDataSetChanged();

        showOnload(false);
        trendsList.stopRefresh();
        trendsList.stopLoadMore();
        taskDetailsAdapter.setProgressShow(false);
    }


	public void gotoAnalysis() {
		Intent intent = new Intent();
		// Types 1, 5 and 6 open HomeworkAnalysisDetailView with the numeric assignment id; every
		// other type opens HomeworkReportActivity with the class id and the assignment id as a
		// string.
		if (homeworkType == 1 || homeworkType == 5 || homeworkType == 6) {
			intent.setClass(this, HomeworkAnalysisDetailView.class);
			intent.putExtra("EXTRA_CLASS_INDEX", classIndex);
			intent.putExtra("EXTRA_CLASS_INFO",
					selectedClazzes);
			intent.putExtra("EXTRA_HOMEWORK_ID",
					taskInfoModel.getId()
			);
		} else {
			intent.setClass(this, HomeworkReportActivity.class);
			intent.putExtra("class_id",
					currentClassId);
			intent.putExtra("homework_id",
					String.valueOf(taskId));
			intent.putExtra("EXTRA_CLASS_INFO",
					selectedClazzes);
			intent.putExtra("EXTRA_CLASS_INDEX",
					classIndex);
		}
		startActivity(intent);
	}

	/**
	 * Turns the assignment's classId/className maps into class models, keeps only classes in the
	 * user's class list, and records where currentClassId sits. Example: user classes [A, B, C],
	 * assignment [C, A] and current class C give [A, C] with classIndex 1.
	 */
	private void processClazzes() {
		ArrayList<ClazzModel> clazzes = new ArrayList<ClazzModel>();

		for (int j = 0; j < taskInfoModel.getClassInfoList().size(); j++) {
			HashMap<String, String> map = taskInfoModel.getClassInfoList().get(j);
			ClazzModel model = new ClazzModel();
			model.setClassId(map.get("classId"));
			model.setClassName(map.get("className"));
			clazzes.add(model);
		}
		if (currentClassId == null || currentClassId.equals("0")) {
			clazzes = joinClazzes(clazzes);
		} else {
			clazzes = joinClazzes(clazzes);
			for (int k = 0; k < clazzes.size(); k++) {
				ClazzModel clazz = clazzes.get(k);
				if (clazz.getClassId().equals(currentClassId)) {
					classIndex = k;
					break;
				}
			}
		}

		selectedClazzes.setClassList(clazzes);
	}

	/**
	 * The result follows the order of the app's class list, and each app class is added at most
	 * once because the inner loop stops at the first match.
	 */
	private ArrayList<ClazzModel> joinClazzes(ArrayList<ClazzModel> clazzes) {
		ArrayList<ClazzModel> clazzModels = new ArrayList<ClazzModel>();

		for (int l = 0; l <  EClassApplication.getApplication().getClassList()
				.size(); l++) {
			for (int m = 0; m < clazzes.size(); m++) {
				if ( EClassApplication.getApplication().getClassList().get(l)
						.getClassId().equals(clazzes.get(m).getClassId())) {
					clazzModels.add(clazzes.get(m));
					break;
				}
			}
		}
		return clazzModels;
	}

	private FeedModel generateFeedModel() {
        FeedModel feedModel = new FeedModel();
        feedModel.setContent(taskInfoModel.getContent() == null ? "" : taskInfoModel.getContent());
        feedModel.setDeadline(taskInfoModel.getDeadLine());
        try {
            // createTime must match "yyyy-MM-dd HH:mm:ss" in the device's time zone. On a parse
            // failure taskInfoModel is replaced by an empty model, so every later field comes from
            // that empty object and the field stays replaced.
            feedModel.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(taskInfoModel.getCreateTime()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            taskInfoModel = new HomeworkDeatailInformationGet();
        }
        feedModel.setStatus(0);
        feedModel.setFromApp(taskInfoModel.getFromApp());
        feedModel.setId(taskInfoModel.getId());
        // The header feed uses the assignment id as both its feed id and its commit id.
        feedModel.setHomeworkCommitId(String.valueOf(taskInfoModel.getId()));

        HomeworkAssignGetModel assignModel = new HomeworkAssignGetModel();
        assignModel.setTitle(taskInfoModel.getTitle());
        if (taskInfoModel.isSubstitue()) {
            assignModel.setIsSubstitute(1);
        } else {
            assignModel.setIsSubstitute(0);
        }
        assignModel.setAssignType(taskInfoModel.getAssignType());
        String  extInfo = taskInfoModel.getExtInfo();
        // evaluateContent is taken from the extInfo JSON; a missing key or invalid JSON stores an
        // empty string.
        if (!StringUtils.isEmpty(extInfo)) {
            String evaluateContent = "";
            try {
                JSONObject extObj = new JSONObject(extInfo);
                evaluateContent = extObj.getString("evaluateContent");
            } catch (Exception e) {
            }
            taskInfoModel.setEvaluateContent(evaluateContent);
            assignModel.setEvaluateContent(evaluateContent);
        }
        assignModel.setSubstituteUserId(taskInfoModel.getSubstitueUid());
        assignModel.setSubstituteUserName(taskInfoModel.getSubstitueUserName());
        assignModel.setTitle(taskInfoModel.getTitle());
        assignModel.setPubLevel(taskInfoModel.getPubLevel());
        if (taskInfoModel.isSubstitue()) {
            assignModel.setIsSubstitute(1);
        } else {
            assignModel.setIsSubstitute(0);
        }
        assignModel.setSubstituteUserId(taskInfoModel.getSubstitueUid());
        assignModel.setHomeworkAssignId(taskInfoModel.getId());
        assignModel.setCommitCount(taskInfoModel.getCommitCount());
        assignModel.setCommitType(taskInfoModel.getCommitType());
        assignModel.setType(taskInfoModel.getType());
        feedModel.setHomeworkAssignNew(assignModel);

        taskInfoModel.getAttacheList();
        ArrayList<FeedAttachmentModel> attachments = new ArrayList<FeedAttachmentModel>();
        // Attachments, typeExt 1, commit status and the teacher as owner are only set when the
        // attachment list is non-null; otherwise the feed has no owner and status 0.
        if (taskInfoModel.getAttacheList() != null) {
            for (int j = 0; j < taskInfoModel.getAttacheList().size(); j++) {
                HomeworkCardAttachItemModel attachItemModel = taskInfoModel.getAttacheList().get(j);
                FeedAttachmentModel model = new FeedAttachmentModel(
                        attachItemModel.attachName,
                        attachItemModel.thumbUrl,
                        attachItemModel.previewUrl,
                        attachItemModel.downloadUrl,
                        attachItemModel.type,
                        attachItemModel.duration
                );
                model.setAttachSize(attachItemModel.size);
                model.setAttachName(attachItemModel.attachName);
                attachments.add(model);
            }
            feedModel.setAttachments(attachments);
            feedModel.setTypeExt(1);
            feedModel.setStatus(taskInfoModel.isHasCommit() ? 1 : 0);
            feedModel.setStatus(taskInfoModel.isHasCommit() ? 1 : 0);
            UserModel userModel = new UserModel();
            userModel.setUserId(taskInfoModel.getTeacher().getUid());
            userModel.setUserName(taskInfoModel.getTeacher().getUserName());
            AvatarModel avatarModel = new AvatarModel();
            avatarModel.setLarge(taskInfoModel.getTeacher().getAvatar());
            avatarModel.setMiddle(taskInfoModel.getTeacher().getAvatar());
            avatarModel.setSmall(taskInfoModel.getTeacher().getAvatar());
            userModel.setAvatar(avatarModel);
            feedModel.setOwner(userModel);
        }
        return feedModel;
    }

	/**
	 * Regroups each commit's attachments: items with homeworkAttachType 4 are grading marks, and
	 * each submitted item whose index matches a mark is replaced by that mark in place. Example:
	 * submitted items with index 0, 1, 2 and a mark with index 1 become [s0, m1, s2]; marks
	 * matching no index are dropped.
	 */
	public static void setInfoAttachTrans(ArrayList<HomeworkCommitedDetailItem> homeworkInfoTemps) {
		for (int i = 0; i < homeworkInfoTemps.size(); i++) {
	    	HomeworkCommitedDetailItem commitedItem = homeworkInfoTemps.get(i);
	    	if(commitedItem.getAttacheList()!=null&&commitedItem.getAttacheList().size()>0){
	    		ArrayList<HomeworkCardAttachItemModel> tempListCommit = new ArrayList<HomeworkCardAttachItemModel>();
	    		ArrayList<HomeworkCardAttachItemModel> tempListMark = new ArrayList<HomeworkCardAttachItemModel>();
	    		//区分提交和批阅
	    		for (int j = 0; j < commitedItem.getAttacheList().size(); j++) {
	    			 HomeworkCardAttachItemModel cardAttachItemModel = homeworkInfoTemps.get(i).getAttacheList().get(j);
	    			 if(cardAttachItemModel.homeworkAttachType!=4){
	    				 tempListCommit.add(cardAttachItemModel);
	    			 }else{
	    				 tempListMark.add(cardAttachItemModel);
	    			 }
				}
	    		//将提交和批阅一一对应
	    		for (int k = 0; k < tempListCommit.size(); k++) {
					for (int l = 0; l < tempListMark.size(); l++) {
						// The inner loop continues after a replacement, so when several marks
						// share an index the last one wins.
						if(tempListCommit.get(k).index == tempListMark.get(l).index){
							tempListCommit.remove(k);
							tempListCommit.add(k, tempListMark.get(l));
						}
					}
				}
	    		
	        	homeworkInfoTemps.get(i).setAttacheList(tempListCommit);
	    	}
		}
	}

	/**
	 * Levels 1 to 4 raise their grade count and lower unread by one; 0 changes nothing, and any
	 * other non-zero level only lowers unread.
	 */
	private void setMarkChange(int appraise_level) {
		if (appraise_level == 4) {
			taskDetailsAdapter.setExcellentCount(taskDetailsAdapter.getExcellentCount() + 1);
		} else if (appraise_level == 3) {
			taskDetailsAdapter.setGoodCount(taskDetailsAdapter.getGoodCount() + 1);
		} else if (appraise_level == 2) {
			taskDetailsAdapter.setPassCount(taskDetailsAdapter.getPassCount() + 1);
		} else if (appraise_level == 1) {
			taskDetailsAdapter.setFailCount(taskDetailsAdapter.getFailCount() + 1);
		}
		if (appraise_level != 0) {
			taskDetailsAdapter.setUnReadCount(taskDetailsAdapter.getUnReadCount() - 1);
		}
	}

	@Override
	public void onCommentResponse(int status, CommentModel cm) {
        taskDetailsAdapter.setCommentShow(false);
		switch(status){
		case 0: {

			ArrayList<FeedModel> allModelList = new ArrayList<FeedModel>();
			allModelList.addAll(trendInfos);
			allModelList.addAll(notAppraiseInfos);
			allModelList.addAll(appraisedInfos);
			boolean isFirstModelUse = true;
			for (int j = 0; j < allModelList.size(); j++) {
				if (cm.getFeedId() == allModelList.get(j).getId()) {
					FeedModel target = allModelList.get(j);
					ArrayList<CommentModel> commentModelInfos = target.getComments();
					CommentModel cmCopy;
					// The first entry gets the comment object itself; later entries get deep
					// copies so separate lists do not share one comment object.
					if (isFirstModelUse) {
						cmCopy = cm;
						isFirstModelUse = false;
					} else {
						cmCopy = deepClone(cm);
					}
					commentModelInfos.add(cmCopy);
					target.setComments(commentModelInfos);
					target.setCommentCount(target.getCommentCount() + 1);
				}
			}
			taskDetailsAdapter.notifyDataSetChanged();

		}
		break;
		case 1: {
			ToastUtil.showNoticeToast(TaskDetailView.this
					, getString(R.string.group_fragment_send_fail));
		}break;
		case 2: {
			ToastUtil.showNoticeToast(TaskDetailView.this
					, getString(R.string.group_fragment_send_time_out));
		}break;
		default:
			break;
		}
	}

	@Override
	public void onHide(CommentBox box) {
        taskDetailsAdapter.setCommentShow(false);
	}

	@Override
	public void onShow(CommentBox box) {
        taskDetailsAdapter.setCommentShow(true);
	}

	@SuppressWarnings("unchecked")
	public <T> T deepClone(T src) {
		T result = null;
		if(src != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(src);
				oos.close();
				baos.close();

				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				ObjectInputStream ois = new ObjectInputStream(bais);
				result = (T) ois.readObject();
				ois.close();
				bais.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
