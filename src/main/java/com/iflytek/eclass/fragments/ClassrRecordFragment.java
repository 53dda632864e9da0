/*
 * Shows a paged list of class records in an XListView and keeps it in sync with the server through
 * DataProvider.getClassRecordList. A pull-to-refresh asks for page 1 and replaces the list, while
 * load-more asks for pageNum + 1 and appends, until the server's total is reached. When the search
 * bar is enabled, a submitted query is sent as a name filter and starts a refresh. Tapping a row
 * opens ClassRecordTimelineView for a result and remembers the row's index, so onHWDelete can
 * later remove that row. A weakly referenced handler scrolls the list back to the top after a
 * refresh starts.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.ClassRecordItemAdapter;
import com.iflytek.eclass.models.ClassRecordListModel;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.ClassRecordTimelineView;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassrRecordFragment extends BaseFragment {

	private Activity ctx;
	View emptyView;

	/**
	 * Total count reported by the last successful response. While it is 0, the load-more guard in
	 * getList never blocks a request.
	 */
	private int total = 0;
	ClassRecordItemAdapter adapter;
	XListView mListView;
	/**
	 * Backing list handed to the adapter by setList. A refresh clears it and a load-more appends
	 * to it.
	 */
	private List<ClassRecordListModel.DataBean.CourseListBean> datas = new ArrayList<>();

	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0x111;
	private int limit = 15;
	/**
	 * Last page loaded successfully. It changes only in handleSuccess, or is reset to 1 when a
	 * refresh fails. Example: after a refresh it is 1, so the next load-more asks for page 2 and
	 * sets it to 2 only on success.
	 */
	private int pageNum = 1;

	/**
	 * Index into datas of the row last tapped. onHWDelete removes at this index, so datas must not
	 * shrink between the tap and that call, or the index may fall out of range.
	 */
	private int CurrentPos;

	public static final int RESULT_HW_HAD_DELETE = 1001;
	public static int RQ_CODE_SEARCH_CLASS_RECORD = 256 + 1;

	private Handler mHandler = new MHandler(this);
	LoadingDialog dialogLoading;
	private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;

	private String className = "";
	private boolean searchAble = false;

	public void onHWDelete() {
		datas.remove(CurrentPos);
		adapter.notifyDataSetChanged();
	}

	FleafSearchView searchView;
	private String searchName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = getArguments().getString("key_class_name");
		searchAble = getArguments().getBoolean("searchAble");
	}

	@Override
	public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with no parent, so layout params from the XML root are not applied
		// against a container.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.class_record_layout, null);
		ctx = getActivity();
		dialogLoading = new LoadingDialog(ctx);

		emptyView = root.findViewById(R.id.null_background);
		searchView = (FleafSearchView) root.findViewById(R.id.searchView);
		// The first child of root is always removed. When search is off, the child that then sits
		// at index 0 is removed as well.
		root.removeViewAt(0);

		if (!searchAble) {
			root.removeViewAt(0);
		} else {
			initSearcher();
		}

		mListView = (XListView) root.findViewById(R.id.mListView);
		adapter = new ClassRecordItemAdapter(ctx);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getList(LOAD_REFREASH);
				// The scroll-to-top message is queued behind the current callback, so the list
				// jumps to the first row before the response arrives.
				mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
			}

			@Override
			public void onLoadMore() {
				getList(LOAD_MORE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views count as adapter positions. Example: with one header, tapping the
				// first record gives position 1, which becomes index 0 in datas.
				position -= mListView.getHeaderViewsCount();
				if (position >= 0 && position < datas.size()) {
					ClassRecordListModel.DataBean.CourseListBean item = datas.get(position);
					CurrentPos = position;
					Intent intent = new Intent(ctx, ClassRecordTimelineView.class);
					intent.putExtra("key_record", item);
					startActivityForResult(intent, RQ_CODE_SEARCH_CLASS_RECORD);
				}
			}
		});

		// Only the searchable instance starts its own first load. Other instances wait for an
		// outside call to startRefresh.
		if (searchAble) {
			startRefresh(className);
		}
		return root;
	}


	private void initSearcher() {
		searchView.setHintText(R.string.cloud_weike_search_tips);
		searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchName = query;
				mListView.startRefresh();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the box drops the name filter and reloads the unfiltered list. Any
				// other edit waits for a submit.
				if ("".equals(newText)) {
					searchName = null;
					mListView.startRefresh();
				}
				return false;
			}
		});
	}

	private static class MHandler extends Handler {

		WeakReference<ClassrRecordFragment> ref;

		public MHandler(ClassrRecordFragment fragment) {
			ref = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has been collected, ref.get() returns null and the message is
			// dropped.
			ClassrRecordFragment activity = ref.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_LIST_ITEM_REFRESH_TO_TOP:
						activity.mListView.setSelection(0);
						break;
				}
			}
		}
	}

	/**
	 * Does nothing until onCreateView has created mListView. In that case className is left
	 * unchanged as well.
	 */
	public void startRefresh(String name) {
		if (mListView != null) {
			className = name;
			mListView.startRefresh();
		}
	}

	public void getList(final int loadType) {
		// Stops a load-more once every record is held. Example: with total 20 and 20 rows loaded,
		// nothing is requested.
		if (loadType == LOAD_MORE && total > 0 && datas.size() >= total) {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			return;
		}

		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			if (loadType == LOAD_REFREASH) {
				emptyView.setVisibility(View.VISIBLE);
			}
			mListView.stopLoadMore();
			mListView.stopRefresh();
			return;
		}

		// The name filter is sent only when search is enabled. The page is 1 for a refresh and
		// pageNum + 1 for a load-more.
		DataProvider.getClassRecordList(ctx, "查询课堂实录列表", className, (searchAble ? searchName : null), loadType == LOAD_REFREASH ? 1 : pageNum + 1, limit, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								  Throwable throwable) {
				LogUtil.debug("查询课堂实录列表", responseString + "");
				mListView.stopLoadMore();
				mListView.stopRefresh();
				handleFail();
			}

			private void handleFail() {
				FoxToast.showWarning(ctx, R.string.ex_request_error, 0);
				if (loadType == LOAD_REFREASH) {
					showEmptyView(true);
				} else {
					showEmptyView(false);
				}
				// A failed refresh resets the page to 1. A failed load-more keeps pageNum, so the
				// next load-more retries the same page.
				pageNum = loadType == LOAD_REFREASH ? 1 : pageNum;
			}


			@Override
			public void onSuccess(int i, Header[] headers, String responseString) {
				LogUtil.debug("查询课堂实录列表", responseString + "");
				mListView.stopLoadMore();
				mListView.stopRefresh();

				if (null == responseString) {
					handleFail();
					return;
				}

				try {
					Gson gson = new Gson();
					ClassRecordListModel result = gson.fromJson(responseString, new TypeToken<ClassRecordListModel>() {
					}.getType());
					if (result == null) {
						handleFail();
					} else if (result.getCode() == 0 && result.getData() != null) {
						total = result.getData().getTotal();
						// A total of 0 is a valid empty result: an empty list goes through
						// handleSuccess, which shows the empty view and clears datas on a refresh.
						if (total == 0) {
							handleSuccess(new ArrayList<ClassRecordListModel.DataBean.CourseListBean>());
						} else {
							// A positive total with no rows on this page counts as a failure, so
							// pageNum is not advanced.
							if (result.getData().getCourseList() == null || result.getData().getCourseList().size() == 0) {
								handleFail();
							} else {
								handleSuccess(result.getData().getCourseList());
							}
						}
					} else {
						handleFail();
					}
				} catch (Exception e) {
					LogUtil.debug("查询课堂实录列表", e.getMessage() + "");
					handleFail();
				}
			}

			private void handleSuccess(List<ClassRecordListModel.DataBean.CourseListBean> result) {
				if (total == 0) {
					showEmptyView(true);
				} else {
					showEmptyView(false);
				}
				pageNum = loadType == LOAD_REFREASH ? 1 : pageNum + 1;
				if (loadType == LOAD_REFREASH)
					datas.clear();
				datas.addAll(result);
				// The same list object is passed on each call, so the adapter sees the
				// cleared-and-refilled contents.
				adapter.setList(datas);
			}
		});

	}

	/**
	 * Shows exactly one of the empty view and the list.
	 */
	private void showEmptyView(boolean isEmpty) {
		if (isEmpty) {
			emptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
}
