/*
 * Shows one shared mistake question and lets the viewer collect it. onCreate reads mistakeId from
 * the launching Intent, registers with EventBus and posts GET_QUESTION_DETAIL, which onEventAsync
 * sends as a blocking HTTP GET off the UI thread. The reply comes back as a SUCCESS or FAILURE
 * event to onEventMainThread, which builds a QuestionModel with getQuestionModel, fills the views
 * through initData and closes the loading dialog. The collect button runs the same loop with
 * COLLECTION_QUESTION. questionModel and mistakeId are the state that the background handler and
 * the UI handler share.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.QuestionModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.HttpRequest;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.AdaptiveScrollView;
import com.iflytek.utilities.AlbumDetailFragmentQuestion;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassQuestionDetailView extends InsideActivity implements
		View.OnClickListener {
	public static final String TAG = ClassQuestionDetailView.class
			.getSimpleName();
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_ARRAYS = "image_arrays";
	private ImagePagerAdapter mAdapter;
	private HackyViewPager mPager;
	private static final String STATE_POSITION = "STATE_POSITION";
	private RelativeLayout bottom_banner;
	private EClassApplication app;
	private TextView question_detail_tv_sharer;
	private TextView cqdl_btn_addMyCollection;
	private TextView question_detail_date;
	/**
	 * Backs the pager; initData appends the question's picture URLs here, and ImagePagerAdapter
	 * reads this same list by reference.
	 */
	private List<String> imageList = new ArrayList<String>();
	private TextView tvQsIndex, tvPicIndex, tvTip, tvKnowledge;
	private LinearLayout cqdl_ll_bottom, layoutTip;
	private int questionCount = 0;
	private ImageView imageJing;
	private LoadingDialog mLoadingDialog;
	private AdaptiveScrollView scrollViewTips;
	private RelativeLayout layoutBottom, layoutInfo;// 顶部信息栏,底部按钮
	/**
	 * Null until a detail reply arrives; onEventAsync reads its qid for the collect request, so
	 * the detail must have loaded before that request is built.
	 */
	private QuestionModel questionModel;
	/**
	 * -1 is the default when the Intent has no "mistakeId" extra, and onCreate treats it as
	 * nothing to show.
	 */
	private int mistakeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EClassApplication) getApplicationContext();
		// Only a logged-in user with a non-empty id is passed to FlowerCollector.
		if (app.getCurrentUser() != null
				&& !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}
		// Registration happens before GET_QUESTION_DETAIL is posted, so the detail result reaches
		// this activity.
		EventBus.getDefault().register(this);
		Intent currentIntent = getIntent();
		mistakeId = currentIntent.getIntExtra("mistakeId", -1);
		// With no id, a notice toast is shown and the activity finishes without inflating the
		// layout, so init and listener never run.
		if (mistakeId == -1) {
			ToastUtil.showNoticeToast(this, getResources().getString(R.string.question_none));
			finish();
		} else {
			// init has to come first, because the reply handler and listener both use the views it
			// looks up.
			init();
			EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_QUESTION_DETAIL));
			// The dialog stays up until a GET_QUESTION_DETAIL success or failure reply cancels it.
			showLoadingDialog("加载中...");
			listener();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After unregistering, EventBus delivers no more replies to this destroyed activity.
		EventBus.getDefault().unregister(this);
		DialogUtil.cancelDialog(mLoadingDialog);
	}

	public void init() {
		// Inflates the layout and caches each view; bottom_banner and layoutBottom both resolve to
		// R.id.bottom_banner.
		this.setContentView(R.layout.class_question_detail_layout);
		layoutInfo = (RelativeLayout) this.findViewById(R.id.question_info);
		imageJing = (ImageView) this.findViewById(R.id.class_question_detail_jing);
		tvQsIndex = (TextView) this.findViewById(R.id.question_detail_question_index);
		tvPicIndex = (TextView) this.findViewById(R.id.question_detail_pic_index);
		layoutTip = (LinearLayout) this.findViewById(R.id.question_detail_layout_tip);
		tvTip = (TextView) this.findViewById(R.id.question_detail_tv_tip);
		layoutBottom = (RelativeLayout) this.findViewById(R.id.bottom_banner);
		question_detail_date = (TextView) this.findViewById(R.id.question_detail_date);
		mPager = (HackyViewPager) findViewById(R.id.question_detail_pager);
		question_detail_tv_sharer = (TextView) this.findViewById(R.id.question_detail_tv_sharer);
		tvKnowledge = (TextView) this.findViewById(R.id.question_detail_know);
		cqdl_btn_addMyCollection = (TextView) this.findViewById(R.id.cqdl_btn_addMyCollection);
		cqdl_ll_bottom = (LinearLayout) this.findViewById(R.id.cqdl_ll_bottom);
		bottom_banner = (RelativeLayout) this.findViewById(R.id.bottom_banner);
		scrollViewTips = (AdaptiveScrollView) this.findViewById(R.id.scrollview_tips);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		tvQsIndex.setText("错题详情");
		// Without a model, only the title is set. Otherwise the pager and labels are filled from
		// questionModel.
		if(questionModel != null) {
			QuestionModel questionModel = this.questionModel;
			// getQuestionModel has already dropped attachments whose previewUrl is empty or
			// "null".
			imageList.addAll(questionModel.getPics());
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageList);
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(0);
			// The label starts at page 1 of N, so three pictures give "(1/3)". Later page changes
			// rewrite it through R.string.viewpager_indicator.
			tvPicIndex.setText("(1" + "/" + imageList.size() + ")");
			// getcDate holds the first ten characters of cTime, which transmitDate slices into
			// MM月dd日.
			question_detail_date.setText(transmitDate(questionModel.getcDate()));
			if(questionModel.isRefine()) {
				imageJing.setVisibility(View.VISIBLE);
			} else {
				imageJing.setVisibility(View.GONE);
			}
			//Tip
			if ("".equals(questionModel.getDescribe())) {
				tvTip.setText("错题贴士：" + "未添加");
			} else {
				tvTip.setText("错题贴士： " + Html.fromHtml(questionModel.getDescribe()));
			}
			//知识点
			if ("".equals(questionModel.getKnowledgeName())
					|| "".equals(questionModel.getKnowledgeName())) {
				tvKnowledge.setText("知识点：" + "未选择");
			} else {
				tvKnowledge.setText("知识点：" + questionModel.getKnowledgeName());
			}
			//分享者
			question_detail_tv_sharer.setText("分享者： " + questionModel.getSharerName());
			//底部按钮
			if (!app.getCurrentUser().getRoleName()
					.equals("teacher")
					&& !app.getCurrentUser().getUserId()
					.equals(questionModel.getUserId())) {
				bottom_banner.setVisibility(View.VISIBLE);
			} else {
				bottom_banner.setVisibility(View.GONE);
			}
			// A question that is already collected gets a disabled button, so the request cannot
			// be sent again from here.
			if (questionModel.isAddCollection()) {
				cqdl_btn_addMyCollection.setText("已收藏到我的错题本");
				cqdl_btn_addMyCollection.setEnabled(false);
			} else {
				cqdl_btn_addMyCollection.setText("收藏到我的错题本");
				cqdl_btn_addMyCollection.setEnabled(true);
			}
		}

	}

	public void listener() {
		findViewById(R.id.top_button_left).setOnClickListener(this);
		cqdl_btn_addMyCollection.setOnClickListener(this);
		// onPageSelected gets a zero-based position, so position + 1 is the page shown. The count
		// is read from the adapter on every change.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				int pageCount = mPager.getAdapter().getCount();
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, pageCount);
				tvPicIndex.setText(text);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same slide-out animation as the top-left button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ClassQuestionDetailView.this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mPager is null when onCreate finished early because mistakeId was missing.
		if (mPager != null) {
			outState.putInt(STATE_POSITION, mPager.getCurrentItem());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_button_left:
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				break;
			case R.id.cqdl_btn_addMyCollection:
				// With no network, only a toast appears. With a network, the request is posted
				// only if the question is not yet collected, and the result comes back as
				// COLLECTION_QUESTION_SUCCESS or FAILURE. No loading dialog is opened for it.
				if (!Util.isNetOn()) {
					NetAlertEnum.NO_NET.showToast();
				} else {
					if (!questionModel.isAddCollection()) {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.COLLECTION_QUESTION));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Slices a yyyy-MM-dd prefix by fixed positions: characters 5–6 are the month and 8–9 the day.
	 * Null or empty input yields "", and any other input needs at least ten characters.
	 */
	private String transmitDate(String cDate) {
		String monthStr;
		if (cDate == null || cDate.equals("")) {
			monthStr = "";
		} else {
			String day = cDate.substring(8, 10);
			String month = cDate.substring(5, 7);
			monthStr = month + "月" + day + "日";
		}
		return monthStr;
	}

	/**
	 * 后台请求：收藏错题、获取错题详情
	 */
	public void onEventAsync(BaseEvents event) {
		String url = "";
		String returnResult = "";
		// Both requests send userId and mistakeId, turned into the GET query by
		// UrlConfig.preRequestParams.
		RequestParams params = new RequestParams();
		int type = event.getType();
		switch(type) {
			case EventsConfig.COLLECTION_QUESTION:
				params.put("userId", app.getCurrentUser().getUserId());
				// This is the qid parsed from the detail reply, not the Intent's mistakeId.
				params.put("mistakeId", questionModel.getQid());
				url = UrlConfig.COLLECTOIN_QUESTION_URL;
				// sendGet blocks until the reply arrives, which is why this handler runs on an
				// EventBus background thread and not the UI thread.
				returnResult = HttpRequest.sendGet(url, UrlConfig.preRequestParams(url, params).toString());
				try {
					// A "return" of 0 means the collection succeeded. Any other value, or a body
					// that does not parse, is reported as COLLECTION_QUESTION_FAILURE.
					int result = new JSONObject(returnResult).getInt("return");
					if (result == 0) {
						// The flag is set here on the background thread, and onEventMainThread
						// sets it again when the success event arrives.
						questionModel.setAddCollection(true);
						EventBus.getDefault().post(new BaseEvents(EventsConfig.COLLECTION_QUESTION_SUCCESS, questionModel));
					} else {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.COLLECTION_QUESTION_FAILURE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new BaseEvents(EventsConfig.COLLECTION_QUESTION_FAILURE));
				}
				break;
			case EventsConfig.GET_QUESTION_DETAIL:
				params.put("userId", app.getCurrentUser().getUserId());
				params.put("mistakeId", String.valueOf(mistakeId));
				url = UrlConfig.GET_QUESTION_DETAIL;
				returnResult = HttpRequest.sendGet(url, UrlConfig.preRequestParams(url, params).toString());
				try {
					JSONObject json = new JSONObject(returnResult);
					// Only statusCode 0 passes "result" on as GET_QUESTION_DETAIL_SUCCESS. Every other
					// code, and any parse failure, becomes GET_QUESTION_DETAIL_FAILURE.
					int statusCode = json.getInt("statusCode");
					if (statusCode == 0) {
						// The "result" value itself becomes the event data, and onEventMainThread
						// casts it to JSONObject.
						EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_QUESTION_DETAIL_SUCCESS, json.get("result")));
					} else {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_QUESTION_DETAIL_FAILURE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_QUESTION_DETAIL_FAILURE));
				}
				break;
		}
	}

	/**
	 * Receives every BaseEvents on the UI thread. The GET_QUESTION_DETAIL replies finish the detail
	 * load started in onCreate, the COLLECTION_QUESTION replies finish a collect request, and
	 * ALBUM_DETAIL_CLICK toggles the overlay views.
	 */
	public void onEventMainThread(BaseEvents event) {
		int what = event.getType();
		switch (what) {
		case EventsConfig.GET_QUESTION_DETAIL_SUCCESS:
			JSONObject result = ( JSONObject) event.getData();
			// getQuestionModel catches its own parse errors and returns a partly filled model, so
			// initData still runs in that case.
			questionModel = getQuestionModel(result);
			initData();
			DialogUtil.cancelDialog(mLoadingDialog);
			break;
		case EventsConfig.GET_QUESTION_DETAIL_FAILURE:
			ToastUtil.showErrorToast(ClassQuestionDetailView.this, "获取错题失败");
			DialogUtil.cancelDialog(mLoadingDialog);
			break;
			case EventsConfig.COLLECTION_QUESTION_SUCCESS:
				// Only the button changes here. The collect request opened no dialog, so there is
				// none to cancel.
				questionModel.setAddCollection(true);
				cqdl_btn_addMyCollection.setText("已收藏到我的错题本");
				cqdl_btn_addMyCollection.setEnabled(false);
				break;
		case EventsConfig.COLLECTION_QUESTION_FAILURE:
			DialogUtil.cancelDialog(mLoadingDialog);
			ToastUtil.showNoticeToast(ClassQuestionDetailView.this, "收藏失败");
			break;
		// Each ALBUM_DETAIL_CLICK flips the bottom bar, info bar and tips together, using the
		// bottom bar's visibility as the current state.
		case EventsConfig.ALBUM_DETAIL_CLICK:
			if (cqdl_ll_bottom.getVisibility() == View.VISIBLE) {
				cqdl_ll_bottom.setVisibility(View.GONE);
				layoutInfo.setVisibility(View.GONE);
				scrollViewTips.setVisibility(View.GONE);
			} else {
				cqdl_ll_bottom.setVisibility(View.VISIBLE);
				layoutInfo.setVisibility(View.VISIBLE);
				scrollViewTips.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Builds a QuestionModel from the detail "result" using opt getters, which default any missing
	 * field. For string fields, both "" and "null" (what optString returns for a JSON null) become
	 * "". Only cTime and previewUrl use throwing getters. When one throws, the catch returns the
	 * model with just the fields set before it.
	 */
	public QuestionModel getQuestionModel(JSONObject json) {
		QuestionModel mQuestionModel = new QuestionModel();
		try {
			mQuestionModel.setQid(json.optInt("mistakeId"));
			mQuestionModel.setCollectionId(json.optString("collectionId"));
			if (1 == json.optInt("isRefine", 0)) {
				mQuestionModel.setRefine(true);
			} else {
				mQuestionModel.setRefine(false);
			}
			mQuestionModel.setSkill(json.optInt("masterLevel", 0));
			if ("null".equals(json.optString("knowledgeCode", ""))
					|| "".equals(json.optString("knowledgeCode", ""))) {
				mQuestionModel.setKnowledgeCode("");
			} else {
				mQuestionModel.setKnowledgeCode(json.optString("knowledgeCode"));
			}

			if ("null".equals(json.optString("knowledgeName", ""))
					|| "".equals(json.optString("knowledgeName", ""))) {
				mQuestionModel.setKnowledgeName("");
			} else {
				mQuestionModel.setKnowledgeName(json.optString("knowledgeName"));
			}
			if ("null".equals(json.optString("tips", ""))
					|| "".equals(json.optString("tips", ""))) {
				mQuestionModel.setDescribe("");
			} else {
				mQuestionModel.setDescribe(json.optString("tips", ""));
			}
			if ("null".equals(json.optString("avatar", ""))
					|| "".equals(json.optString("avatar", ""))) {
				mQuestionModel.setSharerAvatarUrl("");
			} else {
				mQuestionModel.setSharerAvatarUrl(json.optString("avatar", ""));
			}
			if ("null".equals(json.optString("userName", ""))
					|| "".equals(json.optString("userName", ""))) {
				mQuestionModel.setSharerName("");
			} else {
				mQuestionModel.setSharerName(json.optString("userName", ""));
			}

			mQuestionModel.setAddCollection(json.optBoolean("hasAdded", false));
			mQuestionModel.setUserId(json.optString("userId", ""));
			mQuestionModel.setShareRoleName(json.optString("roleName"));
			if (1 == json.optInt("isRefine", 0)) {
				mQuestionModel.setRefine(true);
			} else {
				mQuestionModel.setRefine(false);
			}
			// Only the first attachment's thumbUrl becomes the preview picture, while every
			// attachment with a usable previewUrl becomes a page. With three attachments where one
			// lacks previewUrl, pics holds two URLs and questionCount is 3.
			JSONArray attachList = json.optJSONArray("attachList");
			List<String> tempList = new ArrayList<String>();
			if (attachList != null) {
				for (int i = 0; i < attachList.length(); i++) {
					JSONObject temp = attachList.getJSONObject(i);
					if (i == 0) {
						if ("null".equals(temp.optString("thumbUrl", ""))
								|| "".equals(temp.optString("thumbUrl", ""))) {
							mQuestionModel.setPrePicUrl("");
						} else {
							mQuestionModel.setPrePicUrl(temp.optString(
									"thumbUrl", ""));
						}
					}
					if (!"null".equals(temp.optString("previewUrl", ""))
							&& !"".equals(temp.optString("previewUrl", ""))) {
						tempList.add(temp.getString("previewUrl"));
					}
				}
			}
			mQuestionModel.setPics(tempList);
			mQuestionModel.setQuestionCount(attachList == null ? 0 : attachList.length());
			int shareType = json.optInt("shareType", 0);
			mQuestionModel.setShareType(shareType);
			String cTime = json.getString("cTime");
			// cDate keeps the first ten characters of cTime, the date part that transmitDate later
			// slices. cTime therefore needs at least ten characters.
			mQuestionModel.setcDate(cTime.substring(0, 10));
			mQuestionModel.setTransmitDate(transmitTime(json.getString("cTime")));
			mQuestionModel.setGradeCode(json.optString("grade"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mQuestionModel;
	}

	/**
	 * Turns a yyyy-MM-dd prefix into the day followed by a Chinese month name, so month "11" and
	 * day "15" give "15 十一月". Month text outside 01–12 falls back to the first month's name.
	 */
	private static String transmitTime(String result) {
		String date = result.substring(8, 10);
		String month = result.substring(5, 7);
		if ("01".equals(month)) {
			month = "一月";
		} else if ("02".equals(month)) {
			month = "二月";
		} else if ("03".equals(month)) {
			month = "三月";
		} else if ("04".equals(month)) {
			month = "四月";
		} else if ("05".equals(month)) {
			month = "五月";
		} else if ("06".equals(month)) {
			month = "六月";
		} else if ("07".equals(month)) {
			month = "七月";
		} else if ("08".equals(month)) {
			month = "八月";
		} else if ("09".equals(month)) {
			month = "九月";
		} else if ("10".equals(month)) {
			month = "十月";
		} else if ("11".equals(month)) {
			month = "十一月";
		} else if ("12".equals(month)) {
			month = "十二月";
		} else {
			month = "一月";
		}

		String transmitTime = date + " " + month;
		return transmitTime;
	}

	/**
	 * Pages over the picture URLs, one AlbumDetailFragmentQuestion per URL. As a
	 * FragmentStatePagerAdapter, it lets off-screen pages be destroyed with only their saved state
	 * kept.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public List<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = "";
			try {
				// An out-of-range position is caught, and that page gets an empty URL.
				url = fileList.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return AlbumDetailFragmentQuestion.newInstance(url, false);
		}

	}


	private void showLoadingDialog(String msg) {
		// Cancelling first leaves at most one loading dialog held in mLoadingDialog.
		DialogUtil.cancelDialog(mLoadingDialog);
		mLoadingDialog = DialogUtil.createLoadingDialog(this, msg);
		mLoadingDialog.show();
	}
}
