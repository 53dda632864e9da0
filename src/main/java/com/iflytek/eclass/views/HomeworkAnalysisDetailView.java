/*
 * Shows a homework's per-class score report in a WebView that loads the bundled score.html page
 * and then calls its score_overview function with the score URL, a class id and the homework id.
 * onCreate reads the class list, homework id and start index from the intent, and builds the page
 * only when a token exists for the score URL. initClassSelectionView fills the class header and,
 * for more than one class, a popup list whose picks change currentClassIndex and call
 * score_overview again. buttonClick opens and closes that popup. Calls into the page go through
 * callJavaScript, and page errors come back through WebAppInterface, which is registered as
 * "Android".
 */
package com.iflytek.eclass.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.HomeworkClassListAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.ClazzListModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;

/**
 * 答题结果详情
 */
public class HomeworkAnalysisDetailView extends InsideActivity {

	//需要接收的3个参数

	public static final String EXTRA_CLASS_INFO = "EXTRA_CLASS_INFO";
	/**
	 * Read with getIntExtra, so callers must put an int; a missing value becomes the string "-1"
	 * in homeworkId.
	 */
	public static final String EXTRA_HOMEWORK_ID = "EXTRA_HOMEWORK_ID";
	public static final String EXTRA_CLASS_INDEX = "EXTRA_CLASS_INDEX";
	private EClassApplication app; // 平台应用实例
	private WebView mWebView;
	private LinearLayout class_button; // 班级选择锁定按钮
	private ImageView class_img;
	private TextView class_name;

	private TextView classOutside; // 在屏幕上显示的class_list外的区域

	private ClazzListModel classListModel;
	/**
	 * Index into classListModel's class list of the class being shown; the page-load callback, the
	 * list adapter and the item click handler all read or change it.
	 */
	private int currentClassIndex = 0;
	private PopupWindow classSelectionWindow; // classList的Dialog
	private ListView classpopListView; // 班级选择列表

	private String homeworkId;
	/**
	 * True while the popup counts as open; decides which icon class_img shows and whether a
	 * class_button click opens or closes the popup.
	 */
	private boolean classesIsShowing;
	private HomeworkClassListAdapter classpopAdapter;
	/**
	 * Base URL sent to score_overview as its first argument; also the key used to look up
	 * appToken.
	 */
	private String scoreUrl=UrlConfig.getUrlPreParams(UrlConfig.HomeWorkBaseConfig, null);
	private String appToken;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int version = android.os.Build.VERSION.SDK_INT;
		// API 17 is Android 4.2; below it the activity shows a notice and finishes without
		// inflating any layout.
		if(version < 17){
			// JS安全性, javascriptInterface方法JSBridge中可能存在安全漏洞4.2以下的系统中才能注册通过。
			ToastUtil.showNoticeToast(this, R.string.JS_SAFETY_NOTICE);
			finish();
		}else {
			setContentView(R.layout.homework_midea_report);
			Intent arg = getIntent();
			classListModel= (ClazzListModel) arg.getSerializableExtra(EXTRA_CLASS_INFO);
			homeworkId=String.valueOf(arg.getIntExtra(EXTRA_HOMEWORK_ID, -1));
			currentClassIndex = arg.getIntExtra(EXTRA_CLASS_INDEX, 0);
			// An index of -1 is mapped to the first class, so class 0 is shown.
			currentClassIndex = (currentClassIndex == -1) ? 0 : currentClassIndex;
			app = (EClassApplication) getApplicationContext();
			if (app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId()))
			{
				// 第三方统计下面 统计自定义事件的用户编号
				FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
			}
			// Without a token for scoreUrl, neither the class header nor the WebView is set up,
			// and only an error toast appears.
			appToken=app.getToken(scoreUrl);
			if(appToken!=null&&!appToken.isEmpty()){
				// Runs before mWebView is assigned; the list listener touches mWebView only on a
				// later click, after assignment.
				initClassSelectionView();
				mWebView = (WebView) findViewById(R.id.web_view);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setSavePassword(false);
				// Exposes WebAppInterface to the page as Android; the catch block built in
				// callJavaScript reports through Android.onError.
				mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
				mWebView.loadUrl("file:///android_asset/workpaper/score.html");
				// onPageFinished fires once score.html has loaded, so score_overview is only
				// called on a loaded page; it reads currentClassIndex at callback time.
				mWebView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						String classId=classListModel.getClassList().get(currentClassIndex).getClassId();
						callJavaScript("score_overview", scoreUrl,classId,homeworkId);
					}
				});
			}else{
				ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
			}
		}
	}

	/**
	 * 加载头部班级列表
	 */
	private void initClassSelectionView(){
		class_name=(TextView) findViewById(R.id.class_name);
		class_img = (ImageView) findViewById(R.id.class_img_tab);
		class_button = (LinearLayout) findViewById(R.id.class_button);
		classesIsShowing = false;
		// With one class or fewer, no popup, list or outside view is created, and those fields
		// stay null. buttonClick's class_button case then does nothing while the popup is null.
		if (classListModel.getClassList().size() > 1) {
			class_img.setVisibility(View.VISIBLE);
			class_button.setClickable(true);
			View contentView = getLayoutInflater().inflate(R.layout.class_select_list, null);
			classpopListView = (ListView) contentView.findViewById(R.id.class_list);
			classOutside = (TextView) contentView.findViewById(R.id.class_select_outside);
			// The popup fills the screen and is focusable (last argument true), so it takes input
			// while shown.
			classSelectionWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			classSelectionWindow.setTouchable(true);
			classSelectionWindow.setTouchInterceptor(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch above the popup (y below 0) within the left sixth of the real screen
					// width finishes the activity; with a width of 1080 that means x under 180.
					// Any other touch marks the list closed, resets the icon and returns false so
					// the popup still handles it.
					if ((event.getX()) < (Util.getRealScreenSize()[0] / 6) && event.getY() < 0) {
						finish();
						return true;
					} else {
						classesIsShowing = false;
						class_img.setBackgroundResource(R.drawable.group_ico_more_white);
						return false;
					}
				}
			});
			this.classSelectionWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background1));
			class_name.setText(classListModel.getClassList().get(currentClassIndex).getClassName());
			// The adapter gets the start index to mark the current class; setCurrentPosition keeps
			// that mark in step after each pick.
			classpopAdapter = new HomeworkClassListAdapter(this, classListModel.getClassList(), currentClassIndex);
			classpopListView.setAdapter(classpopAdapter);
			classpopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 更新当前数据和课本
					class_img.setBackgroundResource(R.drawable.group_ico_more_white);
					classesIsShowing = false;
					// Picking the class already shown only closes the popup and makes no page
					// call.
					if (currentClassIndex == position) {
						classSelectionWindow.dismiss();
					} else {
						currentClassIndex = position;
						class_name.setText(classListModel.getClassList().get(currentClassIndex).getClassName());
						classSelectionWindow.dismiss();
						classpopAdapter.setCurrentPosition(position);
						String classId=classListModel.getClassList().get(currentClassIndex).getClassId();
						// History, form data and the in-memory cache (false keeps disk files) are
						// cleared before the page is asked for the new class.
						mWebView.clearHistory();  
						mWebView.clearFormData();  
						mWebView.clearCache(false);  
						callJavaScript("score_overview", scoreUrl,classId,homeworkId);
					}
				}
			});
		} else {
			class_name.setText(classListModel.getClassList().get(currentClassIndex).getClassName());
			class_img.setVisibility(View.GONE);
			class_button.setClickable(false);
		}
	}

	/**
	 * Click handler for the back button, the class header and the popup's outside area, dispatched
	 * by view id.
	 */
	public void buttonClick(View buttonView) {
		switch (buttonView.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.class_button:
				// Null when there is at most one class, so a header click then does nothing.
				if (classSelectionWindow == null) {
					break;
				}
				// A click while closed flips the icon to packup and falls through to the show
				// code; a click while open resets the icon, dismisses and breaks before showing.
				if (!classesIsShowing) {
					class_img.setBackgroundResource(R.drawable.group_ico_packup_white);
					classesIsShowing = true;
				} else {
					class_img.setBackgroundResource(R.drawable.group_ico_more_white);
					classSelectionWindow.dismiss();
					classesIsShowing = false;
					break;
				}
				classOutside.setVisibility(View.VISIBLE);
				View view=findViewById(R.id.back);
				// The popup is anchored directly below the back view with no offset.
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

	@JavascriptInterface
	public void callJavaScript(String methodName, Object... args) {
		StringBuilder argStr = new StringBuilder();
		argStr.append("javascript:try{").append(methodName).append("(");

		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof String) {
				// 转义反斜杠和单引号, 防止参数破坏JS字符串
				argStr.append("'").append(String.valueOf(arg).replace("\\", "\\\\").replace("'", "\\'")).append("'");
			}
			// A comma follows every argument except the last.
			if (i < args.length - 1) {
				argStr.append(",");
			}
		}

		// Any error thrown by the page function is passed as its message to
		// WebAppInterface.onError, which logs it.
		argStr.append(")}catch(error){Android.onError(error.message);}");
		mWebView.loadUrl(argStr.toString());

	}
	@JavascriptInterface
	public void showToast(String interLocator){
		ToastUtil.showNoticeToast(this, interLocator);
	}

	/**
	 * Bridge object the page sees as Android; log writes page text as info and onError writes it
	 * as an error, both under the tag AnswerStatisticsJS.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void log(String text) {
			LogUtil.info("AnswerStatisticsJS", text);
		}

		@JavascriptInterface
		public void onError(String error) {
			LogUtil.error("AnswerStatisticsJS", error);
		}

	}
}
