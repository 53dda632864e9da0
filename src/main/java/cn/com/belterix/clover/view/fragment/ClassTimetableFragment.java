/*
 * Shows a class timetable web page in a WebView, under a row of tabs with one tab per class
 * returned for the host's id. onCreateView binds the views, starts the class lookup and loads
 * today's page with no class id. When a non-empty class list arrives, it builds the tabs and loads
 * the first class's page. Tapping a tab reloads the page for that class, and a loading overlay
 * stays visible while each page loads. The classId and listClass fields carry the current
 * selection between these callbacks.
 */
package cn.com.belterix.clover.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描    述: 班级课程表
 */
public class ClassTimetableFragment extends BaseFragment {

	private Animation animCircle;

	public ClassTimetableFragment(){}

	@Bind(R.id.ll_class_container)
	LinearLayout llClassContainer;

	TextView attachName;

	@Bind(R.id.webview) WebView mWebView;
	@Bind(R.id.loading_box) View vLoading;
	@Bind(R.id.loading) ImageView ivLoading;

	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	/**
	 * Id of the class whose timetable is shown; it is set to the first class on load and to the
	 * tapped tab's class on click.
	 */
	private long classId;
	private String uid;

	AppContext app;
	private HttpUtils httpUtils;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class_timetable, null);
		// Binding has to come first because initWebview uses the bound WebView and loading views
		// right away.
		ButterKnife.bind(this, view);
		// The lookup reports back through its listener; the page loaded by initWebview has no
		// class id and is replaced once a non-empty class list arrives.
		loadMyClasses();
		initWebview();
		return view;
	}

	private void loadMyClasses() {
		FindClassesTask mTask = new FindClassesTask(getContext());
		mTask.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {
			@Override
			public void onSucess(List<ClassModel> result) {
				// The result can arrive after onDestroyView has unbound the views, which leaves
				// mWebView null; in that case nothing is done.
				if(mWebView==null){
					return;
				}
				// A null or empty result hides the WebView and shows the class-list warning
				// instead of a timetable.
				if(result!=null && result.size()>0){
					listClass.clear();
					listClass.addAll(result);
					// The first class becomes the default selection, matching the first tab that
					// init() marks as selected.
					classId = result.get(0).getId();
					init();
					mWebView.loadUrl(getUrl(getDate(), classId+""));
					mWebView.setVisibility(View.VISIBLE);
				}else{
					UIhelper.showClassListException(getActivity());
					mWebView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
				if(mWebView!=null){
					mWebView.setVisibility(View.GONE);
				}
			}
		});
		mTask.execute(AppContext.getInstance().getHost().getId(),"");
	}
	
	private void initWebview() {

		// uid must be set before getUrl runs, because every URL built here includes it.
		uid = app.getHost().getId();

		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setSavePassword(false);

		animCircle = AnimationUtils.loadAnimation(app, R.anim.circle);
		ivLoading.setAnimation(animCircle);
		vLoading.setVisibility(View.VISIBLE);

		// The first load uses today's date and a null class id, because no class is known yet.
		mWebView.loadUrl(getUrl(getDate(), null));
	}

	private List<ClassModel> listClass = new ArrayList<ClassModel>();

	/**
	 * 为每个班级添加一个可点击的标签，点击后加载该班级的课程表
	 */
	private void init() {
		// The dimension is read in pixels, so setTextSize below uses COMPLEX_UNIT_PX to keep it
		// from being scaled a second time.
		float textSize16sp = getResources().getDimensionPixelSize(R.dimen.font_h4);
		int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
		int paddingMedium = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		for (int i = 0; i < listClass.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The first tab gets a medium left margin, the last a medium right margin, and the
			// others small left margins; with only one class the first branch wins, so no right
			// margin is added.
			if(i==0){
				lp.setMargins(paddingMedium, paddingSmall, 0, 0);
			}
			else if(i==listClass.size() - 1){
				lp.setMargins(paddingSmall, paddingSmall, paddingMedium, 0);
			}
			else{
				lp.setMargins(paddingSmall, paddingSmall, 0, 0);
			}

			TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(lp);
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_underline));
			tv.setTextColor(getResources().getColor(R.color.main_text));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize16sp);
			tv.setPadding(paddingMedium, 0, paddingMedium, 0);
			tv.setText(listClass.get(i).getName());
			// The tag holds this tab's index into listClass, and the click handler compares tags
			// to find the tapped tab.
			tv.setTag(i);

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					// Every tab is visited: the tapped one is selected and its class page is
					// loaded, and all the others are deselected.
					final int count = llClassContainer.getChildCount();
					for (int i = 0; i < count; i++) {
						TextView child = (TextView) llClassContainer.getChildAt(i);
						int index = (int) child.getTag();
						if (position == index) {
							child.setSelected(true);
							child.setTextColor(getResources().getColor(R.color.main_text));
							classId = listClass.get(position).getId();
							mWebView.loadUrl(getUrl(getDate(), classId + ""));
						} else {
							child.setSelected(false);
							child.setTextColor(getResources().getColor(R.color.main_text));
						}

					}
				}
			});
			if(i==0){
				tv.setSelected(true);
				tv.setTextColor(getResources().getColor(R.color.main_text));
			}
			llClassContainer.addView(tv);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound fields; task and page callbacks that run after this check for null
		// before they use them.
		ButterKnife.unbind(this);
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(vLoading!=null){
				vLoading.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(vLoading!=null){
				vLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	private String getUrl(String dateStr, String cid){
		// Combines the server host, user id, date and an optional class id; cid is null for the
		// first load.
		return Constants.buildLoadTimeWebUrl(httpUtils.getHost(), uid, dateStr, cid);
	}

	private String getDate(){
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		return getDate(mYear, mMonth, mDay);
	}

	/**
	 * Formats the date as year-MM-dd from a zero-based month, with the month raised by one and
	 * both parts zero-padded; for example, month 8 and day 3 give 09 and 03.
	 */
	private String getDate(int year, int month, int day){

		month ++;
		String m = month + "";
		String d = day + "";

		if(month < 10){
			m = "0"+month;
		}

		if(day < 10){
			d = "0"+day;
		}
		return year+"-"+m+"-"+d;
	}
}
