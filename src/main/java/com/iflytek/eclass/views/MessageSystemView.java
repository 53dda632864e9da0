/*
 * Shows a paged list of system messages for the current user. onCreate sets up the XListView and
 * shows the last saved list, kept in SharedPreferences as JSON, before requesting page 1.
 * ListMessageSystemAsyncTask handles three kinds of request: the first load (type 0),
 * pull-to-refresh (1) and load-more (2). Its success callback puts a date marker before the first
 * message of each day, saves the whole list to the cache again and moves the page counter forward.
 * The list view's tag is the page counter that the refresh and load-more paths share.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.MessageSystemAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.xListView.XListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类说明：系统消息列表
 */
public class MessageSystemView extends InsideActivity{
	private final String TAG = "MessageSystemView";

	private SharedPreferences preferences;
	private String spName, cacheString;
	private View headerView;
	private LinearLayout noContentLayout;

	private List<FeedModel> systemMessageList;
	private MessageSystemAdapter adapter;

	private XListView mFeedListView;
	private EClassApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message_system_view);
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		
		String userId = app.getCurrentUser().getUserId().toString();
		// The cache key includes the user id, so each account on the device has its own saved
		// list.
		spName = userId + "_MessageSystemView";
		preferences = getSharedPreferences("UserSystem", Context.MODE_PRIVATE);

		systemMessageList = new ArrayList<FeedModel>();
		headerView = findViewById(R.id.list_header_view);
		adapter = new MessageSystemAdapter(this, systemMessageList);
		
		mFeedListView = (XListView) findViewById(R.id.message_list);
		mFeedListView.setVisibility(View.GONE);
		mFeedListView.setPullRefreshEnable(true);
		mFeedListView.setPullLoadEnable(true);
		mFeedListView.setAdapter(adapter);
		// The tag holds the next page that load-more will request. It starts at 1 and only
		// advances when a full page of 20 arrives.
		mFeedListView.setTag(1);// page
		
		noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
		
		mFeedListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh turns load-more back on, because an earlier short page may have
				// switched it off.
				mFeedListView.setPullLoadEnable(true);
				ListMessageSystemAsyncTask(1);
			}
			
			@Override
			public void onLoadMore() {
				ListMessageSystemAsyncTask(2);
			}
		});
		
		// "*noContent*" is the default that means nothing is cached, and the header view is shown
		// while waiting. Otherwise the cached JSON, date markers included, is loaded back into the
		// list.
		cacheString = preferences.getString(spName, "*noContent*");
		
		if (cacheString.equals("*noContent*")) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
			Gson gson = new Gson();
			List<FeedModel> result = gson.fromJson(cacheString, new TypeToken<List<FeedModel>>() {
			}.getType());
			systemMessageList.clear();
			systemMessageList.addAll(result);
			adapter.notifyDataSetChanged();
		}
		
		// Type 0 loads page 1 without stopping any refresh or load-more indicator.
		ListMessageSystemAsyncTask(0);
	}

	/**
	 * 
	 * Description: 获取系统消息列表
	 */
	private void ListMessageSystemAsyncTask(final int type) {
		// Only load-more reads the tag; types 0 and 1 always ask for page 1. For example, with tag
		// 3, type 2 requests page 3.
		final int inPage = type == 2 ? (Integer) mFeedListView.getTag() : 1;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", app.getCurrentUser().getUserId());
		params.put("page", inPage);
		// The page size of 20 must match the short-page check in the success callback.
		params.put("limit", 20);

		// Without a token a toast is shown and any running refresh or load-more indicator is
		// stopped.
		if (app.getToken(UrlConfig.MessageGet_System) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			if (type == 1) {
				mFeedListView.stopRefresh();
			} else if (type == 2) {
				mFeedListView.stopLoadMore();
			}
		} else {
			GroupMsgController.INSTANCE.getSystemMessage(MessageSystemView.this, params, new OnControllerResponseHandler<List<FeedModel>>() {
				
				@Override
				public void onSuccess(MessageModel msg, List<FeedModel> object) {
					//按天分割
					List<FeedModel> result = object;
					Gson gson = new Gson();
					try {
						if (headerView.getVisibility() == View.VISIBLE) {
							headerView.setVisibility(View.GONE);
						}

						// An empty first page shows the no-content layout. An empty later page
						// leaves that layout as it was.
						if (result.size() == 0 && inPage == 1) {
							// The layout is hidden again once a response brings messages.
							noContentLayout.setVisibility(View.VISIBLE);
						} else if (result.size() > 0) {
							noContentLayout.setVisibility(View.GONE);
						}

						// Page 1 replaces the whole list, which also drops any cached entries;
						// later pages are appended.
						if (inPage == 1) {
							systemMessageList.clear();
						}

						// Day strings are tracked only within this response, so markers are not
						// checked against entries already in the list.
						List<String> tmp = new ArrayList<String>();
						for (FeedModel f : result) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String sd = sdf.format(new Date(f.getCreateTime()));
							if (!tmp.contains(sd)) {
								tmp.add(sd);
								// A marker is an entry with id -1 whose content is the date
								// string. For example, two messages from the same day give one
								// marker followed by both messages.
								FeedModel newFeed = new FeedModel();
								newFeed.setContent(sd);
								newFeed.setId(-1);
								systemMessageList.add(newFeed);
							}

							systemMessageList.add(f);
						}
						

						// The whole list, markers included, is stored, so the next onCreate
						// restores it unchanged.
						preferences.edit().putString(spName, gson.toJson(systemMessageList)).commit();
						
						if (type == 1) {
							mFeedListView.stopRefresh();
						} else if (type == 2) {
							mFeedListView.stopLoadMore();
						}

						// Fewer than 20 results means this was the last page: load-more is turned
						// off and the tag stays as it is. Otherwise the tag moves to inPage + 1,
						// so a full page 1 sets it to 2.
						if (result.size() < 20) {
							mFeedListView.setPullLoadEnable(false);
						} else {
							mFeedListView.setTag(inPage + 1);// 下一页
						}
					} catch (Exception e) {
						e.printStackTrace();
						NetAlertEnum.RESPONSE_INCORRECT.showToast();
					}

					// The list starts GONE in onCreate and becomes visible after the first
					// response, whether it succeeds or fails.
					if (mFeedListView.getVisibility() == View.GONE) {
						mFeedListView.setVisibility(View.VISIBLE);
					}

					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure(MessageModel msg) {
					// On failure the list keeps its current contents, either from the cache or
					// from earlier pages.
					if (headerView.getVisibility() == View.VISIBLE) {
						headerView.setVisibility(View.GONE);
					}
					
					if (mFeedListView.getVisibility() == View.GONE) {
						mFeedListView.setVisibility(View.VISIBLE);
					}

					if (type == 1) {
						mFeedListView.stopRefresh();
					} else if (type == 2) {
						mFeedListView.stopLoadMore();
					}
					ToastUtil.showErrorToast(MessageSystemView.this, msg.getMessage());
				}
			});
		}
	}
	
	/**
	 * 
	 * Description: 按钮点击事件
	 * @param v
	 */
	public void buttonClick(View v) {
		// Only the back id is handled, and it closes the screen; any other id is ignored.
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled through HttpRequester before the activity is torn down.
		HttpRequester.getInstance().cancelAllRequest();
		super.onDestroy();
	}
}
