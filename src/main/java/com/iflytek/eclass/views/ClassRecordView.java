/*
 * Shows a paged list of class-record courses loaded over HTTP, which can be filtered by class
 * through a popup or searched by course name. Pull-to-refresh and load-more call getList with
 * LOAD_REFREASH or LOAD_MORE after adjusting pageNum, and the response either replaces or extends
 * datas, which the adapter displays. Tapping the title fetches the class list once into classes
 * and opens the filter window; picking a class sets className and restarts the refresh. Tapping a
 * row opens ClassRecordTimelineView for a result, and a RESULT_HW_HAD_DELETE reply removes that
 * row locally.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.ClassRecordItemAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.ClassRecordListModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRecordView extends InsideActivity {
	//返回值标识
	public static final int RESULT_HW_HAD_DELETE = 1001;

	/**
	 * Sent to mHandler right after a refresh request so the list scrolls back to row 0.
	 */
	private static final int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;

	// 刷新列表回调标识
	private static final int LOAD_MORE = 0x110;
	/**
	 * Tells getList whether to replace datas (refresh) or append to it (load more); it also
	 * decides whether a failure rolls pageNum back or shows the empty view.
	 */
	private static final int LOAD_REFREASH = 0x111;

	private Activity ctx;

	private Resources res;
	private EClassApplication app;
	/**
	 * Backing rows handed to the adapter through setList; an index here equals a list position
	 * minus the XListView header count.
	 */
	private List<ClassRecordListModel.DataBean.CourseListBean> datas = new ArrayList<>();
	/**
	 * Filter options; once filled, index 0 is always the "all" entry, which the item click maps to
	 * an empty className; emptied on request failure so the next title tap fetches again.
	 */
	private List<UserClazzModel> classes = new ArrayList<>();

	// 顶部布局
	RelativeLayout header;
	// top返回按钮
	RotateImageView ivBack;
	// top标题
	TextView tvTitle;
	// top搜索按钮
	ImageView search;
	// 搜索界面搜索框
	FleafSearchView searchView;
	// list空页面
	View emptyView;
	// 刷新列表控件
	XListView list;
	// list adapter
	ClassRecordItemAdapter adapter;
	LoadingDialog dialogLoading;
	//list条目的点击位置
	private int CurrentPos;
	//筛选窗口
	private HomeworkFilterPopupListWindow  filterWindow;
	// 当前选择的班级名
	private String className;
	// 当前搜索关键词
	String searchName;
	/**
	 * Page size sent with every request and compared with the reported total to decide whether
	 * load-more stays enabled.
	 */
	private int limit = 15;
	/**
	 * 1-based page number; onLoadMore raises it before the request and getList lowers it again
	 * when there is no network or the request fails, so a retry asks for the same page.
	 */
	private int pageNum = 1;
	//多用于list的滚回顶部
	private Handler mHandler = new MHandler(this);

	/**
	 * isSearchViewShow drives the back key; isInSearchMode, set in resizeSearchPage, makes getList
	 * send courseName instead of className.
	 */
	private boolean isSearchViewShow = false;
	boolean isInSearchMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_record_view);
		ctx = this;
		res = this.getResources();
		app = (EClassApplication) getApplication();
		initHeader();
		initSearcher();
		dialogLoading = new LoadingDialog(this);
		emptyView = findViewById(R.id.null_background);
		list = (XListView) findViewById(R.id.list);
		adapter = new ClassRecordItemAdapter(this);
		list.setAdapter(adapter);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Reset before requesting so page 1 replaces datas instead of being appended.
				pageNum = 1;
				getList(LOAD_REFREASH);
				mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
			}

			@Override
			public void onLoadMore() {
				pageNum += 1;
				getList(LOAD_MORE);
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// XListView counts its header rows in the click position, so they are subtracted;
				// taps outside datas, such as on the header or footer, are ignored.
				int position = i - list.getHeaderViewsCount();
				if (position >= 0 && position < datas.size()) {
					ClassRecordListModel.DataBean.CourseListBean item = datas.get(position);
					// Kept so onActivityResult knows which row to drop when the timeline reports a
					// deletion.
					CurrentPos = position;
					//跳转到课程详情
					Intent intent = new Intent(ctx, ClassRecordTimelineView.class);
					intent.putExtra("key_record", item);
					ClassRecordView.this.startActivityForResult(intent, 0);
				}
			}
		});
		list.startRefresh();
	}

	private void initHeader() {

		header = (RelativeLayout) findViewById(R.id.top_layout);
		ivBack = (RotateImageView) findViewById(R.id.back);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag is set before the swap so the back key closes the search bar instead of
				// finishing the activity.
				isSearchViewShow = true;
				resizeSearchPage(true);
			}
		});

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.app_name_class_record);
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClassListAndShowWindow();
			}
		});
	}

	//初始化页面搜索框
	private void initSearcher() {
		searchView = (FleafSearchView) findViewById(R.id.searchView);
		searchView.setHintText(R.string.cloud_weike_search_tips);
		searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The keyword is read by getList as courseName; the search bar is already open, so
				// isInSearchMode is true here.
				searchName = query;	//点击搜索时，进行查询
				list.startRefresh();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the box drops the keyword and reloads the list without a course filter.
				if ("".equals(newText)) {	//搜索内容为空时，直接刷新列表
					searchName = null;
					list.startRefresh();	//查询内容
				}
				return false;
			}
		});
		searchView.supportCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving search mode makes getList filter by the selected class again; the list
				// is reloaded here only when the box was already empty.
				resizeSearchPage(false);
				isSearchViewShow = false;
				//点击取消，没有进行查询的内容，直接刷新列表
				if (searchView.getSearchText().equals("")) {
					list.startRefresh();	//查询内容
				}
				searchView.clearSearchText();
			}
		}, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//获取返回值，检验是否需要刷新列表
		if(data != null) {
			switch(resultCode) {
				case RESULT_HW_HAD_DELETE:
					LogUtil.debug("ClassRecordView","ddddd");
					datas.remove(CurrentPos);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	private void showLoadingDialog(){
		if(dialogLoading != null){
			dialogLoading.show();
		}
	}
	private void hideLoadingDialog(){
		if(dialogLoading != null){
			// Hidden rather than dismissed so the same dialog can be shown again; onDestroy
			// dismisses it for good.
			dialogLoading.hide();
		}
	}

	@Override
	protected void onDestroy() {
		if(dialogLoading != null){
			dialogLoading.dismiss();
		}
		super.onDestroy();
	}

	//切换界面元素
	private void resizeSearchPage(boolean showSearchView) {
		// Header and search bar swap visibility, so only one is shown at a time.
		if (showSearchView) {
			isInSearchMode = true;
			header.setVisibility(View.GONE);
			searchView.setVisibility(View.VISIBLE);
			searchView.getEditFocus();
		} else {
			isInSearchMode = false;
			header.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
		}
	}
	//获取班级列表
	private void getClassListAndShowWindow() {
		// Fetched only while the cache is empty; the "all" entry is added before the request so it
		// stays at index 0. Example: classList entries "A", "" and "B" give [all, A, B], because
		// empty names are skipped.
		if(CollectionUtils.isEmpty(classes)) {
			UserClazzModel all = new UserClazzModel();
			all.setClassName(getString(R.string.tag_all));
			all.setSelected(true);
			classes.add(all);
			RequestParams params = new RequestParams();
			showLoadingDialog();
			app.getClient().get(this, UrlConfig.CLASS_RECORD_GET_CLASSES, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					hideLoadingDialog();
					// Clearing the cache also removes the "all" entry, so the next tap starts
					// over.
					classes.clear();
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					hideLoadingDialog();
					// This local variable hides the className field, so parsing never changes the
					// active filter.
					String className = "";
					try {
						JSONObject object =  new JSONObject(s);
						int code = object.getInt("code");
						if(code == 0){
							object = object.getJSONObject("data");
							if(object != null){
								JSONArray array = object.getJSONArray("classList");
								for (int j = 0; j<array.length(); j++){
									JSONObject c = (JSONObject) array.get(j);
									className =  c.getString("class");
									if(!StringUtils.isEmpty(className)) {
										UserClazzModel t = new UserClazzModel();
										t.setClassName(className);
										classes.add(t);
									}
								}
							}
							// The window opens only for code 0; any other code clears the cache
							// and shows nothing.
							showFilterWindow();
						} else {
							classes.clear();
						}
					} catch (Exception e) {

					}
				}
			});
		}else{
			showFilterWindow();
		}
	}
	
	
	
	
	//显示筛选窗口
	private void showFilterWindow(){


		// Built once on the first call; later calls reuse it and only show it again.
		if(filterWindow == null){
			filterWindow = new HomeworkFilterPopupListWindow(
					ctx);
			filterWindow
					.setAdapter(new QuickAdapter<UserClazzModel>(app,
							R.layout.item_list_popup, classes) {
						@Override
						protected void convert(BaseAdapterHelper helper,
											   UserClazzModel item) {
							helper.setText(R.id.text, item.getClassName());
							if (item.isSelected()) {
								helper.setTextColor(R.id.text,
										getResources()
												.getColor(R.color.green));
								helper.setVisible(R.id.img, true);
							} else {
								helper.setTextColor(R.id.text,
										getResources().getColor(
												R.color.black));
								helper.setVisible(R.id.img, false);
							}
						}
					});
			// Fills the screen below the native bar and a 50dp strip; for example 1920 px - 120 px
			// - 150 px (50dp at density 3) = 1650 px.
			int h = UIhelper.getScreenHeight()
					- UIhelper.getNativeBarHeight()
					- MathUtils.dip2px(this, 50);
			filterWindow.setHeight(h);
			filterWindow.setWidth(UIhelper.getScreenWidth());
			filterWindow.setSelector(R.color.transparent);
			filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the title highlight set in showFilterWindow and restores full window
					// alpha.
					tvTitle.setSelected(false);
					filterWindow.setWindowAlpha(1f);
				}
			});
			filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
										View view, int position, long id) {
					UserClazzModel item = classes.get(position);
					// Tapping the entry that is already selected only closes the window, with no
					// reload.
					if (!item.isSelected()) {
						for (UserClazzModel model : classes) {
							model.setSelected(false);
						}
						item.setSelected(true);
						if (position == 0) {
							// Position 0 is the "all" entry; an empty className is left out of the
							// request, so every class is listed.
							className = "";
						} else {
							className = item.getClassName();
						}
						tvTitle.setText(item.getClassName());
						list.startRefresh();
					}
					filterWindow.dismiss();
				}
			});
		}
		tvTitle.setSelected(true);
		filterWindow
				.showAsDropDown(header);
	}

	//请求课程列表并且更新UI
    public void getList(final int loadType) {
		// Without a network nothing is sent: a refresh shows the empty view, a load-more undoes
		// its page increment, and both loading indicators are stopped.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			if (loadType == LOAD_REFREASH) {
				emptyView.setVisibility(View.VISIBLE);
			}
			if (loadType == LOAD_MORE) {
				pageNum -= 1;
			}
			list.stopLoadMore();
			list.stopRefresh();
		} else {
			RequestParams params = new RequestParams();
			// In search mode only courseName is sent, otherwise only className; either is left out
			// when empty.
			if (isInSearchMode) {
				if(!StringUtils.isEmpty(searchName)) {
					params.put("courseName", searchName);
				}

			} else {
				if(!StringUtils.isEmpty(className)) {
					params.put("className", className);
				}

			}
			params.put("limit", limit);
			params.put("page", pageNum);
			app.getClient().get(this, UrlConfig.CLASS_RECORD_GET_COURSES, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					if (loadType == LOAD_MORE) {
						pageNum -= 1;
					}
					list.stopLoadMore();
					list.stopRefresh();
					if (loadType == LOAD_REFREASH) {
						emptyView.setVisibility(View.VISIBLE);
					}
					FoxToast.showWarning(ctx,
							R.string.ex_request_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(int i, Header[] headers, String response) {
					// Indicators stop before parsing, so they end even when the body is not JSON
					// or parsing throws.
					list.stopLoadMore();
					list.stopRefresh();
					try {
						if(StringUtils.isJson(response)){
							Gson gson = new Gson();
							ClassRecordListModel result =  gson.fromJson(response, new TypeToken<ClassRecordListModel>(){}.getType());
							if(result.getCode() == 0){
								ClassRecordListModel.DataBean data = result.getData();
								if(data != null) {

									List<ClassRecordListModel.DataBean.CourseListBean> list0 = data.getCourseList();
									// Hidden first so any valid page shows the list; a refresh
									// with total 0 shows the empty view again below.
									showEmptyView(false);
									// With limit 15, a total of 9 disables load-more and appends
									// the 9 rows (after clearing on refresh); a total of 0 leaves
									// datas as it was; a total of 15 or more keeps load-more
									// enabled.
									if (data.getTotal() < limit) {	//返回数目小于页面请求数目
										list.setPullLoadEnable(false);
										if(data.getTotal()== 0){
											if (loadType == LOAD_REFREASH) {
												showEmptyView(true);
											}
										}else {
											if (loadType == LOAD_REFREASH) {
												datas.clear();
											}
											datas.addAll(list0);
											adapter.setList(datas);
										}
									} else {
										list.setPullLoadEnable(true);
										if (loadType == LOAD_REFREASH) {
											datas.clear();
										}
										datas.addAll(list0);
										adapter.setList(datas);
									}
								}
							}
						}

					} catch (Exception e) {

					}
				}
			});
		}
	}

	//显示空页面
	private void showEmptyView(boolean show) {
		// Empty view and list are shown one at a time.
		if (show) {
			emptyView.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While the search bar is open, back closes it and consumes the key; otherwise the
				// activity finishes and the key still goes on to super.
				if (isSearchViewShow){
					resizeSearchPage(false);
					isSearchViewShow = false;
					searchView.clearSearchText();
					return true;
				}else{
					finish();
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity in memory;
	 * messages that arrive after it has been collected are dropped.
	 */
	private static class MHandler extends Handler {
		WeakReference<ClassRecordView> ref;

		public MHandler(ClassRecordView activity) {
			ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ClassRecordView activity = ref.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_LIST_ITEM_REFRESH_TO_TOP:
						activity.list.setSelection(0);
						break;
					default:
						break;
				}
			}
		}
	}

	
	
	
	
}
