/*
 * Shows the current user's message list: category rows with unread counts that open per-category
 * screens, followed by feed messages loaded page by page. On create and on each new intent, the
 * cached JSON response kept in per-user SharedPreferences is parsed through Gson into a Result and
 * shown at once. When the network is on, page 1 is then requested again, and both the cache and
 * the lists are replaced. trendInfos holds the parsed feeds and messageInfos wraps each one in a
 * MessageModel; the adapter reads messageInfos and its own unread fields, so both are updated
 * before notifyDataSetChanged. Pull-up appends further pages, a long press deletes a message on
 * the server, and EventBus events of type 258 swap in an updated feed.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.TrendsFromMessageAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.MessageModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.NotifyUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.SlideView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 消息页面展示类
 * 
 */
public class FeedMessageView extends InsideActivity {
	private EClassApplication app;
	public static boolean is_Left = false;
	private XListView messageList;
	private static String TAG = "FeedMessageView";
	private TrendsFromMessageAdapter trendsAdapter;
	private int newTrendsNum = 0;

	/**
	 * 请求回来的对象转换
	 */
	class Result {
		/**
		 * Gson fills these fields by name from the message response; a field absent from the JSON
		 * is left as null or 0.
		 */
		public FeedList notiInfo;
		public int unreadComment;//消息未读评论数
		public int unreadPraise;// 消息未读喜欢数
		public int unreadAppraise;//消息未读表扬数
		public int homeworkCount;// 未提交作业数
		public int  remindCount;// 消息未读限时数
		public int unreadTest;//消息未读测验
	}

	class FeedList {
		/**
		 * Only data is read by this screen; null entries in it are skipped when copied into
		 * trendInfos.
		 */
		public List<FeedModel> data;
		public int total;
	}

	private Context context;
	private ArrayList<FeedModel> trendInfos;
	private ArrayList<MessageModel> messageInfos;
	private LinearLayout onload;
	private TextView titleTv;
	private SharedPreferences p;
	/**
	 * Last parsed unread counts, copied into the adapter's matching fields after each parse; the
	 * click handlers reset the adapter's copies, not these.
	 */
	private int unreadComment;
	private int unreadLike;
	private int unreadRemind;
	private int unreadTask;
	private int unreadScore;
	private int unreadShow;
	private ChooseDialog mChooseDialog;
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears all notifications when the screen opens; skipped while the shared manager is
		// still null.
		if(NotifyUtil.notificationManager!=null){
			NotifyUtil.notificationManager.cancelAll();
		}
		// Posts a NEW_MESSAGE event to all subscribers before this screen's layout is set.
		EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_MESSAGE, "no_new_message"));
		setContentView(R.layout.group_message_view);
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		context = this;
		// Registration lets onEventMainThread receive updated feeds and is balanced by unregister
		// in onDestroy; init must run before showFromJundge, which reads p, the lists and the
		// adapter that init creates.
		EventBus.getDefault().register(this);
		/**
		 * 初始化页面
		 */
		init();
		try {
			/**
			 * 展示缓存的消息，并在有网络时请求最新消息
			 */
			showFromJundge();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the new intent and reloads from cache and server, so a reused instance shows fresh
		// messages.
		setIntent(intent);
		try {
			showFromJundge();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		//关闭dialog
		DialogUtil.cancelDialog(mChooseDialog);
		super.onDestroy();
	}

	/**
	 * 消息删除
	 * 
	 */
	public void messageDelete(final MessageModel mesage) {
		// Asks the server to delete the message's feed for the current user. Only on success is
		// the MessageModel removed from messageInfos and the dialog closed; on failure the list
		// and the dialog stay as they are and a toast is shown.
		RequestParams params = new RequestParams();
		params.add("userId", app.getCurrentUser().getUserId());
		params.add("feedId",""+ mesage.getFeedModel().getId());
		String url = UrlConfig.MessageDelete;

		// With no token for the URL no request is sent and only an error toast appears.
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this,
					getResources().getString(R.string.info_token_fail));

		} else {
			app.getClient().get(FeedMessageView.this, url, params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							messageInfos.remove(mesage);
							trendsAdapter.notifyDataSetChanged();
							DialogUtil.cancelDialog(mChooseDialog);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtil.showNoticeToast(
									context,
									context.getResources().getString(
											R.string.group_delete_fail));
						}
					});
		}

	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * 初始化工作
	 */
	private void init() {
		// Preferences file named by the user id; the cache entry inside it is keyed by user id
		// plus TAG.
		p = getSharedPreferences(app.getCurrentUser().getUserId(),
				Context.MODE_PRIVATE);
		trendInfos = new ArrayList<FeedModel>();
		messageInfos = new ArrayList<MessageModel>();
		trendsAdapter = new TrendsFromMessageAdapter(context, messageInfos);
		// The counters are still 0 here, so the adapter starts with every unread count at zero
		// until showFromJundge parses the cache.
		trendsAdapter.unreadComment = unreadComment;
		trendsAdapter.unreadLike = unreadLike;
		trendsAdapter.unreadDeadline = unreadRemind;
		trendsAdapter.unreadTask = unreadTask;
		trendsAdapter.unreadScore = unreadScore;
		trendsAdapter.unreadShow = unreadScore;

		titleTv = (TextView) findViewById(R.id.title);
		onload = (LinearLayout) findViewById(R.id.list_header_view);

		messageList = (XListView) findViewById(R.id.message_list);
		// Stays hidden until the first server response, success or failure, makes it visible; the
		// loading header is shown and pull-refresh is disabled meanwhile.
		messageList.setVisibility(View.INVISIBLE);
		// 数据适配器
		messageList.setAdapter(trendsAdapter);
		messageList.setPullRefreshEnable(true);
		messageList.setPullLoadEnable(true);
		showOnload(true);

		// 设置监听器
		messageList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				trendRequest();
			}

			@Override
			public void onLoadMore() {

				// With fewer than 6 messages no further page is fetched, otherwise the next page
				// of 10 is requested.
				if (messageInfos.size() < 6)
					messageList.stopLoadMore();
				else
					trendALLLoadMore();
			}
		});

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position > 0) {
							// 列表头部分类入口的数量随角色不同
							int temp;
							// temp is the number of category rows before the first message.
							// Teachers get 2: comment at 1 and like at 2, while the deadline
							// branch would need position 0, which the outer check excludes. Others
							// get 6: show 1, task 2, score 3, deadline 4, comment 5, like 6.
							if (app.getCurrentUser().getRoleName().equals("teacher")) {
								temp = 2;
							} else {
								temp = 6;
							}

							if (position > 0 && position == temp - 2) {
								// Zeroing the adapter's count before opening the screen clears the
								// badge at once; unreadRemind keeps its value until the next
								// parse.
								trendsAdapter.unreadDeadline = 0;
								trendsAdapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setClass(FeedMessageView.this,
										MessageDeadlineView.class);
								startActivity(intent);

							} else if (position == temp - 3) {
								trendsAdapter.unreadScore = 0;
								trendsAdapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setClass(FeedMessageView.this,
										MessageScoreView.class);
								startActivity(intent);
							} else if (position == temp - 4) {
								trendsAdapter.unreadTask = 0;
								trendsAdapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setClass(FeedMessageView.this,
										MessageHomeworkView.class);
								startActivity(intent);
							} else if (position == temp - 5) {
								trendsAdapter.unreadShow = 0;
								trendsAdapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setClass(FeedMessageView.this,
										MessageShowView.class);
								startActivity(intent);
							} else if (position == temp - 1) {
								trendsAdapter.unreadComment = 0;
								trendsAdapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setClass(FeedMessageView.this,
										MessageCommentView.class);
								startActivity(intent);
							} else if (position == temp) {
								trendsAdapter.unreadLike = 0;
								trendsAdapter.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setClass(FeedMessageView.this,
										MessageLikeView.class);
								startActivity(intent);
							} else {
								// Messages follow the category rows, so the index is position -
								// temp - 1; e.g. a student tapping position 7 and a teacher
								// tapping position 3 both open messageInfos[0].
								MessageModel messageModel = messageInfos
										.get(position - temp - 1);
								// Feeds owned by an admin or by one fixed sender name open the
								// system message screen and have their new-comment flag cleared;
								// all others open the detail screen with the feed as the
								// serializable extra feedInfo.
								if (messageModel.getFeedModel().getOwner()
										.getRoleName().equals("admin")
										|| messageModel.getFeedModel()
												.getOwner().getUserName()
												.equals("讯飞小畅")) {
									messageModel.getFeedModel().setHasNewComment(false);
									trendsAdapter.notifyDataSetChanged();
									Intent intent = new Intent();
									intent.setClass(context,
											MessageSystemView.class);
									context.startActivity(intent);

								} else {
									Intent intent = new Intent();
									intent.setClass(context,
											FeedMessageDetailView.class);
									Bundle bundle = new Bundle();
									// If reading the feed throws, the detail screen still starts,
									// with an empty bundle.
									try {
										bundle.putSerializable(
												"feedInfo",
												messageInfos
														.get(position - temp -1)
														.getFeedModel());
									} catch (Exception e) {
									}

									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							}

						}

					}
				});

		messageList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						int temp;

						if (app.getCurrentUser().getRoleName().equals("teacher")) {
							temp = 2;
						} else {
							temp = 6;
						}
						// Only message rows, above position temp, offer deletion; category rows
						// leave the long press unconsumed by returning false.
						if (position > temp) {
							showChooseDialog(
									context.getResources().getString(
											R.string.group_delete_message),
									context.getResources().getString(
											R.string.cancel),
									context.getResources().getString(
											R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int arg1) {
											// Cancel only closes the dialog.
											DialogUtil
													.cancelDialog(mChooseDialog);
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// Same index rule as the click handler; an index
												// outside the list, such as one from a list
												// refreshed while the dialog was open, is caught and
												// only logged.
												messageInfos.get(position - (temp + 1)).getFeedModel();
												messageDelete(messageInfos.get(position - (temp + 1)));
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
											}

										}
									});

							return true;
						}

						return false;
					}
				});

	}

	/**
	 * 展示缓存的数据，有网络时再请求最新数据
	 * 
	 * @throws JSONException
	 */
	private void showFromJundge() throws JSONException {

		// With no cache the default string is parsed instead; any exception while parsing or
		// reading the result resets the stored value to that default and shows the loading header.
		String cache = p.getString(app.getCurrentUser().getUserId() + TAG,
				"**noContent**");
		// The lists are emptied and the adapter notified before parsing, so stale rows do not
		// survive a failed parse.
		trendInfos.clear();
		messageInfos.clear();
		trendsAdapter.notifyDataSetChanged();
		try {
			Result r = trendsJasonAls(cache);
			unreadComment = r.unreadComment;
			unreadLike = r.unreadPraise;
			unreadShow = r.unreadAppraise;
			unreadTask = r.homeworkCount;
			unreadRemind = r.remindCount;
			unreadScore = r.unreadTest;
			trendsAdapter.unreadComment = unreadComment;
			trendsAdapter.unreadLike = unreadLike;
			trendsAdapter.unreadDeadline = unreadRemind;
			trendsAdapter.unreadScore = unreadScore;
			trendsAdapter.unreadShow = unreadShow;
			trendsAdapter.unreadTask = unreadTask;

			for (FeedModel f : r.notiInfo.data) {
				if (f != null)
					trendInfos.add(f);
			}
			for (int j = 0; j < trendInfos.size(); j++) {
				MessageModel messageModel = new MessageModel();
				messageModel.setFeedModel(trendInfos.get(j));
				messageInfos.add(messageModel);
			}
			trendsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			p.edit()
					.putString(app.getCurrentUser().getUserId() + TAG,
							"**noContent**").commit();
			onload.setVisibility(View.VISIBLE);
		}

		// The server request runs whether or not the cache parsed; offline, the loading header is
		// hidden and any cached rows stay.
		if (Util.isNetOn()) {

			trendRequest();
		} else {
			NetAlertEnum.NO_NET.showToast();
			showOnload(false);
		}

	}

	/**
	 * 刷新消息列表，请求第一页
	 */
	private void trendRequest() {

		// A refresh always restarts paging at page 1, so a later load-more asks for page 2.
		pageAll = 1;

		RequestParams params = new RequestParams();
		params.add("userId", app.getCurrentUser().getUserId());
		params.add("limit", "10");
		params.add("page", pageAll + "");
		String url = UrlConfig.Message;
        
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this,
					getResources().getString(R.string.info_token_fail));
			messageList.stopRefresh();

		} else {
			app.getClient().get(FeedMessageView.this, url, params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							messageList.stopRefresh();
							NetAlertEnum.showHttpFailureToast(statusCode);
							// Either outcome makes the list visible, so the cached rows or an
							// empty list appear after the first request.
							if (messageList.getVisibility() == View.INVISIBLE)
								messageList.setVisibility(View.VISIBLE);
							showOnload(false);

						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							showOnload(false);
							// The raw body is cached before parsing, so a body that cannot be
							// parsed is stored too; on the next showFromJundge it fails and is
							// reset to the default.
							p.edit()
									.putString(
											app.getCurrentUser().getUserId()
													+ TAG, responseString)
									.commit();

							// Cleared even when parsing below fails, which leaves an empty or
							// partly filled list rather than stale rows.
							trendInfos.clear();
							messageInfos.clear();

							try {
								Result r = trendsJasonAls(responseString);
								unreadComment = r.unreadComment;
								unreadLike = r.unreadPraise;
								unreadRemind = r.remindCount;
								unreadShow = r.unreadAppraise;
								unreadTask = r.homeworkCount;
								unreadScore = r.unreadTest;
								trendsAdapter.unreadComment = unreadComment;
								trendsAdapter.unreadLike = unreadLike;
								trendsAdapter.unreadDeadline = unreadRemind;
								trendsAdapter.unreadScore = unreadScore;
								trendsAdapter.unreadShow = unreadShow;
								trendsAdapter.unreadTask = unreadTask;
								for (FeedModel f : r.notiInfo.data) {
									if (f != null)
										trendInfos.add(f);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Wrapping runs outside the try, so feeds added before a parse error
							// are still shown.
							for (int j = 0; j < trendInfos.size(); j++) {
								MessageModel messageModel = new MessageModel();
								messageModel.setFeedModel(trendInfos.get(j));
								messageInfos.add(messageModel);
							}

							if (messageList.getVisibility() == View.INVISIBLE)
								messageList.setVisibility(View.VISIBLE);

							trendsAdapter.notifyDataSetChanged();

							messageList.stopRefresh();
						}
					});
		}
	}

	private int pageAll = 1;

	/**
	 * 消息加载更多
	 */
	private void trendALLLoadMore() {
		// The page is incremented before the request. A failed request steps it back.
		pageAll++;
		RequestParams params = new RequestParams();
		params.add("userId", app.getCurrentUser().getUserId());
		params.add("limit", "10");
		params.add("page", pageAll + "");
		String url = UrlConfig.Message;
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this,
					getResources().getString(R.string.info_token_fail));
			pageAll--;
			messageList.stopLoadMore();

		} else {
			app.getClient().get(this, url, params, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							pageAll--;
							messageList.stopLoadMore();
							NetAlertEnum.showHttpFailureToast(statusCode);

						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {

							// Parsed into a temporary list, so a failed or empty page adds nothing
							// to trendInfos or messageInfos.
							ArrayList<FeedModel> feedtemps = new ArrayList<FeedModel>();
							try {
								Result r = trendsJasonAls(responseString);
								for (FeedModel f : r.notiInfo.data) {
									if (f != null)
										feedtemps.add(f);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// An empty page steps pageAll back; e.g. if page 3 comes back empty,
							// pageAll returns to 2 and the next pull asks for page 3 again.
							if (feedtemps.size() < 1) {
								pageAll--;
							} else {
								trendInfos.addAll(feedtemps);
								for (int i = 0; i < feedtemps.size(); i++) {
									MessageModel messageModel = new MessageModel();
									messageModel.setFeedModel(feedtemps
											.get(i));
									messageInfos.add(messageModel);
								}
								trendsAdapter.notifyDataSetChanged();
							}
							messageList.stopLoadMore();

						}
					});
		}

	}

	/**
	 * Parses a response body into Result through Gson with a TypeToken; a body Gson cannot parse
	 * raises Gson's unchecked exception, which every caller catches as Exception.
	 */
	private Result trendsJasonAls(String jason) throws JSONException {
		Gson gson = new Gson();
		Type type = new TypeToken<Result>() {
		}.getType();
		Result result = gson.fromJson(jason, type);
		return result;
	}

	private void showChooseDialog(String title, String lefttext, String righttext,
			DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
		// Dismissing any previous dialog first keeps a single ChooseDialog tracked in
		// mChooseDialog, the one closed in onDestroy.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this, title, lefttext, righttext,
				leftClickListener, rightClickListener);
		mChooseDialog.show();
	}

	private void showOnload(boolean flag) {
		// While loading, pull-to-refresh is disabled so a second page-1 request cannot start;
		// hiding the header enables it again.
		if (flag) {
			onload.setVisibility(View.VISIBLE);
			messageList.setPullRefreshEnable(false);
		} else {
			onload.setVisibility(View.GONE);
			messageList.setPullRefreshEnable(true);
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted BaseEvents while the activity is
	 * registered.
	 */
	public void onEventMainThread(BaseEvents event) throws InterruptedException {
		switch (event.getType()) {
		case 258:
			// 用更新后的动态替换列表中对应的消息
			FeedModel feedDetails = new FeedModel();
			feedDetails = (FeedModel) event.getData();
			// Replaces the first message whose feed id matches the event's feed with a new
			// MessageModel at the same index; if none matches the list is unchanged.
			for (int i = 0; i < messageInfos.size(); i++) {
				if (feedDetails.getId() == messageInfos.get(i).getFeedModel()
						.getId()) {
					MessageModel messageModeltemp = new MessageModel();
					messageModeltemp.setFeedModel(feedDetails);
					messageInfos.remove(i);
					messageInfos.add(i, messageModeltemp);
					break;
				}
			}
			 // The selected position is read before the adapter change and set again after it.
			 int position = messageList.getSelectedItemPosition();
			trendsAdapter.notifyDataSetChanged();
	        messageList.setSelection(position);
			break;
		default:
			break;

		}
	}
}
