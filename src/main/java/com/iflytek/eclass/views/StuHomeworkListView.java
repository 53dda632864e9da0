/*
 * Shows the current class's homework as a pull-to-refresh list that loads ten items per page, and
 * lets a user who is not a parent, and did not open it from chat, start assigning homework as a
 * student. getData fetches each page, using the homeworkId of the last shown item as the paging
 * key. A refresh replaces mHomeworkModelList and a load-more appends to it, and the adapter is
 * given that same list. The isPullRefreshing and isLoadingMore flags keep requests from
 * overlapping and are cleared when a request ends. Events received through EventBus patch single
 * rows, insert a new row at the top, or start a full refresh. The assign button asks which
 * subjects are allowed, may offer a choice of homework type, then reads the subject catalogue from
 * the network or a preferences cache before opening the arrange screen.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.utils.JudeParentCreateCroupStatus;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.iflytek.eclass.adapters.SpecificHomeworkAdapter;
import com.iflytek.eclass.common.ConstUtil;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkAssignGetModel;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.models.HomeworkRequestAssignState;
import com.iflytek.eclass.models.StudentHWSubjectResp;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.SubjectDialog;
import com.iflytek.network.DataProvider;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 学生作业列表
 * 
 */
public class StuHomeworkListView extends BaseFragment{
	public final static String TAG = "StuHomeworkListView";
	private EClassApplication app;
	private XListView mHomeworkListView;
	private TextView mAddHomeworkLayout;
	private SpecificHomeworkAdapter mAdapter;
	/**
	 * Only changed in place and never reassigned, because the same instance is handed to
	 * SpecificHomeworkAdapter. Each change is followed by notifyDataSetChanged.
	 */
	private List<HomeworkListModel> mHomeworkModelList = new ArrayList<HomeworkListModel>();
	/**
	 * Set when a load-more request starts and cleared on every way it ends. While it is true,
	 * onLoadMore sends nothing.
	 */
	public boolean isLoadingMore = false;
	/**
	 * Also set by getData for any refresh that reaches the network, so a pull made during a
	 * refresh started by code is ignored by onRefresh.
	 */
	public boolean isPullRefreshing = false;
	//空背景
	private LinearLayout nullBackGround;
	//刷新
	private View refreshAction;
	//系统加载背景蒙板
	private LinearLayout mLoadingLayout;	
    /** 学科插件项弹框   */
	private SubjectDialog mSubjectDialog;
    /** 请求code: 布置作业   */
	public static final int ADD_HOMEWORK_REQUESTCODE = 101;
	/**
	 * Name of the preferences file that caches the subject catalogue under the keys "isEmpty" and
	 * "result", both written in goArrangeHomework.
	 */
	public static final String SUBJECT_NAME = "subjectListInfo";
	SharedPreferences mSubjectSp;
	
	/**** 学科科目和存储 *****/
	private ArrayList<String> subjects = new ArrayList<String>();
	private View back;
	/**
	 * Only the first refresh that actually sends a request shows mLoadingLayout. Later refreshes
	 * hide it.
	 */
	private boolean isFrist = true;//判断是否第一次进入   决定系统加载背景蒙板是否适用
	/**
	 * Read from the fragment arguments. When true, the assign button is hidden and a back button
	 * pops the back stack.
	 */
	private boolean isFromChat;

	private static final int LOAD_MORE = 0x110;
	/**
	 * The two getData modes, which differ by one. Most branches treat any value other than
	 * LOAD_MORE as a refresh. The no-network branch instead tests LOAD_REFREASH directly.
	 */
	private static final int LOAD_REFREASH = LOAD_MORE + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be paired with the unregister in onDestroy. Events are delivered to
		// onEventMainThread.
		EventBus.getDefault().register(this);
		app = (EClassApplication) getActivity().getApplication();
		// The user id is passed to FlowerCollector only when a user exists and the id is
		// non-empty.
		if(app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())){
			FlowerCollector.setUserID(app, app.getCurrentUser().getUserId());
		}
		mSubjectSp = app.getSharedPreferences(SUBJECT_NAME, Context.MODE_PRIVATE);
		Bundle bundle = getArguments();
		if(bundle != null){
			// Without this key, getBoolean returns false, so the fragment acts as if it was not
			// opened from chat.
			isFromChat = bundle.getBoolean("isFromChat");
		
		}
	}
	@Override
	public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stu_homework_list_view, null);
		initUI(view);
		// The first page is requested as soon as the view exists, with lastId 0. Because isFrist
		// is still true, this request shows the loading mask.
		getData(LOAD_REFREASH ,0);
		return view;
	}
	
	/**
	 * 初始化UI
	 */
	public void initUI(View view) {
		back = view.findViewById(R.id.widget_header_back);
		if(isFromChat){
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		}else{
			RotateImageView mHeaderLeftView = (RotateImageView) view.findViewById(R.id.leftView);
			// Outside chat, UIhelper sets up the header's left view based on the parent's
			// permissions, and no back button is wired.
			UIhelper.headerLeftParentPermission(getActivity(),mHeaderLeftView);
		}

		nullBackGround = (LinearLayout) view.findViewById(R.id.null_background);
		mAddHomeworkLayout = (TextView) view.findViewById(R.id.homework_assign_setting);
		mHomeworkListView = (XListView) view.findViewById(R.id.stu_homework_list);
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.list_header_view);
		mHomeworkListView.setPullRefreshEnable(true);
		mHomeworkListView.setPullLoadEnable(true);
		
		//刷新监听
		mAdapter = new SpecificHomeworkAdapter(this, mHomeworkModelList,app,SpecificHomeworkAdapter.STUDENT_HOMEWORK, true, new DataProvider.DataChange() {
			@Override
			public void execute() {
				mHomeworkListView.startRefresh();//刷新页面
			}
		});
		mHomeworkListView.setAdapter(mAdapter);
		mHomeworkListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pulls that arrive while a refresh is running are dropped instead of starting a
				// second request.
				if (!isPullRefreshing) {
					isPullRefreshing = true;
					getData(LOAD_REFREASH, 0);
				}
			}
			
			@Override
			public void onLoadMore() {
				// With no rows there is no last homeworkId to page from, so the footer is simply
				// stopped.
				if(mHomeworkModelList.size() < 1){
					mHomeworkListView.stopLoadMore();
					return;
				}
				if(Util.isNetOn()){
					if (!isLoadingMore&& !CollectionUtils.isEmpty(mHomeworkModelList)) {
						isLoadingMore = true;
						// For example, if the last row has homeworkId 5321, the request goes out
						// with lastId 5321 and limit 10.
						getData(LOAD_MORE,
								mHomeworkModelList.get(mHomeworkModelList.size() - 1).getHomeworkId());
					}
				}else{
					mHomeworkListView.stopLoadMore();
					NetAlertEnum.NO_NET.showToast();
				}
			}
		});

		// Parents and chat entries never get the assign button. Everyone else gets a click handler
		// that first asks the server which subjects they may assign.
		if(AppContext.getInstance().getHost().isParent()||isFromChat){
			mAddHomeworkLayout.setVisibility(View.GONE);
		}else{
			mAddHomeworkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Takes the class from the first entry of getUserSubjectList(). That list must
					// be non-empty, or get(0) throws.
					String classId = app.getUserSubjectList().get(0).getClassId();
					DataProvider.studentQueryAssignedHWSubject(app,getContext(),"查询学生代发作业的学科信息",classId,new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							LogUtil.info("查询学生代发作业的学科信息",responseString);
							handleFail();

						}

						private void handleFail(){
							ToastUtil.showNoticeToast(app,"查询代发作业科目失败");
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							LogUtil.info("查询学生代发作业的学科信息",responseString);
							try{
								StudentHWSubjectResp resp = new Gson().fromJson(responseString, StudentHWSubjectResp.class);
								// Only a response with code "0" and non-null data counts as
								// success. Any other response, or a Gson parse error, shows the
								// failure toast.
								if(resp != null&& resp.getCode() != null && "0".equals(resp.getCode()) && resp.getData() != null){
									List<String> rawsubjects = resp.getData();
									// The list is replaced, not appended to, so repeated taps
									// don't build up duplicates. The same list is later passed to
									// the arrange screen as "subjects".
									subjects.clear();
									subjects.addAll(rawsubjects);

									if(subjects.size() > 0){
										//判断是否包含语文或英语学科
										boolean hasOral = false;
										// If any allowed subject is Chinese or English, a two-item
										// menu offers normal or oral homework. For example, a list
										// holding only a maths subject goes straight to the normal
										// type.
										for(String s:subjects) {
										    if (ConstUtil.isSubjectChinese(s)||ConstUtil.isSubjectEnglish(s)) {
										        hasOral = true;
										        break;
                                            }
                                        }

										if(hasOral) {
                                            // Built on first use and reused on later taps.
                                            if (operList_2 == null) {
                                                operList_2 = new ArrayList<>();
                                                operList_2.add(new OperItem(R.string.hw_homework_self_design, R.drawable.ic_homework_type_normal));
                                                operList_2.add(new OperItem(R.string.hw_homework_oral_test, R.drawable.ic_homework_type_oral));
                                            }

                                            // The window is created once. Position 1 of operList_2
                                            // is the oral item, so it maps to "key_type_oral", and
                                            // every other position maps to "key_type_normal".
                                            if (mListWindow == null) {
                                                mListWindow = new RTListWindow(getActivity(), 180);
                                                mListWindow.setList(operList_2);
                                                mListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        goArrangeHomework(position == 1 ? "key_type_oral" : "key_type_normal");
                                                        mListWindow.dismiss();
                                                    }
                                                });
                                            }
                                            // Shown anchored to the assign button.
                                            mListWindow.show(mAddHomeworkLayout);
                                        }else{
											goArrangeHomework("key_type_normal");
										}

									}else{
										// An empty subject list from a successful response means
										// the user may not assign homework.
										ToastUtil.showNoticeToast(app,"您没有权限代发作业");
									}
								}else{
									handleFail();
								}
							}catch (JsonParseException e){
								handleFail();
							}

						}
					});
				}
			});
		}
		// Tapping the refresh action reloads the first page directly, without going through
		// onRefresh's guard.
		refreshAction = view.findViewById(R.id.refreshAction);
		refreshAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(LOAD_REFREASH, 0);
			}
		});
	}

    /**
     * Both are created lazily in the assign handler, the first time an oral subject is present.
     */
    private RTListWindow mListWindow;
    private List<OperItem> operList_2;

    /**
     * Builds the full subject catalogue into resultList, then starts HomeworkTeacherArrangeView
     * with the chosen type, the allowed subjects and isStudent. The catalogue is passed through
     * TransDataManager under ALL_STUDENT_SUBJECTS, not through the Intent.
     */
    private void goArrangeHomework(final String type) {
		final  ArrayList<SubjectModel> resultList = new ArrayList<SubjectModel>();
		// An absent or empty "isEmpty" value means nothing is cached yet. A successful fetch sets
		// it to "full", so later calls read the cached string.
		if (mSubjectSp.getString("isEmpty","").equals("")) {
			app.getClient().get(app, UrlConfig.getSubjectListInfo, null,new TextHttpResponseHandler(){
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					JSONArray jsonArray = null;
					try {
						JSONTokener jsonParser = new JSONTokener(s);
						// The response may be either an object with statusCode and result, or a
						// bare array. A bare array is wrapped into the object form, for example
						// [..] becomes {"statusCode":0,"result":[..]}, so the cached string always
						// parses as a JSONObject in the cache branch below.
						Object dataObj = jsonParser.nextValue();
						// Starts at 0, so a bare-array response passes the status check below.
						int status = 0;
						if (dataObj != null) {
							if (dataObj instanceof JSONObject) {
								JSONObject returnJson = (JSONObject) dataObj;
								jsonArray = returnJson.getJSONArray("result");
								status = returnJson.getInt("statusCode");
							} else if (dataObj instanceof JSONArray) {
								jsonArray = (JSONArray) dataObj;
								JSONObject subjects = new JSONObject();
								subjects.put("statusCode", 0);
								subjects.put("result", jsonArray);
								s = subjects.toString();
							}
						}
						// A non-zero statusCode, or no array, shows a toast and returns before
						// anything is cached or opened.
						if (status != 0 || jsonArray == null) {
							NetAlertEnum.RESPONSE_INCORRECT.showToast();
							return;
						}


						// The cache is committed only after every entry parses. If parsing throws,
						// nothing is stored, and the screen below still opens with the entries
						// added so far.
						SharedPreferences.Editor editor = mSubjectSp.edit();
						for(int k=0;k<jsonArray.length();k++){
							JSONObject jsonOne = jsonArray.getJSONObject(k);
							SubjectModel item =new SubjectModel();
							item.setSubjectId(jsonOne.getString("code"));
							item.setSubjectName(jsonOne.getString("name"));
							resultList.add(item);
						}
						editor.putString("isEmpty","full");
						editor.putString("result", s);
						editor.commit();
					} catch (Exception e) {

					}

					Intent intent = new Intent(getContext(), HomeworkTeacherArrangeView.class);
					intent.putExtra("homework_type", type);
					intent.putStringArrayListExtra("subjects", subjects);
					// The Intent carries only the allowed subject names. The parsed catalogue is
					// stored here for the next screen to pick up.
					TransDataManager.getInstance().store(TransDataManager.MyKey.ALL_STUDENT_SUBJECTS, resultList);
					intent.putExtra("isStudent", true);
					startActivity(intent);
				}
			});
		}else {
			// Reads the object-form string saved above. If parsing here throws, the exception is
			// caught and no screen opens.
			String subjectJson = mSubjectSp.getString("result","");
			try{
			JSONTokener jsonParser = new JSONTokener(subjectJson);
			JSONObject returnJson = (JSONObject) jsonParser.nextValue();
			JSONArray jsonArray = returnJson.getJSONArray("result");
				for(int k=0;k<jsonArray.length();k++){
					JSONObject jsonOne = jsonArray.getJSONObject(k);
					SubjectModel item =new SubjectModel();
					item.setSubjectId(jsonOne.getString("code"));
					item.setSubjectName(jsonOne.getString("name"));
					resultList.add(item);
				}

				Intent intent = new Intent(getContext(), HomeworkTeacherArrangeView.class);
				intent.putExtra("homework_type", type);
				intent.putStringArrayListExtra("subjects", subjects);
				TransDataManager.getInstance().store(TransDataManager.MyKey.ALL_STUDENT_SUBJECTS, resultList);
				intent.putExtra("isStudent", true);
				startActivity(intent);
			}catch (Exception e){

			}
		}
	}

	/**
	 * 获取数据
	 * @param type 加载类型
	 * @param operateId 最后一条作业Id
	 */
	public void getData(final int type, int operateId){
		
		// With no class, no request is sent. The list is emptied and the spinner for that mode is
		// stopped. A refresh also shows the empty background through updateEmptyStatus.
		if(StringUtils.isEmpty(AppContext.getInstance().getHost().getClassId())){
			//没有班级的情况
			mHomeworkModelList.clear();
			mAdapter.notifyDataSetChanged();
			if(type == LOAD_MORE){
				mHomeworkListView.stopLoadMore();
				isLoadingMore = false;
			}else{
				isPullRefreshing = false;
				updateEmptyStatus();
			}
		}else{
			//有班级的情况
			boolean isNetOn = Util.isNetOn();
			// When both the token and the network are missing, only the token message is shown.
			boolean hasToken = AppContext.getInstance().getAuthToken() != null;
			if(!isNetOn || !hasToken){
					if(!hasToken){
						ToastUtil.showErrorToast(app, getString(R.string.info_check_fail));
					}else{
						NetAlertEnum.NO_NET.showToast();
					}
					// Only a refresh shows the empty background here. A load-more attempt gets
					// the toast and its footer is stopped.
					if(type == LOAD_REFREASH){
						nullBackGround.setVisibility(View.VISIBLE);
						mHomeworkListView.stopRefresh();
						isPullRefreshing = false;
					}else{
						mHomeworkListView.stopLoadMore();
						isLoadingMore = false;
					}
			}else{
				// A refresh stops any pending load-more footer, hides the empty background while
				// loading, and marks itself as running.
				if (type == LOAD_REFREASH) {
					nullBackGround.setVisibility(View.GONE);
					mHomeworkListView.stopLoadMore();
					isLoadingMore = false;
					isPullRefreshing = true;
					if(isFrist){
						mLoadingLayout.setVisibility(View.VISIBLE);
						isFrist = false;
					}else{
						mLoadingLayout.setVisibility(View.GONE);
					}
				}
				RequestParams params = new RequestParams();
				// The token is known to be non-null at this point. The classId comes from the
				// first entry of app.getClassList().
				params.put("userId",AppContext.getInstance().getAuthToken().getOpenId());
				params.put("classId", app.getClassList().get(0).getClassId());
				// lastId is 0 for a refresh and the last homeworkId for load-more. Page size,
				// subjectCode and commitState are always sent with the same values.
				params.put("lastId", operateId);
				params.put("limit", 10);
				params.put("subjectCode", "");
				params.put("commitState", 0);
				
				app.getClient().get(app, UrlConfig.getStuSpecificHomeworkList, params, new TextHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode,Header[] headers, String responseString,Throwable throwable){
						// A failed load-more only stops the footer. A failed refresh keeps the
						// current rows and shows the empty background only if there are none.
						if(type == LOAD_MORE){
							mHomeworkListView.stopLoadMore();
							isLoadingMore = false;
						}else{
							updateEmptyStatus();
							isPullRefreshing = false;
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						// A parse error is handled as a failed request. A non-zero code leaves tList
						// empty; a refresh then replaces the list with it, and load-more appends it.
						List<HomeworkListModel> tList = new ArrayList<HomeworkListModel>();
						try {
							// Expected shape: {"code":0,"data":{"statusCode":0,"result":[..]}}. A
							// missing field in any item throws and is handled as a failure.
							JSONObject obj = new JSONObject(responseString);
							int code = obj.getInt("code");
							
							if (code == 0) {
								JSONObject result = obj.getJSONObject("data");
								int statusCode1 = result.getInt("statusCode");
								if (statusCode1 == 0) {
									JSONArray jsonArray = result.getJSONArray("result");
									for (int i = 0; i < jsonArray.length(); i++) {
										HomeworkListModel model = new HomeworkListModel();
										JSONObject object = jsonArray.getJSONObject(i);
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
										// A JSON null comes back from getString as the text
										// "null", which is turned into a real null here.
										if(!object.getString("deadLine").equals("null")){
											model.setDeadLine(object.getString("deadLine"));	
										}else{
											model.setDeadLine(null);	
										}
										model.setIsAssign(object.getInt("isAssign"));
										model.setReadCount(object.getInt("readCount"));
										model.setCommitType(object.getInt("commitType"));
										model.setCreateTime(object.getString("createTime"));

										model.setStuCount(object.getInt("stuCount"));
										// Items whose type is 6 carry an extInfo string that holds
										// a JSON object, and evaluateContent is read from it.
										if (model.getType() == 6) {
											// optString returns an empty string when extInfo is
											// absent, so such items are skipped instead of
											// throwing.
											String extInfo = object.optString("extInfo");
											if (!StringUtils.isEmpty(extInfo)) {
												JSONObject jsonObject = new JSONObject(extInfo);
												String evaluateContent = jsonObject.getString("evaluateContent");
												model.setEvaluateContent(evaluateContent);
											}
										}

										tList.add(model);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, responseString, e);
							return;
						}		
						
						// Load-more appends the page without touching the empty background. A
						// refresh replaces every row, then updates the mask, the header and the
						// empty background.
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
							updateEmptyStatus();
						}
					}
				});
			}
		}
	}
	/**
	 * 加载完数据后加载状态的展示
	 */
	private void updateEmptyStatus(){
		// Called only when a refresh ends, or when there is no class. It hides the mask, stops the
		// header and shows the empty background when no rows remain.
		mLoadingLayout.setVisibility(View.GONE);
		mHomeworkListView.stopRefresh();
		if(mHomeworkModelList.size() == 0){
			nullBackGround.setVisibility(View.VISIBLE);
		}else {
			nullBackGround.setVisibility(View.GONE);
		}
	}
	/**
	 * eventbus监听实现方法
	 * @param event
	 */
	public void onEventMainThread(BaseEvents event){
		// Events arrive on the main thread, so the list and adapter can be changed directly here.
		switch (event.getType()) {
			case EventsConfig.TASK_REMARK_SUCCESS://作业批改回调刷新操作
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> dataMap = (HashMap<String, Integer>) event.getData();
				/** 作业批改回调 提交数(hasCommitStudent)、提交状态(commitState)、待批改数目(unApprasiCount) **/
				int unAppraiseCount = dataMap.get("unApprasiCount");
				int homeworkId = dataMap.get("homeworkId");
				int hasCommitStudent = dataMap.get("hasCommitStudent");
				boolean hasNew = false;
				// A commitState of 0 marks the row as having new content. Any other value clears
				// the mark.
				if(dataMap.get("commitState")==0)
					hasNew = true;
				// Only the first row with a matching homeworkId is updated.
				for (int i = 0; i < mHomeworkModelList.size(); i++) {
					if (mHomeworkModelList.get(i).getHomeworkId() == homeworkId) {
						mHomeworkModelList.get(i).setUnAppraiseCount(unAppraiseCount);
						mHomeworkModelList.get(i).setCommitCount(hasCommitStudent);
						mHomeworkModelList.get(i).setHasNew(hasNew);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case EventsConfig.HOMEWORK_COMMIT_DONE:
				FeedModel feedEdit = (FeedModel) event.getData();
				for (int i = 0; i < mHomeworkModelList.size(); i++) {
					// Rows are matched by homeworkAssignId. The counts move by one, so for example
					// 30 uncommitted and 12 committed become 29 and 13.
					if (mHomeworkModelList.get(i).getHomeworkId() == feedEdit.getHomeworkAssign().getHomeworkAssignId()) {
						mHomeworkModelList.get(i).setHasNew(false);
						HomeworkListModel homeworkListModel = mHomeworkModelList.get(i);
						homeworkListModel.setUnCommitCount(homeworkListModel.getUnCommitCount() - 1);
						homeworkListModel.setCommitCount(homeworkListModel.getCommitCount() + 1);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			// Deleting a task reloads from the first page, not just removing one row.
			case EventsConfig.DELETE_TASK:
				getData(LOAD_REFREASH, 0);
				break;
			case EventsConfig.UPDATE_UPLOAD_STATUS:
				mAdapter.notifyDataSetChanged();
				break;
			case EventsConfig.DELETE_ASSIGN_HOMEWORK:
				getData(LOAD_REFREASH, 0);
				break;
			// The new row is built from the event and inserted at position 0, without refetching.
			// Its student count and uncommitted count both come from the first class's
			// studentCount, and its unappraised count starts at 0.
			case EventsConfig.NEW_TASK://作业发布成功
				if (CollectionUtils.isEmpty(app.getClassList())) {
					UIhelper.showClassListException(getActivity());
					return;
				}
				FeedModel feed = (FeedModel) event.getData();
				HomeworkAssignGetModel homeworkAssignGetModel = feed.getHomeworkAssignNew();
				HomeworkListModel model = new HomeworkListModel();
				model.setFeedId(feed.getId());
				model.setUserId(feed.getCurUser().getUserId());
				model.setHomeworkId(homeworkAssignGetModel.getHomeworkAssignId());
				model.setTitle(homeworkAssignGetModel.getTitle());
				model.setContent(feed.getContent());
				model.setHasNew(true);
				model.setCommitType(homeworkAssignGetModel.getCommitType());
				model.setType(homeworkAssignGetModel.getType());
				model.setStuCount(app.getClassList().get(0).getStudentCount());
				model.setEvaluateContent(homeworkAssignGetModel.getEvaluateContent());
				// Formats the feed's creation time as yyyy-MM-dd HH:mm:ss in the device's default
				// time zone.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Timestamp now = new Timestamp(feed.getCreateTime());
				String str = df.format(now);
				model.setCreateTime(str);
				model.setUnCommitCount(app.getClassList().get(0).getStudentCount());
				model.setUnAppraiseCount(0);
				if(!StringUtils.isEmpty(feed.getDeadline())){
					model.setDeadLine(feed.getDeadline());
				}else {
					model.setDeadLine(null);
				}
				model.setIsAssign(homeworkAssignGetModel.getIsAssign());
				mHomeworkModelList.add(0, model);
				mAdapter.notifyDataSetChanged();
				break;
			// Asks the server whether this user may assign homework for a subject. The subject
			// code defaults to "01" when the event carries no SubjectModel or it has an empty id.
			case EventsConfig.GET_HOMEWORK_ASSIGN_STATE_STUDENT://作业权限请求
				if(!Util.isNetOn()){
					NetAlertEnum.NO_NET.showToast();
					return;
				}
				if (CollectionUtils.isEmpty(app.getClassList())) {
					UIhelper.showClassListException(getActivity());
					return;
				}
				// Any open subject dialog is closed before the request goes out.
				DialogUtil.cancelDialog(mSubjectDialog);
				RequestParams params = new RequestParams();
				params.put("userId", app.getCurrentUser().getUserId());
				params.put("classIds", app.getClassList().get(0).getClassId());
				params.put("roleName", app.getCurrentUser().getRoleName());
				String subject = "01";
				SubjectModel subjectModel = (SubjectModel) event.getData();
				if (subjectModel != null && !StringUtils.isEmpty(subjectModel.getSubjectId())) {
					subject = subjectModel.getSubjectId();
				}
				params.put("subject", subject);
				app.getClient().post(app, UrlConfig.getHomeworkAssignState,params,new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						NetAlertEnum.showHttpFailureToast(statusCode);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						 // state starts at -1, so a response that cannot be parsed falls through
						 // to the final waiting message.
						 int state = -1;
						 String name = "";
						 String roleName = "";
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							state = jsonObject.getInt("statusCode");
							String result = jsonObject.getString("result");
							JSONObject object = new JSONObject(result);
							name = object.getString("userName");
							roleName = object.getString("roleName");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// State 0 opens HomeworkArrangeView for a result, with the first class id,
						// the hangupIds parsed by Gson, and the same subject rule as above.
						if (state == 0) {
							HomeworkRequestAssignState homeworkAssignState = (new Gson()).fromJson(responseString,HomeworkRequestAssignState.class);
							Intent intent = new Intent();
							intent.setClass(getActivity(), HomeworkArrangeView.class);
				            SubjectModel subjectModel = (SubjectModel) event.getData();
			    		    String subjectid = subjectModel != null ? subjectModel.getSubjectId() : null;
			    		    if(subjectid == null || subjectid.equals("")){
			    		    	subjectid = "01";
			    		    }
			    		    intent.putExtra("subject",subjectid);
							if (CollectionUtils.isEmpty(app.getClassList())) {
								UIhelper.showClassListException(getActivity());
							} else {
								ArrayList<String> classIds = new ArrayList<String>();
								classIds.add(app.getClassList().get(0).getClassId());
								intent.putExtra("classIds", classIds);
								intent.putExtra("hangupIds", homeworkAssignState.getResult());
								intent.putExtra("isStudent", true);
								intent.putExtra("fromList", true);
								startActivityForResult(intent, ADD_HOMEWORK_REQUESTCODE);
							}
						}else if(state == -4002){
							ToastUtil.showNoticeToast(app,getResources().getString(R.string.homework_allow_subsuite));
						}else if(state == -4031){
							ToastUtil.showNoticeToast(app,getResources().getString(R.string.homework_allow_subsuite));
						}else {
							// For any other state, the message names who is currently creating
							// homework when userName is present. The "teacher" role gets the
							// teacher wording, and any other role gets the classmate wording.
							String str ="老师正在创建作业,稍后就可以直接提交作业!";
							
							if(!StringUtils.isEmpty(name)){
								if(roleName.equals("teacher")){
									str = name+"老师正在创建作业,稍后就可以直接提交作业!";
								}else{
									str = name+"同学正在代发作业,稍后就可以直接提交作业!";
								}
							}
							ToastUtil.showNoticeToast(app,str);
						}
					}
				 });
				break;
			default:
				break;
		}
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the bus and closes the subject dialog, so no event or dialog outlives
		// the fragment.
		EventBus.getDefault().unregister(this);
		DialogUtil.cancelDialog(mSubjectDialog);
	}
	
	/**
	 * 按钮点击事件准备
	 */
	public void buttonClick(View v){
		v.getId();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		JudeParentCreateCroupStatus.getParentCreateGroupStatus(app);
		// Redraws the current rows without refetching them. mAdapter is null until the view has
		// been created.
		if(mAdapter != null)mAdapter.notifyDataSetChanged();
		// Shows a tip whenever the settings report that the user has no class.
		if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
			CommonUtil.showTipWhileStudentHasNoClass(getContext());
		}
	}
}
