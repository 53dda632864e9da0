/*
 * Drives a teacher's class contact screen: it loads the teacher's classes and students, lets the
 * teacher switch class and sort students, and posts praise or criticism for one student or for a
 * batch. Class data is fetched over HTTP, parsed into contactList, copied into studentList for the
 * list adapter, and cached in SharedPreferences so the screen can fill before the network answers.
 * Appraise templates load the same way into praiseItems and critismItems, and the one shared
 * dialog copies whichever set it needs into appraiseItems. Picking a template or returning from
 * the custom-edit activity ends in addEvaluate or addMuchEvaluate, whose success handlers update
 * counts in place and build the share text that goSendShare sends on.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.iflytek.JXTMain;
import com.iflytek.eclass.adapters.ContactAdapter;
import com.iflytek.eclass.adapters.ContactClassAdapter;
import com.iflytek.eclass.adapters.EvaluateAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.AppraiseItemModel;
import com.iflytek.eclass.models.ClazzStudentModel;
import com.iflytek.eclass.models.StudentGetModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.EvaluateDefineActivity;
import com.iflytek.eclass.views.HomepageSendShareActivity;
import com.iflytek.eclass.views.dialogs.ContactSuccessDialog;
import com.iflytek.eclass.views.dialogs.EditMultiLineDialog;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.iflytek.utilities.xListView.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class ContactFragment extends BaseFragment {

	/**
	 * Preference key in the default SharedPreferences that records whether the one-time guide
	 * popup on the dialog's edit button has been shown.
	 */
	public static String IS_EVALUATE_FIRST_SHOW = "is_evaluate_first_show";
	/**
	 * Intent extra key under which goSendShare passes the built appraise text to the share screen.
	 */
	public static String SHARE_CONTENT = "share_content";

	/**
	 * Also used as the name of the private preference file that holds the cached class and
	 * appraise JSON.
	 */
	private static String TAG = "ContactFragment";
	
	/**
	 * Message code that myHandler handles by clearing the transient praise and criticism flags on
	 * every student.
	 */
	private static final int REFRESH_ANIMA = 0;
	
	private Activity parentActivity;
	private View fragmentview; //主界面view
	private View headerView;
	public TextView classNameView;		//班级名称显示View
	public PopupWindow classSelectionWindow;	//班级选择弹出窗口
	public ImageView class_img;
	public boolean classesIsShowing;	
	private LinearLayout classSelectionBtn;
	public ContactAdapter contactAdapter;
	private ContactClassAdapter classAdapter;
	private XListView contactListView;
	private TextView classOutside;
	private Context context;
	private EClassApplication app;
	
	/**
	 * Id of the appraise template chosen in the dialog; -1 means nothing is chosen, and the
	 * confirm button needs a value above 0.
	 */
	public int evaluateAppraiseId = -1;
	public String evaluateAppraiseName = "";
	private List<ClazzStudentModel> contactList;		//老师管理的班级的学生
	private SharedPreferences sp;
	
	private List<AppraiseItemModel> praiseItems;		//表扬List
	private List<AppraiseItemModel> critismItems;		//批评List
	private List<AppraiseItemModel> appraiseItems;		//老师点评列表
	
	private View evaluateDialogView;		//老师点评弹出框View
	private Dialog appraiseDialog;
	private EvaluateAdapter evaluateAdapter;
	private GridView evaluateGridView;
	private LinearLayout evaluateMuchLay;		//老师批量点评布局
	private LinearLayout evaluateMuchTemplet;		//老师批量点评左侧布局
	private LinearLayout evaluateMuchAppraise;	//老师批量点评表扬布局
	private LinearLayout evaluateMuchCriti;		//老师批量点评批评布局
	private TextView evaluateTxt;		//老师点评文字提示
	private TextView evaluate_no_data;
	
	public boolean isEvaluateMuch;		//是否老师批量点评
	private boolean hasLoadedEvaluate = false;
	private boolean evaluateIsPraise;		//当前点评对话框是否为表扬
	
	public List<StudentGetModel> studentList;		//学生显示List
	/**
	 * Holds the same parsed class models as contactList after each parse, kept as a separate list
	 * instance.
	 */
	public List<ClazzStudentModel> initData = new ArrayList<ClazzStudentModel>();		//点评后刷新数据
	/**
	 * 0 keeps the class's stored order, 1 sorts by up count and 2 by down count; sortStudentList
	 * reads it.
	 */
	public int sortIndex = 0;	//排序类型：姓名、炫秀、吐槽
	public String className = "";	//刷新时需要向后台发送的班级名称参数
	public String classId = "";		//刷新时需要向后台发送的班级Id参数
	/**
	 * Index into contactList of the shown class; ContactListFromJson and sortStudentList read it
	 * without a bounds check, and goSendShare and showEvalSuccessDialog use it on
	 * app.getClassList().
	 */
	public int classIndex = 0;		//班级显示顺序
	private String studentNames = "";		//学生姓名列表
	public int evaluateAppraiseType;		//老师点评类型
	
	private EditMultiLineDialog mEditMultiLineDialog; 		//点评输入框
	private ContactSuccessDialog mSuccessDialog;		//点评成功框
	
	/**
	 * Set by showDialog; the value "much" marks a batch appraise rather than a real student id.
	 */
	String mStudentId; //点评学生Id
	String mStudentName; //点评学生名字
	/**
	 * Filled by showEvalSuccessDialog and read by goSendShare, so the share button only has text
	 * after a success dialog has been built.
	 */
	String mEvaluateContent; //点评的内容

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = activity;
		// The lists are created once here and then only cleared and refilled, because the adapters
		// built in onCreateView keep these same list objects; assigning new lists would leave the
		// adapters showing stale data.
		contactList = new ArrayList<ClazzStudentModel>();
		studentList = new ArrayList<StudentGetModel>();
		praiseItems = new ArrayList<AppraiseItemModel>();
		critismItems = new ArrayList<AppraiseItemModel>();
		appraiseItems = new ArrayList<AppraiseItemModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the whole screen in a fixed order: views, listeners, adapters, cached data, then
		// the network requests.
		fragmentview = inflater.inflate(R.layout.contact_fragment, container, false); 

		context = inflater.getContext();
		app = (EClassApplication)context.getApplicationContext();
		
		// Private preference file named after TAG; cache keys inside it are prefixed with the
		// current user id so different accounts keep separate caches.
		sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		headerView = fragmentview.findViewById(R.id.list_header_view);
		classNameView = (TextView) fragmentview.findViewById(R.id.currClass);		//班级名称
		class_img = (ImageView) fragmentview.findViewById(R.id.class_img_tab);
		classSelectionBtn = (LinearLayout) fragmentview.findViewById(R.id.contactbtn); //班级选择按钮区域
		contactListView = (XListView) fragmentview.findViewById(R.id.contact_list);		//学生列表
		// Pull-to-refresh reloads the class list; load-more stays off because the whole list comes
		// back in one response.
		contactListView.setPullRefreshEnable(true);
		contactListView.setPullLoadEnable(false);
		
		evaluateTxt = (TextView) fragmentview.findViewById(R.id.evaluate_much_txt); 		//点评 文字提示
		evaluateMuchLay = (LinearLayout) fragmentview.findViewById(R.id.evaluate_much);			//老师批量点量
		evaluateMuchTemplet = (LinearLayout) fragmentview.findViewById(R.id.evaluate_much_temp);		//老师批量点评取消
		evaluateMuchAppraise = (LinearLayout) fragmentview.findViewById(R.id.evaluate_much_appraise);		//老师批量点评表扬
		evaluateMuchCriti = (LinearLayout) fragmentview.findViewById(R.id.evaluate_much_criti);		//老师批量点评批评
		
		// Toggles between single and batch appraise mode; refreshContactAdapter then clears every
		// selection so a mode switch never carries old checks over.
		evaluateMuchLay.setOnClickListener(new OnClickListener() {		//老师点评按钮监听
			public  void onClick(View view) {
				if(isVisible()){
					if(Util.isNetOn()){
						if(!isEvaluateMuch){		//切换到批量点评模式
							setEvaluateCancelLay();
						}else{		//切换到单个点评模式
							setEvaluateMuchLay();
						}
						refreshContactAdapter();		//刷新学生列表
					}else{
						NetAlertEnum.NO_NET.showToast();
					}
				}
			}
		});
		evaluateMuchAppraise.setOnClickListener(new OnClickListener() {		//批量点评表扬
			public void onClick(View view) {
				if(isHasSelected()){
					showDialog(true, -1, "much", "");
				}else{
					ToastUtil.showNoticeToast(context,getResources().getString(R.string.evaluate_much_tip)); 
				}
			}
		});
		evaluateMuchCriti.setOnClickListener(new OnClickListener() {		//批量点评批评	
			public void onClick(View view) {
				if(isHasSelected()){
					showDialog(false, -1, "much", "");	
				}else{
					ToastUtil.showNoticeToast(context,getResources().getString(R.string.evaluate_much_tip)); 
				}
			}
		});
		
		classesIsShowing = false;
		isEvaluateMuch = false;
		
		// In batch mode a pull only stops the refresh animation, because reloading would replace
		// studentList and lose the teacher's selections.
		contactListView.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				headerView.setVisibility(View.GONE);
				if(!isEvaluateMuch){
					getContactListAsync();
				}else{
					contactListView.stopRefresh();
				}
			}
			
			public void onLoadMore() {
				
			}
		});
		// Must run before the cache is read below, because it creates classAdapter and
		// ContactListFromJson's caller notifies that adapter.
		classSelectionWindow = createClassSelectionWindow(fragmentview,0);		//创建班级选择菜单
		classSelectionBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(Util.isNetOn()){
					changePopupWindow(view, classSelectionWindow, true);
				}else{
					NetAlertEnum.NO_NET.showToast();
				}
			}
		});
		
		// Created before the cache parse, since ContactListFromJson calls
		// contactAdapter.notifyDataSetChanged.
		contactAdapter = new ContactAdapter(parentActivity,this,studentList);
		contactListView.setAdapter(contactAdapter);
		
		// "**NO CONTENT**" is the sentinel default meaning no cached class list; with a cache the
		// list fills at once and the header stays hidden, and without one the header is shown
		// until getContactListAsync's callbacks hide it.
		String cache = sp.getString(app.getCurrentUser().getUserId()+"_contact_class", "**NO CONTENT**");
		if(!cache.equals("**NO CONTENT**")){
			headerView.setVisibility(View.GONE);
			try{
				ContactListFromJson(cache);	//班级列表信息
				classAdapter.notifyDataSetChanged();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			headerView.setVisibility(View.VISIBLE);
		}
		// Runs even when the cache was used, so the server copy replaces the cached one.
		getContactListAsync();
		
		// The appraise dialog view is inflated once and reused; showDialog only refills its texts,
		// list and listeners.
		evaluateDialogView = parentActivity.getLayoutInflater().inflate(R.layout.evaluate_dialog, null);
		initEvaluateDialog();		//设置点评对话框的坐标&显示效果
		evaluate_no_data = (TextView) evaluateDialogView.findViewById(R.id.evaluate_no_data);
		evaluateAdapter = new EvaluateAdapter(parentActivity,appraiseItems,this);		//点评
		evaluateGridView = (GridView) evaluateDialogView.findViewById(R.id.evaluate_list);
		evaluateGridView.setAdapter(evaluateAdapter);
		// Preloads the appraise templates; if it fails, showDialog tries again because
		// hasLoadedEvaluate stays false.
		getEvaluateAsync();
		
		fragmentview.findViewById(R.id.backV).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		//返回
		fragmentview.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// The three sort tabs set sortIndex, re-sort, scroll to the top and show only the
		// underline under the chosen tab.
		TextView sort_by_name = (TextView) fragmentview.findViewById(R.id.by_name);  //按姓名排序
		TextView praise_tv = (TextView) fragmentview.findViewById(R.id.by_praise);		//按炫秀排序
		TextView critism_tv = (TextView) fragmentview.findViewById(R.id.by_crtism);		//按吐槽排序
		final View leftBL = fragmentview.findViewById(R.id.leftLine); 
		final View centerBL = fragmentview.findViewById(R.id.centerLine);
		final View rightBL = fragmentview.findViewById(R.id.rightLine);
		
		sort_by_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortIndex = 0;		//按姓名排序
				sortStudentList();
				contactAdapter.notifyDataSetChanged();
				contactListView.scrollTo(0, 0);
				centerBL.setVisibility(View.GONE);
				rightBL.setVisibility(View.GONE);
				leftBL.setVisibility(View.VISIBLE);
			}
		});
		
		praise_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortIndex = 1;
				sortStudentList();
				contactAdapter.notifyDataSetChanged();
				contactListView.scrollTo(0, 0);
				centerBL.setVisibility(View.VISIBLE);
				rightBL.setVisibility(View.GONE);
				leftBL.setVisibility(View.GONE);

			}
		});
		
		critism_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortIndex = 2;
				sortStudentList();
				contactAdapter.notifyDataSetChanged();
				contactListView.scrollTo(0, 0);
				rightBL.setVisibility(View.VISIBLE);
				centerBL.setVisibility(View.GONE);
				leftBL.setVisibility(View.GONE);
			}
		});
		return fragmentview;
	}
	
	/**
	 * 点评对话框的坐标 & 样式
	 */
	private void initEvaluateDialog(){
		// Builds the single appraise dialog reused by every showDialog call, full width and sized
		// to its content.
		appraiseDialog = new Dialog(parentActivity,R.style.transparentFrameWindowStyle);		//创建对话框
		appraiseDialog.setContentView(evaluateDialogView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		//对话框
		Window window = appraiseDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); //对话框动画
		WindowManager.LayoutParams wl = window.getAttributes();		//布局管理器

		wl.x = 0;
		// The vertical offset is set to the full display height, so the dialog sits at the bottom
		// edge of the screen.
		wl.y = parentActivity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		appraiseDialog.onWindowAttributesChanged(wl);
		appraiseDialog.setCanceledOnTouchOutside(true);		//触摸区域以外对话框消失
	}
	
	
	/**
	 * 设置【批量评价】的TXT & 布局
	 */
	public void setEvaluateMuchLay(){
		// Leaves batch mode; the class switcher is re-enabled only when there is more than one
		// class to switch to.
		isEvaluateMuch = false;
		evaluateTxt.setText(getResources().getString(R.string.contact_fragment_evaluate));		//设置点评文字
		evaluateMuchTemplet.setVisibility(View.GONE);		//批量点评 布局
		
		/*当班级列表>1时*/
		if(contactList.size() > 1){
			class_img.setVisibility(View.VISIBLE);
			classSelectionBtn.setClickable(true);
		}else{
			class_img.setVisibility(View.GONE);
			classSelectionBtn.setClickable(false);
		}
	}
	
	/**
	 * 设置【取消】的TXT & 布局
	 */
	public void setEvaluateCancelLay(){
		// Enters batch mode and locks the class switcher so the selected students cannot change
		// class under the teacher.
		isEvaluateMuch = true;
		evaluateTxt.setText("取消");
		evaluateMuchTemplet.setVisibility(View.VISIBLE);
		classSelectionBtn.setClickable(false);
	}
	
	
	/**
	 * 刷新学生列表
	 */
	public void refreshContactAdapter(){
		// Clears selection and both transient appraise flags on every shown student, then redraws.
		for(int i = 0; i < studentList.size(); i++){
			studentList.get(i).setSelected(false);
			studentList.get(i).setCriticism(false);
			studentList.get(i).setPraise(false);
		}
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化【我的班级】
	 */
	private void getContactListAsync() {
		//判断网络状态
		if(!Util.isNetOn()){
			// Each guard returns without touching the refresh state, so a pull started while
			// offline relies on other code to stop its animation.
			NetAlertEnum.NO_NET.showToast();			//提示无网络
			return;
		}
		
		if(TextUtils.isEmpty(app.getCurrentUser().getUserId())){
			return;
		}
		final RequestParams params = new RequestParams();
		params.add("userId", app.getCurrentUser().getUserId());
		params.add("roleName", app.getCurrentUser().getRoleName());
		String url = UrlConfig.CLASSES_STUDENTS_URL;
		// A null token for this URL aborts the request with an error toast.
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
			return;
		}

		app.getClient().get(getActivity(),url, params, new TextHttpResponseHandler() {
			
			@SuppressWarnings("deprecation")
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				contactListView.stopRefresh();		//利用onFailure回调函数刷新班级列表
				if(headerView.getVisibility() == View.VISIBLE){		//刷新学生所在的班级
					headerView.setVisibility(View.GONE);
				}
				NetAlertEnum.showHttpFailureToast(statusCode);		//班级列表更新出错
			}
			
			@SuppressWarnings("deprecation")
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				contactListView.stopRefresh();
				if(headerView.getVisibility() == View.VISIBLE){
					headerView.setVisibility(View.GONE);
				}
				try {
					// Parsing comes before caching, so a response that fails to parse throws into
					// the catch and is never written to the cache.
					ContactListFromJson(responseString);	//班级信息的json解析
					//班级列表写缓存
					sp.edit().putString(app.getCurrentUser().getUserId()+"_contact_class", responseString).commit();
					classAdapter.notifyDataSetChanged();
					// The adapter's popup is shown only while this fragment is visible and
					// dismissed while it is hidden, matching onHiddenChanged.
					if(isHidden()){	//dissmissModelStudent界面
						contactAdapter.dismissPop();
					}else{			//showModelStudnetPop界面
						contactAdapter.showPop();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}	
	
	/**
	 * 【我的班级】列表的解析----列表
	 * @param jsonString json字符串
	 */
	private void ContactListFromJson(String jsonString) {
		// Expects a JSON array of class models, each carrying its students; the date format
		// matches "yyyy-MM-dd HH:mm:ss" strings in the payload.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		List<ClazzStudentModel> temp = gson.fromJson(jsonString, new TypeToken<List<ClazzStudentModel>>() {}.getType());
		contactList.clear();
		contactList.addAll(temp);
		/*当班级列表大于1时*/
		if(contactList.size() > 1){
			// The selected flag is set only when there are several classes; with one class no flag
			// is set here.
			setClassSelectState(classIndex);
			class_img.setVisibility(View.VISIBLE);
			classSelectionBtn.setClickable(true);
		}else{	
			class_img.setVisibility(View.GONE);
			classSelectionBtn.setClickable(false);
		}
		
		initData.clear();
		initData.addAll(temp);
		
		//班级默认位置
		ClazzStudentModel classInfo = contactList.get(classIndex);
		className = classInfo.getClassName();
		classId = classInfo.getClassId();
		classNameView.setText(classInfo.getClassName());
		
		studentList.clear();
		// The shown students are copied from the selected class, then reordered by the current
		// sort.
		studentList.addAll(classInfo.getStudentList());
		sortStudentList();
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 班级选择弹出菜单创建
	 */
	private PopupWindow createClassSelectionWindow(View view, int selectedClass) {
		
		// Builds the class picker popup once; its list adapter shares contactList, so later parses
		// appear in it after a notify.
		View contentView = parentActivity.getLayoutInflater().inflate(R.layout.class_select_list, null);
		ListView classesList = (ListView) contentView.findViewById(R.id.class_list);
		classOutside = (TextView) contentView.findViewById(R.id.class_select_outside);
		classesList.setOnItemClickListener(new OnItemClickListener() {

			// Clicking a class copies that class's students into studentList, records the class as
			// current, re-sorts with the current sort, and closes the picker.
			public void onItemClick(AdapterView<?> adapterView, View view,	int position, long l) {
				classNameView.setText(contactList.get(position).getClassName());
				//班级切换的时候，动态调整
				List<StudentGetModel> studentListTemp = new ArrayList<StudentGetModel>();
				// Looks the class up by id, stopping at the first match, and copies its students
				// into a temporary list.
				for(ClazzStudentModel c : contactList){
					if(c.getClassId().equals(contactList.get(position).getClassId())){
						studentListTemp.addAll(c.getStudentList());
						break;
					}
				}
				setClassSelectState(position);
				// Later sorts and share actions read classIndex, so it must change together with
				// classId and className.
				classIndex = position;		//全局变量---学生管理界面切换班级的id
				classId = contactList.get(position).getClassId();
				className = contactList.get(position).getClassName();
				
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				classesIsShowing = false;
				
				studentList.clear();		//学生列表
				studentList.addAll(studentListTemp);
				sortStudentList();
				contactAdapter.notifyDataSetChanged();
				
				classSelectionWindow.dismiss();		//隐藏班级选择窗口
			}
		});

		classAdapter = new ContactClassAdapter(parentActivity, this,contactList);
		classesList.setAdapter(classAdapter);

		classOutside.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				classOutside.setVisibility(View.GONE);
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				classesIsShowing = false;
				classSelectionWindow.dismiss();
			}
		});
		
		// The popup fills the screen and is focusable, so touches outside the list reach the
		// outside view or the touch interceptor.
		PopupWindow clsSelPopupWindow = new PopupWindow(contentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		
		clsSelPopupWindow.setTouchable(true);
		clsSelPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Dismisses when a touch lands in the right quarter of the screen and above the
				// popup's top (negative y), which is where the header toggle sits; for a
				// 1080-pixel wide screen that is x above 810. Any touch resets the arrow icon and
				// classesIsShowing, and returning false lets the touch continue to the popup.
				if((event.getX()) > Util.getRealScreenSize()[0] * 0.75 && (event.getY()) < 0){
					classSelectionWindow.dismiss();
				}
				class_img.setBackgroundResource(R.drawable.group_ico_more_white);
				classesIsShowing = false;
				return false;
			}
		});
		clsSelPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background1));

		return clsSelPopupWindow;
	}

	/**
	 * 显示班级选择下拉窗口
	 */
	private void changePopupWindow(View view, PopupWindow win,
			boolean visibility) {
		// classesIsShowing flips the arrow between open and closed; the window is anchored under
		// the backV view, not under the view that was clicked.
		if (visibility) {
			if (win == classSelectionWindow) {
				if (!classesIsShowing) {
					class_img.setBackgroundResource(R.drawable.group_ico_packup_white);
					classesIsShowing = true;
				} else {
					class_img.setBackgroundResource(R.drawable.group_ico_more_white);
					classSelectionWindow.dismiss();
					classesIsShowing = false;
				}
				classOutside.setVisibility(View.VISIBLE);
				view = fragmentview.findViewById(R.id.backV); //弹出窗口依附在此view下面
				win.showAsDropDown(view, 0, 0);
			}
		} else {
			win.dismiss();
		}
	}
	
	/**
	 * 学生列表排序
	 */
	public void sortStudentList(){
		// Does nothing when there are no classes or the current class has no students, so sort
		// taps on an empty class are ignored.
		if(contactList.size() > 0 && contactList.get(classIndex).getStudentList().size() > 0){		//班级、学生列表排序
			if(sortIndex == 0){		//名字排序
				// Sort 0 does no comparing: it restores the order held in the class model and
				// clears both transient flags.
				List<StudentGetModel> result = contactList.get(classIndex).getStudentList();
				studentList.clear();
				for(StudentGetModel s : result){
					s.setPraise(false);
					s.setCriticism(false);
				}
				studentList.addAll(result);
			}else{		//炫秀、吐槽排序
				// Selection sort on studentList: each outer pass picks the unpicked student with
				// the highest count, and flags marks picked indexes. A strict greater-than keeps
				// ties in their current order; counts 2, 5, 5, 1 give indexes 1, 2, 0, 3. Starting
				// max at -1 lets a count of 0 still be picked.
				List<StudentGetModel> result = new ArrayList<StudentGetModel>(); 
				long max = -1;
				int number = -1;
				boolean[] flags = new boolean[studentList.size()];
				for(int i = 0; i < studentList.size(); i++){
					for(int j = 0; j < studentList.size(); j++){
						long upCount = 0;
						if(sortIndex == 1){		//炫秀数
							upCount = studentList.get(j).getUpCount();
						}else{					//吐槽数
							upCount = studentList.get(j).getDownCount();
						}
						if(!flags[j]){		//flag[j]=false
							if(upCount > max){
								max = upCount;
								number = j;
							}
						}
					}
					flags[number] = true;
					max = -1;
					result.add(studentList.get(number));
				}
				// The sorted copy replaces studentList's contents, so the adapter, which holds
				// this same list, shows the new order after a notify.
				studentList.clear();
				for(StudentGetModel s : result){		//清除炫秀、吐槽状态
					s.setPraise(false);
					s.setCriticism(false);
				}
				studentList.addAll(result);
			}
		}
	}
	

	/**
	 * 显示自定义对话框
	 */
	public void showDialog(final boolean isPraise, final int position, final String studentId, final String studentName){
		// studentId "much" routes the confirm button to the batch request; otherwise it names the
		// single student, and studentName is used in the success text.
		mStudentId = studentId;
		mStudentName = studentName;
		
		ProgressBar bar = (ProgressBar) evaluateDialogView.findViewById(R.id.progress);
		LinearLayout evaluate_sure = (LinearLayout) evaluateDialogView.findViewById(R.id.evaluate_sure);
		TextView evaluate_cancel = (TextView) evaluateDialogView.findViewById(R.id.evaluate_cancel);
		final LinearLayout evaluate_say = (LinearLayout) evaluateDialogView.findViewById(R.id.evaluate_say);
		// Posted 100 ms ahead, so it runs after appraiseDialog.show() below and the guide popup
		// can anchor to the visible edit button; the preference flag limits the guide to the first
		// time.
		evaluate_say.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				if(sp.getBoolean(IS_EVALUATE_FIRST_SHOW, true)){
					PopupwindowUtil.showPopupwindow(context, R.drawable.popwindow_up_right, R.string.guide_free_edit, 5, evaluate_say);
					sp.edit().putBoolean(IS_EVALUATE_FIRST_SHOW, false).commit();
				}
			}
		}, 100);
		TextView evaluate_txt = (TextView) evaluateDialogView.findViewById(R.id.evaluate_txt);
		ImageView evaluate_img = (ImageView) evaluateDialogView.findViewById(R.id.evaluate_img); 

		//点评时清除前一点评的状态
		for(int i = 0; i < appraiseItems.size(); i++){
			appraiseItems.get(i).setSelected(false);
		}
		evaluateAppraiseId = -1;
		appraiseItems.clear();
		
		// Remembered so a late getEvaluateAsync success fills the open dialog with the matching
		// set.
		evaluateIsPraise = isPraise;
		if(isPraise){		//如果表扬
			appraiseItems.addAll(praiseItems);
			evaluate_txt.setText(getResources().getString(R.string.contact_fragment_praise));
			evaluate_img.setImageResource(R.drawable.comm_title);
		}else{
			appraiseItems.addAll(critismItems);
			evaluate_txt.setText(getResources().getString(R.string.contact_fragment_criti));
			evaluate_img.setImageResource(R.drawable.criti_title);
		}
		
		// Listeners are set again on every call because they capture this call's isPraise and
		// studentId.
		evaluate_say.setOnClickListener(new OnClickListener() {			//老师点评
			@Override
			public void onClick(View arg0) {
				evaluateEdit(isPraise);
			}
		});
		
		evaluate_sure.setOnClickListener(new OnClickListener() {			//老师点评确定按钮
			public void onClick(View view) {
				if(Util.isNetOn()){
					// The id must be above 0; it is set through the public evaluateAppraiseId
					// field, not by this method.
					if(evaluateAppraiseId > 0){				//设置老师点评总类
						if(!studentId.equals("much")){
							addEvaluate(evaluateAppraiseType, evaluateAppraiseId);			//添加点评
						}else{
							addMuchEvaluate(evaluateAppraiseType, evaluateAppraiseId);
						}
					}else{
						ToastUtil.showNoticeToast(parentActivity,getResources().getString(R.string.evaluate_empty)); 
					}
				}else{
					NetAlertEnum.NO_NET.showToast();
				}
			}
		});
		
		evaluate_cancel.setOnClickListener(new OnClickListener() {		//关闭对话框	
			public void onClick(View view) {
				appraiseDialog.dismiss();
			}
		});
		
		appraiseDialog.show();
		// Retries loading the templates if the earlier load failed; a success fills the dialog
		// while it is open.
		if(!hasLoadedEvaluate){
			getEvaluateAsync();
		}
	}
	
	/**
	 * 编辑评价
	 */
	public void evaluateEdit(boolean isPraise){		//老师点评
		// Opens the custom appraise editor with the current templates as parallel name and id
		// lists; type 3 with request code 1 means praise, type 4 with code 2 means criticism, and
		// onActivityResult switches on those codes.
		Intent intent = new Intent(parentActivity,EvaluateDefineActivity.class);
		intent.putExtra("ownnerId", app.getCurrentUser().getUserId());
		if(isPraise){
			intent.putExtra("type", 3);
			String[] items = new String[praiseItems.size()];
			ArrayList<Integer> itemsId = new ArrayList<Integer>();
			for(int i = 0; i < praiseItems.size(); i++){
				items[i] = praiseItems.get(i).getAppraiseName();
				itemsId.add(praiseItems.get(i).getAppraiseId());
			}
			intent.putExtra("items", items);
			intent.putExtra("itemsId", itemsId);
			startActivityForResult(intent, 1);
		}else{
			intent.putExtra("type", 4);
			String[] items = new String[critismItems.size()];
			ArrayList<Integer> itemsId = new ArrayList<Integer>();
			for(int i = 0; i < critismItems.size(); i++){
				items[i] = critismItems.get(i).getAppraiseName();
				itemsId.add(critismItems.get(i).getAppraiseId());
			}
			intent.putExtra("items", items);
			intent.putExtra("itemsId", itemsId);
			startActivityForResult(intent, 2);
		}
	}
	
	
	/**
	 * Sends the appraise with the current evaluateAppraiseType, to all selected students in batch
	 * mode or to mStudentId otherwise.
	 */
	public void evaluateCallback(int appraiseId){
		if(!isEvaluateMuch){
			addEvaluate(evaluateAppraiseType, appraiseId);			//添加学生点评信息
		}else{
			addMuchEvaluate(evaluateAppraiseType, appraiseId);		//批量添加学生点评
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// A null result means the editor returned nothing, so templates and the dialog stay
		// unchanged.
		if(data == null){
			return;
		}
		
		Bundle bundle = data.getExtras();
		boolean hasEvaluate = bundle.getBoolean("has_evaluate",false);
		bundle.getBoolean("has_add_to_templ",false);
		ArrayList<String> definedAppraise = bundle.getStringArrayList("defined_appraise_item");
	    final ArrayList<Integer> appraiseTemp = bundle.getIntegerArrayList("defined_appraise_list");
	    // Sorts the returned deleted indexes in ascending order by numeric value; the removal
	    // loops below test each index in turn, so the result is logged in order.
	    Collections.sort(appraiseTemp, new Comparator() {
			public int compare(Object object1, Object object2) {
				return new Double((Integer) object1).compareTo(new Double((Integer)object2));
			}
		});  
	    LogUtil.debug("apppraise", appraiseTemp.toString());

	   
	    // Template changes are applied only when items were added or deleted; otherwise only the
	    // appraise result is handled.
	    if(definedAppraise.size() > 0 || appraiseTemp.size() > 0){		//自定义评论内容
	    	Gson gson = new Gson();
			switch (requestCode) {
			
			case 1:
				// Deletes by original index while the list shrinks: count is the number already
				// removed, so j - count is the item's current position. Deleting {1, 3} from five
				// items removes position 1, then position 2, which held original item 3. Deleting
				// the selected item also clears the chosen id.
				int count = 0;
				int size = praiseItems.size();
				for(int j = 0; j < size; j++){
					if(appraiseTemp.contains(j)){
						//删除的是选中项时清除已选点评
						if(praiseItems.get(j - count).isSelected()) {
							evaluateAppraiseId = -1;
						}
						praiseItems.remove(j - count);
						count++;
					}
				}
				if(definedAppraise.size() > 0){
					// Each new template is inserted at the front, so the last one parsed ends up
					// first; it alone is marked selected, and the chosen id, name and type come
					// from it.
					for(int k = 0; k < definedAppraise.size(); k++){
						AppraiseItemModel r = gson.fromJson(definedAppraise.get(k), AppraiseItemModel.class);
						evaluateAppraiseId = r.getAppraiseId();
						evaluateAppraiseName = r.getAppraiseName();
						evaluateAppraiseType = r.getAppraiseType();
						praiseItems.add(0, r);
					}
					for(int i = 0; i < praiseItems.size(); i++){
						praiseItems.get(i).setSelected(i==0);
					}
				}
				// The dialog's list is rebuilt from the edited set so the grid shows the changes.
				appraiseItems.clear();
				appraiseItems.addAll(praiseItems);
				processEvalReturn(hasEvaluate, bundle, requestCode);
				break;
			case 2:
				// Same removal and insertion as the praise case, applied to the criticism
				// templates.
				count = 0;
				size = critismItems.size();
				for(int j = 0; j < size; j++){
					if(appraiseTemp.contains(j)){
						//删除的是选中项时清除已选点评
						if(critismItems.get(j - count).isSelected()) {
							evaluateAppraiseId = -1;
						}
						critismItems.remove(j - count);
						count++;
					}
				}
				if(definedAppraise.size() > 0){
					for(int k = 0; k < definedAppraise.size(); k++){
						AppraiseItemModel r = gson.fromJson(definedAppraise.get(k), AppraiseItemModel.class);
						evaluateAppraiseId = r.getAppraiseId();
						evaluateAppraiseName = r.getAppraiseName();
						evaluateAppraiseType = r.getAppraiseType();
						critismItems.add(0, r);
					}
					for(int i = 0; i < critismItems.size(); i++){
						critismItems.get(i).setSelected(i==0);
					}
				}
				appraiseItems.clear();
				appraiseItems.addAll(critismItems);
				processEvalReturn(hasEvaluate, bundle, requestCode);
				break;
			default:
				break;
			}

		}else{
			processEvalReturn(hasEvaluate, bundle, requestCode);
		}
	}
	
	/**
	 * Without an appraise, the dialog stays open and its grid is redrawn from the start; with one,
	 * the dialog closes and the returned content is sent.
	 */
	private void processEvalReturn(boolean hasEvaluate, Bundle bundle, int requestCode){
		if(!hasEvaluate){
			evaluateAdapter.notifyDataSetChanged();
			evaluateGridView.smoothScrollToPosition(0);
		}else{
			int appraiseId = bundle.getInt("define_appraiseId");
			evaluateAppraiseName = bundle.getString("define_content");
			
			appraiseDialog.dismiss();
			switch (requestCode) {
			case 1:
				// An id of -1 marks free text: the type becomes 3 or 4 (custom praise or
				// criticism) and id 0 is sent; any other id sends type 1 or 2 with that id.
				evaluateAppraiseType = (appraiseId == -1 ? 3 : 1);
				break;
			case 2:
				evaluateAppraiseType = (appraiseId == -1 ? 4 : 2);
				break;
			default:
				break;
			}
			evaluateCallback((appraiseId == -1 ? 0 : appraiseId));
		}
	}
	
	/**
	 * 【点评选项】列表显示
	 */
	private void getEvaluateAsync() {
		// Uses the same guards as getContactListAsync: network, user id and token.
		if(!Util.isNetOn()){
			NetAlertEnum.NO_NET.showToast();
			return;
		}
		
		if(TextUtils.isEmpty(app.getCurrentUser().getUserId())){
			return;
		}
		final RequestParams params = new RequestParams();
		params.add("userId", app.getCurrentUser().getUserId());
		
		String url = UrlConfig.APPRAISE_URL;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
			return;
		}
		
		app.getClient().get(getActivity(),url, params,new TextHttpResponseHandler() {
			
			public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
				// On failure the templates come from the user's cached JSON when there is one;
				// hasLoadedEvaluate stays false, so the next showDialog asks the server again.
				evaluateGridView.setVisibility(View.VISIBLE);
				String cache = sp.getString(app.getCurrentUser().getUserId()+"_evaluate_data", "**NO CONTENT**");
				if(!cache.equals("**NO CONTENT**")){
					Gson gson = new Gson();
					// The payload is a map from appraise kind to items: key 1 fills praise and
					// every other key fills criticism.
					Map<Integer, List<AppraiseItemModel>> temp = gson.fromJson(cache, new TypeToken<Map<Integer, List<AppraiseItemModel>>>() {}.getType());
					Iterator<Integer> iter = temp.keySet().iterator();
					while(iter.hasNext()){
						int key = iter.next();
						if(key == 1){
							praiseItems.clear();
							praiseItems.addAll(temp.get(key));
						}else{
							critismItems.clear();
							critismItems.addAll(temp.get(key));
						}
					}
				}else{
					// With no cache there are no templates, so the grid is swapped for the no-data
					// text.
					evaluate_no_data.setVisibility(View.VISIBLE);
					evaluateGridView.setVisibility(View.GONE);
				}
				NetAlertEnum.showHttpFailureToast(i);
			}
			
			
			public void onSuccess(int i, Header[] headers, String response) {
				evaluate_no_data.setVisibility(View.GONE);
				evaluateGridView.setVisibility(View.VISIBLE);
				try{
					Gson gson = new Gson();
					Map<Integer, List<AppraiseItemModel>> temp = gson.fromJson(response, new TypeToken<Map<Integer, List<AppraiseItemModel>>>() {}.getType());
					Iterator<Integer> iter = temp.keySet().iterator();

					while(iter.hasNext()){		//点评列表
						int key = iter.next();
						if(key == 1){
							praiseItems.clear();
							praiseItems.addAll(temp.get(key));
						}else{
							critismItems.clear();
							critismItems.addAll(temp.get(key));
						}
					}
					// Set only after a successful parse, which stops showDialog from reloading.
					hasLoadedEvaluate = true;
					//点评选项列表写缓存
					sp.edit().putString(app.getCurrentUser().getUserId()+"_evaluate_data", response).commit();
					// If the dialog opened before the data arrived, its list is refilled with the
					// set the dialog is showing.
					if(appraiseDialog.isShowing()){
						appraiseItems.clear();
						appraiseItems.addAll(evaluateIsPraise ? praiseItems : critismItems);
						evaluateAdapter.notifyDataSetChanged();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	/**
	 * 点评 --- 点评
	 * @param type 点评类型 (表扬or批评)
	 * @param appraiseId 点评Id
	 */
	private void addEvaluate(final int type, final int appraiseId) {
		// Closes the dialog before the token check, so a missing token leaves it closed with only
		// an error toast.
		appraiseDialog.dismiss();
		
		final RequestParams params = new RequestParams();
		params.add("studentId",mStudentId);
		params.add("teacherId",app.getCurrentUser().getUserId());
		params.add("type",""+type); // 赞 1, 踩 2, 自定义赞 3, 自定义踩 4
		params.add("appraiseItemId",""+appraiseId);
		params.add("appraiseItemName",evaluateAppraiseName);
		
		String url = UrlConfig.APPRAISE_ADD_URL;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
			return;
		}
		
		app.getClient().get(getActivity(),url, params, new TextHttpResponseHandler() {
			
			public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
				appraiseDialog.dismiss();
				ToastUtil.showErrorToast(context, "点评失败");
			}
			
			public void onSuccess(int i, Header[] headers, String response) {
				// Only the appraised student gets its total and daily count raised and one flag
				// set; types 2 and 4 count as criticism, 1 and 3 as praise, and every other
				// student's flags are cleared.
				for(StudentGetModel s : studentList){
					if(s.getUserId().equals(mStudentId)){
						switch (type) {
						case 2:
						case 4:
							s.setDownCount(s.getDownCount() + 1);
							s.setDayDown(s.getDayDown() + 1);
							s.setCriticism(true);		//是否吐槽
							s.setPraise(false);		//是否表扬
							break;
						case 1:
						case 3:
							s.setUpCount(s.getUpCount() + 1);
							s.setDayUp(s.getDayUp() + 1);
							s.setPraise(true);
							s.setCriticism(false);
							break;
						default:
							break;
						}
					}else{
						s.setPraise(false);
						s.setCriticism(false);
					}
				}
				contactAdapter.notifyDataSetChanged();
				// After 500 ms myHandler clears the flags set above.
				Message message = new Message();
				message.what = REFRESH_ANIMA;
				myHandler.sendMessageDelayed(message, 500);
				// The success dialog's close button only dismisses it; its share button opens the
				// share screen with the text this call builds.
				showEvalSuccessDialog(type,mStudentName,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				},new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goSendShare();
						dialog.dismiss();
					}
				});
			}
		});
		
	}
	
	/**
	 * 批量点评
	 * @param type 点评类型 (表扬or批评)
	 * @param appraiseId 点评Id
	 */
	private void addMuchEvaluate(final int type, final int appraiseId) {
		// Gathers the selected students from the shown list in display order; their ids and names
		// are joined with commas, so ids "a" and "b" are sent as "a,b" in one request.
		ArrayList<String> stuIds = new ArrayList<String>();
		ArrayList<String> stuNames = new ArrayList<String>();
		for(int j = 0; j < studentList.size(); j++){
			if(studentList.get(j).isSelected()){
				stuIds.add(studentList.get(j).getUserId());
				stuNames.add(studentList.get(j).getUserName());
			}
		}
		studentNames = StringUtil.join(stuNames, ","); 
		String studentIds = StringUtil.join(stuIds, ",");

		appraiseDialog.dismiss();
		
		final RequestParams params = new RequestParams();
		params.add("studentId",studentIds);
		params.add("teacherId",app.getCurrentUser().getUserId());
		params.add("type",""+type); // 赞 1, 踩 2, 自定义赞 3, 自定义踩 4
		params.add("appraiseItemId",""+appraiseId);
		// evaluateAppraiseName is whatever was last set, from the template pick or the edit
		// result.
		params.add("appraiseItemName",evaluateAppraiseName);
		
		String url = UrlConfig.APPRAISE_ADD_URL;
		if(app.getToken(url) == null) {
			ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
			return;
		}
		
		app.getClient().get(getActivity(),url, params, new TextHttpResponseHandler() {
			
			public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
				appraiseDialog.dismiss();
				ToastUtil.showErrorToast(context, "点评失败");
			}
			
			public void onSuccess(int i, Header[] headers, String response) {
				// Same count update as addEvaluate, applied to every selected student.
				for(StudentGetModel s : studentList){
					if(s.isSelected()){
						switch (type) {
						case 2:
						case 4:
							s.setDownCount(s.getDownCount() + 1);
							s.setDayDown(s.getDayDown() + 1);
							s.setCriticism(true);		//是否吐槽
							s.setPraise(false);		//是否表扬
							break;
						case 1:
						case 3:
							s.setUpCount(s.getUpCount() + 1);
							s.setDayUp(s.getDayUp() + 1);
							s.setPraise(true);
							s.setCriticism(false);
							break;
						default:
							break;
						}
					}else{
						s.setPraise(false);
						s.setCriticism(false);
					}
				}
				
				// A successful batch appraise leaves batch mode, as setEvaluateMuchLay does, but
				// keeps the selected flags on the students.
				isEvaluateMuch = false;
				if(contactList.size() > 1){
					class_img.setVisibility(View.VISIBLE);
					classSelectionBtn.setClickable(true);
				}else{
					class_img.setVisibility(View.GONE);
					classSelectionBtn.setClickable(false);
				}
				evaluateTxt.setText(getResources().getString(R.string.contact_fragment_evaluate));
				evaluateMuchTemplet.setVisibility(View.GONE);
				((JXTMain)context).showBottomTab();
				contactAdapter.notifyDataSetChanged();
				Message message = new Message();
				message.what = REFRESH_ANIMA;
				myHandler.sendMessageDelayed(message, 500);
				
				// studentNames holds the joined names, so the success text lists every appraised
				// student.
				showEvalSuccessDialog(type,studentNames,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				},new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goSendShare();
						dialog.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Opens the share screen with the text built in showEvalSuccessDialog and the class at
	 * classIndex in the application's class list; an empty class list shows an error instead.
	 */
	private void goSendShare(){
		Intent intent = new Intent();
		intent.setClass(context, HomepageSendShareActivity.class);		//跳转页面
		intent.putExtra(SHARE_CONTENT, mEvaluateContent);
		intent.putExtra("from_type", "from_share");
		if(CollectionUtils.isEmpty(app.getClassList())){
			UIhelper.showClassListException(context);
		}else{
			intent.putExtra("current_class_id",  app.getClassList().get(classIndex).getClassId());
			intent.putExtra("current_class_name", app.getClassList().get(classIndex).getClassName());
			context.startActivity(intent);
		}
	}
	
	/**
	 * 设置班级选中状态
	 * @param position 班级位置
	 */
	private void setClassSelectState(int position){
		for(int i = 0; i < contactList.size(); i++){
			if(i != position){
				contactList.get(i).setSelected(false);
			}else{
				contactList.get(i).setSelected(true);
			}
		}
	}
	
	Handler myHandler = new Handler() {

		// REFRESH_ANIMA clears both transient flags on all shown students; other message codes go
		// only to the base handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ANIMA:
				for(int i = 0; i < studentList.size(); i++){ 
					studentList.get(i).setCriticism(false);
					studentList.get(i).setPraise(false);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 检测是否有选中学生
	 * @return 是否有选中的学生
	 */
	private boolean isHasSelected(){
		boolean isSelected = false;
		for(int i = 0; i < studentList.size(); i++){
			if(studentList.get(i).isSelected()){
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}
	
	private void showEditMultiLineDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener){
		// Cancels any earlier instance first, so at most one multi-line dialog stays tracked in
		// the field.
		DialogUtil.cancelDialog(mEditMultiLineDialog);
		mEditMultiLineDialog = DialogUtil.createEditMultiLineDialog(getActivity(),title,lefttext,righttext,leftClickListener,rightClickListener,null);
		mEditMultiLineDialog.show();
	}
	
	private void showEvalSuccessDialog(int type,String studentName, DialogInterface.OnClickListener closeClickListener, DialogInterface.OnClickListener shareClickListener){
		//显示弹出框时窗口随软键盘平移
		parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		DialogUtil.cancelDialog(mSuccessDialog);
		mSuccessDialog = DialogUtil.createContSuccessDialog(getActivity(), closeClickListener, shareClickListener);
		mSuccessDialog.show();
		// The text uses the name of the last chosen or returned appraise.
		String appraisContent = evaluateAppraiseName;
		// With no class list the dialog is still shown but mEvaluateContent keeps its old value,
		// so sharing would send the earlier text.
		if(CollectionUtils.isEmpty(app.getClassList())){
			UIhelper.showClassListException(context);
			return;
		}
		String subjectName = app.getClassList().get(classIndex).getSubjectName();
		if(subjectName == null || subjectName == ""){
			subjectName = "";
		}else{
			subjectName = "(" + subjectName + ")";
		}
		// Types 1 and 3 build the praise text and every other type the criticism text: the first
		// format fills two placeholders with empty strings, the second inserts the student names,
		// then the appraise name in brackets and a closing phrase follow.
		if(type == 1 || type == 3){
			String ts = context.getResources().getString(R.string.contact_fragment_praise_add_contnet);
			String stu = context.getResources().getString(R.string.praise_success_perfor_content);
			String preText = String.format(ts, "", "");
			preText += String.format(stu, studentName);
			String text = preText + "[" + appraisContent + "]" + context.getResources().getString(R.string.contact_fragment_praise_contnet);;
			mEvaluateContent = ToDBC(text);
		}else{
			String ts = context.getResources().getString(R.string.contact_fragment_critism_add_contnet);
			String stu = context.getResources().getString(R.string.critism_success_perfor_content);
			String preText = String.format(ts, "", "");
			preText += String.format(stu, studentName);
			String text = preText + "[" + appraisContent + "]" + context.getResources().getString(R.string.contact_fragment_critism_success);;
			mEvaluateContent = ToDBC(text);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			contactAdapter.dismissPop();
		}else{
			contactAdapter.showPop();
		}
	}
	
	@Override
	public void onDestroy() {
		// Closes all three dialogs so none stays attached to a window after the fragment is gone.
		super.onDestroy();
		DialogUtil.cancelDialog(mEditMultiLineDialog);
		DialogUtil.cancelDialog(mSuccessDialog);
		if(appraiseDialog != null){
			appraiseDialog.dismiss();
		}
	}

	/**
	 * Converts full-width characters to their ASCII forms: 12288 becomes a space (32), and codes
	 * 65281 to 65374 are shifted down by 65248, so 65281 becomes 33 and 65374 becomes 126. Every
	 * other character is copied unchanged.
	 */
	private String ToDBC(String input) {  
       char[] c = input.toCharArray();  
       for (int i = 0; i< c.length; i++) {  
     if (c[i] == 12288) {  
        c[i] = (char) 32;  
     continue;  
    }
         if (c[i]> 65280&& c[i]< 65375)  
        c[i] = (char) (c[i] - 65248);  
       }  
       return new String(c);  
    }
	
	@Override
	public int onBackKeyPressed() {
		// Returns 0 when the back press was used to leave batch mode and clear selections, and -1
		// when this fragment did nothing with it.
		int result = -1;
		if(isEvaluateMuch) {
			setEvaluateMuchLay();		//设置点评布局
			refreshContactAdapter();		//获取学生列表
			result = 0;
		}
		return result;
	}
}
