/*
 * Shows one user's published feeds in a pull-to-refresh list, with a header of counts for praise
 * given, praise received, feeds and comments, fetched page by page from the published-feed
 * endpoint. onCreate restores the viewer's own last response from SharedPreferences so the list
 * can render before the network answers, then sends the first request. onRefresh and onLoadMore
 * call the same paging method with type 1 or 2. Its success callback merges each page into the
 * shared feedList, caches the raw response for the viewer's own feeds and updates the header and
 * page tag. EventBus events on the main thread adjust counts, remove deleted feeds and drive audio
 * download and playback.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.adapters.PublishedFeedAdapter;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.DataInfoModel;
import com.iflytek.eclass.models.FeedCountModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.helper.StringUtil;

/**
 * 我发表的
 */
public class FeedPublishedView extends InsideActivity {
	/**
	 * Used both as the log tag and as the suffix of the cache key built in getSpName.
	 */
	private static String TAG = "FeedPublishedView";
	private XListView mFeedListView;
	/**
	 * Shared with the adapter. After the adapter is built it is only cleared, appended to or
	 * trimmed in place, so the adapter sees the changes once notifyDataSetChanged runs.
	 */
	private ArrayList<FeedModel> feedList;
	private EClassApplication app;
	private BitmapManager bitmapManager;
	ImageView userAvatar;
	TextView userName,commentCount,zanCount,zanedCount,trendCount,title;
	/**
	 * Replaced by each successful response. The event handlers then adjust it and push it back to
	 * the adapter.
	 */
	private FeedCountModel feedCountModel;
	private PublishedFeedAdapter adapter;
	/**
	 * Id of the user whose feeds are shown, read from the "user_id" extra. It is compared with the
	 * logged-in user to decide caching and whether relative_me is shown.
	 */
	private String inUserId;
	private String inUserName;
	private String inUserAvatarUrl;
	/**
	 * Comes from the "key_url" extra. When it is non-empty it takes precedence over the first feed
	 * owner's avatar.
	 */
	private String avatarUrl;

	private boolean isLoadingMore = false;
	private LinearLayout noContentLayout;
	ImageView relative_me;
	private View headerView;

	class Result {
		public ArrayList<FeedModel> feeds;
		public FeedCountModel count;
		public UserModel user;
	}
	/**
	 * Holds the cached response, or the "*noContent*" sentinel when the preferences have no entry
	 * for the key.
	 */
	private String cacheString;
	/**
	 * Built from the logged-in user's id and used for writes. onCreate reads with a key built from
	 * inUserId, so the two match only for the viewer's own feeds, which is the only case that
	 * reads or writes the cache.
	 */
	private String spName;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintColor = getResources().getColor(R.color.theme_color);
		super.setContentView(R.layout.feed_published_view);
		EventBus.getDefault().register(this);
		app = (EClassApplication) getApplication();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		bitmapManager = new BitmapManager();
		String userId = app.getCurrentUser().getUserId().toString();
		spName = getSpName(userId);
		// One preferences file holds every user's entry, each under its own getSpName key.
		preferences = getSharedPreferences("UserPublished", Context.MODE_PRIVATE);

		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		userName = (TextView) findViewById(R.id.user_name);
		commentCount =(TextView) findViewById(R.id.commented_num);
		zanCount = (TextView) findViewById(R.id.zan_num);
		zanedCount = (TextView) findViewById(R.id.zaned_num);
		trendCount =(TextView) findViewById(R.id.trend_num);
		title = (TextView) findViewById(R.id.title);
		relative_me = (ImageView)findViewById(R.id.relative_me);
		relative_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FeedPublishedView.this,RelativeActivity.class));
			}
		});
		feedList = new ArrayList<>();
		feedCountModel =new FeedCountModel();
		headerView = findViewById(R.id.list_header_view);

		mFeedListView = (XListView) findViewById(R.id.feed_published_list);
		// Stays hidden until the first request succeeds, fails or is abandoned. Each of those
		// paths makes it visible again.
		mFeedListView.setVisibility(View.GONE);
		mFeedListView.setPullRefreshEnable(true);
		mFeedListView.setPullLoadEnable(true);

		Intent intent = getIntent();
		inUserId = intent.getExtras().getString("user_id");
		// The relative_me button is shown only when the viewer opens their own published list.
		if(inUserId!=null&&inUserId.equals(AppContext.getInstance().getCurrentUser().getUserId())){
			relative_me.setVisibility(View.VISIBLE);
		}else{
			relative_me.setVisibility(View.GONE);
		}
		inUserName = intent.getExtras().getString("user_name");
		avatarUrl = intent.getExtras().getString("key_url");

		Gson gson = new Gson();
		cacheString = preferences.getString(getSpName(inUserId), "*noContent*");
		// Cached data is applied only for the viewer's own feeds. It goes through the same
		// GroupUtil.peiHeJieKou pass as network data, so cached and fresh lists are handled alike.
		if(!cacheString.equals("*noContent*") && inUserId.equals(userId)){
			Result Lastresult = gson.fromJson(cacheString, new TypeToken<Result>(){}.getType());
			feedList = Lastresult.feeds;
			GroupUtil.peiHeJieKou(feedList);
			feedCountModel = Lastresult.count;
		}

		// With no cache, the loading header is shown and both pulls are disabled until the first
		// callback calls showOnload(false).
		if(cacheString.equals("*noContent*")){
			showOnload(true);
		}

		adapter = new PublishedFeedAdapter(this, feedList, feedCountModel);
		mFeedListView.setAdapter(adapter);
		noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);

		// The tag holds the next page number for load-more. It starts at 1 and advances only after
		// a full page arrives.
		mFeedListView.setTag(1);
		mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position,long id) {

				// Position 0 is the list's header row, so feeds are offset by one: position 1 maps
				// to feedList.get(0).
				if (position > 0
						&& !CollectionUtils
								.isEmpty(feedList)
						&& position <= feedList
								.size()) {
					FeedModel feed = feedList
							.get(position - 1);
					// Only homework whose commitType is not 2 goes through GroupUtil.goTaskIntent.
					// Every other feed opens FeedDetailView.
					if (feed.getTypeExt() ==1){//作业
						if (feed.getHomeworkAssign().getCommitType()==2) {//自评
							selfShow(feed);
						} else {
							GroupUtil.goTaskIntent(FeedPublishedView.this, feed,false);
						}
					} else {
						selfShow(feed);
					}
				}
			}

			// Passes only the feed id with the ACTION_FROM_PUBLISHED action, so the detail screen
			// works from the id alone.
			private void selfShow(FeedModel data) {
				Intent intent = new Intent();
				intent.setClass(FeedPublishedView.this,
						FeedDetailView.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("feedId",
						data.getId());
				intent.putExtras(mBundle);
				intent.setAction("ACTION_FROM_PUBLISHED");
				startActivity(intent);
			}
		});

		mFeedListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A short last page turns load-more off, so a refresh turns it back on before
				// requesting page 1.
				mFeedListView.setPullLoadEnable(true);
				ListPublishedFeedAsyncTask(1);
			}

			@Override
			public void onLoadMore() {
				// With an empty list there is nothing to page after, so the footer spinner is
				// simply stopped.
				if(!Util.isEmptyList(feedList)) {
					// isLoadingMore blocks a second load-more request while one is in flight. Both
					// the success and failure callbacks, or a return without a request, set it
					// back to false.
					if(!isLoadingMore) {
						isLoadingMore = true;
						ListPublishedFeedAsyncTask(2);
					}
				} else {
					mFeedListView.stopLoadMore();
				}
			}
		});

		ListPublishedFeedAsyncTask(0);
	}

	private String getSpName(String userId) {
		// For example, user id 42 gives the key "42_ FeedPublishedView".
		return userId + "_ " + TAG;
	}

	private void showOnload(boolean show){
		if(show){
			headerView.setVisibility(View.VISIBLE);
			/**一定要设置成不可刷新的状态*/
			mFeedListView.setPullRefreshEnable(false);
			mFeedListView.setPullLoadEnable(false);
		}else{
			headerView.setVisibility(View.GONE);
			/**一定要设置成可刷新的状态*/
			mFeedListView.setPullRefreshEnable(true);
			mFeedListView.setPullLoadEnable(true);
		}
	}

	//查请feed详情
	private boolean getFeedAsyncTask(int feedId) {
		// Returns false after a toast when no token exists, or true once the request is sent. The
		// fetched FeedModel is delivered by starting FeedDetailView with it under "feedInfo".
		// Parse errors are only printed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "jx.feed.get");
		map.put("feedId", feedId);
		map.put("userId", app.getCurrentUser().getUserId());

		String url = UrlConfig.getUrl(map);
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(FeedPublishedView.this, getResources()
					.getString(R.string.info_token_fail));
			return false;
		} else {
			app.getClient().get(FeedPublishedView.this, url, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try {
						Gson gson = new Gson();
						FeedModel feedModel = gson.fromJson(responseString,
								FeedModel.class);
						if (feedModel.getTypeExt()==2 || feedModel.getTypeExt()==1) {
							GroupUtil.peiHeJieKou2(feedModel);
						}
						Intent intent = new Intent();
						intent.setClass(FeedPublishedView.this,
								FeedDetailView.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("feedInfo", feedModel);
						intent.putExtras(mBundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					GroupUtil.deleteExpProcess(responseString,FeedPublishedView.this);
				}
			});
			return true;
		}
	}

	// 动态分页
	private void ListPublishedFeedAsyncTask(final int type) {
		// The type is 0 for the first load, 1 for refresh and 2 for load-more. When offline, all
		// loading UI and the isLoadingMore flag are reset so no spinner is left running.
		if(!Util.isNetOn()) {
			mFeedListView.stopRefresh();
			mFeedListView.stopLoadMore();
			showOnload(false);
			mFeedListView.setVisibility(View.VISIBLE);
			isLoadingMore = false;
			NetAlertEnum.NO_NET.showToast();
			return;
		}
		RequestParams params = new RequestParams();
		final int page;
		// Load-more sends the page from the tag plus the last feed's id as feedIdGet. Types 0 and
		// 1 always ask for page 1, which replaces the list.
		if (type == 2) {
			page = (Integer) mFeedListView.getTag();
			if(!Util.isEmptyList(feedList)){
				FeedModel fm = feedList.get(feedList.size()-1);
				params.put("feedIdGet", "" + fm.getId());
			}else{
				params.put("feedIdGet", "" + 0);
			}
		} else {
			page = 1;
		}
		params.put("userId", inUserId);
		params.put("viewUserId", app.getCurrentUser().getUserId());
		params.put("page", page);
		// This limit of 20 must match the page * 20 check in the success callback.
		params.put("limit", 20);

		final String url = UrlConfig.GET_FEED_PUBLISHED;
		// A missing token resets the UI and the flag the same way as the offline branch.
		if (app.getToken(url) == null) {
			mFeedListView.stopRefresh();
			mFeedListView.stopLoadMore();
			showOnload(false);
			mFeedListView.setVisibility(View.VISIBLE);
			isLoadingMore = false;
			ToastUtil.showErrorToast(FeedPublishedView.this, getResources()
					.getString(R.string.info_token_fail));
		} else {

		LogUtil.debug(TAG, url);
		app.getClient().get(FeedPublishedView.this, url, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failure also reveals the list and falls back to the extra avatar URL or
						// the default image.
						if (headerView.getVisibility() == View.VISIBLE) {
							showOnload(false);
						}
						if (mFeedListView.getVisibility() == View.GONE){
							mFeedListView.setVisibility(View.VISIBLE);
						}
						if (type == 1) {
							mFeedListView.stopRefresh();
						} else if (type == 2) {
							mFeedListView.stopLoadMore();
						}
						NetAlertEnum.showHttpFailureToast(statusCode);

						isLoadingMore = false;
						if (TextUtils.isEmpty(avatarUrl)) {
							userAvatar.setImageResource(R.drawable.default_avatar);
						} else {

							bitmapManager.displayAvatarImage(avatarUrl,
									userAvatar);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							if (headerView.getVisibility() == View.VISIBLE) {
								showOnload(false);
							}
							Gson gson = new Gson();
							Result result = gson.fromJson(responseString,
									Result.class);
							// An empty first page shows the no-content layout and clears the list.
							// A non-empty first page clears before appending, and later pages only
							// append.
							if (result.feeds.size() == 0 &&  page == 1) {
								noContentLayout.setVisibility(View.VISIBLE);
								//清空一下
								feedList.clear();
							} else {
								noContentLayout.setVisibility(View.GONE);
								// 如果是下拉刷新 清空一下下
								if (page == 1) {
									feedList.clear();
								}
								for(int j = 0; j < result.feeds.size(); j++) {
									FeedModel feedModel = result.feeds.get(j);
									feedList.add(feedModel);
								}

								/**如果是作业，数据处理*/
								GroupUtil.peiHeJieKou(feedList);
							}

							feedCountModel = result.count;

							// Only the viewer's own response is stored under spName. The next
							// onCreate parses it back as Result.
							if (inUserId.equals(app.getCurrentUser().getUserId())){
								preferences.edit().putString(spName, responseString).commit();
							}

							if (type == 1) {
								mFeedListView.stopRefresh();
							} else if (type == 2) {
								mFeedListView.stopLoadMore();
							}
							// feedList holds every loaded page. With page 3 and 55 items, 55 < 60
							// turns load-more off. With 60 items the tag becomes 4.
							if(feedList.size() < page * 20) {
								mFeedListView.setPullLoadEnable(false);
							} else {
								mFeedListView.setTag(page+1);
							}

							// With no feeds, the header name and avatar come from the intent
							// extras.
							if (CollectionUtils
									.isEmpty(feedList)) {
								if (TextUtils.isEmpty(avatarUrl)) {
									userAvatar.setImageResource(R.drawable.default_avatar);
								} else {

									bitmapManager.displayAvatarImage(avatarUrl,
											userAvatar);
								}
								if (StringUtils.isNotEmpty(inUserName)) {
									userName.setText(inUserName);
									title.setText(inUserName);
								}
							} else {
								// Avatar order is the extra URL first, then the first feed owner's
								// middle avatar, then the default drawable.
								if(!TextUtils.isEmpty(avatarUrl)){

									bitmapManager.displayAvatarImage(avatarUrl,
											userAvatar);
								}
								else if(feedList.get(0).getOwner().getAvatar()!=null&&!StringUtil.isBlank(feedList.get(0).getOwner().getAvatar().getMiddle())){
									bitmapManager.displayAvatarImage(feedList.get(0).getOwner().getAvatar().getMiddle(),
											userAvatar);
								}
								else{
									userAvatar.setImageResource(R.drawable.default_avatar);
								}
								userName.setText(feedList.get(0).getOwner()
										.getUserName());
								String name = feedList.get(0).getOwner()
										.getUserName();
								// 名字过长时标题左侧留出60dp
								if(title.getPaint().measureText(name) >UIhelper.getScreenWidth() - UIhelper.dpToPx(60)) {
									title.setPadding(UIhelper.dpToPx(60), 0, 0, 0);
								}
								title.setText(name);
								// The header count views are written only in this non-empty
								// branch.
								zanCount.setText(""+feedCountModel.getPraiseGiven());
								zanedCount.setText(""+feedCountModel.getPraiseReceived());
								trendCount.setText(""+feedCountModel.getFeedCount());
								commentCount.setText(""+feedCountModel.getCommentCount());
							}

						} catch (Exception e) {
							// A parse or UI exception shows RESPONSE_INCORRECT. The code after the
							// catch still runs, so the list is shown and the flag is cleared.
							e.printStackTrace();
							NetAlertEnum.RESPONSE_INCORRECT.showToast();
						}

						// Feeds still listed in GroupFragment.isUpLoadingTrends get their
						// attachments copied onto the entry with the same id.
						if (!CollectionUtils.isEmpty(GroupFragment.isUpLoadingTrends)) {
							for (int i = 0;i < GroupFragment.isUpLoadingTrends.size();i++) {
								for (int j = 0; j < feedList.size(); j++) {
									if (GroupFragment.isUpLoadingTrends.get(i).getId() ==feedList.get(j).getId()) {
										feedList.get(j).setAttachments(GroupFragment.isUpLoadingTrends.get(i).getAttachments());
									}
								}
							}
						}
						if (mFeedListView.getVisibility() == View.GONE){
							mFeedListView.setVisibility(View.VISIBLE);
						}
						// The adapter must receive the count model because the response replaced
						// it.
						adapter.setFeedCountModel(feedCountModel);
						adapter.notifyDataSetChanged();
						isLoadingMore = false;
					}
				});
		}
	}
	

	public void onEventMainThread(BaseEvents eventsModel) throws InterruptedException {
		// EventBus delivers these events on the main thread because of the onEventMainThread
		// method name, so the list and adapter can be changed directly.
		switch (eventsModel.getType()) {
		case EventsConfig.DELETE_TREND:// 删除动态
			// Removes the first feed with a matching id. The break stops the for-each right after
			// the removal, before the iterator is used again.
			int feedId = (Integer) eventsModel.getData();
			if (!Util.isEmptyList(feedList)) {
				for (FeedModel data: feedList) {
					if (data.getId() == feedId) {
						feedList.remove(data);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;

		case EventsConfig.FEED_COUNT_CHANGE:// 动态数减一
			// Each event lowers the feed count by exactly one and ignores the event data.
			feedCountModel.setFeedCount(feedCountModel.getFeedCount()-1);
			adapter.setFeedCountModel(feedCountModel);
			adapter.notifyDataSetChanged();
			break;
		case EventsConfig.ZAN_CHANGE:// 赞出数变化
			// The data is a signed delta added to the current count. The two cases below follow
			// the same pattern.
			Integer i = (Integer) eventsModel.getData();
			feedCountModel.setPraiseGiven(feedCountModel.getPraiseGiven()+i);
			adapter.setFeedCountModel(feedCountModel);
			adapter.notifyDataSetChanged();
			break;
		case EventsConfig.ZANED_CHANGE:// 被赞数变化
			Integer zaned = (Integer) eventsModel.getData();
			feedCountModel.setPraiseReceived(feedCountModel.getPraiseReceived()+zaned);
			adapter.setFeedCountModel(feedCountModel);
			adapter.notifyDataSetChanged();
			break;
		case EventsConfig.COMMENT_CHANGE:// 评论数变化
			Integer com = (Integer) eventsModel.getData();
			feedCountModel.setCommentCount(feedCountModel.getCommentCount()+com);
			adapter.setFeedCountModel(feedCountModel);
			adapter.notifyDataSetChanged();
			break;
		case EventsConfig.BEGIN_DOWNLOAD_RECORD:{// 开始下载录音
			DataInfoModel data = (DataInfoModel) eventsModel.getData();
			LogUtil.debug("RECORD", "BEGIN VIEW:" + (data.getFrom() != ShowFrom.MyPublsh));
			// Only events tagged ShowFrom.MyPublsh are handled, so download events meant for other
			// screens are ignored.
			if (data.getFrom() == ShowFrom.MyPublsh) {
				LogUtil.debug("RECORD", "BEGIN VIEW:" + data.getView());
				if (data.getView() != null) {
					data.getView().beginDownload();
				}
			}
			break;
		}
		case EventsConfig.END_DOWNLOAD_RECORD:// 录音下载完成
			DataInfoModel data2 = (DataInfoModel) eventsModel.getData();
			if (data2.getFrom() == ShowFrom.MyPublsh) {
				if (data2.getView() != null) {
					data2.getView().downLoadDone();
				}
				// Plays the file only when playFlag is set. The path is RECORD_DOWNLOAD_PATH plus
				// the file name plus ".mp3", and a missing file gives a notice toast instead.
				if (data2.getPlayFlag()) {
					File file = new File(AppConstants.RECORD_DOWNLOAD_PATH + data2.getFileName() + ".mp3");
					if (!file.exists()) {
						ToastUtil.showNoticeToast(FeedPublishedView.this, "文件不存在");
					} else {
						PlayAudioManager.getInstance().playAudio(AppConstants.RECORD_DOWNLOAD_PATH + data2.getFileName() + ".mp3" , data2.getFrom());
					}
				}
			}
			break;
		case EventsConfig.DOWNLOAD_RECORD_WITHOUT_NET:// 无网络
			NetAlertEnum.NO_NET.showToast();
			break;
		}
	}
	
	/**
	 * {@link Activity} destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate. Stopping audio ends any playback started from
		// this screen.
		EventBus.getDefault().unregister(this);
		PlayAudioManager.getInstance().stopAudio();
	}
	
	public void buttonClick(View v) {
		// Both back views finish the activity.
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
