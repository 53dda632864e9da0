/*
 * Shows a paged, pull-to-refresh list of feed items filtered by one label, with an inline comment
 * box for replying to them. The label, class and type arguments read in onCreate feed
 * trendRequest. Its callback replaces the list on the first load or a refresh, and appends to it
 * on load-more, depending on the isLoadingMore flag. resumeListStatus then clears both loading
 * flags and hides the loading header. Events delivered on the main thread patch mTrendsData in
 * place and open or close the comment box. On leaving, the list is posted to other subscribers
 * before the fragment pops itself.
 */
package com.iflytek.eclass.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputHelper;

import com.iflytek.eclass.adapters.TrendsAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.GroupController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.TrendRequestResult;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.eclass.widget.comment.CommentBox;
import com.iflytek.eclass.widget.comment.GroupCommentBox;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.torrevio.view.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class TrendsFilteredByTagFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
	AbsListView.OnScrollListener, View.OnTouchListener, GroupCommentBox.OnCommentResponseListener, CommentBox.OnCommentBoxStateListener {

	public static final String TAG = "TrendsFilteredByTagFragment";
	
	
	/**
	 * Message codes for handleMessage. onScrollStateChanged sends them with a 100 ms delay to
	 * pause image loading while the list moves and to resume it when it stops.
	 */
	private static final int MSG_IMAGE_LOAD_CANCEL = 0;
	private static final int MSG_IMAGE_LOAD_RESUME = 1;

	private GroupController groupController;
	private String mClassId = "";
	/**
	 * The adapter is built over this same list instance, so every change made here must be
	 * followed by notifyDataSetChanged for the rows to redraw.
	 */
	private ArrayList<FeedModel> mTrendsData;
	private TrendsAdapter mAdapter;

	/**
	 * Set to true only by onLoadMore or onRefresh before a request, and cleared only by
	 * resumeListStatus. isLoadingMore is read when the response arrives and decides whether it
	 * appends or replaces.
	 */
	public boolean isLoadingMore = false;
	public boolean isPullRefreshing = false;
	
	private boolean isFinish = false;
	private TopBar mTopBar;
	private XListView mListView;
	private GroupCommentBox mCommentBox;
	private LoadingDialog mLoadingDialog;
	private View mHeaderView;
	private String mTitle;
	private int mType;
	/**
	 * Defaults to -1 when no label_id argument is given. mType defaults to 0.
	 */
	private int mLabelId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTrendsData = new ArrayList<FeedModel>();
		// getArguments() must be non-null here. label_name and class_id may be absent and so null;
		// trendRequest tests mClassId with TextUtils.isEmpty, which treats null as empty.
		mTitle = getArguments().getString("label_name");
		mLabelId=getArguments().getInt("label_id", -1);
		mClassId = getArguments().getString("class_id");
		mType = getArguments().getInt("type", 0);
		groupController = new GroupController(getActivity());
		// Pairs with the unregister calls in onBackKeyPressed and onDestroy. While registered,
		// posted BaseEvents reach onEventMainThread.
		EventBus.getDefault().register(this);
	}

	public final String getClassId() {
		return mClassId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_trend_filter_by_tag, container, false);
		// From KitKat on, InputHelper is attached to the host activity with the comment box as its
		// focus view. The cast requires the activity to be a BaseActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// fix buged work
			InputHelper bugWork = InputHelper.assistActivity((BaseActivity)getActivity());
			bugWork.setTarget(new InputHelper.FocusTarget() {
				
				@Override
				public View getFocusView() {
					return mCommentBox;
				}
			});
		}
		initTopBar(root);
		initView(root);
		return root;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both flags are still false, so this first request replaces the list. The header spinner
		// stays up, and pull-to-refresh stays off, until resumeListStatus runs.
		showOnload(true);
		trendRequest();
	}

	private void initView(View root) {
		mHeaderView = root.findViewById(R.id.list_header_view);
		mListView = (XListView) root.findViewById(R.id.trends_listview_all);
		mCommentBox = (GroupCommentBox) root.findViewById(R.id.comment_box);
		mCommentBox.setOnCommentResponseListener(this);
		mCommentBox.setOnCommentBoxStateListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
		mListView.setPullLoadEnable(true);
		InputMethodRelativeLayout layout = (InputMethodRelativeLayout) root.findViewById(R.id.inputmethod_layout);
		layout.setOnSizeChangedListenner(sizeChangedListenner);
		mAdapter = new TrendsAdapter(getActivity(), mTrendsData);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * While loading, pull-to-refresh is disabled so a second request cannot start on top of the
	 * first one; show=false re-enables it.
	 */
	private void showOnload(boolean show) {
		if (show) {
			if (mHeaderView.getVisibility() == View.GONE) {
				mHeaderView.setVisibility(View.VISIBLE);
			}
			mListView.setPullRefreshEnable(false);
		} else {
			if (mHeaderView.getVisibility() == View.VISIBLE) {
				mHeaderView.setVisibility(View.GONE);
			}
			mListView.setPullRefreshEnable(true);
		}
	}

	private void showLoadingDialog(String text) {
		// Cancels any earlier dialog first, so only the newest one is held in mLoadingDialog.
		DialogUtil.cancelDialog(mLoadingDialog);
		mLoadingDialog = DialogUtil.createLoadingDialog(getActivity(), text);
		mLoadingDialog.show();
	}

	/**
	 * Page size is fixed at 10. A refresh omits feedIdGet, so the first page is returned. On
	 * load-more, feedIdGet is the id of the last loaded item: with ids 50 down to 41 loaded it
	 * sends "41". An empty list sends "".
	 */
	private void trendRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
		params.put("type", String.valueOf(mType));
		params.put("limit", "10");
		params.put("labelIds", mLabelId);
		if (!TextUtils.isEmpty(mClassId)) {
			params.put("classIds", mClassId);
		}
		if (isLoadingMore) {
			if (mTrendsData.size() > 0) {
				params.put("feedIdGet", "" + mTrendsData.get(mTrendsData.size() - 1).getId());
			} else {
				params.put("feedIdGet", "");
			}
		}
		groupController.trendRequest(params, new OnControllerResponseHandler<TrendRequestResult>() {
			
			@Override
			public void onSuccess(MessageModel msg, TrendRequestResult object) {
				// Responses that arrive after the fragment is detached are dropped, so no views or
				// adapter are touched.
				if (isAdded()) {
					if (isLoadingMore) {
						handleTrendLoadMoreOk(msg, object);
					} else {
						handleTrendRequestOk(msg, object);
					}
				}
			}
			
			@Override
			public void onFailure(MessageModel msg) {
				if (isAdded()) {
					resumeListStatus();
				}
			}
		});
	}
	
	/**
	 * Appends without moving the scroll position, unlike a refresh.
	 */
	private void handleTrendLoadMoreOk(MessageModel msg, TrendRequestResult object) {
		mTrendsData.addAll(object.getFeedModels());
		mAdapter.notifyDataSetChanged();
		resumeListStatus();
	}
	
	/**
	 * A refresh discards every loaded page and jumps back to the first row.
	 */
	private void handleTrendRequestOk(MessageModel msg, TrendRequestResult object) {
		mTrendsData.clear();
		mTrendsData.addAll(object.getFeedModels());
		resumeListStatus();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}
	
	private void loadTrendListData() {
		// Without a network no request is made; the flags are still cleared so the list's spinner
		// stops and a later pull can retry.
		if (!Util.isNetOn()) {
			resumeListStatus();
			NetAlertEnum.NO_NET.showToast();
		} else {
			trendRequest();
		}
	}

	/**
	 * Runs on every outcome (success, failure, no network). This is the only place the flags go
	 * back to false, so skipping it would block every further refresh or load-more.
	 */
	private void resumeListStatus() {
		if (isPullRefreshing) {
			mListView.stopRefresh();
			isPullRefreshing = false;
		}
		if (isLoadingMore) {
			mListView.stopLoadMore();
			isLoadingMore = false;
		}
		showOnload(false);
	}

	private void showCommentBox(String feedId,String toUserId, String toUserName) {
		mCommentBox.show(feedId, toUserId, toUserName);
	}

	private void hideCommentBox() {
		mCommentBox.hide();
	}
	
	private void initTopBar(View root) {
		mTopBar = (TopBar) root.findViewById(R.id.top_bar);
		mTopBar.init(true, mTitle, this);
		mTopBar.setLeftText(R.string.homepage_tab_class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_area:
			onBackKeyPressed();
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		// The updated item replaces the one with the same id at the same index, with its comments
		// cut to the first 6. The selected position is read before the notify and restored after
		// it.
		case EventsConfig.AGREE_WITH_TRENDS:
			FeedModel feedDetails = new FeedModel();
			feedDetails = (FeedModel) event.getData();
			for (int j = 0; j < mTrendsData.size(); j++) {
				if (feedDetails.getId() == mTrendsData.get(j).getId()) {
					mTrendsData.remove(j);
					cutComment(feedDetails, 6);
					mTrendsData.add(j, feedDetails);
					break;
				}
			}
			int position = mListView.getSelectedItemPosition();
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(position);
			break;

		case EventsConfig.DELETE_TREND:
			try {
				// The data must be an Integer feed id; any other type throws here and is caught,
				// leaving the list unchanged.
				int feedId = (Integer) event.getData();
				for (int i = 0; i < mTrendsData.size(); i++) {
					if (mTrendsData.get(i).getId() == feedId) {
						mTrendsData.remove(i);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case EventsConfig.NOTIFICHANGED_TAG:
			mAdapter.notifyDataSetChanged();
			break;

		// Acts as a toggle: the event closes an open box. ref_height minus the status bar height
		// becomes viewBottomY, which sizeChangedListenner uses to scroll once the keyboard shrinks
		// the layout.
		case EventsConfig.COMMENT_LAYOUT_SHOW_TAG:
			if (mCommentBox.isShowing()) {
				hideCommentBox();
			} else {
				Bundle data = (Bundle) event.getData();
				String commentingFeedId = data.getString("feedId");
				String commentingToUserId = data.getString("toUserId");
				String commentingToUserName = data.getString("toUserName");
				int refHeight = data.getInt("ref_height", 0);
				if (refHeight != 0) {
					this.viewBottomY = refHeight - Util.getStatusBarHeight();
				}
				showCommentBox(commentingFeedId,commentingToUserId,commentingToUserName);
			}
			break;

		case EventsConfig.HIDE_COMMENTLAYOUT_TAG:
			hideCommentBox();
			break;
		case EventsConfig.TASK_DATA_SYN:{
			// Only items whose typeExt is 2 are checked; each is swapped for the incoming entry
			// that has the same id.
			ArrayList<FeedModel> tasks = (ArrayList<FeedModel>)event.getData();
			for (int i = 0; i < mTrendsData.size(); i++) {
				if (mTrendsData.get(i).getTypeExt() == 2) {
					for (int j = 0; j < tasks.size(); j++) {
						if (mTrendsData.get(i).getId() == tasks.get(j).getId()) {
							mTrendsData.remove(i);
							mTrendsData.add(i, tasks.get(j));
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Keeps only the first num comments. For example, 9 comments with num 6 become a new list of
	 * the first 6. Lists of num or fewer, and num <= 0, are left untouched.
	 */
	private void cutComment(FeedModel feedModel, int num) {
		if (num > 0 && feedModel.getComments().size() > num) {
			ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
			for (int i = 0; i < num; i++) {
				comments.add(feedModel.getComments().get(i));
			}
			feedModel.setComments(comments);
		}
	}
	private void syncTrendsWithGroup() {
		// Posts this fragment's own list instance, not a copy, as TAG_TRENDS_LIST_SYN.
		BaseEvents event = new BaseEvents(EventsConfig.TAG_TRENDS_LIST_SYN, mTrendsData);
		EventBus.getDefault().post(event);
	}

	@Override
	public void onRefresh() {
		// Ignores further pulls while a refresh or load-more is still in flight.
		if (isLoadingMore) {
			// A pull during load-more only stops the refresh spinner; the load-more keeps running.
			mListView.stopRefresh();
		} else if (!isPullRefreshing) {
			isPullRefreshing = true;
			loadTrendListData();
		}
	}

	@Override
	public void onLoadMore() {
		// With no items there is no last id to page from, so the spinner is stopped straight away.
		if (Util.isEmptyList(mTrendsData)) {
			mListView.stopLoadMore();
		} else if(!isLoadingMore) {
			isLoadingMore = true;
			loadTrendListData();
		}
	}
	
	

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_IMAGE_LOAD_CANCEL:
			LogUtil.debug(TAG, "imageloader pause");
			ImageLoader.getInstance().pause();
			break;
		case MSG_IMAGE_LOAD_RESUME:
			LogUtil.debug(TAG, "imageloader resume");
			ImageLoader.getInstance().resume();
			break;

		default:
			break;
		}
	}

	@Override
	public int onBackKeyPressed() {
		if (mCommentBox.isShowing()) {
			hideCommentBox();
		} else {
			syncTrendsWithGroup();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
			int i = 0;
			for(Fragment fragment: fm.getFragments()) {
				if (fragment!=null) {
					i++;
				}
			}
			if (i == 1) {
				getActivity().finish();
			}
			// Unregisters only when leaving, not when back only closed the comment box.
			EventBus.getDefault().unregister(this);
		}
		return 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling and touch-scroll pause image loading; the idle state resumes it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			getHandler().sendEmptyMessageDelayed(MSG_IMAGE_LOAD_CANCEL, 100);
		} else {
			getHandler().sendEmptyMessageDelayed(MSG_IMAGE_LOAD_RESUME, 100);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The box is hidden and released before the fragment goes away; unregistering again here
		// covers exits that did not go through onBackKeyPressed.
		hideCommentBox();
		mCommentBox.onDestroy();
		
		mLoadingDialog = null;

		EventBus.getDefault().unregister(this);
	}

	/**
	 * 0 means there is no scroll target; COMMENT_LAYOUT_SHOW_TAG sets it, and the size listener resets it.
	 */
	private int viewBottomY;
	
	// 点击其他地方收起编辑
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.trends_listview_all:
			hideCommentBox();
			break;
		default:
			break;
		}
		// Returns false so the list still handles the touch for scrolling and clicks after the box
		// is closed.
		return false;
	}

	@Override
	public void onCommentResponse(int status,final CommentModel cm) {
		// The adapter's comment flag is cleared whatever the status. Status 0 means sent, 1 a send
		// failure, 2 a timeout.
		mAdapter.setCommentShow(false);
		switch (status) {
		case 0:
		{
			// 发送成功后直接更新本地数据,不需要重新请求数据
			int feedId = cm.getFeedId();
			for(int i=0; i<mTrendsData.size(); i++) {
				FeedModel feedModel = mTrendsData.get(i);
				if (feedId == feedModel.getId()) {
					// The new comment is added to the matching item's own list and its count goes
					// up by 1, with no network request.
					feedModel.getComments().add(cm);
					feedModel.setCommentCount(feedModel.getCommentCount()+1);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
			break;
		case 1:{
			ToastUtil.showNoticeToast(getActivity(), getString(R.string.group_fragment_send_fail));
		}
			break;
		case 2: {
			ToastUtil.showNoticeToast(getActivity(), getString(R.string.group_fragment_send_time_out));
		}
		default:
			break;
		}
	}

	/**
	 * When h > oldh and a comment is being edited, the box is hidden and the scroll target reset.
	 * Otherwise the list scrolls by deltaHeight. Example: viewBottomY 1150, h 700, box 120, top
	 * bar 100 gives 1150 - 700 + 120 - 100 = 470 px.
	 */
	private InputMethodRelativeLayout.OnSizeChangedListenner sizeChangedListenner = new InputMethodRelativeLayout.OnSizeChangedListenner() {
		private int deltaHeight;
		@Override
		public void onSizeChange(boolean isShow, int oldh, int h) {
			// A taller layout means the keyboard has closed; a shorter one means it has opened.
			if(h > oldh) {
				if (mCommentBox.isShowing() && mCommentBox.isEditingComment()) {
					hideCommentBox();
					if (deltaHeight != 0) {
						viewBottomY = 0;
						deltaHeight = 0;
					}
				}
			} else {
				if (viewBottomY != 0) {
					deltaHeight = viewBottomY - h + mCommentBox.getHeight() - mTopBar.getHeight();
					LogUtil.debug(TAG, "onSizeChange", "show, deltaHeight: " + deltaHeight);
					// The scroll is posted to the handler, so it runs after this size-change
					// callback returns.
					getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mListView.smoothScrollBy(deltaHeight, 50);
						}
					});
				}
			}
		}
	};

	@Override
	public void onHide(CommentBox box) {
		// Keeps the adapter's comment-showing flag in step with the box's visibility.
		mAdapter.setCommentShow(false);
	}

	@Override
	public void onShow(CommentBox box) {
		mAdapter.setCommentShow(true);
	}
}
