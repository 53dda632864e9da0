/*
 * Shows a list of micro-course videos in two steps: first it asks the server for type-3 growth
 * labels and stores the id of the label whose name equals LABEL_TEXT, then it requests feeds for
 * that label ten at a time. Only feeds whose first attachment has type 2 are kept. These are
 * turned into MicroCourseData rows that CourseAdapter draws with date headers. The flags
 * isPullRefreshing and isLoadingMore block overlapping requests and decide whether a result
 * replaces or extends the list. resumeListStatus clears both flags and the progress layout on each
 * finished, failed or aborted path.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.databody.MicroCourseData;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 微课视频列表
 */
public class MicroCourseFragment extends BaseFragment {

	private static final String TAG = MicroCourseFragment.class.getSimpleName();
	
	
	private static final String LABEL_TEXT = "微课视频";
	private LinearLayout mProgressLayout;
	private XListView mXListView;
	private TextView mEmptyView;

	/**
	 * Filtered raw feeds in display order; the id of the last one is the paging cursor for the
	 * next page.
	 */
	private ArrayList<FeedModel> mFeedDataList;
	/**
	 * Display rows kept index-aligned with mFeedDataList; the adapter reads only this list.
	 */
	private ArrayList<MicroCourseData> mListData;
	private CourseAdapter mAdapter;
	
	/**
	 * At most one of these flags is set by the listener at a time, and each request path ends by
	 * clearing it through resumeListStatus.
	 */
	private boolean isPullRefreshing;
	private boolean isLoadingMore;

	/**
	 * Empty until a label matches; once set, later refreshes and loads skip the label lookup and
	 * go straight to the feed request.
	 */
	private String labelId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoadingMore = false;
		// The lists are created in onCreate, so they outlive a later onCreateView call for the
		// same fragment instance.
		mListData = new ArrayList<MicroCourseData>();
		mFeedDataList = new ArrayList<FeedModel>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_micro_course, container,
				false);
		mProgressLayout = (LinearLayout) root
				.findViewById(R.id.list_header_view);
		mXListView = (XListView) root.findViewById(R.id.x_list);
		mEmptyView = (TextView)root.findViewById(R.id.empty_text);
		mXListView.setPullLoadEnable(true);
		// Pull refresh stays off while the first load runs; showProgress(false) turns it on.
		mXListView.setPullRefreshEnable(false);
		mAdapter = new CourseAdapter();
		mXListView.setAdapter(mAdapter);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh during a load-more is dropped and only its header is stopped, so two
				// feed requests never run at once.
				if (isLoadingMore) {
					mXListView.stopRefresh();
				} else if (!isPullRefreshing) {
					isPullRefreshing = true;
					if(TextUtils.isEmpty(labelId)) {
						doGetLabelId();
					} else {
						doGetMicroCourseData();
					}
				}
			}

			@Override
			public void onLoadMore() {
				// Load-more needs the last feed's id as its cursor, so it does nothing while the
				// list is empty or another request is running.
				if (Util.isEmptyList(mFeedDataList)) {
					mXListView.stopLoadMore();
				} else if (isLoadingMore || isPullRefreshing) {
					mXListView.stopLoadMore();
				} else {
					isLoadingMore = true;
					if(TextUtils.isEmpty(labelId)) {
						doGetLabelId();
					} else {
						doGetMicroCourseData();
					}
				}
			}

		});
		// The first load sets neither flag, so its result goes through handlePullRefreshOkay and
		// replaces the list.
		showProgress(true);
		doGetLabelId();
		return root;
	}

	/**
	 * 启动成长动态详情页面
	 * @param fid
	 */
	private void startFeedDetailActivity(int fid) {
		Intent intent = new Intent(getActivity(), FeedDetailView.class);
		intent.putExtra("feedId", fid);//成长动态ID
		startActivity(intent);
	}
	
	/**
	 * 找到“微课视频”标签对应的id，然后取列表数据
	 */
	private void doGetLabelId() {
		// Each early exit still calls resumeListStatus so the spinner or header does not stay
		// visible.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			resumeListStatus();
		} else {
			RequestParams params = new RequestParams();
			params.put("labelType", 3);
			String url = UrlConfig.GET_GROWTH_LABLES;
			if (EClassApplication.getApplication().getToken(url) == null) {
				ToastUtil.showErrorToast(getActivity(), getString(R.string.info_token_fail));
				resumeListStatus();
			} else {
				EClassApplication.getApplication().getClient()
						.get(getActivity(), url, params, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								NetAlertEnum.showHttpFailureToast(statusCode);
								handleGetFail();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								processGetLabelOkay(responseString);
							}
						});
			}
		}
	}
	
	/**
	 * 处理获取标签id数据
	 * @param responseString
	 */
	private void processGetLabelOkay(String responseString) {
		try {
			JSONTokener jsonParser = new JSONTokener(responseString);
			// The body must be a JSON array. Any other shape, or any parse error, ends up in the
			// catch below, which prints it and resets the list state.
			JSONArray response = (JSONArray)jsonParser.nextValue();
			if(response != null && response.length() > 0) {
				List<FeedLabelModel> list = new ArrayList<FeedLabelModel>();
				for(int i = 0; i < response.length(); i++) {
					JSONObject jsonObj = response.getJSONObject(i);
					FeedLabelModel label = new FeedLabelModel();
					label.toModel(jsonObj);
					list.add(label);
				}
				for(FeedLabelModel label : list) {
					// The first label whose name matches wins; later labels with the same name are
					// ignored.
					if(label.getLabelName().equals(LABEL_TEXT)) {
						labelId = String.valueOf(label.getLabelId());
						break;
					}
				}
			}
			// No matching label leaves labelId empty, so the error toast is shown and every
			// running indicator is stopped instead of requesting feeds.
			if(TextUtils.isEmpty(labelId)) {
				ToastUtil.showErrorToast(getActivity(), getResources().getString(R.string.msg_label_is_empty));
				if(isPullRefreshing) {
					mXListView.stopRefresh();
					isPullRefreshing = false;
				}
				if(isLoadingMore) {
					mXListView.stopLoadMore();
					isLoadingMore = false;
				}
				if(isProgressVisible()) {
					showProgress(false);
				}
			} else{
				doGetMicroCourseData();
			}
		} catch (Exception e) {
			// Any parse or cast error, including a body that is not a JSON array, lands here.
			e.printStackTrace();
			resumeListStatus();
		}
	}
	
	/**
	 * 处理请求数据失败
	 */
	private void handleGetFail() {
		resumeListStatus();
	}

	/**
	 * 获取微课视频数据
	 */
	private void doGetMicroCourseData() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			resumeListStatus();
		} else {
			RequestParams params = new RequestParams();
			params.put("labelIds", labelId);
			params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
			params.put("limit", 10);
			params.put("type", 0);
			// The cursor is taken only for load-more. For example, if the last kept feed has id
			// 57, the request sends feedIdGet=57. A refresh sends an empty value to get the newest
			// page.
			if (isLoadingMore) {
				params.put("feedIdGet", String.valueOf(mFeedDataList.get(mFeedDataList.size() - 1).getId()));
			} else {
				params.put("feedIdGet", "");
			}

			String url = UrlConfig.Trends;
			
			EClassApplication.getApplication().getClient()
					.get(getActivity(), url, params, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							handleGetFail();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							ArrayList<FeedModel> feedtemps = new ArrayList<FeedModel>();
							try {
								// If the JSON cannot be read, feedtemps stays an empty list, so a
								// refresh then empties the screen and shows the empty view.
								feedtemps = trendsJasonAls(responseString);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The flag is read before the handler runs, because both handlers call
							// resumeListStatus, which clears it.
							if (isLoadingMore) {
								handleLoadMoreOkay(feedtemps);
							} else {
								handlePullRefreshOkay(feedtemps);
							}
						}
					});
		}
	}

	/**
	 * 下拉刷新后
	 * @param feedtemps
	 */
	private void handlePullRefreshOkay(ArrayList<FeedModel> feedtemps) {
		// The old list is dropped and mListData is rebuilt from the whole filtered list, which
		// keeps the two lists aligned.
		resumeListStatus();
		mFeedDataList.clear();
		filterFeedList(feedtemps);
		mFeedDataList.addAll(feedtemps);
		mListData.clear();
		mListData.addAll(convertFeedData(mFeedDataList));
		showEmptyView();
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the first row after a refresh.
		mXListView.setSelection(0);
	}

	private void showEmptyView() {
		if(mListData.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新列表数据后列表状态回归
	 */
	private void resumeListStatus() {
		if (isPullRefreshing) {
			mXListView.stopRefresh();
			isPullRefreshing = false;
		}
		if (isLoadingMore) {
			mXListView.stopLoadMore();
			isLoadingMore = false;
		}
		if (isProgressVisible()) {
			showProgress(false);
		}
	}

	/**
	 * Only the new page is converted and appended, which keeps both lists aligned by index. The
	 * empty view is not updated here.
	 */
	private void handleLoadMoreOkay(ArrayList<FeedModel> feedtemps) {
		resumeListStatus();
		filterFeedList(feedtemps);
		mFeedDataList.addAll(feedtemps);
		mListData.addAll(convertFeedData(feedtemps));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 只保留第一个附件类型为2的动态
	 */
	private void filterFeedList(ArrayList<FeedModel> orginalFeeds) {
		ArrayList<FeedModel> result = new ArrayList<FeedModel>();
		if (!Util.isEmptyList(orginalFeeds)) {
			for (FeedModel fm : orginalFeeds) {
				if (!Util.isEmptyList(fm.getAttachments())
						&& fm.getAttachments().get(0).getAttachType() == 2) {
					result.add(fm);
				}
			}
		}
		orginalFeeds.clear();
		orginalFeeds.addAll(result);
	}
	
	private void showProgress(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mProgressLayout.setVisibility(visibility);
		// Pull refresh is off while the progress layout is visible and on once it is hidden.
		mXListView.setPullRefreshEnable(!show);
	}
	
	/**
	 * The visibility of the progress layout doubles as the flag for whether the initial load is
	 * still running.
	 */
	private boolean isProgressVisible() {
		return mProgressLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 将成长动态数据转换为课程数据
	 * @param feedList
	 * @return
	 */
	private ArrayList<MicroCourseData> convertFeedData(ArrayList<FeedModel> feedList) {
		// Returns an empty list for null or empty input. A feed without attachments gets no
		// thumbUrl, so its thumbnail is loaded from null.
		ArrayList<MicroCourseData> dataList = new ArrayList<MicroCourseData>();
		if (!Util.isEmptyList(feedList)) {
			for(int i = 0; i < feedList.size(); i++) {
				FeedModel feed = feedList.get(i);
				MicroCourseData data = new MicroCourseData();
				data.createTime = feed.getCreateTime();
				data.title = feed.getContent();
				data.provider = feed.getOwner().getUserName();
				if(!Util.isEmptyList(feed.getAttachments())) {
					data.thumbUrl = feed.getAttachments().get(0).getThumbUrl();
				}
				data.knowledgePoint = feed.getInfoExt();//微课视频的知识点信息通过infoExt字段返回
				data.feedId = feed.getId();
				dataList.add(data);
			}
		}
		return dataList;
	}
	
	/**
	 * Reads the "data" field of the response object as a string and lets Gson turn it into a
	 * FeedModel list. A missing "data" field throws JSONException. The result is then passed to
	 * GroupUtil.peiHeJieKou before it is returned.
	 */
	private ArrayList<FeedModel> trendsJasonAls(String jason) throws JSONException {
		Gson gson = new Gson();
		Type type = new TypeToken<List<FeedModel>>() {}.getType();
		ArrayList<FeedModel> trendInfoTemps = new ArrayList<FeedModel>();
		JSONObject json = new JSONObject(jason);
		String  trendsdetal = json.getString("data");
		trendInfoTemps = gson.fromJson(trendsdetal, type);
		GroupUtil.peiHeJieKou(trendInfoTemps);
		return trendInfoTemps;
	}
	
	public class ViewHolder {
		public LinearLayout contentLayout;
		public LinearLayout dateLayout;
		public View dividerLineTop;
		public TextView dateText;
		public ImageView thumbImg;
		public ImageView maskImg;
		public ImageView iconImg;
		public TextView titleText;
		public TextView knowledgeText;
		public TextView providerText;
	}
	
	/**
	 * Binds mListData rows; getItem returns the position itself rather than a row object.
	 */
	public class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated once per recycled row and their children are cached in a
			// ViewHolder stored as the tag.
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_micro_course_adapter, parent, false);
				holder = new ViewHolder();
				holder.thumbImg = (ImageView)convertView.findViewById(R.id.video_preview_image);
				holder.maskImg = (ImageView)convertView.findViewById(R.id.video_preview_image_mask);
				holder.iconImg = (ImageView)convertView.findViewById(R.id.icon_play_video);
				holder.titleText = (TextView)convertView.findViewById(R.id.course_name_text);
				holder.knowledgeText = (TextView)convertView.findViewById(R.id.course_catagory_text);
				holder.providerText = (TextView)convertView.findViewById(R.id.provider_name_text);
				holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content_layout);
				holder.dateLayout = (LinearLayout)convertView.findViewById(R.id.date_layout);
				holder.dateText = (TextView)convertView.findViewById(R.id.time_day);
				holder.dividerLineTop = convertView.findViewById(R.id.divide_line_top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Declared final so the click listener below can capture this row's feedId.
			final MicroCourseData data  = mListData.get(position);
			ImageLoader.getInstance().displayImage(data.thumbUrl, holder.thumbImg, EClassApplication.getApplication().getOptionsForThumb());
			holder.titleText.setText(data.title);
			if(TextUtils.isEmpty(data.knowledgePoint)){
				// INVISIBLE rather than GONE keeps the row height the same whether or not a
				// knowledge point is present.
				holder.knowledgeText.setVisibility(View.INVISIBLE);
			}else {
				holder.knowledgeText.setVisibility(View.VISIBLE);
				holder.knowledgeText.setText(String.format(getString(R.string.formater_knowledge_point), data.knowledgePoint));
			}
			holder.providerText.setText(String.format(getString(R.string.formater_provider), data.provider));
			// 与上一条比较，决定是否显示日期分隔
			long lastTime = position == 0 ? 0 : mListData.get(position - 1).createTime;
			String date = getTimelineDate(lastTime, data.createTime);
			if(!TextUtils.isEmpty(date)) {
				holder.dateLayout.setVisibility(View.VISIBLE);
				// A row shows either the date header or the top divider line, never both.
				holder.dividerLineTop.setVisibility(View.GONE);
				holder.dateText.setText(date);
			} else {
				holder.dateLayout.setVisibility(View.GONE);
				holder.dividerLineTop.setVisibility(View.VISIBLE);
			}
			
			// Tapping the content, the mask or the play icon all open the same feed detail.
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startFeedDetailActivity(data.feedId);//跳转到成长动态详情页前，intent中需要携带feedId
				}
			};
			
			holder.contentLayout.setOnClickListener(listener);
			holder.maskImg.setOnClickListener(listener);
			holder.iconImg.setOnClickListener(listener);
			return convertView;
		}
		
		/**
		 * Returns an empty string when this row falls on the same calendar day as the previous
		 * row. Only the first row can read as today or yesterday. Later rows show month and day
		 * when they are in the same year as the previous row and in the current year, and
		 * otherwise show year.month.day. For example, a row in the current year on day 4 that
		 * follows a row on day 5 of the same month gives "M月4日". A row with the same month and day
		 * but in an earlier year gives "Y.M.4".
		 */
		private String getTimelineDate(long lastDate, long date) {
			String ret = "";
			int today[] = getYMDHmS(System.currentTimeMillis());
			// Yesterday is now minus 86,400,000 ms, that is 24 hours, compared by year, month and
			// day.
			int yesterday[] = getYMDHmS(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
			int lastFields[] = null;
			if(lastDate != 0) {
				lastFields = getYMDHmS(lastDate);
			}
			int dateFields[] = getYMDHmS(date);
			// Logs the six fields joined with no separators.
			LogUtil.debug(TAG, "date: " + new StringBuffer().append(dateFields[0]).append(dateFields[1]).append(dateFields[2]).append(dateFields[3]).append(dateFields[4]).append(dateFields[5]).toString());
			if(lastDate == 0) {
				//第一个
				if(dateFields[0] == today[0] && dateFields[1] == today[1] && dateFields[2] == today[2]) {
					ret = getString(R.string.today);
				} else if(dateFields[0] == yesterday[0] && dateFields[1] == yesterday[1] && dateFields[2] == yesterday[2]) {
					ret = getString(R.string.yesterday);
				} else if(dateFields[0] == today[0]) {
					ret = String.format("%1$d月%2$d日", dateFields[1], dateFields[2]);
				} else {
					ret = String.format("%1$d.%2$d.%3$d", dateFields[0], dateFields[1], dateFields[2]);
				}
			} else {
				if(dateFields[0] == lastFields[0]) {
					if(dateFields[1] != lastFields[1] || dateFields[2] != lastFields[2]) {
						ret = String.format("%1$d月%2$d日", dateFields[1], dateFields[2]);
						if(dateFields[0] != today[0]) {
							ret = String.format("%1$d.%2$d.%3$d", dateFields[0], dateFields[1], dateFields[2]);
						}
					}
				} else {
					ret = String.format("%1$d.%2$d.%3$d", dateFields[0], dateFields[1], dateFields[2]);
				}
			}
			return ret;
		}
		
		/**
		 * Splits a millisecond time into year, month (1–12), day of month, hour, minute and second
		 * in the default time zone. The date logic compares only the first three of these.
		 */
		private int[] getYMDHmS(long mills) {
			int data[] = new int[6];
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mills);
			data[0] = c.get(Calendar.YEAR);
			data[1] = c.get(Calendar.MONTH) + 1;//月份为0-11，展示时需要加1
			data[2] = c.get(Calendar.DATE);
			data[3] = c.get(Calendar.HOUR_OF_DAY);
			data[4] = c.get(Calendar.MINUTE);
			data[5] = c.get(Calendar.SECOND);
			return data;
		}
	}
}
