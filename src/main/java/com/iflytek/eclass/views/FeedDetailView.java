/*
 * Shows a single class-circle feed in a pull-to-refresh list, with a bottom bar for collecting,
 * liking, commenting and recording growth, and keeps other screens in step by posting EventBus
 * events. onCreate calls init. When the intent carries no feed id, init takes the feed from the
 * intent or from application state and shows it at once. In every case init then starts a refresh.
 * Each refresh fetches the feed by id, rebuilds the adapter and sets up the bar, then fetches the
 * detail info: comments, the growth flag and a deletion flag. Bar actions change feedDetails and
 * the widgets locally before sending the operation request, and the reply only produces a toast, a
 * log line or an event. Comments sent from the comment box come back through onCommentResponse,
 * and on back the loaded comment list is copied into the feed and posted for list screens.
 */
package com.iflytek.eclass.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.GroupDetailsAdapter;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.DataInfoModel;
import com.iflytek.eclass.models.DetailInfoModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.eclass.widget.comment.GroupCommentBox;
import com.iflytek.network.DataProvider;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one feed's detail page. It also listens to its own comment box, which reports each
 * send result through onCommentResponse.
 */
public class FeedDetailView extends InsideActivity implements
		GroupCommentBox.OnCommentResponseListener {

	/**
	 * Intent extra key. getScansInfo reads it and sends it as the classIds parameter, or an empty
	 * string when it is absent or empty.
	 */
	public static final String CLASS_ID = "class_id";

	private LinearLayout onload;
	private XListView feedDetailListView;
	/**
	 * Starts as an empty FeedModel, is replaced from the intent in init, and is replaced again by
	 * every successful feed fetch. All bar actions read and mutate this instance.
	 */
	private FeedModel feedDetails;
	/**
	 * Starts as an empty DetailInfoModel handed to each new adapter. The detail request replaces
	 * it and pushes the new one into the adapter with setDetailModel.
	 */
	private DetailInfoModel detailInfoModel;
	private GroupDetailsAdapter groupDetailsAdapter;

	public TextView talk_collection_tv, talk_praise_tv, talk_comment_tv,
			grow_record_tv;
	public ImageView talk_collection_img, talk_praise_img, talk_comment_img,
			grow_record_img;
	public LinearLayout talk_collection_layout, talk_praise_layout,
			talk_comment_layout, operater_layout, grow_record_layout;
	public ImageView last_operate_divider;
	private View firstLine;
	private GroupCommentBox mCommentBox;
	private EClassApplication app;
	private String userId;
	private InputMethodRelativeLayout softImmRelativeLayout;
	/**
	 * Screen Y of the row a reply was started from, already reduced by the status bar height. The
	 * keyboard listener scrolls only while this is non-zero.
	 */
	private int viewBottomY;
	private ImageView handleMore;
	/**
	 * True only when no feed id was passed and the intent action is "fromPicWall". It hides the
	 * collection button, the first divider and the delete handle, and it narrows the bar's weight
	 * sum.
	 */
	private boolean hideHeader;
	private MenuDialog mMenuDialog;

	/**
	 * Preference key for the one-time growth tip. A missing value counts as true, meaning the tip
	 * has not been shown yet.
	 */
	public static String IS_GROW_RECORD_FIRST_SHOW = "is_grow_record_first_show";

	private ChooseDialog mChooseDialog;

	/**
	 * Id used by every pull-to-refresh. It is -1 when the intent had none and is then overwritten
	 * with the passed feed's id in init.
	 */
	int feedId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_feed_detail_view);

		app = (EClassApplication) getApplicationContext();

		// The input helper is attached only on API 19 and above, with the comment box given as its
		// focus view.
		if (Build.VERSION.SDK_INT >= 19) {
			InputHelper bugWork = InputHelper.assistActivity(this);
			bugWork.setTarget(new InputHelper.FocusTarget() {

				@Override
				public View getFocusView() {
					return mCommentBox;
				}
			});
		}

		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		userId = app.getCurrentUser().getUserId();
		// Registered before init so events posted during loading reach onEventMainThread.
		// onDestroy unregisters, and the two must stay paired.
		EventBus.getDefault().register(this);
		// If init throws, the trace is printed and the activity stays open with whatever init had
		// set up before the exception.
		try {
			init();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any recording started from this screen, so playback does not outlive it.
		PlayAudioManager.getInstance().stopAudio();
		EventBus.getDefault().unregister(this);
		mCommentBox.onDestroy();
		DialogUtil.cancelDialog(mMenuDialog);
		DialogUtil.cancelDialog(mChooseDialog);
		super.onDestroy();
	}

	@Override
	public int onBackKeyPressed() {
		// Back first closes an open comment box. Only a back press with the box closed syncs
		// comments to list screens and finishes. The return value is 0 in both cases.
		if (mCommentBox.isShowing()) {
			hideCommentBox();
		} else {
			agreeWithTrends();
			finish();
		}
		return 0;
	}

	private void showCommentBox(String feedId, String toUserId, String toUserName) {
		mCommentBox.show(feedId, toUserId, toUserName);
	}

	private void hideCommentBox() {
		mCommentBox.hide();
	}
	 /**
	  * Despite its name this has a side effect: it hides an open box and returns true, or returns
	  * false when nothing was open.
	  */
	 public boolean getCommentBoxHidden(){
		  boolean result = false;
		     if(mCommentBox.isShowing()){
		    	 mCommentBox.hide();
		    	 result = true;
		     }
		     
		   return result;
		 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 16 with RESULT_OK is handled. The appraisal level comes from the
		// extra, defaults to 0 when missing, is stored on the feed, and the list is redrawn.
		if (requestCode == 16
				&& resultCode == RESULT_OK) {
			int appraise_level = data.getIntExtra(
					"appraise_level", 0);
			feedDetails.setHomeworkAppraise(appraise_level);
			groupDetailsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the box only after the asynchronous speech-ban check reports false. A null user
	 * comments on the feed itself with empty target fields. For a reply, viewBottomY is stored for
	 * the keyboard scroll; for example refY 900 with a 60 px status bar gives 840.
	 */
	public void clickComment(final UserModel um, final int refY) {
		DataProvider.isSpeechBanned(this, new DataProvider.DataCallback() {

			@Override
			public void onResult(boolean result) {
				if (!result) {
					if (um == null) {
						showCommentBox(
								String.valueOf(feedDetails.getId()),
								"", "");
					} else {
						viewBottomY = refY - Util.getStatusBarHeight();
						showCommentBox(
								String.valueOf(feedDetails.getId()),
								um.getUserId(), um.getUserName());
					}
				}
			}
		});

	}

	/**
	 * Toggles the collected state locally and then sends it. The isDelete parameter is the
	 * opposite of the new state. For example, 3 collects while not collected gives collected,
	 * count 4 and text "4". Uncollecting from a count of 1 gives 0, and the label string is shown
	 * instead of "0".
	 */
	public void clickCollection() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			params.add("feedId", feedDetails.getId() + "");
			params.add("userId", userId);
			params.add("operation", "collect");
			// 若未收藏过此条feed
			if (!feedDetails.isCollected()) {
				params.add("isDelete", "false");
				// 更改为已收藏状态
				feedDetails.setCollected(true);
				// 收藏总数加1
				feedDetails.setCollectCount(feedDetails.getCollectCount() + 1);
				// 更改收藏后文字状态
				talk_collection_tv.setText(feedDetails.getCollectCount() + "");
				talk_collection_tv.setTextColor(getResources().getColor(
						R.color.banner_color));
				Drawable img = getResources().getDrawable(
						R.drawable.group_ico_collect_pre);
				talk_collection_img.setImageDrawable(img);
			} else {
				params.add("isDelete", "true");
				feedDetails.setCollected(false);
				feedDetails.setCollectCount(feedDetails.getCollectCount() - 1);
				if (feedDetails.getCollectCount() > 0) {
					talk_collection_tv
							.setText(feedDetails.getCollectCount() + "");
				} else {
					talk_collection_tv.setText(getResources().getString(
							R.string.group_fragment_collect));
				}

				talk_collection_tv.setTextColor(getResources().getColor(
						R.color.comment_non_send));
				Drawable img = getResources().getDrawable(
						R.drawable.group_ico_collect_nor);
				talk_collection_img.setImageDrawable(img);
			}
			// The request goes out after the local change, so the screen shows the new state
			// whatever the reply is.
			urlRequest(UrlConfig.Operaters, params);
			groupDetailsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Like toggle, built the same way as clickCollection. It also keeps listUped, the list of
	 * liking users, in step and posts ZAN_CHANGE with +1 or -1. ZANED_CHANGE with the same sign is
	 * posted only when the current user owns the feed.
	 */
	public void clickZan() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			params.add("feedId", feedDetails.getId() + "");
			params.add("userId", userId);
			params.add("operation", "like");
			// 若已赞过此条feed
			if (feedDetails.isLiked()) {
				// 更改为取消赞状态
				feedDetails.setLiked(false);
				feedDetails.setLikeCount(feedDetails.getLikeCount() - 1);
				if (feedDetails.getLikeCount() > 0) {
					talk_praise_tv.setText(feedDetails.getLikeCount() + "");
				} else {
					talk_praise_tv.setText(getResources().getString(
							R.string.group_fragment_zan));
				}

				talk_praise_tv.setTextColor(getResources().getColor(
						R.color.comment_non_send));
				Drawable img = getResources().getDrawable(
						R.drawable.group_ico_zan_nor);
				talk_praise_img.setImageDrawable(img);
				params.add("isDelete", "true");
				// Removes only the first entry whose user id matches the current user. The break
				// also keeps the index loop from running on after the removal.
				for (int i = 0; i < feedDetails.getListUped().size(); i++) {
					if (feedDetails.getListUped().get(i).getUserId()
							.equals(app.getCurrentUser().getUserId())) {
						feedDetails.getListUped().remove(i);
						break;
					}
				}
				// 班级成长记录点赞
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.ZAN_CHANGE, -1));
				// 我的成长记录点赞，儿子点赞自己看时减
				if (feedDetails.getOwner().getUserId()
						.equals(app.getCurrentUser().getUserId())) {
					EventBus.getDefault().post(
							new BaseEvents(
									EventsConfig.ZANED_CHANGE, -1));
				}
			} else {
				feedDetails.setLiked(true);
				feedDetails.setLikeCount(feedDetails.getLikeCount() + 1);
				talk_praise_tv.setText(feedDetails.getLikeCount() + "");
				talk_praise_tv.setTextColor(getResources().getColor(
						R.color.banner_color));
				Drawable img = getResources().getDrawable(
						R.drawable.group_ico_zan_pre);
				talk_praise_img.setImageDrawable(img);
				params.add("isDelete", "false");
				// The new liker is built from the current role and put at the head of the list, so
				// it appears first.
				UserModel userModel = EClassApplication.getApplication()
						.buildUserModelByRole();
				feedDetails.getListUped().add(0, userModel);
				// 班级成长记录点赞
				EventBus.getDefault().post(
						new BaseEvents(EventsConfig.ZAN_CHANGE, 1));
				// 我的成长记录点赞，儿子点赞自己时看加
				if (feedDetails.getOwner().getUserId()
						.equals(app.getCurrentUser().getUserId())) {
					EventBus.getDefault().post(
							new BaseEvents(
									EventsConfig.ZANED_CHANGE, 1));
				}
			}
			urlRequest(UrlConfig.Operaters, params);
			groupDetailsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the detail info or its growth flag is missing. opType is 1 when the feed
	 * is already recorded, meaning cancel, and 0 when it is not, meaning add. An add applies at
	 * once, while a cancel waits for confirmation in isSureCancel. urlRequest later looks for
	 * "opType=0" in these params.
	 */
	public void clickAddGrow() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			params.add("feedId", feedDetails.getId() + "");
			params.add("parentId", userId);
			if (detailInfoModel != null
					&& detailInfoModel.getIsAddGrowth() != null) {
				params.add("opType",
						(detailInfoModel.getIsAddGrowth().getResult() ? 1 : 0)
								+ "");

				if (!detailInfoModel.getIsAddGrowth().getResult()) {
					detailInfoModel.getIsAddGrowth().setResult(true);
					grow_record_tv.setText(getResources().getString(
							R.string.group_fragment_cancel_grow));
					grow_record_tv.setTextColor(getResources().getColor(
							R.color.banner_color));// 记录成长按钮变为蓝色
					Drawable img = getResources().getDrawable(
							R.drawable.group_ico_minus_pre);
					grow_record_img.setImageDrawable(img);
					urlRequest(UrlConfig.DetailAddGrow, params);
				} else {
					isSureCancel(params);
				}
			}

		}
	}

	/**
	 * Three expand flags, exposed to callers through the accessors below.
	 */
	public boolean nonScanStrech = false, scansStrech = false,
			zansStrech = false;

	public boolean isScansStrech() {
		return scansStrech;
	}

	public void setScansStrech(boolean scansStrech) {
		this.scansStrech = scansStrech;
	}

	public boolean isZansStrech() {
		return zansStrech;
	}

	public void setZansStrech(boolean zansStrech) {
		this.zansStrech = zansStrech;
	}

	public boolean isNonScanStrech() {
		return nonScanStrech;
	}

	public void setNonScanStrech(boolean nonScanStrech) {
		this.nonScanStrech = nonScanStrech;
	}

	/**
	 * Any click while the comment box is open only closes the box. The back buttons go through
	 * onBackKeyPressed, so they also sync comments.
	 */
	public void buttonClick(final View v) {
		if (mCommentBox.isShowing()) {
			mCommentBox.hide();
		} else {
			switch (v.getId()) {
			case R.id.back:
			case R.id.back_text:
				onBackKeyPressed();
				break;
			case R.id.handle:
				showMenuDialog(getResources().getString(R.string.delete),
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// When typeExt is 1, deletion goes straight to confirmation with
								// the homework delete text. Other feeds must first pass the
								// speech-ban check before the confirm dialog opens.
								if (feedDetails.getTypeExt() == 1) {
									handleButton1Click(getResources()
											.getString(R.string.homework_delete));
								} else {
									DataProvider.isSpeechBanned(
											FeedDetailView.this,
											new DataProvider.DataCallback() {

												@Override
												public void onResult(
														boolean result) {
													if (!result) {
														handleButton1Click(getResources()
																.getString(
																		R.string.group_delete_trend));
													}
												}
											});
								}

							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtil.cancelDialog(mMenuDialog);
							}
						});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Opens the delete confirmation and closes the menu that led to it. Only the second button,
	 * sure, calls trendDelete.
	 */
	private void handleButton1Click(String deleteTips) {
		showChooseDialog(deleteTips, getResources().getString(R.string.cancel),
				getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.cancelDialog(mChooseDialog);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						trendDelete();
						DialogUtil.cancelDialog(mChooseDialog);
					}
				});
		DialogUtil.cancelDialog(mMenuDialog);
	}

	/**
	 * Binds the views and wires the comment box and the keyboard listener, then fills the screen
	 * either from a passed feed or not at all. In both cases it ends by starting a refresh.
	 */
	private void init() throws UnsupportedEncodingException {
		firstLine = findViewById(R.id.first_line);
		handleMore = (ImageView) findViewById(R.id.handle);
		handleMore.setVisibility(View.GONE);
		feedDetailListView = (XListView) findViewById(R.id.details);
		onload = (LinearLayout) findViewById(R.id.list_header_view);
		mCommentBox = (GroupCommentBox) findViewById(R.id.input_Editext);
		// 收藏元素
		talk_collection_tv = (TextView) findViewById(R.id.talk_collection_tv);
		talk_collection_img = (ImageView) findViewById(R.id.talk_collection_img);
		talk_collection_layout = (LinearLayout) findViewById(R.id.talk_collection_layout);
		// 赞元素
		talk_praise_img = (ImageView) findViewById(R.id.talk_praise_img);
		talk_praise_tv = (TextView) findViewById(R.id.talk_praise_tv);
		talk_praise_layout = (LinearLayout) findViewById(R.id.talk_praise_layout);

		// 评论元素
		talk_comment_img = (ImageView) findViewById(R.id.talk_comment_img);
		talk_comment_tv = (TextView) findViewById(R.id.talk_comment_tv);
		talk_comment_layout = (LinearLayout) findViewById(R.id.talk_comment_layout);

		// 记录成长
		grow_record_layout = (LinearLayout) findViewById(R.id.grow_record_layout);
		mCommentBox.setOnCommentResponseListener(this);
		grow_record_img = (ImageView) findViewById(R.id.grow_record_img);
		grow_record_tv = (TextView) findViewById(R.id.grow_record_tv);
		// operater_layout
		operater_layout = (LinearLayout) findViewById(R.id.oprater_layout);
		last_operate_divider = (ImageView) findViewById(R.id.last_operater_divider);

		softImmRelativeLayout = (InputMethodRelativeLayout) findViewById(R.id.softImm_relayout);
		softImmRelativeLayout
				.setOnSizeChangedListenner(sizeChangedListenner);

		// 初始化页面

		feedDetails = new FeedModel();
		detailInfoModel = new DetailInfoModel();
		Intent intent = getIntent();
		// -1 is the "no id passed" marker tested below.
		feedId = intent.getIntExtra("feedId", -1);// 获得feed的id
		// 未传入feed的id时，使用传入的feed信息
		if (feedId == -1) {
			hideHeader = "fromPicWall".equals(getIntent().getAction());
			if (hideHeader){
				firstLine.setVisibility(View.GONE);
				talk_collection_layout.setVisibility(View.GONE);
			}
				
			// With the picture-wall action the feed comes from application state; otherwise it
			// comes from the serialized "feedInfo" extra.
			feedDetails = hideHeader ? app.curFeedModel
					: (FeedModel) intent.getSerializableExtra("feedInfo");
			
			// Feeds with typeExt 2 and typeExt 1 get GroupUtil processing before display.
			// getFeedBaseId repeats the same branch for fetched feeds.
			if (feedDetails.getTypeExt() == 2) {// 作业提交
				GroupUtil.peiHeJieKou2(feedDetails);
			} else if (feedDetails.getTypeExt() == 1) {// 老师布置作业
				GroupUtil.peiHeJieKou1(feedDetails);
			}

			// The anonymous subclass reads hideHeader each time hideHider is called, not once at
			// construction.
			groupDetailsAdapter = new GroupDetailsAdapter(FeedDetailView.this,
					feedDetails, detailInfoModel, curListType) {
				@Override
				protected boolean hideHider() {
					return hideHeader;
				}
			};
			feedDetailListView.setAdapter(groupDetailsAdapter);

			// Refreshes need a real id, so the passed feed's id replaces -1.
			this.feedId = feedDetails.getId();
		}

		// 展示底部操作布局
		showHandleLayout();
		// Touching the list closes the comment box. Returning false leaves the touch to the list,
		// so scrolling still works.
		feedDetailListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (FeedDetailView.this.mCommentBox.isShowing()) {
					FeedDetailView.this.hideCommentBox();
				}
				return false;
			}
		});
		feedDetailListView.setPullRefreshEnable(true);
		feedDetailListView.setPullLoadEnable(false);
		feedDetailListView.setXListViewListener(listviewListener);
		// Starts a refresh at once. The listener's onRefresh is what fetches the feed by id and
		// then the detail info.
		feedDetailListView.startRefresh();
	}

	/**
	 * 首次进入时显示记录成长的引导提示（仅家长）
	 * */
	private void showFirstLaunchTip() {
		// The tip shows only for parents who have not seen it. The flag is written inside the
		// runnable, so it is cleared only once the popup has actually been posted, 150 ms later.
		// commit writes synchronously.
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isFirstShow = sp.getBoolean(IS_GROW_RECORD_FIRST_SHOW, true)
				&& AppUtils.isParent();
		if (isFirstShow) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					PopupwindowUtil
							.showPopupwindow(
									app.getApplicationContext(),
									R.drawable.popwindow_down_right,
									R.string.guide_grow_record,
									3,
									grow_record_layout);
					sp.edit().putBoolean(IS_GROW_RECORD_FIRST_SHOW, false)
							.commit();
				}
			};
			getHandler().postDelayed(runnable, 150);

		}
	}

	/**
	 * Tab handed to each new adapter. changeTab updates it, so an adapter rebuilt on refresh opens
	 * on the last chosen tab.
	 */
	private String curListType = "list_comment";// 默认显示的tab

	/**
	 * Non-sync variant: a failed fetch shows an error toast and closes the screen.
	 */
	private void getFeedBaseId(int feedId) {
		getFeedBaseId(feedId, false);
	}

	// 获取基础的 Detail信息
	private void getFeedBaseId(int feedId, final boolean isSync) {

		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			feedDetailListView.stopRefresh();
		} else {
			RequestParams params = new RequestParams();
			params.put("feedId", feedId);
			params.put("userId", app.getCurrentUser().getUserId());

			String url = UrlConfig.GetFeed;

			// Without a token no request is made, and the spinner is stopped so the list does not
			// stay in the refresh state.
			if (app.getToken(url) == null) {
				ToastUtil.showErrorToast(this, getResources().getString(
						R.string.info_token_fail));
				feedDetailListView.stopRefresh();
				return;
			}

			LogUtil.debug(TAG, url);
			app.getClient().get(this, url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try {
						Gson gson = new Gson();
						FeedModel model = gson.fromJson(responseString,
								FeedModel.class);
						// Gson returns null for an empty body. Throwing sends that case to the
						// catch below, which stops the refresh and leaves the screen as it was.
						if (model == null) {
							throw new IllegalStateException("empty feed reply");
						}
						feedDetails = model;
						// Shares the fetched feed through the global context so other screens can
						// read the current feed.
						AppContext.getInstance().curFeedModel = feedDetails;
						if (feedDetails.getTypeExt() == 2) {
							GroupUtil.peiHeJieKou2(feedDetails);
						} else if (feedDetails.getTypeExt() == 1) {
							GroupUtil.peiHeJieKou1(feedDetails);
						}
						// A new adapter is built each time with the current detail model and tab,
						// so the list reflects the freshly parsed feed.
						groupDetailsAdapter = new GroupDetailsAdapter(
								FeedDetailView.this, feedDetails,
								detailInfoModel, curListType) {
							@Override
							protected boolean hideHider() {
								return hideHeader;
							}
						};
						feedDetailListView.setAdapter(groupDetailsAdapter);

					} catch (Exception e) {
						e.printStackTrace();
						feedDetailListView.stopRefresh();
						return;
					}

					// The spinner stops 100 ms later. The bottom bar and detail request run after
					// the try block, only when parsing succeeded.
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							feedDetailListView.stopRefresh();
						}
					}, 100);
					showHandleLayout();
					initHandle();
					getScansInfo();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					// Only non-sync fetches inspect the error body. Code "310" shows the deleted
					// notice and closes the screen, and any other code shows the timeout toast. A
					// body that is not JSON or lacks subErrors is only printed, with no toast.
					if (!isSync) {
						try {
							JSONObject object = new JSONObject(errorResponse);
							if (object.getString("code").equals("310")) {
								object.getJSONArray("subErrors")
										.getJSONObject(0);

								ToastUtil
										.showNoticeToast(
												FeedDetailView.this,
												getResources()
														.getString(
																R.string.group_trend_ever_delete));
								finish();
							} else {
								NetAlertEnum.CONNECT_TIMEOUT.showToast();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The spinner stops in every failure case, before the non-sync close.
					feedDetailListView.stopRefresh();
					if (!isSync) {
						finish();
					}

				}
			});

		}
	}

	// 获取动态的详情信息
	private void getScansInfo() {
		// Loads comments, the growth flag and the deletion flag. The adapter's progress row is
		// shown before the request and hidden on failure or on a not-deleted success.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			groupDetailsAdapter.setProgressShow(true);
			groupDetailsAdapter.notifyDataSetChanged();
			RequestParams params = new RequestParams();
			params.add("userId", app.getCurrentUser().getUserId());
			params.add("feedId", feedDetails.getId() + "");

			String classId = getIntent().getStringExtra(CLASS_ID);
			if (TextUtils.isEmpty(classId))
				classId = "";
			params.add("classIds", classId);

			String url = UrlConfig.GetTrendDetailInfo;
			if (app.getToken(url) == null) {
				ToastUtil.showErrorToast(this, getResources().getString(
						R.string.info_token_fail));
			} else {
				LogUtil.debug("GetFeedDetailInfo", url + "&" + params);
				app.getClient().get(this, url, params,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int i, Header[] headers,
									String responseString, Throwable throwable) {
								NetAlertEnum.showHttpFailureToast(i);
								groupDetailsAdapter.setProgressShow(false);
								groupDetailsAdapter.notifyDataSetChanged();
							}

							@Override
							public void onSuccess(int i, Header[] headers,
									String responseString) {
								Gson gson = new Gson();
								Type type = new TypeToken<DetailInfoModel>() {
								}.getType();
								// Replaces the shared detail model. The adapter only receives it
								// through setDetailModel in the not-deleted branch.
								detailInfoModel = gson.fromJson(
										responseString, type);

								// A server-side deletion tells list screens (REMOVE_DELETE_TREND with the
								// feed id) and closes this one.
								if (detailInfoModel.isDelete()) {
									ToastUtil
											.showNoticeToast(
													FeedDetailView.this,
													getResources()
															.getString(
																	R.string.group_trend_ever_delete));
									EventBus.getDefault()
											.post(new BaseEvents(
													EventsConfig.REMOVE_DELETE_TREND,
													feedDetails.getId()));
									finish();
								} else {
									// The "add" look is shown only when the growth flag exists and
									// is false. A missing flag falls into the "cancel" look.
									if (detailInfoModel.getIsAddGrowth() != null
											&& !detailInfoModel
													.getIsAddGrowth()
													.getResult()) {

										grow_record_tv.setText(getResources()
												.getString(
														R.string.group_fragment_grow));
										grow_record_tv.setTextColor(getResources()
												.getColor(R.color.comment_non_send));
										Drawable img = getResources()
												.getDrawable(
														R.drawable.feed_detail_add_record);
										grow_record_img.setImageDrawable(img);
									} else {
										grow_record_tv
												.setText(getResources()
														.getString(
																R.string.group_fragment_cancel_grow));
										grow_record_tv.setTextColor(getResources()
												.getColor(R.color.banner_color));
										Drawable img = getResources()
												.getDrawable(
														R.drawable.group_ico_minus_pre);
										grow_record_img.setImageDrawable(img);
									}
									groupDetailsAdapter
											.setDetailModel(detailInfoModel);
									groupDetailsAdapter
											.setProgressShow(false);
									groupDetailsAdapter
											.notifyDataSetChanged();
									// Marks the comment list as loaded, which is what lets
									// agreeWithTrends copy it back to the feed on exit.
									isLoaded = true;
								}

							}
						});
			}
		}
	}

	/**
	 * Sends a bar operation. A failure is only logged. On success the statusCode defaults to 0
	 * when the body cannot be parsed, and -3004 shows the deleted notice. Any other value posts
	 * ARCHIVE_GROWTH_UPDATE, but only for growth requests.
	 */
	private void urlRequest(final String url, final RequestParams params) {
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(
					R.string.info_token_fail));
		} else {
			app.getClient().get(this, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int i, Header[] headers,
								String responseString, Throwable throwable) {
							LogUtil.error(TAG, "feed caozuo fail");

						}

						@Override
						public void onSuccess(int i, Header[] headers,
								String responseString) {
							int statusCode = 0;
							try {
								JSONObject data = new JSONObject(responseString);
								statusCode = data.getInt("statusCode");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							if (statusCode == -3004) {
								ToastUtil
										.showNoticeToast(
												FeedDetailView.this,
												getResources()
														.getString(
																R.string.group_trend_ever_delete));
							} else {
								if (url.equals(UrlConfig.DetailAddGrow)) {

									HashMap<String, FeedModel> datas = new HashMap<String, FeedModel>();
									datas.put("data", feedDetails);

									// RequestParams renders as key=value pairs, so an add request
									// such as "feedId=5&parentId=7&opType=0" puts the feed under
									// "type". A cancel puts null there.
									if (params.toString().contains("opType=0")) {
										datas.put("type", feedDetails);
									} else {
										datas.put("type", null);
									}
									EventBus.getDefault()
											.post(new BaseEvents(
													EventsConfig.ARCHIVE_GROWTH_UPDATE,
													datas));
								}
							}
						}
					});
		}
	}

	/**
	 * A null or empty tab keeps the current one.
	 */
	public void changeTab(String list_type) {
		if (!StringUtils.isEmpty(list_type)) {
			curListType = list_type;
		}

	}

	/**
	 * Draws the collect, like and comment buttons from the feed's flags and counts. A count of 0
	 * shows the label string instead of a number. Unselected buttons use a colour state list so
	 * they change colour when pressed.
	 */
	private void showHandleLayout() {
		// 收藏元素，显示是否收藏过
		if (feedDetails.isCollected()) {// 已收藏
			talk_collection_tv.setText(feedDetails.getCollectCount() + "");
			talk_collection_tv.setTextColor(getResources().getColor(
					R.color.banner_color));
			Drawable img = getResources().getDrawable(
					R.drawable.group_ico_collect_pre);
			talk_collection_img.setImageDrawable(img);
		} else {// 未收藏
			if (feedDetails.getCollectCount() > 0) {
				talk_collection_tv.setText(feedDetails.getCollectCount() + "");
			} else {
				talk_collection_tv.setText(getResources().getString(
						R.string.group_fragment_collect));
			}
			talk_collection_tv
					.setTextColor(getResources().getColorStateList(
							R.color.feed_color_change_click_front));
			Drawable img = getResources().getDrawable(
					R.drawable.group_ico_collect_nor);
			talk_collection_img.setImageDrawable(img);
		}
		// 赞元素,显示赞状态
		if (feedDetails.isLiked()) {// 已赞
			talk_praise_tv.setText(feedDetails.getLikeCount() + "");
			talk_praise_tv.setTextColor(getResources().getColor(
					R.color.banner_color));
			Drawable img = getResources()
					.getDrawable(R.drawable.group_ico_zan_pre);
			talk_praise_img.setImageDrawable(img);
		} else {// 未赞
			if (feedDetails.getLikeCount() > 0) {
				talk_praise_tv.setText(feedDetails.getLikeCount() + "");
			} else {
				talk_praise_tv.setText(getResources().getString(
						R.string.group_fragment_zan));
			}
			talk_praise_tv.setTextColor(getResources().getColorStateList(
					R.color.feed_color_change_click_front));
			Drawable img = getResources().getDrawable(
					R.drawable.group_ico_zan_nor);
			talk_praise_img.setImageDrawable(img);
		}

		// 评论元素
		if (feedDetails.getCommentCount() > 0) {
			talk_comment_tv.setText(feedDetails.getCommentCount() + "");
		} else {
			talk_comment_tv.setText(getResources().getString(
					R.string.group_fragment_comment));
		}
	}

	/**
	 * Shows the bar and sets its click handlers, and should run after a feed has loaded. While
	 * speech is banned, the like and comment buttons and their dividers are hidden. Only the like
	 * handler re-checks the ban on click.
	 */
	private void initHandle() {
		operater_layout.setVisibility(View.VISIBLE);

		if (GroupFragment.isBanSpeach) {
			talk_praise_layout.setVisibility(View.GONE);
			talk_comment_layout.setVisibility(View.GONE);
			firstLine.setVisibility(View.GONE);
			last_operate_divider.setVisibility(View.GONE);
		} else {
			talk_praise_layout.setVisibility(View.VISIBLE);
			talk_comment_layout.setVisibility(View.VISIBLE);
			firstLine.setVisibility(View.VISIBLE);
			last_operate_divider.setVisibility(View.VISIBLE);
		}

		talk_praise_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataProvider.isSpeechBanned(FeedDetailView.this,
						new DataProvider.DataCallback() {

							@Override
							public void onResult(boolean result) {
								if (!result)
									clickZan();

							}
						});

			}
		});
		talk_collection_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCollection();

			}
		});
		talk_comment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickComment(null, 0);
			}
		});
		grow_record_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickAddGrow();

			}
		});
		// The delete handle appears only outside the picture-wall mode and only when
		// isHaveDeleteAuth allows it.
		if (hideHeader) {
			handleMore.setVisibility(View.GONE);
		} else {
			handleMore
					.setVisibility(isHaveDeleteAuth() ? View.VISIBLE : View.GONE);
		}
		showGrow();
	}

	/**
	 * Delete permission. Anything opened with ACTION_FROM_PUBLISHED may be deleted. A teacher may
	 * delete any non-teacher's feed and their own, but not another teacher's. A parent may delete
	 * feeds owned by the current child's school user id, or by themselves when no child is set.
	 */
	private boolean isHaveDeleteAuth() {
		boolean isHaveDeleteAuth = false;
		if ("ACTION_FROM_PUBLISHED".equals(getIntent().getAction())) {// 从我发布的feed
			isHaveDeleteAuth = true;
		} else {
			String roleName = app.getCurrentUser().getRoleName();
			String userIdOne = app.getCurrentUser().getUserId();
			if ("teacher".equals(roleName)) {// 老师
				if (!"teacher".equals(feedDetails.getOwner().getRoleName())
						|| userIdOne.equals(feedDetails.getOwner().getUserId()))
					isHaveDeleteAuth = true;
				else
					isHaveDeleteAuth = false;
			} else {// 当前为家长身份
				if (AppContext.getInstance().getCurrentChild() != null) {
					String userId = AppContext.getInstance()
							.getCurrentChild().getSchoolUserId();
					isHaveDeleteAuth = feedDetails.getOwner().getUserId()
							.equals(userId);
				} else {
					isHaveDeleteAuth = feedDetails.getOwner().getUserId()
							.equals(app.getCurrentUser().getUserId());
				}
			}

		}
		return isHaveDeleteAuth;
	}

	/**
	 * Sets the growth button and the bar's weight sum. Picture-wall mode uses 4. Non-teachers see
	 * the growth button unless the first attachment has type 3, with weight 5 while banned and 9
	 * otherwise, and get the first-launch tip. Everyone else has the button hidden and weight 6.
	 */
	private void showGrow() {
		if (hideHeader) {
			operater_layout.setWeightSum(4);
		} else if (!app.getCurrentUser().getRoleName().equals("teacher")
				&& (feedDetails.getAttachments().size() <= 0 || feedDetails
						.getAttachments().get(0).getAttachType() != 3)) {
			grow_record_layout.setVisibility(View.VISIBLE);
			if (GroupFragment.isBanSpeach) {
				operater_layout.setWeightSum(5);
			} else {
				operater_layout.setWeightSum(9);
			}
			showFirstLaunchTip();
		} else {
			grow_record_layout.setVisibility(View.GONE);
			operater_layout.setWeightSum(6);
			last_operate_divider.setVisibility(View.GONE);

		}
	}

	/**
	 * 返回时将评论信息同步给班级圈
	 */
	private void agreeWithTrends() {
		// Runs only after the detail info loaded, so the feed's comments are never overwritten by
		// the empty initial list. The count is taken from the list size.
		if (isLoaded) {
			feedDetails.setComments(detailInfoModel.getCommentList());
			feedDetails.setCommentCount(detailInfoModel.getCommentList().size());
			EventBus.getDefault()
					.post(new BaseEvents(
							EventsConfig.AGREE_WITH_TRENDS,
							feedDetails));
		}
	}

	/**
	 * Each pull-to-refresh refetches in sync mode, so a failure does not close the screen.
	 * Load-more is disabled in init, so onLoadMore stays empty.
	 */
	private XListView.IXListViewListener listviewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getFeedBaseId(feedId, true);

		}
		@Override
		public void onLoadMore() {
		}
	};

	private final String TAG = "FeedDetailView";

	/**
	 * Set once the detail info has loaded without a deletion flag.
	 */
	private boolean isLoaded = false;

	/**
	 * 操作菜单选择框
	 * 
	 * @param choose_button1text
	 * @param choose_button2text
	 * @param clickListener1
	 * @param clickListener2
	 */
	private void showMenuDialog(String choose_button1text,
			String choose_button2text,
			final DialogInterface.OnClickListener clickListener1,
			final DialogInterface.OnClickListener clickListener2) {
		// Any earlier menu is cancelled first, so at most one is open at a time.
		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = DialogUtil.createMenuDialog(FeedDetailView.this,
				choose_button1text, choose_button2text, clickListener1,clickListener2, null);
		mMenuDialog.show();

	}

	/**
	 * Picks the delete endpoint by typeExt. Type 2 sends the homework commit id and the student
	 * id, type 1 sends the teacher id and the assignment id, and anything else sends the feed id
	 * and the owner id. A success posts the deletion events and closes the screen, and a failure
	 * shows a toast.
	 */
	private void trendDelete() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			String url;
			if (feedDetails.getTypeExt()==2) {
				params.add("homeworkCommitId", feedDetails.getHomeworkCommitId()
						+ "");
				params.add("studentId", feedDetails.getOwner().getUserId());
				url = UrlConfig.HomeWorkTrendDelete;
			} else if(feedDetails.getTypeExt()==1){
				params.add("teacherId", app.getCurrentUser().getUserId()+"");
				params.add("homeworkAssignId", String.valueOf(feedDetails
						.getHomeworkAssign().getHomeworkAssignId()));
				 url = UrlConfig.HOMEWORK_DELETE;
			} else{
				params.add("feedId", feedDetails.getId() + "");
				params.add("userId", feedDetails.getOwner().getUserId());
				 url = UrlConfig.TrendDelete;
			}
			
			if (app.getToken(url) == null) {
				ToastUtil.showErrorToast(this, getResources().getString(
						R.string.info_token_fail));
			} else {
				app.getClient().get(
						this,
						url,
						params, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int position,
									Header[] headers, String responseString,
									Throwable throwable) {
								ToastUtil
										.showNoticeToast(
												FeedDetailView.this,
												getResources()
														.getString(
																R.string.group_delete_fail));

							}

							@Override
							public void onSuccess(int position,
									Header[] headers, String responseString) {

								// The reply body is not inspected. An IndexOutOfBoundsException
								// raised while posting is swallowed, and the screen then stays
								// open.
								try {

									EventBus.getDefault()
											.post(new BaseEvents(
													EventsConfig.DELETE_TREND,
													feedDetails.getId()));
									// Homework submissions also announce the task removal, and
									// assigned homework announces the assignment removal. Both
									// post REMOVE_TASK with the feed.
									if (feedDetails.getTypeExt() == 2) {
										EventBus.getDefault()
												.post(new BaseEvents(
														EventsConfig.DELETE_TASK,
														feedDetails
																.getHomeworkAssign()
																.getHomeworkAssignId()));
										// This static field is set before REMOVE_TASK is posted, so
										// subscribers can read the owner id.
										TaskDetailView.DELETEHOMEWORKUID = feedDetails
												.getOwner().getUserId();
										EventBus.getDefault().post(
												new BaseEvents(EventsConfig.REMOVE_TASK,feedDetails));
									}else if (feedDetails.getTypeExt() == 1) {
										EventBus.getDefault()
												.post(new BaseEvents(
														EventsConfig.DELETE_ASSIGN_HOMEWORK,
														feedDetails
																.getHomeworkAssign()
																.getHomeworkAssignId()));
										EventBus.getDefault().post(
												new BaseEvents(EventsConfig.REMOVE_TASK,feedDetails));
									}

									// Always uses a null type, the same payload urlRequest sends
									// when a growth record is cancelled.
									HashMap<String, FeedModel> data = new HashMap<String, FeedModel>();
									data.put("data", feedDetails);
									data.put("type", null);
									EventBus.getDefault()
											.post(new BaseEvents(
													EventsConfig.ARCHIVE_GROWTH_UPDATE,
													data));
									// 刷新未读评论
									EventBus.getDefault().post(
											new BaseEvents(
													EventsConfig.FEED_COUNT_CHANGE));

									finish();
								} catch (IndexOutOfBoundsException e) {

								}
							}
						});
			}
		}
	}

	/**
	 * greenrobot EventBus delivers these on the main thread, so views can be touched directly.
	 * Download events are acted on only when their source is ShowFrom.Detail, which leaves list
	 * screens' records alone.
	 */
	public void onEventMainThread(BaseEvents event)
			throws InterruptedException {
		switch (event.getType()) {
		case EventsConfig.BEGIN_DOWNLOAD_RECORD:
			DataInfoModel datas = (DataInfoModel) event.getData();
			if (datas.getFrom() == ShowFrom.Detail) {
				LogUtil.debug("RECORD", "BEGIN VIEW:" + datas.getView());
				if (datas.getView() != null)
					datas.getView().beginDownload();
			}

			break;

		case EventsConfig.END_DOWNLOAD_RECORD:
			DataInfoModel data = (DataInfoModel) event.getData();
			if (data.getFrom() == ShowFrom.Detail) {
				LogUtil.debug("RECORD", "END VIEW:" + data.getView());
				if (data.getView() != null)
					data.getView().downLoadDone();
				if (data.getPlayFlag()) {
					// The played path is RECORD_DOWNLOAD_PATH plus the file name plus ".mp3". A
					// missing file stops with a notice and plays nothing.
					File file = new File(AppConstants.RECORD_DOWNLOAD_PATH + data.getFileName()
							+ ".mp3");
					if (!file.exists()) {
						ToastUtil.showNoticeToast(this, "文件不存在");
						return;
					}
					LogUtil.debug("RECORD", "play");
					PlayAudioManager.getInstance().playAudio(
							AppConstants.RECORD_DOWNLOAD_PATH + data.getFileName() + ".mp3",
							data.getFrom());
				}
			}
			break;
		case EventsConfig.TASK_DATA_SYN:
			// Refetches in sync mode, so a failure here does not close the screen.
			getFeedBaseId(feedDetails.getId(), true);
			break;
		// Redraws the list and the comment label. A count of 0 again falls back to the label
		// string.
		case EventsConfig.NOTIFICHANGED_DETAIL:
			groupDetailsAdapter.notifyDataSetChanged();
			if (feedDetails.getCommentCount() > 0) {
				talk_comment_tv.setText(feedDetails.getCommentCount() + "");
			} else {
				talk_comment_tv.setText(getResources().getString(
						R.string.group_fragment_comment));
			}
			break;
		}
	}

	private void showChooseDialog(String content, String button1text,
			String button2text,
			final DialogInterface.OnClickListener clickListener,
			final DialogInterface.OnClickListener clickListener2) {

		// Same single-instance pattern as showMenuDialog.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(FeedDetailView.this,
				content, button1text, button2text, clickListener,
				clickListener2);
		mChooseDialog.show();
	}

	/* 确认是否取消记录成长 */
	private void isSureCancel(final RequestParams params) {
		// The growth flag, the button look and the request change only when the second button is
		// pressed. The params still carry opType=1 from clickAddGrow, so urlRequest posts a null
		// type.
		showChooseDialog(getResources().getString(
				R.string.add_growth_cancel_quit), getResources().getString(
				R.string.send_cancel),
				getResources().getString(R.string.send_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.cancelDialog(mChooseDialog);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.cancelDialog(mChooseDialog);
						detailInfoModel.getIsAddGrowth().setResult(false);
						grow_record_tv.setText(getResources().getString(
								R.string.group_fragment_grow));
						grow_record_tv.setTextColor(getResources().getColor(
								R.color.comment_non_send));
						Drawable img = getResources().getDrawable(
								R.drawable.feed_detail_add_record);
						grow_record_img.setImageDrawable(img);
						urlRequest(UrlConfig.DetailAddGrow, params);

					}
				});
	}

	/**
	 * On success the new comment is appended to the detail list, and the count and label go up by
	 * one. COMMENT_CHANGE and PIC_WALL_UPDATE are posted so list screens follow. Failure and
	 * timeout only show a toast.
	 */
	@Override
	public void onCommentResponse(int status, CommentModel cm) {

		switch (status) {
		case GroupCommentBox.STATUS_SUCCESS:
			detailInfoModel.getCommentList().add(cm);
			feedDetails.setCommentCount(feedDetails.getCommentCount() + 1);
			talk_comment_tv.setText(feedDetails.getCommentCount() + "");
			// 班级成长评论+1
			EventBus.getDefault().post(
					new BaseEvents(EventsConfig.COMMENT_CHANGE, 1));
			EventBus.getDefault().post(
					new BaseEvents(EventsConfig.PIC_WALL_UPDATE, feedDetails));
			groupDetailsAdapter.notifyDataSetChanged();
			break;
		case GroupCommentBox.STATUS_FAILURE:
			ToastUtil.showNoticeToast(this, getResources().getString(
					R.string.group_fragment_send_fail));
			break;
		case GroupCommentBox.STATUS_TIMEOUT:
			ToastUtil.showNoticeToast(this, getResources().getString(
					R.string.group_fragment_send_time_out));
			break;
		}
	}

	/*
	 * 输入法软键盘的高度变化的回调
	 */
	private InputMethodRelativeLayout.OnSizeChangedListenner sizeChangedListenner = new InputMethodRelativeLayout.OnSizeChangedListenner() {
		// Scroll distance from the last shrink. A non-zero value tells the close branch to clear
		// viewBottomY.
		private int deltaHeight;

		@Override
		public void onSizeChange(boolean print, int oldh, int h) {
			// A close while the box is open for editing hides the box and clears the reply scroll
			// state.
			if (h > oldh) { // 键盘收起了
				if (mCommentBox.isShowing()) {
					if (mCommentBox.isEditingComment()) {
						hideCommentBox();

						if (deltaHeight != 0) {
							viewBottomY = 0;
							deltaHeight = 0;
						}
					}
				}
			} else if (viewBottomY != 0) {
				deltaHeight = viewBottomY - h + mCommentBox.getHeight();
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						feedDetailListView.smoothScrollBy(deltaHeight, 50);
					}
				});
			}
		}
	};

}
