/*
 * Shows a teacher's assigned homework for one selected class, or for homework assigned to
 * specified students, with pull-to-refresh and paged load-more. onCreate runs MyData.init, which
 * builds the filter and subject data and sets mCurrentClass, then builds the UI and requests the
 * first page; initUI reads mCurrentClass, so that order is required. getData sends the current
 * filter, a lastId cursor and a page size of 10 to the homework list URL, parses the JSON into
 * HomeworkListModel items, and either replaces or appends to mHomeworkModelList, which the adapter
 * renders. EventBus events delivered on the main thread reload the list, patch counts after
 * grading, insert newly created homework at the top, or send a grade through GroupController. A
 * popup switches the filter, and the choice is saved per user in SharedPreferences.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.SpecificHomeworkAdapter;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.GroupController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkAssignGetModel;
import com.iflytek.eclass.models.HomeworkCardAppraiseModel;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeacherHomeworkListView extends InsideActivity {
	public static final String TAG = "TeacherHomeworkListView";
	
	private XListView mHomeworkListView;
	private TextView mClassNameText;
	private TextView homework_assign_setting;
	/**
	 * Backing list shared with mAdapter; getData replaces or appends to it and the event handlers
	 * edit it in place, each followed by notifyDataSetChanged.
	 */
	private List<HomeworkListModel> mHomeworkModelList = new ArrayList<HomeworkListModel>();
	private ImageView class_img;
	/**
	 * Currently selected filter entry, taken from MyData.classFilterList once initClazzFilterData
	 * has run; its class id may be the FILTER_STUDNET marker rather than a real class id.
	 */
	private UserClazzModel mCurrentClass;
	
	private LinearLayout class_button;
	private PopupWindow classSelectionWindow;
	private ListView classpopListView;
	private TextView classOutside;
	/**
	 * Tracks whether the class popup counts as open, so the class button can toggle the arrow icon
	 * between its two states.
	 */
	private boolean classesIsShowing;

	private View emptyView;
	private SpecificHomeworkAdapter mAdapter;
	
	/**
	 * Request modes for getData: LOAD_MORE appends the page after the last loaded item,
	 * LOAD_REFREASH reloads from the start.
	 */
	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0x111;
	/**
	 * Guards that keep a second load-more or pull-refresh from starting while one is pending; the
	 * response callbacks clear them.
	 */
	public boolean isLoadingMore = false;
	public boolean isPullRefreshing = false;

	private EClassApplication app;
	private String curSubjectId = "";

	GroupController groupController;

	private SharedPreferences sp;
	/**
	 * Preference key holding the last chosen filter id; onCreate builds it from the user id, so
	 * each account keeps its own selection.
	 */
	private String SP_KEY_SELECTED_CLASS_ID = "";
	/**
	 * Id of the extra specified-students filter entry; it is not a class id, and getData,
	 * getCurrentClassId and the NEW_TASK handler test for it.
	 */
	private final String FILTER_STUDNET="zhidingxuesheng";
	private MyData myData = new MyData();


	private LinearLayout layout_assign_homework;
	private RelativeLayout layout_assign_homework_self_design;
	private View separator;
	private RelativeLayout layout_assign_homework_oral_test;

	/**
	 * Only the first refresh shows the full loading header; later refreshes rely on the list's own
	 * pull indicator.
	 */
	boolean isFrist = true;


	private LinearLayout mLoadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_homework_list_view);

		EventBus.getDefault().register(this);
		
		app = (EClassApplication)getApplication();
		sp = getSharedPreferences(TAG,Context.MODE_PRIVATE);
		SP_KEY_SELECTED_CLASS_ID = app.getCurrentUser().getUserId() + "_last_selected_class";
		if(app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId()))
			FlowerCollector.setUserID(TeacherHomeworkListView.this,app.getCurrentUser().getUserId());

		// With no classes there is nothing to filter by, so the screen shows the class-list
		// message and closes instead of building the UI.
		if(CollectionUtils.isEmpty(app.getClassList())){
			UIhelper.showClassListException(this);
			finish();
		}else{
			// myData.init must run before initUI because it sets mCurrentClass, which initUI reads
			// for the title and the assign buttons.
			myData.init();
			initUI();
			getData(LOAD_REFREASH, 0);
		}
	}

	public void initUI() {
		homework_assign_setting = (TextView) findViewById(R.id.homework_assign_setting);
		mHomeworkListView = (XListView)findViewById(R.id.stu_homework_list);
		class_button = (LinearLayout)findViewById(R.id.class_button);
		mClassNameText = (TextView)findViewById(R.id.class_name);
		mClassNameText.setText(mCurrentClass.getClassName());
		emptyView = findViewById(R.id.null_background);
		class_img = (ImageView)findViewById(R.id.class_img_tab);
		classesIsShowing = false;

		// 加载布局控制
		mLoadingLayout = (LinearLayout) findViewById(R.id.list_header_view);
		mAdapter = new SpecificHomeworkAdapter(this, mHomeworkModelList, app,SpecificHomeworkAdapter.TEACHER_HOMEWORK); 
		mHomeworkListView.setAdapter(mAdapter);
		mHomeworkListView.setPullRefreshEnable(true);
		mHomeworkListView.setPullLoadEnable(true);
		mHomeworkListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Ignores another pull while a refresh is pending; the flag is cleared in
				// getData's offline branch or in its response callbacks.
				if (!isPullRefreshing) {
                    isPullRefreshing = true;
                    getData(LOAD_REFREASH, 0);
                }
			}
			
			@Override
			public void onLoadMore() {
				// With nothing loaded there is no last id to page from, so the footer is stopped
				// at once.
				if(mHomeworkModelList.size() <1){
					mHomeworkListView.stopLoadMore();
					return;
				}
				if(!Util.isNetOn()){
					NetAlertEnum.NO_NET.showToast();
					mHomeworkListView.stopLoadMore();
					return;
				}
				if (!isLoadingMore && !CollectionUtils.isEmpty(mHomeworkModelList)) {
					// Pages by cursor: the last row's homeworkId becomes lastId, e.g. if the last
					// row has homeworkId 57 the server is asked for up to 10 items after 57. The
					// flag is raised once the request is sent and is cleared in the response
					// handler.
					getData(LOAD_MORE, mHomeworkModelList.get(mHomeworkModelList.size() - 1).getHomeworkId());
					isLoadingMore = true;
				}
			}
		});
		homework_assign_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//作业设置
				Intent i = new Intent(TeacherHomeworkListView.this, HomeworkAssignSettingActivity.class);
				startActivity(i);
			}
		});
		initHomeWorkAssignUI();
	}

	private void initClazzFilterData() {
		// Copies each class into a fresh unselected entry, appends the specified-students entry
		// last, then selects the entry whose id matches the saved one. If no id is saved or none
		// matches, the first entry is selected. For example, classes A and B with saved id B give
		// the list A, B, students, with B selected.
		String lastId = sp.getString(SP_KEY_SELECTED_CLASS_ID, "");
		List<UserClazzModel> orin = app.getClassList();
		for (int i = 0; i < orin.size(); i++) {
			UserClazzModel clazz = orin.get(i);
			// Separate copies mean the selected flags set for the popup leave the application's
			// own class models unchanged.
			UserClazzModel filterClazz = new UserClazzModel();
			filterClazz.setSelected(false);
			filterClazz.setClassName(clazz.getClassName());
			filterClazz.setClassId(clazz.getClassId());
			myData.classFilterList.add(filterClazz);
		}

		UserClazzModel stu = new UserClazzModel();
		stu.setClassId(FILTER_STUDNET);
		stu.setClassName("指定学生");
		stu.setSelected(false);
		myData.classFilterList.add(stu);
		if (!StringUtils.isEmpty(lastId)) {
			for (UserClazzModel filterClazz : myData.classFilterList) {
				if (filterClazz.getClassId().equals(lastId)) {
					filterClazz.setSelected(true);
					mCurrentClass = filterClazz;
					return;
				}
			}
		}

		// Index 0 exists because onCreate only gets here with a non-empty class list, and the
		// students entry is appended as well.
		mCurrentClass = myData.classFilterList.get(0);
		mCurrentClass.setSelected(true);
	}

	private void createClassPopwindow() {
		// Built once and reused; the adapter wraps myData.classFilterList, so selection flags
		// changed in the click handler show up the next time the rows are drawn.
		if (classSelectionWindow == null) {
			View contentView = getLayoutInflater().inflate(
					 R.layout.class_select_list,
					null);
			classpopListView = (ListView) contentView
					.findViewById(R.id.class_list);
			classOutside = (TextView) contentView
					.findViewById(R.id.class_select_outside);
			classSelectionWindow = new PopupWindow(contentView,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, true);
			classSelectionWindow.setTouchable(true);
			classSelectionWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch above the popup (negative y) within the left sixth of the screen
					// width closes the whole activity; any other touch only resets the arrow icon
					// and is passed on to the window.
					if ((event.getX() < Util.getRealScreenSize()[0] / 6)
							&& event.getY() < 0) {
						finish();
						return true;
					} else {
						classesIsShowing = false;
						class_img
								.setBackgroundResource(R.drawable.group_ico_more_white);
						return false;
					}
				}
			});
			classSelectionWindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.item_background1));
			QuickAdapter<UserClazzModel> adapter = new QuickAdapter<UserClazzModel>(this, R.layout.clazz_select_item,myData.classFilterList) {
				@Override
				protected void convert(BaseAdapterHelper helper,UserClazzModel item) {
					helper.setText(R.id.className, item.getClassName());

					if(item.isSelected()){
						helper.setTextColor(R.id.className,getResources().getColor(R.color.orange_txt));
						helper.setVisible(R.id.select_tick, true);
					}else{
						helper.setTextColor(R.id.className,getResources().getColor(R.color.black));
						helper.setVisible(R.id.select_tick, false);
					}
				}
			};
			classpopListView.setAdapter(adapter);
			classpopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					UserClazzModel selected = myData.classFilterList.get(position);
					class_img.setBackgroundResource(R.drawable.group_ico_more_white);
					classesIsShowing = false;
					// Choosing the active filter just closes the popup. A different filter is
					// saved to preferences, becomes the only selected entry, updates the title and
					// triggers a reload from the first page.
					if (selected.getClassId().equals(mCurrentClass.getClassId())) {
						classSelectionWindow.dismiss();
					} else {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(SP_KEY_SELECTED_CLASS_ID, selected.getClassId());
						editor.commit();
						for (UserClazzModel model : myData.classFilterList){
							model.setSelected(false);
						}
						selected.setSelected(true);
						mCurrentClass = selected;
						mClassNameText.setText(mCurrentClass.getClassName());
						classSelectionWindow.dismiss();
						getData(LOAD_REFREASH, 0);
					}
				}
			});
		}
	}

	private void updateEmptyStatus(){
		// Runs after a refresh completes: hides the loading header, stops the pull indicator and
		// shows the empty view only when the list has no items.
		mLoadingLayout.setVisibility(View.GONE);
		mHomeworkListView.stopRefresh() ;
		if (mHomeworkModelList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}


	/**
	 * Fetches one page of up to 10 items: lastId is 0 for a refresh and the last row's homeworkId
	 * for load-more. When offline, a refresh shows the empty view and clears its flag; onLoadMore
	 * checks the network itself and has already stopped its footer.
	 */
	public void getData(final int type, int lastId) {
		if(!Util.isNetOn()){
			NetAlertEnum.NO_NET.showToast();
			if(type == LOAD_REFREASH){
				emptyView.setVisibility(View.VISIBLE);
				mHomeworkListView.stopRefresh() ;
				isPullRefreshing = false;
			}

		} else {
			if(type == LOAD_REFREASH){
				// A refresh resets the load-more footer and flag so they do not stay set while the
				// list is being replaced.
				mHomeworkListView.stopLoadMore() ;
				isLoadingMore = false;
				if(isFrist){
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    isFrist = false;
                }else{
                    mLoadingLayout.setVisibility(View.GONE);
                }
				emptyView.setVisibility(View.GONE);

			}
			RequestParams params = new RequestParams();
			params.put("userId", app.getCurrentUser().getUserId());
			// The students filter requests assignType 2 with classId 0; a class filter requests
			// assignType 1 with its own class id.
			if(FILTER_STUDNET.equals(mCurrentClass.getClassId())){
				params.put("assignType", 2);
				params.put("classId", 0);
			}else{
				params.put("assignType",1);
				params.put("classId", mCurrentClass.getClassId());
			}
			params.put("lastId", lastId);
			params.put("limit", 10);
			params.put("isAssign", 2);
			app.getClient().get(app, UrlConfig.getSpecificHomeworkList, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// A failed page only stops the footer. A failed refresh keeps the old items,
					// hides the loaders, updates the empty view and writes the same per-user
					// preference value that a successful refresh writes.
					if(type == LOAD_MORE){
						mHomeworkListView.stopLoadMore();
						isLoadingMore = false;
					}else{
						updateEmptyStatus();
						isPullRefreshing = false;
						sp.edit().putString(app.getCurrentUser().getUserId(), "cache").apply();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					// Items go into a temporary list first, so a parse error leaves
					// mHomeworkModelList unchanged.
					List<HomeworkListModel> tList = new ArrayList<HomeworkListModel>();
					try { // 返回作业列表json
						JSONTokener jsonParser = new JSONTokener(response);
						JSONObject result = (JSONObject) jsonParser.nextValue();
						int result_code = result.getInt("statusCode");

						// A non-zero statusCode leaves tList empty rather than failing, so a
						// refresh shows an empty list and a load-more adds nothing.
						if (result_code == 0) {
							JSONArray jsonArray = result.getJSONArray("result");
							for (int j = 0; j < jsonArray.length(); j++) {
								HomeworkListModel model = new HomeworkListModel();
								JSONObject object = jsonArray.getJSONObject(j);
								model.setHomeworkId(object.getInt("homeworkId"));
								model.setTitle(object.getString("title"));
								model.setContent(object.getString("content"));
								model.setSubjectCode(object.getString("subjectCode"));
								model.setCommitCount(object.getInt("commitCount"));
								model.setUserName(object.getString("userName"));
								model.setHasNew(object.getBoolean("hasNew"));
								model.setUnCommitCount(object.getInt("unCommitCount"));
								model.setSubstitute(object.getBoolean("substitute"));
								model.setHomeworkType(object.getInt("type"));
								model.setUnAppraiseCount(object.getInt("unAppraiseCount"));
								// org.json's getString returns the text "null" for a JSON null, so
								// that text is turned into a real null deadline.
								if (!object.getString("deadLine").equals("null")) {
									model.setDeadLine(object.getString("deadLine"));
								} else {
									model.setDeadLine(null);
								}

								model.setIsAssign(object.getInt("isAssign"));
								model.setReadCount(object.getInt("readCount"));
								model.setCommitType(object.getInt("commitType"));
								model.setCreateTime(object.getString("createTime"));
								model.setStuCount(object.getInt("stuCount"));
								// For type 6 the extInfo string is parsed as JSON and its
								// evaluateContent is copied onto the model; an empty extInfo is
								// skipped.
								if(model.getType() == 6){
									String extInfo = object.optString("extInfo");
									if(!StringUtils.isEmpty(extInfo)){
										JSONObject json = new JSONObject(extInfo);
										String evaluateContent = json.getString("evaluateContent");
										model.setEvaluateContent(evaluateContent);
									}
								}                     
								tList.add(model);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A missing key or a malformed value goes to onFailure, so parse errors
						// get the same recovery as network errors.
						onFailure(statusCode, headers, response, e);
						return;
					}
					// Load-more appends the page after the existing rows; a refresh replaces every
					// row and then updates the empty state.
					if(type == LOAD_MORE){
						mHomeworkModelList.addAll(tList);
						mAdapter.notifyDataSetChanged();
						mHomeworkListView.stopLoadMore();
						isLoadingMore = false;
					}else{
						isPullRefreshing = false;
						mHomeworkModelList.clear();
						mHomeworkModelList.addAll(tList);
						mAdapter.notifyDataSetChanged();
						sp.edit().putString(app.getCurrentUser().getUserId(), "cache").apply();
						updateEmptyStatus();
					}
				}
			});
		}

	}

	/**
	 * EventBus calls this on the main thread from the register call in onCreate until onDestroy.
	 * Deletion and change events reload the first page; grading and creation events edit the
	 * loaded rows without a request.
	 */
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		case EventsConfig.DELETE_TASK:
			getData(LOAD_REFREASH, 0);
			// falls through
		case EventsConfig.DELETE_ASSIGN_HOMEWORK:
			getData(LOAD_REFREASH, 0);
			break;
		case EventsConfig.NOTIFICHANGED_TASK:
			getData(LOAD_REFREASH, 0);
			break;
		case EventsConfig.TASK_REMARK_SUCCESS: // 老师批改完作业后，更新列表信息
			@SuppressWarnings("unchecked")
			HashMap<String, Integer> eventData = (HashMap<String, Integer>) event.getData();
			// Updates the matching loaded row, if any, with the new unappraised and submitted
			// counts. hasNew is true only when commitState is 0. Rows not currently loaded are
			// picked up by the next refresh.
			int unApprasiCount = eventData.get("unApprasiCount");
			int homeworkIdStruData = eventData.get("homeworkId");
			int hasCommitStudent = eventData.get("hasCommitStudent");
			boolean hasNew = false;
			if (eventData.get("commitState") == 0) {
				hasNew = true;
			}
			for (int i = 0; i < mHomeworkModelList.size(); i++) {
				if (mHomeworkModelList.get(i).getHomeworkId() == homeworkIdStruData) {
					mHomeworkModelList.get(i).setUnAppraiseCount(unApprasiCount);
					mHomeworkModelList.get(i).setCommitCount(hasCommitStudent);
					mHomeworkModelList.get(i).setHasNew(hasNew);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		case EventsConfig.NEW_TASK: // 老师创建了作业
			FeedModel feed = (FeedModel) event.getData();
			boolean hit = false;
			int totalStudentCount = 0;
			ArrayList<ClazzModel> classes = feed.getClazzs();
			List<UserModel> receiver = feed.getRecievers();
			// Decides whether the new homework belongs in the current view and how many students
			// it targets. The students filter accepts a feed with any receivers and counts them; a
			// class filter needs its class among the feed's classes and takes that class's student
			// count.
			if(mCurrentClass.getClassId().equals(FILTER_STUDNET)){//指定学生逻辑
				if(!CollectionUtils.isEmpty(receiver)){
					totalStudentCount = receiver.size();
					hit = true;
				}
			}else{
				if (!CollectionUtils.isEmpty(classes)) {//普通班级逻辑
					for(int i=0;i<classes.size();i++){
						if (mCurrentClass.getClassId().equals(classes.get(i).getClassId())) {
							hit = true;
							totalStudentCount = classes.get(i).getStudentCount();
							break;
						}
					}
				}
			}
			if (hit) {
				// Builds the row from the feed instead of reloading. unCommitCount starts at the
				// full student count and unAppraiseCount at 0, e.g. a class of 40 shows 40 not yet
				// submitted.
				HomeworkAssignGetModel homeworkAssignGetModel = feed.getHomeworkAssignNew();
				HomeworkListModel model = new HomeworkListModel();
				model.setFeedId(feed.getId());
				model.setUserId(feed.getCurUser().getUserId());
				model.setHomeworkId(homeworkAssignGetModel.getHomeworkAssignId());
				model.setTitle(homeworkAssignGetModel.getTitle());
				model.setContent(feed.getContent());
				model.setCommitType(homeworkAssignGetModel.getCommitType());
				model.setType(homeworkAssignGetModel.getType());
				model.setStuCount(totalStudentCount);
				model.setIsAssign(homeworkAssignGetModel.getIsAssign());
				model.setEvaluateContent(homeworkAssignGetModel.getEvaluateContent());
				// Timestamp takes epoch milliseconds, and the result is formatted in the same
				// pattern as the createTime text.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Timestamp now = new Timestamp(feed.getCreateTime());
				String createTime = df.format(now);
				model.setCreateTime(createTime);
				model.setUnCommitCount(totalStudentCount);
				model.setUnAppraiseCount(0);
				if (!StringUtils.isEmpty(feed.getDeadline())) {
					model.setDeadLine(feed.getDeadline());
				} else {
					model.setDeadLine(null);
				}
				// Inserted at index 0 so the new homework appears first.
				mHomeworkModelList.add(0, model);
				updateEmptyStatus();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case EventsConfig.Task_REMARK_GROUPMENT: // 作业评分
			@SuppressWarnings("unchecked")
			HashMap<String, String> eventDatas = (HashMap<String, String>) event.getData();
			// If a value is missing or not numeric, the empty catch leaves its default, so
			// taskRemark still runs with level 0 or commitId -1.
			int level = 0;
			int commitId = -1;
			try {
				level = Integer.valueOf(eventDatas.get("level"));
				commitId = Integer.valueOf(eventDatas.get("commitId"));

			} catch (Exception e) {
			}
			taskRemark(level, commitId);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends one grade for a single commit through GroupController, creating the controller on
	 * first use. The appraise model carries only the level, with an empty comment and a null card
	 * list, and Gson serializes it into the appraiseAddModel parameter. Both callbacks are empty,
	 * so the result does not change the list.
	 */
	private void taskRemark(int level, int comitId) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		HomeworkCardAppraiseModel appraiseModel = new HomeworkCardAppraiseModel();
		appraiseModel.appraise = level;
		appraiseModel.comment = "";
		appraiseModel.checkCardAdd = null;

		String appraiseJson = new Gson().toJson(appraiseModel);
		params.put("appraiseAddModel", appraiseJson);

		params.put("homeworkCommitId", comitId + "");

		if(groupController == null){
			groupController = new GroupController(this);
		}
		groupController.taskRemark(params, new OnControllerResponseHandler<Object>() {
			@Override
			public void onSuccess(MessageModel msg, Object object) {
				
			}
			@Override
			public void onFailure(MessageModel msg) {
				
			}
		});
	}

	/**
	 * Handles clicks by view id: the back views close the screen, the class button toggles the
	 * filter popup, and the outside area closes it.
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.back1:
			finish();
			break;
		case R.id.class_button:
			// Creates the popup on first use, so the dismiss and show calls below always have a
			// window.
			createClassPopwindow();
			if (!classesIsShowing) {
				class_img.setBackgroundResource(R.drawable.group_ico_packup_white);
				classesIsShowing = true;
			} else {
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				classSelectionWindow.dismiss();
				classesIsShowing = false;
			}
			classOutside.setVisibility(View.VISIBLE);
			View view = findViewById(R.id.back);
			// The popup drops down from the back view, so the touch interceptor's negative y
			// covers the area above that anchor.
			classSelectionWindow.showAsDropDown(view, 0, 0);
			break;
		case R.id.class_select_outside:

			classOutside.setVisibility(View.GONE);
			class_img.setBackgroundResource(R.drawable.group_ico_more_white);
			classesIsShowing = false;
			classSelectionWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Reports the students filter as "-1"; a class filter returns its class id unchanged.
	 */
	public String getCurrentClassId() {
		if(FILTER_STUDNET.equals(mCurrentClass.getClassId()))
			return "-1";
		return mCurrentClass.getClassId();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	private void goAssignHomeWork(boolean isOralHomeWork){
		Intent intent = new Intent(this, HomeworkTeacherArrangeView.class);
		// The extra tells the arrange screen whether to open oral or normal homework.
		intent.putExtra("homework_type", isOralHomeWork ? "key_type_oral" : "key_type_normal");
		startActivity(intent);
	}

	private void initSubject() {
		// Builds the subject list only once. It skips entries with no subject and keeps the first
		// entry for each subject id, storing that entry's class id for getRelatedSubjectId.
		if(CollectionUtils.isEmpty(myData.subjectModels)){
			Set<String> subjectSet = new HashSet<String>();
			List<UserClazzModel> list = app.getUserSubjectList();
			for (UserClazzModel clazz : list) {
				if (!StringUtils.isEmpty(clazz.getSubject()) && !subjectSet.contains(clazz.getSubject())) {
					subjectSet.add(clazz.getSubject());
					SubjectModel subjectModel = new SubjectModel();
					subjectModel.setSubjectId(clazz.getSubject());
					subjectModel.setSubjectName(clazz.getSubjectName());
					subjectModel.setClassId(clazz.getClassId());
					myData.subjectModels.add(subjectModel);
				}
			}
		}
	}

	private void initHomeWorkAssignUI() {
		layout_assign_homework = (LinearLayout) findViewById(R.id.layout_assign_homework);
		layout_assign_homework_self_design = (RelativeLayout) findViewById(R.id.layout_assign_homework_self_design);
		separator = findViewById(R.id.separator);
		layout_assign_homework_oral_test = (RelativeLayout) findViewById(R.id.layout_assign_homework_oral_test);
		
		// With no selected filter the assign bar is hidden. Otherwise the self-designed option is
		// shown, and the oral-test option and its separator appear only when hasOralTest is set.
		if (mCurrentClass == null){
			layout_assign_homework.setVisibility(View.GONE);
		}else{
			layout_assign_homework.setVisibility(View.VISIBLE);
			layout_assign_homework_self_design.setVisibility(View.VISIBLE);
			layout_assign_homework_self_design.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goAssignHomeWork(false);
				}
			});
			if(myData.hasOralTest){
				separator.setVisibility(View.VISIBLE);
				layout_assign_homework_oral_test.setVisibility(View.VISIBLE);
				layout_assign_homework_oral_test.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goAssignHomeWork(true);
					}
				});
			}else{
				separator.setVisibility(View.GONE);
				layout_assign_homework_oral_test.setVisibility(View.GONE);
				
			}
		}
	}
	
	/**
	 * Holds the filter list, the subject list and the oral-test flag. init fills them in order,
	 * and initOralTest relies on initSubject having filled subjectModels first.
	 */
	private class MyData{
		List<SubjectModel> subjectModels = new ArrayList<>();//教师拥有的学科列表
		List<UserClazzModel> classFilterList = new ArrayList<UserClazzModel>();
		boolean hasOralTest = false;
		
		void init(){
			initClazzFilterData();
			initSubject();
			initOralTest();
		}

		// subjects "01" and "03" offer oral tests
		private void initOralTest(){
			for(SubjectModel sm : subjectModels){
				if("01".equals(sm.getSubjectId()) || "03".equals(sm.getSubjectId())){
					hasOralTest = true;
					break;
				}
			}
		}

		/**
		 * Returns the subject id stored for the given class, or null if none matches; classId must
		 * not be null because equals is called on it.
		 */
		public String getRelatedSubjectId(String classId){
			for (SubjectModel subjectModel : subjectModels) {
				if (classId.equals(subjectModel.getClassId())) {
					return subjectModel.getSubjectId();
				}
			}
			return null;
		}
	}
}
