/*
 * Shows a class-group feed: it loads trends from a per-user JSON cache, then from the server,
 * pages with pull-to-refresh and load-more, and keeps the list in step with app events and upload
 * results. Cache loading is started by a handler message (trendRequestFromCache); when needed it
 * goes through loadTrendListData, trendRequest (a speech-ban query), getTrend and the
 * GroupController callbacks, and each path ends in resumeListStatus. The trendInfos list is shared
 * by reference with the TrendsAdapter, so every change is made to that list and followed by
 * notifyDataSetChanged. mClassId (for teachers) and mType (for parents) choose which feed, cache
 * key and request tag are used, and firstTimeMap records which of those feeds still need their
 * first network load. EventBus events, upload broadcasts and comment-box callbacks all change the
 * same list, and all of these are set up in onCreate and onCreateView and released in doRealStop.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.utils.JudeParentCreateCroupStatus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.JXClassMsgController;
import com.iflytek.JXTMain;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.TrendsAdapter;
import com.iflytek.eclass.api.asyncupload.AbstractUploadServiceReceiver;
import com.iflytek.eclass.cache.GroupCacheManager;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.controllers.GroupController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.db.upload.TweetInfo;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.media.AudioPlay;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.DataInfoModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkCardAppraiseModel;
import com.iflytek.eclass.models.TrendRequestResult;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.BanSpeechActivity;
import com.iflytek.eclass.views.RelativeActivity;
import com.iflytek.eclass.views.TrendsFilteredByTagActivity;
import com.iflytek.eclass.views.UpLoadTaskListActivity;
import com.iflytek.eclass.widget.GroupClassListPopWindow;
import com.iflytek.eclass.widget.comment.CommentBox;
import com.iflytek.eclass.widget.comment.GroupCommentBox;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.torrevio.view.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that receives title taps, class choices from the drop-down, results of sending a
 * comment, and show and hide notices from the comment box; it registers itself as each of these
 * listeners in init and initTitleLayout.
 */
public class GroupFragment extends BaseFragment implements OnClickListener,
		GroupClassListPopWindow.OnClassSelectedListener,
		GroupCommentBox.OnCommentResponseListener,
		CommentBox.OnCommentBoxStateListener {

	private RotateImageView message;
	private RotateImageView leftView;
	/**
	 * listview
	 */
	private XListView trendsList;
	/**
	 * 显示返回状态
	 */
	private LinearLayout nullBackGround;
	/**
	 * 显示列表
	 */
	private LinearLayout onload;

	private View fragment;

	private ImageView newMessage;

	/**
	 * Set once doRealStop has run, so the teardown in doRealStop happens at most once even if a
	 * host calls it before onDestroy.
	 */
	private boolean isCalled;

	/**
	 * 动态数据
	 */
	private ArrayList<FeedModel> trendInfos;
	/**
	 * Paging flag: getTrend reads it to send feedIdGet and to choose append over replace;
	 * resumeListStatus and trendRequestFromCache clear it.
	 */
	public boolean isLoadingMore = false;
	/**
	 * Set before a pull or forced refresh so that a second refresh is not started; cleared with
	 * the indicator in resumeListStatus or trendRequestFromCache.
	 */
	public boolean isPullRefreshing = false;
	private TrendsAdapter trendsAdapter;
	private Context context;
	private String userId;
	/**
	 * Static, so every instance shares it; each isSpeechBanned callback overwrites it with the
	 * latest answer.
	 */
	public static boolean isBanSpeach = false;
	/**
	 * 请求数据控制器
	 */
	private GroupController groupController;
	/**
	 * Filled from the "total" of parsed cache JSON or from getNewMsgNum of a response;
	 * handleTrendRequestOk sets it back to 0 after reading it.
	 */
	private int newTrendsNum = 0;
	/**
	 * Static list of feeds reported by NEW_TREND, created again in onCreate; handleTrendRequestOk
	 * uses it to put local attachment files back onto the server copies of those feeds.
	 */
	public static ArrayList<FeedModel> isUpLoadingTrends;

	private static String TAG = "GroupFragment";
	private static String TAG_STUDENT = "GroupFragment-student";
	private static String TAG_TEACHER = "GroupFragment-teacher";

	private LinearLayout mTitleLayoutTeacher;
	private LinearLayout mTitleLayoutParent;
	private GroupClassListPopWindow mPopWindow;
	/**
	 * An empty string stands for the combined feed of all classes; any other value is a class id
	 * that filters the teacher feed and chooses its cache key.
	 */
	private String mClassId = "";
	/**
	 * For parents it chooses between the whole feed (0) and the teacher-only feed (1); it is
	 * always sent as the "type" request parameter.
	 */
	private int mType = 0; // 0 全部 1 老师

	private GroupCommentBox mCommentBox;
	/**
	 * Screen-space bottom of the item being replied to, which is ref_height minus the status bar
	 * height; sizeChangedListenner uses it to scroll the list when the keyboard opens.
	 */
	private int viewBottomY;

	/**
	 * Message codes for getHandler(); handleMessage switches on the what field.
	 */
	private static final int MSG_NEW_TRENDS_NUM = 5;
	private static final int MSG_SHOW_BOTTOM = 10;
	private static final int MSG_HIDE_BOTTOM = 9;
	private static final int MSG_LOAD_GROUP_TRENDS = 11;
	private static final int MSG_GET_NEW_MESSAGE = 12;
	private static final int MSG_IMAGE_LOAD_CANCEL = 13;
	private static final int MSG_IMAGE_LOAD_RESUME = 14;
	private static final int SET_LIST_TOP = 15;
	private final int LIST_TOP = 0;
	/** 上传失败 提示条 */
	private View mUploadFailView;
	private Dialog mUploadFailChooseDialog;
	private ImageView mDeleteUploadFailIV;

	/**
	 * 记录各动态列表是否为第一次加载
	 */
	private HashMap<String, Boolean> firstTimeMap;

	/**
	 * firstTimeMap 的 key
	 */
	private static String TATAL_TREND = "total_trend";
	/**
	 * firstTimeMap key for the parent's teacher-only feed.
	 */
	private static String TEACHER_TREND = "teacher_trend";

	/**
	 * MSG_IMAGE_LOAD_CANCEL and MSG_IMAGE_LOAD_RESUME arrive 100 ms after a scroll-state change,
	 * so image loading and the adapter's loop pause while the list moves and resume when it stops.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_BOTTOM:
			break;
		case MSG_HIDE_BOTTOM:
			break;
		case MSG_LOAD_GROUP_TRENDS:
			// 从缓存中拿数据并刷新界面
			trendRequestFromCache();
			break;
		case MSG_GET_NEW_MESSAGE:
			getNewMessage();
			break;
		case MSG_IMAGE_LOAD_CANCEL:
			LogUtil.debug(TAG, "imageloader pause");
			ImageLoader.getInstance().pause();
			trendsAdapter.stopLoop();
			break;
		case MSG_IMAGE_LOAD_RESUME:
			LogUtil.debug(TAG, "imageloader resume");
			ImageLoader.getInstance().resume();
			// The list positions include the header view, so adapter indexes are one lower:
			// visible list positions 1 to 5 become adapter items 0 to 4.
			trendsAdapter.startLoop(
					trendsList.getFirstVisiblePosition() - 1, // 减去header的内容
					trendsList.getLastVisiblePosition() - 1);
			break;
		case SET_LIST_TOP:
			trendsList.setSelection(0);
			break;
		}

	}

	public GroupFragment() {
	}

	/**
	 * An empty string means the combined feed is shown.
	 */
	public final String getClassId() {
		return mClassId;
	}

	/**
	 * Each flag starts as true, so the first visit to each feed fetches from the network even when
	 * cached data exists. Teachers get one key per class from the class list plus the total key;
	 * parents get the total and teacher keys.
	 */
	private void initFirstTimeMap() {
		firstTimeMap = new HashMap<String, Boolean>();
		firstTimeMap.put(TATAL_TREND, true);
		if (AppUtils.isTeacher()) {
			if (!CollectionUtils.isEmpty(EClassApplication.getApplication()
					.getClassList())) {
				for (UserClazzModel model : EClassApplication.getApplication()
						.getClassList()) {
					firstTimeMap.put(model.getClassId(), true);
				}
			}
		} else if (AppUtils.isParent()) {
			firstTimeMap.put(TEACHER_TREND, true);
		}
	}

	/**
	 * context and groupController must be set before any request runs, and mClassId is reset
	 * before it is published to the application. EventBus is registered last and unregistered in
	 * doRealStop.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupController = new GroupController(getActivity());
		context = getActivity();

		// On KitKat and later the helper adjusts for the soft keyboard and tab bar. The host is
		// JXTMain or the eclass HomepageView; only JXTMain's tab bar is kept below the keyboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			InputHelper bugWork = InputHelper.assistActivity((BaseActivity) getActivity());
			if (getActivity() instanceof JXTMain) {
				bugWork.setTabHeight(((JXTMain) getActivity()).getMainTabBarHeight());
			}
			// getFocusView reads mCommentBox each time it is called, and that field stays null
			// until initView runs in onCreateView.
			bugWork.setTarget(new InputHelper.FocusTarget() {
				@Override
				public View getFocusView() {
					return mCommentBox;
				}
			});
		}

		mClassId = "";
		EClassApplication.getApplication().curGroupClassId = mClassId;
		userId = EClassApplication.getApplication().getCurrentUser().getUserId();

		initFirstTimeMap();
		trendInfos = new ArrayList<FeedModel>();
		isUpLoadingTrends = new ArrayList<FeedModel>();

		EventBus.getDefault().register(this);
	}


	/**
	 * 首页要展示的视图
	 */
	private View header;

	private TextView newTrendsNumTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must run before initTitleLayout and before the handler messages, because it assigns
		// the list, adapter and comment box that those steps use.
		fragment = inflater.inflate(R.layout.group_fragment, container, false);
		init(fragment);
		initTitleLayout(fragment);


		// The cache load is queued instead of called, so it runs after onCreateView has returned
		// the view; the unread-message check follows 300 ms later.
		getHandler().sendEmptyMessage(MSG_LOAD_GROUP_TRENDS);
		getHandler().sendEmptyMessageDelayed(MSG_GET_NEW_MESSAGE, 300);

		header.setTag("tag2");//标识该view为首页view
		JXClassMsgController.instance.attachView(header);

		// Tapping the new-count bar opens RelativeActivity, then clears and refreshes the comment
		// and praise counters.
		newTrendsNumTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RelativeActivity.class));
				JXClassMsgController.instance.resertACommentAndPraise();
				JXClassMsgController.instance.refresh();
			}
		});

		return fragment;
	}

	/**
	 * Shows the message tip only when it has not been shown yet and the group tip has already been
	 * shown. The flag is written at once, so the tip is not offered again even if the icon is
	 * hidden when the delayed check runs 100 ms later.
	 */
	private void showFirstLaunchTips() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EClassApplication.getApplication());
		if (sp.getBoolean("is_message_first_show", true) && !sp.getBoolean("is_group_first_show", true)) {
			LogUtil.debug(TAG, "showFirstLaunchTips()"
					+ sp.getBoolean("is_message_first_show", true) + ", "
					+ !sp.getBoolean("is_group_first_show", true));
			message.postDelayed(new Runnable() {

				@Override
				public void run() {
					newMessage = (ImageView) fragment.findViewById(R.id.new_message);
					if (newMessage.getVisibility() == View.VISIBLE) {
						PopupwindowUtil.showPopupwindow(EClassApplication.getApplication(), R.drawable.popwindow_up_right, R.string.guide_message, 5, message);
					}
				}
			}, 100);
			sp.edit().putBoolean("is_message_first_show", false).commit();
		}
	}

	/**
	 * Each resume asks for the ban state again. The failure banner, the upload receiver
	 * registration and the list refresh all wait for that answer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		JudeParentCreateCroupStatus.getParentCreateGroupStatus(context);
		DataProvider.isSpeechBanned(((Activity)context), new DataProvider.DataCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					GroupFragment.isBanSpeach = true;
				} else {
					GroupFragment.isBanSpeach = false;
				}
				showUploadFailInfo();
				// The matching unregister is in onPause, which ignores any exception, because the
				// receiver may not be registered yet if this callback has not arrived.
				uploadReceiver.register(getActivity());
				refreshTrendList(true);
				LogUtil.error("yhtest", "refres group by upload onResume");
			}
		});
	}

	/**
	 * 接受上传结果广播
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		// Results for single items are ignored; only the end of a whole upload or an error changes
		// the list.
		@Override
		public void onSingleSucess(String uploadId, int index) {
		}

		@Override
		public void onSingleFail(String uploadId, int index) {
		}

		// An error can leave a failed record in the database, so the banner is checked again
		// before the upload states are refreshed.
		@Override
		public void onError(String uploadId, Exception exception) {
			LogUtil.error("yhtest", "refres group by upload onError");
			showUploadFailInfo();
			refreshTrendList(true);
		}

		// Success only refreshes the upload states; the failure banner is left as it is.
		@Override
		public void onCompleted(String uploadId, int serverResponseCode,
				String serverResponseMessage) {
			LogUtil.error("yhtest", "refres group by upload complete");
			refreshTrendList(true);
		}
	};

	@Override
	public void onPause() {
		// The unregister is wrapped because the receiver is registered only after the asynchronous
		// ban query in onResume, which may not have answered yet.
		super.onPause();
		try {
			uploadReceiver.unregister(getActivity());
		} catch (Exception e) {

		}
		if (trendsAdapter != null) {
			trendsAdapter.stopLoop();
		}
	}

	/**
	 * 显示上传任务失败的信息
	 */
	public void showUploadFailInfo() {
		// This only ever shows the banner; it is hidden when the user taps it or confirms the
		// deletion of failed tasks.
		if (EclassDbManager.getDbManager(getActivity()).hasFailTweet(userId)) {
			mUploadFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据数据库 查看上传状态 刷新列表
	 * 
	 * @param isnotifyDataSetChanged
	 *            是否刷新
	 */
	private void refreshTrendList(boolean isnotifyDataSetChanged) {
		// Without a class, handleNoClass clears the list. Otherwise the upload status of each item
		// comes from the user's stored tweets, matched by feed id against task id: a feed with id
		// 42 and a stored task 42 of status 2 gets uploading status 2, and unmatched items get 0.
		if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
			handleNoClass();
		} else {
			final List<TweetInfo> failUploadList = EclassDbManager.getDbManager(
					getActivity()).loadAllTweets(userId);
			LogUtil.error("yhtest", "enter refresh");

			if (!Util.isEmptyList(failUploadList)) {
				for (int i = 0; i < trendInfos.size(); i++) {
					FeedModel item = trendInfos.get(i);
					item.setUploadingStatus(0);// 先改为0
					LogUtil.error("yhtest",
							"faidlist tweet status is " + item.getStatus());
					for (int j = 0; j < failUploadList.size(); j++) {
						if (item.getId() == failUploadList.get(j).getTaskid()) {
							LogUtil.error(
									"yhtest",
									"upload task status is "
											+ failUploadList.get(j).getStatus()
											+ ";taskid is "
											+ failUploadList.get(j).getTaskid());
							item.setUploadingStatus(failUploadList.get(j)
									.getStatus());
							break;
						}
					}
				}
			} else {
				LogUtil.error("yhtest", "fails task size is 0");
				if (trendInfos == null || trendInfos.size() == 0) {
					LogUtil.error("yhtest", "trendInfos size is 0");
					return;
				}

				for (int i = 0; i < trendInfos.size(); i++) {
					FeedModel item = trendInfos.get(i);
					LogUtil.error("yhtest", "tweet status is " + item.getStatus());
					if (item.getUploadingStatus() != 1) {
						item.setUploadingStatus(0);// 没有失败的任务，则其他的为成功
					}
				}
			}

			if (isnotifyDataSetChanged) {
				trendsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 根据上传状态过滤动态列表
	 */
	private void refreshTweetInfosByServ() {
		// Runs the database status pass first, so the uploading status is current before the
		// filter reads it. An item is dropped only when its status is 2 and its uploading status
		// is 0; status 2 with uploading status 1 is kept.
		refreshTrendList(false);
		ArrayList<FeedModel> lastFeedModelList = new ArrayList<FeedModel>();

		for (int i = 0; i < trendInfos.size(); i++) {
			FeedModel item = trendInfos.get(i);
			// 如果失败，且上传状态为成功 则从trendInfos中移除
			if (item.getStatus() != 2 || item.getUploadingStatus() != 0) {
				lastFeedModelList.add(item);
			}
		}
		trendInfos.clear();
		trendInfos.addAll(lastFeedModelList);
		trendsAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除上传失败的任务
	 * 
	 * @param taskId
	 */
	private synchronized void deleteUploadFailTask(int taskId) {
		// Removes only the first item whose id matches; synchronized on the fragment instance.
		for (int i = 0; i < trendInfos.size(); i++) {
			if (trendInfos.get(i).getId() == taskId) {
				trendInfos.remove(i);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Teardown runs before super.onDestroy so the pending requests, handler messages and
		// EventBus registration are released while the activity is still reachable.
		doRealStop();
		super.onDestroy();
	}

	/**
	 * Dismisses the class popup, releases the comment box, cancels HTTP requests from both
	 * clients, removes every queued handler message (including the delayed new-message check) and
	 * unregisters from EventBus.
	 */
	public void doRealStop() {
		if (!isCalled) {
			if (mPopWindow != null && mPopWindow.isShowing()) {
				mPopWindow.dismiss();
				mPopWindow = null;
			}
			if (mCommentBox != null) {
				mCommentBox.onDestroy();
			}
			if (EClassApplication.getApplication().getClient() != null) {
				EClassApplication.getApplication().getClient()
						.cancelRequests(getActivity(), true);
			}
			Handler mHandler = getHandler();
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			EventBus.getDefault().unregister(this);
			HttpRequester.getInstance().cancelAllRequest();
			isCalled = true;
		}

	}

	/**
	 * 显示新消息图标
	 */
	public void hasNewMessage(boolean isNew) {
		// The icon is looked up on each call, so this needs the view from onCreateView to exist.
		ImageView newMessage = (ImageView) fragment
				.findViewById(R.id.new_message);
		if (isNew) {
			newMessage.setVisibility(View.VISIBLE);
		} else {
			newMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when the back press was used to close an open comment box, so the host can
	 * skip its own back handling.
	 */
	public boolean backClick() {
		boolean isCommentShow = false;
		if (mCommentBox.isShowing()) {
			hideCommentBox();
			isCommentShow = true;
		}
		return isCommentShow;
	}

	/**
	 * 删除所有失败记录
	 */
	private void isDeleteUploadFailRecorder() {
		// Any earlier dialog is cancelled first so only one is open. Confirming hides the banner,
		// deletes all of the user's stored tweets, and removes from the list every item whose
		// uploading status is not 0.
		DialogUtil.cancelDialog(mUploadFailChooseDialog);
		mUploadFailChooseDialog = DialogUtil.createChooseDialog(getActivity(),
				"确定删除所有上传失败的任务？", "取消", "确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.cancelDialog(mUploadFailChooseDialog);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mUploadFailView.setVisibility(View.GONE);
						EclassDbManager.getDbManager(context)
								.deleteTweetInfoByUid(userId);
						// i-- checks the element that has shifted into the removed slot: with
						// statuses [0, 2, 1], index 1 is removed, the 1 moves to index 1 and is
						// removed next.
						for (int i = 0; i < trendInfos.size(); i++) {
							if (trendInfos.get(i).getUploadingStatus() != 0) {
								trendInfos.remove(i);
								i--;
							}
						}
						LogUtil.error("yhtest", "refres group by upload onClick");

						refreshTrendList(false);
						DialogUtil.cancelDialog(mUploadFailChooseDialog);
					}
				});
		mUploadFailChooseDialog.show();
	}

	private void init(View fragment) {
		// initView must come first, because it assigns trendsList and mCommentBox, which are used
		// below.
		initView(fragment);
		// The adapter holds this same list object, so later changes to trendInfos followed by
		// notifyDataSetChanged update what is shown.
		trendsAdapter = new TrendsAdapter(context,
				trendInfos);
		mUploadFailView = fragment.findViewById(R.id.upload_info_layout);
		mDeleteUploadFailIV = (ImageView) fragment
				.findViewById(R.id.delete_upload_tasks);
		mDeleteUploadFailIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isDeleteUploadFailRecorder();
			}
		});
		// Alpha 229 of 255 makes the banner background about 90 percent opaque.
		mUploadFailView.getBackground().setAlpha(229);
		/** 跳转到任务列表 */
		mUploadFailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mUploadFailView.setVisibility(View.GONE);
				Intent intent = new Intent(context,
						UpLoadTaskListActivity.class);
				startActivity(intent);
			}
		});

		InputMethodRelativeLayout softImmRelativeLayout = (InputMethodRelativeLayout) fragment
				.findViewById(R.id.softImm_relayout);

		trendsList.setAdapter(trendsAdapter);

		trendsList.setPullRefreshEnable(true);
		trendsList.setPullLoadEnable(true);

		mCommentBox.setOnCommentResponseListener(this);
		mCommentBox.setOnCommentBoxStateListener(this);
		softImmRelativeLayout
				.setOnSizeChangedListenner(sizeChangedListenner);
		// Any touch on the list closes the comment box; returning false leaves the event to the
		// list so scrolling still works.
		trendsList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideCommentBox();
				// 不消费事件
				return false;
			}
		});
		trendsList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
					isPullRefreshing = true;
					handleNoClass();
				} else {
					if (!isPullRefreshing) {
						isPullRefreshing = true;
						loadTrendListData();
					}
				}
			}

			@Override
			public void onLoadMore() {
				if(!AppContext.getInstance().getSettingManager().isHaveClass()){
					isLoadingMore = true;
					handleNoClass();
				} else {
					if (Util.isEmptyList(trendInfos)) {
						trendsList.stopLoadMore();
					} else {
						if (!isLoadingMore) {
							isLoadingMore = true;
							loadTrendListData();
						}
					}
				}
			}
		});

		trendsList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fling and touch-scroll pause media loading; any other state, such as idle,
				// resumes it. Each one is delayed by 100 ms, and queued messages run in the order
				// they were sent.
				if (scrollState == SCROLL_STATE_FLING
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					getHandler().sendEmptyMessageDelayed(
							MSG_IMAGE_LOAD_CANCEL, 100); // 停止加载多媒体信息

				} else {
					getHandler().sendEmptyMessageDelayed(
							MSG_IMAGE_LOAD_RESUME, 100); // 开始加载多媒体信息
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		UIhelper.headerRivPlusPermission(getActivity(),
				message, true);

		UIhelper.headerLeftParentPermission(getActivity(),
				leftView);
		ImageView newMessageView = (ImageView)fragment.findViewById(R.id.new_message);
	}

	/**
	 * Uptimes of the two most recent calls to doubleClick; oldest first.
	 */
	private long[] mHits = new long[2];

	/**
	 * Taps at 1000 and 1300 ms leave [1000, 1300], and 1000 >= 1300 - 500, so the list refreshes;
	 * taps at 1000 and 1700 do not, because 1000 < 1200.
	 */
	public void doubleClick() {
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		// 实现数组的移位操作，点击一次之后，左移一位，并更新最后一位上的开机时长
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
			startRefresh();
		}
	}
	/**
	 * A null onload means the view has not been created; the refreshing flag stops a second
	 * refresh while one is already in progress.
	 */
	public void startRefresh(){
		if (onload==null||isPullRefreshing){
			return;
		}
		trendsList.setSelection(0);
		isPullRefreshing = true;
		trendsList.startRefresh();
		loadTrendListData();
	}
	/**
	 * 显示文本回复框
	 * @param feedId
	 */
	private void showCommentBox(String feedId,String toUserId,String toUserName) {
			// Shows the reply box for a feed, addressed to the given user; onShow then tells the
			// adapter that a comment box is open.
			mCommentBox.show(feedId,toUserId,toUserName);
	}

	/**
	 * 隐藏文本回复框
	 */
	private void hideCommentBox() {
		mCommentBox.hide();
	}

	/**
	 * 初始化标题部分
	 * 
	 * @param root
	 */
	private void initTitleLayout(View root) {
		// Teachers get a class drop-down and parents get two tabs. An empty class list shows the
		// class-list error, and the drop-down still gets its click listener.
		if (AppUtils.isTeacher()) {
			mTitleLayoutTeacher.setVisibility(View.VISIBLE);
			List<UserClazzModel> classList = EClassApplication
					.getApplication().getClassList();
			if (CollectionUtils.isEmpty(classList)) {
				UIhelper.showClassListException(context);
			}

			// 只有一个班级的情况 去掉导航部分
			if (!CollectionUtils.isEmpty(classList) && classList.size() == 1) {
				mTitleLayoutTeacher.setEnabled(false);
				mTitleLayoutTeacher.findViewById(R.id.img_tab_all).setVisibility(
						View.GONE);

			} else {
				mTitleLayoutTeacher.setOnClickListener(this);
			}
		} else {
			mTitleLayoutParent.setVisibility(View.VISIBLE);
			mTitleLayoutParent.findViewById(R.id.tag_all_btn).setOnClickListener(
					this);
			mTitleLayoutParent.findViewById(R.id.tag_teacher_btn)
					.setOnClickListener(this);
		}

	}

	/**
	 * true shows the collapse arrow while the drop-down is open; the popup's dismiss listener sets
	 * it back.
	 */
	private void setTitleIndicatorTeacher(boolean up) {
		int resId = up ? R.drawable.group_ico_packup_white
				: R.drawable.group_ico_more_white;
		((ImageView) mTitleLayoutTeacher.findViewById(R.id.img_tab_all)).setImageResource(resId);
	}

	private void updateTitleTextTeacher(String text) {
		((TextView) mTitleLayoutTeacher.findViewById(R.id.group_tab_all))
				.setText(text);
	}

	/**
	 * The selected tab is disabled, so tapping it again sends no click.
	 */
	private void updateTitleParent(boolean isAll) {
		if (isAll) {
			mTitleLayoutParent.findViewById(R.id.tag_all_btn).setEnabled(false);
			mTitleLayoutParent.findViewById(R.id.tag_teacher_btn).setEnabled(
					true);
		} else {
			mTitleLayoutParent.findViewById(R.id.tag_all_btn).setEnabled(true);
			mTitleLayoutParent.findViewById(R.id.tag_teacher_btn).setEnabled(
					false);
		}
	}

	/**
	 * 显示班级下拉列表
	 */
	private void showClassListPopWindow() {
		// The popup is built once and then reused, so its class list and selected row are taken
		// from the first time it opens.
		if (mPopWindow == null) {
			mPopWindow = new GroupClassListPopWindow(getActivity(),
					getClassDataList());
			mPopWindow.setOnClassSelectedListener(this);
			mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setTitleIndicatorTeacher(false);
				}
			});
		}

		View bottomLayout = getView().findViewById(R.id.top_layout);
		mPopWindow.showAsDropDown(bottomLayout, 0, 0);
	}

	/**
	 * Row 0 has an empty id and means all trends; the first row whose id equals mClassId is marked
	 * selected, so an empty mClassId selects "all".
	 */
	private ArrayList<GroupClassListPopWindow.ClassData> getClassDataList() {
		ArrayList<GroupClassListPopWindow.ClassData> ret = new ArrayList<GroupClassListPopWindow.ClassData>();
		ret.add(new GroupClassListPopWindow.ClassData("", AppUtils
				.getString(R.string.group_fragment_tab_all_trends), false));

		if (!Util.isEmptyList(EClassApplication
				.getApplication().getClassList())) {
			for (UserClazzModel model : EClassApplication
					.getApplication().getClassList()) {
				ret.add(new GroupClassListPopWindow.ClassData(
						model.getClassId(), model.getClassName(), false));
			}
		}
		for (GroupClassListPopWindow.ClassData data : ret) {
			if (TextUtils.equals(mClassId, data.getClassId())) {
				data.setSelected(true);
				break;
			}
		}
		return ret;
	}

	/**
	 * The header view is added here, before init sets the adapter on the list.
	 */
	private void initView(View fragment) {
		nullBackGround = (LinearLayout) fragment
				.findViewById(R.id.null_background);

		trendsList = (XListView) fragment.findViewById(R.id.trends_listview_all);

		onload = (LinearLayout) fragment.findViewById(R.id.list_header_view);

		header = View.inflate(getActivity(), R.layout.relative_top_header, null);
		newTrendsNumTv = (TextView) header.findViewById(R.id.new_num);
		trendsList.addHeaderView(header);

		mTitleLayoutTeacher = (LinearLayout) fragment
				.findViewById(R.id.group_title_teacher);
		mTitleLayoutParent = (LinearLayout) fragment
				.findViewById(R.id.group_title_parent);
		

		message = (RotateImageView) fragment.findViewById(R.id.message);
		leftView = (RotateImageView) fragment.findViewById(R.id.leftView);
		mCommentBox = (GroupCommentBox) fragment.findViewById(R.id.comment_box);

		Button banSpeech = (Button) fragment.findViewById(R.id.banSpeech);
		// Only teachers see the ban-speech button.
		if(AppUtils.isTeacher()){
			banSpeech.setVisibility(View.VISIBLE);
			banSpeech.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goBanSpeechInterface();
				}
			});
		} else{
			banSpeech.setVisibility(View.GONE);
		}

	}

	private void goBanSpeechInterface() {
		// Without a class the join-class dialog is shown instead of the ban settings.
		if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
			UIhelper.showJoinClassDialog(AppContext.getInstance().getBaseActivity(), null);
		} else {
			startActivity(new Intent(getContext(), BanSpeechActivity.class));
		}
	}

	/**
	 * 从缓存读取动态
	 */
	private ArrayList<FeedModel> getTrendListFromCache() {
		// The cache key follows the same choice as saveToCache: teachers use the all or per-class
		// entry, parents use the all or teacher entry. An empty cache, another role, or a parse
		// failure gives an empty list.
		ArrayList<FeedModel> resultList = new ArrayList<FeedModel>();
		String cache = "";
		if (AppUtils.isTeacher()) {
			if (TextUtils.isEmpty(mClassId)) {
				cache = GroupCacheManager.getAllTrendData(userId);
			} else {
				cache = GroupCacheManager.getClassTrendData(userId, mClassId);
			}
		} else if (AppUtils.isParent()) {
			if (mType == 0) {
				cache = GroupCacheManager.getAllTrendData(userId);
			} else if (mType == 1) {
				cache = GroupCacheManager.getTeacherTrendData(userId);
			}
		}
		if (!TextUtils.isEmpty(cache)) {
			try {
				// trendsJasonAls also overwrites newTrendsNum with the cached "total".
				resultList = trendsJasonAls(cache);
				if (!Util.isEmptyList(resultList)) {
					for (int i = 0; i < resultList.size(); i++) {
						// Entries whose owner has an empty user id are dropped; i-- re-checks the
						// element that has shifted into the removed slot.
						if (TextUtils.isEmpty(resultList.get(i).getOwner()
								.getUserId())) {
							resultList.remove(i);
							i--;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}

	/**
	 * 从网络获取动态数据
	 */
	private void loadTrendListData() {
		// Offline, the indicators are stopped and the empty background updated before the
		// no-network toast, so the list does not stay in a loading state.
		if (!Util.isNetOn()) {
			resumeListStatus();
			NetAlertEnum.NO_NET.showToast();
		} else {
			trendRequest();
		}
	}

	/**
	 * Stops the no-class dialog from stacking; it is cleared when the dialog's button is tapped.
	 */
	private boolean noClassTipShowing;
	
	/**
	 * 当没有班级时
	 */
	private void handleNoClass(){
		// Clears the list, shows the no-class dialog and stops whatever indicator is active; if
		// the dialog is already showing, nothing happens.
		if(!noClassTipShowing){
			noClassTipShowing = true;
			trendInfos.clear();
			trendsAdapter.notifyDataSetChanged();
			CommonUtil.showTipWhileStudentHasNoClass(getContext(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					noClassTipShowing = false;
				}
			});
			resumeListStatus();
		}
	}

	/**
	 * 查询禁言状态后请求动态
	 */
	private void trendRequest() {
		// Every server fetch first refreshes the static ban flag, then runs getTrend whatever the
		// answer was.
		DataProvider.isSpeechBanned((Activity)context, new DataProvider.DataCallback() {
			@Override
			public void onResult(boolean success) {
				if(success){
					GroupFragment.isBanSpeach = true;
				} else {
					GroupFragment.isBanSpeach = false;
				}
				getTrend();
			}
		});
	}

	private void getTrend() {
		// Each page asks for 10 feeds. classIds is sent only when a class is chosen. When paging,
		// feedIdGet carries the id of the last loaded feed, for example "5321".
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", EClassApplication.getApplication()
				.getCurrentUser().getUserId());
		params.put("type", String.valueOf(mType));

		params.put("limit", "10");
		if (!TextUtils.isEmpty(mClassId)) {
			params.put("classIds", mClassId);
		}
		if (isLoadingMore) {
			if (trendInfos.size() > 0) {
				params.put("feedIdGet",
						"" + trendInfos.get(trendInfos.size() - 1).getId());
			} else {
				params.put("feedIdGet", "");
			}
		}
		nullBackGround.setVisibility(View.GONE);
		groupController.trendRequest(params,
				new OnControllerResponseHandler<TrendRequestResult>() {

					@Override
					public void onSuccess(MessageModel msg,
							TrendRequestResult object) {
						// Responses that arrive after the fragment is detached are ignored, so no
						// views or lists are touched.
						if(isAdded()){
							if (isLoadingMore) {
								handleTrendLoadMoreOk(msg, object);
							} else {
								handleTrendRequestOk(msg, object);
								// Only a full refresh clears and refreshes the teacher-feed
								// counter; paging does not.
								JXClassMsgController.instance.resert(SysType.JX_TEACHER_FEED);
								JXClassMsgController.instance.refresh();
							}
						}
					}

					@Override
					public void onFailure(MessageModel msg) {
						if(isAdded()){
							resumeListStatus();
						}
					}

				});
	}

	private void handleTrendLoadMoreOk(MessageModel msg,
			TrendRequestResult object) {
		// Load-more appends the page and keeps the scroll position.
		trendInfos.addAll(object.getFeedModels());
		trendsAdapter.notifyDataSetChanged();
		resumeListStatus();
	}

	private void handleTrendRequestOk(MessageModel msg,
			TrendRequestResult object) {
		// The raw response is cached under the key of the current feed before the list is
		// replaced, so the next cache load shows this page.
		saveToCache(object.getJsonResp());
		trendInfos.clear();
		trendInfos.addAll(object.getFeedModels());


		newTrendsNum = object.getNewMsgNum();
		// A positive new-message count queues MSG_NEW_TRENDS_NUM after 1.5 s, then the count is
		// set back to 0.
		if (newTrendsNum > 0) {
			getHandler().sendEmptyMessageDelayed(MSG_NEW_TRENDS_NUM, 1500);
		}
		newTrendsNum = 0;

		// Prunes finished or failed uploads; refreshTweetInfosByServ also notifies the adapter.
		refreshTweetInfosByServ();

		AudioPlay.getInstance(getActivity()).releaseAll();

		/**
		 * 将上传中动态的本地附件添加到相应的动态中，附件在本地路径都存在时才添加
		 */
		for (int j = 0; j < isUpLoadingTrends.size(); j++) {
			for (int k = 0; k < trendInfos.size(); k++) {
				if (isUpLoadingTrends.get(j).getId() == trendInfos.get(k)
						.getId()) {
					boolean isExist = true;
					ArrayList<FeedAttachmentModel> localAttachmentList = isUpLoadingTrends
							.get(j).getAttachments();
					for (FeedAttachmentModel attachmentModel : localAttachmentList) {
						String urlPath = URI.create(
								attachmentModel.getDownloadUrl()).getPath();
						if (!FileUtil.isFileExist(urlPath)) {
							isExist = false;
							break;
						}
					}
					if (isExist) {
						trendInfos.get(k).setAttachments(
								isUpLoadingTrends.get(j).getAttachments());
					}
				}
			}
		}

		resumeListStatus();
		trendsAdapter.notifyDataSetChanged();
		// After a full refresh the list always scrolls back to the top.
		trendsList.setSelection(0);
	}

	/**
	 * 停止加载更多，根据是否有数据，显示加载界面
	 */
	private void resumeListStatus() {
		// Stops whichever indicator is running and clears its flag, hides the loading view, and
		// shows the empty background when the list has no items.
		if (isPullRefreshing) {
			trendsList.stopRefresh();
			isPullRefreshing = false;
		}
		if (isLoadingMore) {
			trendsList.stopLoadMore();
			isLoadingMore = false;
		}
		showOnload(false);
		showNullBackGround(trendInfos);
	}

	/**
	 * 判断当前列表是否为第一次加载，并清除该标记
	 */
	private boolean isFirstTimeLoad() {
		// Reads and clears the flag for the current feed. Teachers use the total key or the class
		// id; parents use the total or teacher key; any other role gives false.
		boolean firstTimeFlag = false;
		String key = "";
		if (AppUtils.isTeacher()) {
			if (TextUtils.isEmpty(mClassId)) {
				firstTimeFlag = firstTimeMap.get(TATAL_TREND);
				key = TATAL_TREND;
			} else {
				// A class that joined the class list after initFirstTimeMap has no flag yet: it
				// has not been loaded either.
				firstTimeFlag = !Boolean.FALSE.equals(firstTimeMap.get(mClassId));
				key = mClassId;
			}
		} else if (AppUtils.isParent()) {
			if (mType == 0) {
				firstTimeFlag = firstTimeMap.get(TATAL_TREND);
				key = TATAL_TREND;
			} else if (mType == 1) {
				firstTimeFlag = firstTimeMap.get(TEACHER_TREND);
				key = TEACHER_TREND;
			}
		}
		if (firstTimeFlag) {
			firstTimeMap.put(key, false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets the indicators and shows the cache at once. On the first visit to a feed it also
	 * fetches from the network. Later, a cache hit is shown without a fetch, while an empty cache
	 * shows the loading view and fetches.
	 */
	private void trendRequestFromCache() {
		if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
			handleNoClass();
		} else {
			if (isPullRefreshing) {
				trendsList.stopRefresh();
				isPullRefreshing = false;
			}
			if (isLoadingMore) {
				trendsList.stopLoadMore();
				isLoadingMore = false;
			}
			showOnload(false);
			nullBackGround.setVisibility(View.GONE);
			trendInfos.clear();

			ArrayList<FeedModel> trendList = getTrendListFromCache();
			if (isFirstTimeLoad()) {
				if (Util.isEmptyList(trendList)) {
					trendsAdapter.notifyDataSetChanged();
					showOnload(true);
				} else {
					trendInfos.addAll(trendList);
					trendsAdapter.notifyDataSetChanged();
					trendsList.setSelection(0);
					showOnload(true);
					showNullBackGround(trendInfos);
				}
				loadTrendListData();
			} else {
				if (Util.isEmptyList(trendList)) {
					trendsAdapter.notifyDataSetChanged();
					showOnload(true);
					loadTrendListData();
				} else {
					trendInfos.addAll(trendList);
					trendsAdapter.notifyDataSetChanged();
					trendsList.setSelection(0);
					showOnload(false);
					showNullBackGround(trendInfos);
				}

			}
		}
	}

	/**
	 * 保存动态数据json，用于本地缓存
	 * 
	 * @param json
	 */
	private void saveToCache(String json) {
		// Keeps the same key choice as getTrendListFromCache, using mClassId and mType as they are
		// when the response arrives.
		String uid = EClassApplication.getApplication()
				.getCurrentUser().getUserId();
		if (AppUtils.isTeacher()) {
			if (TextUtils.isEmpty(mClassId)) {
				GroupCacheManager.saveAllTrendData(uid, json);
			} else {
				GroupCacheManager.saveClassTrendData(uid, mClassId, json);
			}
		} else if (AppUtils.isParent()) {
			if (mType == 0) {
				GroupCacheManager.saveAllTrendData(uid, json);
			} else if (mType == 1) {
				GroupCacheManager.saveTeacherTrendData(uid, json);
			}
		}
	}

	/**
	 * Only a positive count is broadcast, as a NEW_MESSAGE BaseEvents. Failures are ignored.
	 */
	private void getNewMessage() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", EClassApplication.getApplication()
				.getCurrentUser().getUserId());
		groupController.getNewMessage(params,
				new OnControllerResponseHandler<Integer>() {

					@Override
					public void onSuccess(MessageModel msg, Integer object) {
						// The Integer result is unboxed here.
						int total = object;
						if (total > 0) {
							EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_MESSAGE, "new_message"));
						}
					}

					@Override
					public void onFailure(MessageModel msg) {
					}
				});
	}

	/**
	 * Shows the empty-state view only when the list is null or empty.
	 */
	private void showNullBackGround(ArrayList<FeedModel> feeds) {
		if (Util.isEmptyList(feeds)) {
			nullBackGround.setVisibility(View.VISIBLE);
		} else {
			nullBackGround.setVisibility(View.GONE);
		}
	}

	/**
	 * 作业卡点评
	 * 
	 * @param level
	 * @param comitId
	 */
	private void taskRemark(int level, final int comitId) {
		// Sends an appraisal with the given level, an empty comment and no card. A commitId of -1
		// means the event data could not be parsed. Only a failure is shown to the user.
		HashMap<String, Object> params = new HashMap<String, Object>();
		HomeworkCardAppraiseModel appraiseModel = new HomeworkCardAppraiseModel();
		appraiseModel.appraise = level;
		appraiseModel.comment = "";
		appraiseModel.checkCardAdd = null;
		String appraiseJson = new Gson().toJson(appraiseModel);
		params.put("appraiseAddModel", appraiseJson);
		params.put("homeworkCommitId", "" + comitId);
		groupController.taskRemark(params,
				new OnControllerResponseHandler<Object>() {

					@Override
					public void onSuccess(MessageModel msg, Object object) {
					}

					@Override
					public void onFailure(MessageModel msg) {
						MessageConfig.showToast(context, msg);
					}
				});
	}

	/**
	 * 剪切评论 只保留前 type 条
	 */
	private void cutComment(FeedModel feedModel, int type) {
		// A type of 0 or less changes nothing; with 9 comments and type 6, the first 6 are kept in
		// a new list.
		if (type > 0) {
			if (feedModel.getComments().size() > type) {
				ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
				for (int i = 0; i < type; i++) {
					comments.add(feedModel.getComments().get(i));
				}
				feedModel.setComments(comments);
			}
		}
	}

	/**
	 * 解析动态json数据，并把它添加到相应的集合中
	 * 
	 * @param jason
	 *            json数据
	 * */
	@SuppressWarnings("unchecked")
	private ArrayList<FeedModel> trendsJasonAls(String jason)
			throws JSONException {
		// Reads the "data" array through Gson into feed models and the "total" field into
		// newTrendsNum, then hands the list to GroupUtil.peiHeJieKou before returning it; a
		// missing field throws JSONException.
		Gson gson = new Gson();
		Type type = new TypeToken<List<FeedModel>>() {
		}.getType();
		ArrayList<FeedModel> trendInfoTemps = new ArrayList<FeedModel>();
		JSONObject jasoninfo = new JSONObject(jason);
		String data = jasoninfo.getString("data");
		newTrendsNum = jasoninfo.getInt("total");
		trendInfoTemps = gson.fromJson(data, type);

		GroupUtil.peiHeJieKou(trendInfoTemps);

		return trendInfoTemps;
	}

	/**
	 * @param flag
	 *            true显示正在加载 false 隐藏
	 */
	private void showOnload(boolean flag) {
		// Pull-to-refresh is disabled while the loading view is shown and enabled again when it is
		// hidden.
		if (flag) {
			if (onload.getVisibility() == View.GONE) {
				onload.setVisibility(View.VISIBLE);
			}

			trendsList.setPullRefreshEnable(false);
		} else {
			if (onload.getVisibility() == View.VISIBLE) {
				onload.setVisibility(View.GONE);
			}

			trendsList.setPullRefreshEnable(true);
		}

	}

	/**
	 * EventBus delivers these on the main thread, so list and view changes here need no handler
	 * hop.
	 */
	public void onEventMainThread(BaseEvents event) throws InterruptedException {
		switch (event.getType()) {
		case EventsConfig.PULL_ONFRESH:
			// A refresh event goes straight to the ban query and fetch, without the network check.
			trendRequest();
			break;
		case EventsConfig.DOWNLOAD_RECORD_WITHOUT_NET:
			NetAlertEnum.NO_NET.showToast();
			break;
		case EventsConfig.COMMENT_LAYOUT_SHOW:
			// 显示或隐藏评论框
			DataProvider.isSpeechBanned(((Activity)context), new DataProvider.DataCallback() {
				@Override
				public void onResult(boolean success) {
					if(success){
						GroupFragment.isBanSpeach = true;
					} else {
						GroupFragment.isBanSpeach = false;
						if (mCommentBox.isShowing()) {
							hideCommentBox();
						} else {
							Bundle bundle = (Bundle) event.getData();
							String commentingFeedId = bundle.getString("feedId");
							String commentingToUserId = bundle.getString("toUserId");
							String commentingToUserName = bundle.getString("toUserName");
							int refHeight = bundle.getInt("ref_height",0);
							if(refHeight != 0){
								viewBottomY = refHeight-Util.getStatusBarHeight();
							}
							showCommentBox(commentingFeedId, commentingToUserId, commentingToUserName);
						}
						
					}
				}
			});
			break;
		case EventsConfig.HIDE_COMMENTLAYOUT:
			hideCommentBox();
			break;
		case EventsConfig.NEW_TREND: {
			/** 成功发布动态的通知 */
			firstTimeMap.put(TATAL_TREND, true);
			FeedModel feedModel = (FeedModel) event.getData();
			if(!TextUtils.isEmpty(mClassId)){
				ArrayList<ClazzModel> classList = feedModel.getClazzs();
				if (CollectionUtils.isEmpty(classList)) {
					return;
				}
				boolean isContain = false;
				for (ClazzModel model : classList) {
					if (model.getClassId().equals(mClassId)) {
						isContain = true;
						break;
					}
				}
				if(!isContain){
					return;
				}
			}
			// Attachments are flagged local and the content is URL-decoded, then the feed is kept
			// in isUpLoadingTrends for the local-file merge after the next refresh.
			for (int i = 0; i < feedModel.getAttachments().size(); i++) {
				feedModel.getAttachments().get(i).setLocal(true);
			}
			try {
				feedModel.setContent(URLDecoder.decode(feedModel.getContent(),
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtil.error("转码错误", "" + e);
				e.printStackTrace();
			}
			isUpLoadingTrends.add(feedModel);
			// A typeExt 2 feed raises by one the commit count of every typeExt 1 feed with the
			// same homework assignment id.
			if (feedModel.getTypeExt() == 2) {
				for (int i = 0; i < trendInfos.size(); i++) {
					if (trendInfos.get(i).getTypeExt() == 1) {
						if (feedModel.getHomeworkAssign()
								.getHomeworkAssignId() == trendInfos.get(i)
								.getHomeworkAssign().getHomeworkAssignId()) {
							trendInfos
									.get(i)
									.getHomeworkAssign()
									.setCommitCount(
											trendInfos.get(i)
													.getHomeworkAssign()
													.getCommitCount() + 1);
						}
					}
				}
			}
			// The new feed is inserted at the top and the list scrolls to it.
			trendInfos.add(0, feedModel);
			trendsAdapter.notifyDataSetChanged();
			showNullBackGround(trendInfos);
			trendsList.setSelection(0);
		}
			break;
		case EventsConfig.DELETE_TREND: {
			// 动态删除成功
			try {
				firstTimeMap.put(TATAL_TREND, true);
				int feedId = (Integer) event.getData();
				for (int i = 0; i < trendInfos.size(); i++) {
					if (trendInfos.get(i).getId() == feedId) {
						trendInfos.remove(i);
						break;
					}
				}
				trendsAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			showNullBackGround(trendInfos);

		}
			break;
		case EventsConfig.REMOVE_DELETE_TREND: {
			// Removes the first feed with this id, without touching firstTimeMap or the empty
			// background.
			int removeId = (Integer) event.getData();
			for (int i = 0; i < trendInfos.size(); i++) {
				if (trendInfos.get(i).getId() == removeId) {
					trendInfos.remove(i);
					break;

				}
			}
			trendsAdapter.notifyDataSetChanged();
		}
			break;
		case EventsConfig.NOTIFICHANGED:
			trendsAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.Task_REMARK_GROUPMENT: {
			// 作业点评
			HashMap<String, String> eventData = (HashMap<String, String>) event
					.getData();
			// Missing or non-numeric values leave level 0 and commitId -1, and the remark is still
			// sent.
			int level = 0;
			int commitId = -1;
			try {
				level = Integer.valueOf(eventData.get("level"));
				commitId = Integer.valueOf(eventData.get("commitId"));
			} catch (Exception e) {

			}
			taskRemark(level, commitId);
		}
			break;
		case EventsConfig.PIC_WALL_UPDATE: {
			FeedModel fm = (FeedModel) event.getData();
			updatePicWallItem(fm);
			break;
		}
		case EventsConfig.REFRESH_TREND:
			// The fetch starts first; then the loading view is shown, which disables
			// pull-to-refresh until resumeListStatus hides it.
			trendRequest();
			showOnload(true);
			break;
		case EventsConfig.NEW_TREND_TASK:
			/** 群组发布家校任务成功 */
			firstTimeMap.put(TATAL_TREND, true);
			// The count is adjusted only while the combined feed is shown (no class and type 0).
			if (TextUtils.isEmpty(mClassId) && mType == 0) {
				FeedModel fModel2 = (FeedModel) event.getData();
				handleUpdateSubmitCount(fModel2.getHomeworkAssign()
						.getHomeworkAssignId());
			}
			break;
		case EventsConfig.DELETE_TASK:
			// 取消提交
			firstTimeMap.put(TATAL_TREND, true);
			if (TextUtils.isEmpty(mClassId) && mType == 0) {
				// Lowers the commit count of every matching assignment, with a floor of 0: a count
				// of 0 stays 0.
				int assignId = (Integer) event.getData();
				for (int i = 0; i < trendInfos.size(); i++) {
					if (trendInfos.get(i).getTypeExt() == 1) {
						if (assignId == trendInfos.get(i).getHomeworkAssign()
								.getHomeworkAssignId()) {
							int count = trendInfos.get(i).getHomeworkAssign()
									.getCommitCount() - 1;
							if (count < 0)
								count = 0;
							trendInfos.get(i).getHomeworkAssign()
									.setCommitCount(count);
						}
					}
				}
				trendsAdapter.notifyDataSetChanged();
			}
			break;
		case EventsConfig.DELETE_ASSIGN_HOMEWORK:
			// Removes the first assignment feed (typeExt 1) with this homework id; exceptions are
			// swallowed so the empty background is still updated.
			firstTimeMap.put(TATAL_TREND, true);
			try {
				int homeworkId = (Integer) event.getData();
				for (int j = 0; j < trendInfos.size(); j++) {
					if (trendInfos.get(j).getTypeExt() == 1) {
						if (homeworkId == trendInfos.get(j)
								.getHomeworkAssign().getHomeworkAssignId()) {
							trendInfos.remove(j);
							break;
						}
					}
				}

				trendsAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			showNullBackGround(trendInfos);
			break;
		case EventsConfig.BEGIN_DOWNLOAD_RECORD: {
			// 开始下载语音
			DataInfoModel data = (DataInfoModel) event.getData();// 动态在自己的fragment中下载
			// Only downloads started from the trend list drive the item view here.
			if (data.getFrom() == ShowFrom.Trend&&data.getView()!=null) {
				data.getView().beginDownload();
			}
			break;
		}
		case EventsConfig.END_DOWNLOAD_RECORD: {
			// 语音下载完成
			DataInfoModel dataInfo = (DataInfoModel) event.getData();// 动态在自己的fragment中下载语音
			if (dataInfo.getFrom() == ShowFrom.Trend) {
				if (dataInfo.getView() != null) {
					dataInfo.getView().downLoadDone();
				}
				if (dataInfo.getPlayFlag()) {
					// Playback needs the file RECORD_DOWNLOAD_PATH + name + ".mp3"; a missing file
					// shows a toast and leaves the handler.
					if (!(new File(AppConstants.RECORD_DOWNLOAD_PATH
							+ dataInfo.getFileName() + ".mp3")).exists()) {
						ToastUtil.showNoticeToast(context, "文件不存在");
						return;
					}
					PlayAudioManager.getInstance().playAudio(
							AppConstants.RECORD_DOWNLOAD_PATH
									+ dataInfo.getFileName() + ".mp3",
							dataInfo.getFrom());
				}
			}
			break;
		}
		case EventsConfig.TASK_DATA_SYN:
			/** 获取到分配的作业列表 */
			ArrayList<FeedModel> tasks = (ArrayList<FeedModel>) event.getData();
			// typeExt 2 feeds are replaced in place by the synced copies with the same id, so
			// their positions do not change.
			for (int i = 0; i < trendInfos.size(); i++) {
				if (trendInfos.get(i).getTypeExt() == 2) {
					for (int j = 0; j < tasks.size(); j++) {
						if (trendInfos.get(i).getId() == tasks.get(j).getId()) {
							trendInfos.remove(i);
							trendInfos.add(i, tasks.get(j));
						}
					}
				}
			}
			trendsAdapter.notifyDataSetChanged();
			break;

		case EventsConfig.EDIT_HOMEWORK_DONE:
			/** 将接收到的item替换掉集合中的 */
			FeedModel editTask = (FeedModel) event.getData();
			// Replaces the first feed with the same id, keeping its position.
			for (int i = 0; i < trendInfos.size(); i++) {
				if (editTask.getId() == trendInfos.get(i).getId()){
					trendInfos.remove(i);
					trendInfos.add(i, editTask);
					break;
				}
			}
			trendsAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.TAG_TRENDS_LIST_SYN:
			ArrayList<FeedModel> trends = (ArrayList<FeedModel>) event
					.getData();
			// Each local feed is replaced in place by the tagged-list copy with the same id.
			for (int i = 0; i < trendInfos.size(); i++) {
				FeedModel localTrend = trendInfos.get(i);
				for (int j = 0; j < trends.size(); j++) {
					FeedModel trend = trends.get(j);
					if (localTrend.getId() == trend.getId()) {
						trendInfos.remove(i);
						trendInfos.add(i, trend);
					}
				}

			}
			trendsAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.UPLOAD_DELETE_TASK:
			int feedId = Integer.valueOf(event.getData().toString());
			// The loop breaks right after the removal, so the iterator never advances past the
			// changed list.
			for (FeedModel model : trendInfos) {
				if (model.getId() == feedId) {
					trendInfos.remove(model);
					break;
				}
			}
			trendsAdapter.notifyDataSetChanged();
			break;

		/**
		 * 点击标签跳转到推荐动态页面
		 */
		case EventsConfig.GROUP_LABEL_CLICKED:
			FeedLabelModel model = (FeedLabelModel) event.getData();
			// The label id and name are passed on together with the current class and type filter.
			startTrendsFilteredByTagActivity(model); // 显示对应的 推荐动态 列表
			break;
		case EventsConfig.AGREE_WITH_TRENDS: {
			// 替换更新后的动态，评论只保留前6条
			FeedModel feedDetails = (FeedModel) event.getData();
			for (int i = 0; i < trendInfos.size(); i++) {
				if (feedDetails.getId() == trendInfos.get(i).getId()) {
					trendInfos.remove(i);
					cutComment(feedDetails, 6);
					trendInfos.add(i, feedDetails);
					break;
				}
			}
			// The selected position is read before the adapter is notified and set again
			// afterwards.
			int position = trendsList.getSelectedItemPosition();
			trendsAdapter.notifyDataSetChanged();
			trendsList.setSelection(position);
			break;
		}

		case EventsConfig.TASK_DELETE_UPLOADFAILTASK:
			// The event data is cast to an Integer and unboxed.
			int taskid = (int) event.getData();
			deleteUploadFailTask(taskid);
			break;
		default:
			break;
		}

	}

	/**
	 * 更新那个点赞或者评论的feedmodel
	 * 
	 * @param fm
	 */
	private void updatePicWallItem(FeedModel fm) {
		// Copies only the comment and like counts, and only into the first feed with a matching
		// id.
		for (FeedModel m : trendInfos) {
			if (m.getId() == fm.getId()) {
				m.setCommentCount(fm.getCommentCount());
				m.setLikeCount(fm.getLikeCount());
				trendsAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * 消息功能显示 的显示界面
	 */
	public void showMessageGuideTip() {
		// Shown only while the new-message dot is visible and the tip has not been shown before;
		// the flag is then set to false.
		ImageView message = (ImageView) fragment.findViewById(R.id.message);
		ImageView newMessage = (ImageView) fragment
				.findViewById(R.id.new_message);
		if (newMessage.getVisibility() == View.VISIBLE) {
			SharedPreferences sp_message = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor_message = sp_message.edit();

			if (sp_message.getBoolean("is_message_first_show", true)) {
				PopupwindowUtil
						.showPopupwindow(getActivity(),
								R.drawable.popwindow_up_right,
								R.string.guide_message, 5, message);
				editor_message.putBoolean("is_message_first_show", false)
						.commit();
			}
		}
	}

	/**
	 * 进入推荐动态
	 */
	private void startTrendsFilteredByTagActivity(FeedLabelModel model) {
		// The current class and type filter are passed along with the label.
		Intent intent = new Intent(getActivity(),TrendsFilteredByTagActivity.class);
		intent.putExtra("label_id", model.getLabelId());
		intent.putExtra("label_name", model.getLabelName());
		intent.putExtra("class_id", mClassId);
		intent.putExtra("type", mType);
		startActivity(intent);
	}

	/**
	 * 对应作业的提交数加一
	 */
	private void handleUpdateSubmitCount(int homeworkAssignId) {
		// Raises one matching assignment's commit count, for example 3 to 4. Whenever the list is
		// not empty it notifies the adapter and scrolls to the top, even if nothing matched.
		if (!Util.isEmptyList(trendInfos)) {
			for (FeedModel model : trendInfos) {
				if (model.getTypeExt() != 1)
					continue;
				if (model.getHomeworkAssign().getHomeworkAssignId() == homeworkAssignId) {
					int comCount = model.getHomeworkAssign().getCommitCount();
					model.getHomeworkAssign().setCommitCount(++comCount);
					break;
				}
			}
			trendsAdapter.notifyDataSetChanged();
			trendsList.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		// While the comment box is open, a title tap only closes it. The parent tabs cancel
		// requests under the old tag, set the tag for the new type, and reload from cache.
		switch (v.getId()) {
		case R.id.group_title_teacher:
			if (mCommentBox.isShowing()) {
				hideCommentBox();
				break;
			}
			setTitleIndicatorTeacher(true);
			showClassListPopWindow();
			break;
		case R.id.tag_all_btn:
			if (mCommentBox.isShowing()) {
				hideCommentBox();
				break;
			}
			updateTitleParent(true);
			mType = 0;
			groupController.cancelConnectionOnTAG();
			groupController.setTag(TAG_STUDENT + "");
			trendRequestFromCache();
			break;
		case R.id.tag_teacher_btn:
			if (mCommentBox.isShowing()) {
				hideCommentBox();
				break;
			}
			updateTitleParent(false);
			mType = 1;
			groupController.cancelConnectionOnTAG();
			groupController.setTag(TAG_TEACHER + "");
			trendRequestFromCache();
			break;
		}
	}

	@Override
	public void onClassSelected(String classId, String className) {
		mClassId = classId;
		EClassApplication.getApplication().curGroupClassId = classId;
		groupController.cancelConnectionOnTAG();
		if (TextUtils.isEmpty(classId)) {
			updateTitleTextTeacher(AppUtils
					.getString(R.string.group_fragment_tab_all_trends));
		} else {
			updateTitleTextTeacher(className);
		}
		groupController.setTag(TAG + classId + "");
		trendRequestFromCache();
	}

	@Override
	public void onCommentResponse(int status, CommentModel cm) {
		trendsAdapter.setCommentShow(false);
		switch (status) {
		case 0:
			int feedId = cm.getFeedId();
			for (int j = 0; j < trendInfos.size(); j++) {
				FeedModel feedModel = trendInfos.get(j);
				if (feedId == feedModel.getId()) {
					feedModel.getComments().add(cm);
					feedModel.setCommentCount(feedModel.getCommentCount() + 1);
				}
			}
			trendsAdapter.notifyDataSetChanged();
			break;
		case 1:
			ToastUtil.showNoticeToast(getActivity(),
					getString(R.string.group_fragment_send_fail));
			break;
		case 2:
			ToastUtil.showNoticeToast(getActivity(),
					getString(R.string.group_fragment_send_time_out));
			break;
		}
	}

	@Override
	public void onHide(CommentBox box) {
		getHandler().sendEmptyMessage(MSG_SHOW_BOTTOM);
		trendsAdapter.setCommentShow(false);
	}

	@Override
	public void onShow(CommentBox box) {
		getHandler().sendEmptyMessage(MSG_HIDE_BOTTOM);
		trendsAdapter.setCommentShow(true);
	}

	/**
	 * Reacts to root-layout height changes caused by the soft keyboard.
	 */
	private InputMethodRelativeLayout.OnSizeChangedListenner sizeChangedListenner = new InputMethodRelativeLayout.OnSizeChangedListenner() {

		// Distance of the last scroll; non-zero means the list was moved for the keyboard.
		private int deltaHeight;

		@Override
		public void onSizeChange(boolean isShow, int oldh, int h) {
			// Changes smaller than 150 px are ignored, so small layout shifts are not taken for
			// the keyboard.
			if (Math.abs(h - oldh) < 150){
				return;
			}

			// A taller layout means the keyboard closed: an open box being edited is closed, and
			// after an earlier scroll the stored positions are reset.
			if (h > oldh) { //隐藏
				if (mCommentBox.isShowing()
						&& mCommentBox.isEditingComment()) {
					hideCommentBox();
					if(deltaHeight != 0){
						viewBottomY = 0;
						deltaHeight = 0;
					}
				}
			} else if(viewBottomY!=0) { //显示
				// Distance to scroll so the tapped item's bottom sits above the comment box. For
				// example, viewBottomY 1200, new height 900 and box height 100 give a scroll of
				// 400 px. viewBottomY is set only by COMMENT_LAYOUT_SHOW when the bundle carries a non-zero
				// ref_height.
				deltaHeight = viewBottomY - h + mCommentBox.getHeight();

				LogUtil.debug(TAG,
						"onSizeChange", "show, deltaHeight: " + deltaHeight);

				// The scroll is posted, so it runs after this size-change callback has returned.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						trendsList.smoothScrollBy(deltaHeight, 50);
					}
				});
			}
		}
	};

	/**
	 * Points at the parent title tabs; when that tip is dismissed, the message tip is offered
	 * next.
	 */
	public void showTabGuideTip() {
		View groupTabAll = fragment.findViewById(R.id.group_title_parent);
		PopupWindow tabGuideWindow = PopupwindowUtil.showPopupwindow(
				getActivity(), R.drawable.popwindow_up,
				R.string.guide_group_tab_all, 2, groupTabAll);
		tabGuideWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				showMessageGuideTip();
			}
		});
	}

}
