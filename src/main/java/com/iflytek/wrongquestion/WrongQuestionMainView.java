/*
 * Shows the wrong-question home screen, with a student column, a class collection entry and a
 * photo entry, and adapts the student column to a teacher or a student/parent host. onCreate sets
 * the role flags and then either fetches the user's class and subject list from the server or, if
 * that list is already usable, warms the subject cache. It then wires the click handlers in init.
 * Every entry except the photo one rechecks isNecessaryDataInit on each tap, so taps made before
 * the data is ready only show a waiting toast.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.ClassThirdModel;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.cache.ClazzsInfoManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.wrongquestion.utils.SubjectGetter;
import com.iflytek.wrongquestion.utils.WrongQuestionHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WrongQuestionMainView extends InsideActivity {
	@Bind(R.id.header_back)
	RotateImageView headerBack;
	@Bind(R.id.tv_top_tip)
	TextView tvTopTip;
	@Bind(R.id.tv_stu)
	TextView tvStu;
	@Bind(R.id.tv_class)
	TextView tvClass;
	@Bind(R.id.tv_back)
	TextView tvBack;
	@Bind(R.id.header_title)
	TextView headerTitle;
	@Bind(R.id.rl_takePhoto)
	RelativeLayout rlTakePhoto;
	@Bind(R.id.ll_classCollection)
	LinearLayout llClassCollection;
	@Bind(R.id.ll_stuCollection)
	LinearLayout llStuCollection;

	/**
	 * These are set once in onCreate and read later by the click handlers and the request
	 * callback.
	 */
	private EClassApplication app;
	private Activity ctx;
	LoadingDialog dialogLoading;
	private boolean isTeacher = false;
	private boolean isStudent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question_main_view);
		app = (EClassApplication) getApplication();
		ctx = this;
		isTeacher = AppContext.getInstance().getHost().isTeacher();
		// Parents are counted as students, so they also get the personal wrong-question column.
		isStudent = AppContext.getInstance().getHost().isStudent() || AppContext.getInstance().getHost().isParent();
		dialogLoading = new LoadingDialog(ctx);

		// 不是老师也不是学生
		if (!isStudent && !isTeacher) {
			finish();
		}

		// When the first subject is missing or incomplete, a fetch starts and its failure is
		// ignored. The screen stays usable either way, and taps just show the waiting toast until
		// the data is there.
		if (!isNecessaryDataInit()) {
			// 失败了也不管
			initRoleClassInfo();
		} else {
			cacheSubjectList();
		}
		init();
	}

	/**
	 * 缓存科目列表信息
	 */
	private void cacheSubjectList() {
		// Only the first entry is used. Teachers key the lookup by the first subject's class id,
		// and students by the first class's school id turned into a string. When there is no data,
		// nothing is requested.
		if (isTeacher) {
			if (!CollectionUtils.isEmpty(app.getUserSubjectList())) {
				SubjectGetter.getTeacherSubject(app.getUserSubjectList().get(0).getClassId(), null);
			}
		} else if (isStudent) {
			if (AppContext.getInstance().getAuthToken() != null && !CollectionUtils.isEmpty(AppContext.getInstance().getAuthToken().getClasses())) {
				SubjectGetter.getStudentSubject(AppContext.getInstance().getAuthToken().getClasses().get(0).getSchoolId() + "", null);
			}
		}
	}

	/**
	 * 显示等待对话框
	 */
	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	/**
	 * 隐藏等待对话框
	 */
	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}

	private void init() {
		headerTitle.setText(R.string.app_wrong);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WrongQuestionMainView.this.finish();
			}
		});
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setText(R.string.widget_apps);
		// When both flags are set, the teacher branch wins because of the else-if. Teachers open
		// the class statistics screen without extras.
		if (isTeacher) {
			tvStu.setText(R.string.wq_column_student_wrong_question);
			llStuCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isNecessaryDataInit()) {
						Intent intent = new Intent(ctx, ClassStatisticsWrongQuestionView.class);
						startActivity(intent);
					} else {
						showWaitingToast();
					}

				}
			});
		} else if (isStudent) {
			tvStu.setText(R.string.wq_column_my_wrong_question);
			tvTopTip.setVisibility(View.GONE);

			llStuCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extras come from the first subject only, so a user in two classes always
					// opens the first class's list. The check above ensures that subject's class
					// id and phase are non-empty, but the class name is not checked.
					if (isNecessaryDataInit()) {
						String userId = AppContext.getInstance().getAuthToken().getOpenId();
						String classId = app.getUserSubjectList().get(0).getClassId();
						String className = app.getUserSubjectList().get(0).getClassName();
						String phaseId = app.getUserSubjectList().get(0).getPhase();
						Intent intent = new Intent(ctx, StudentWrongQuestionView.class);
						intent.putExtra("key_user_id", userId);
						intent.putExtra("key_class_id", classId);
						intent.putExtra("key_class_name", className);
						intent.putExtra("key_phase_id", phaseId);
						intent.putExtra("key_from", WrongQuestionHelper.QUES_LIST_STU_FROM_STU_SELF);
						startActivity(intent);
					} else {
						showWaitingToast();
					}
				}
			});
		}

		// Both roles share this entry, and it is gated the same way as the student column.
		llClassCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNecessaryDataInit()) {
					Intent intent = new Intent(ctx, ClassWrongQuestionView.class);
					startActivity(intent);
				} else {
					showWaitingToast();
				}
			}
		});

		// Taking a photo needs no class data, so this entry skips the isNecessaryDataInit gate.
		rlTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WrongQuestionHelper.gotoAddQuestionView(ctx, AlbumView.FROM_WRONG_QUESTION_CONTENT);
			}
		});
	}

	/**
	 * 检测是否已经加载了必要的数据
	 *
	 * @return 第一个科目的班级和学段都不为空时返回true
	 */
	private boolean isNecessaryDataInit() {
		// The class id and the phase must both be non-empty. For example, a first subject with a
		// class id but an empty phase still counts as not loaded.
		boolean isNecessaryDataInit = false;
		// 首先判断是否需要重新从新加载数据
		if (!CollectionUtils.isEmpty(app.getUserSubjectList())) {
			UserClazzModel subject = app.getUserSubjectList().get(0);
			if (!StringUtils.isEmpty(subject.getClassId()) && !StringUtils.isEmpty(subject.getPhase())) {
				isNecessaryDataInit = true;
			}
		}

		return isNecessaryDataInit;
	}

	/**
	 * 信息不完整，等待提示
	 */
	private void showWaitingToast() {
		ToastUtil.showNoticeToast(ctx, "信息获取中，请稍后再试");
	}

	/**
	 * 获取班级科目
	 */
	public void initRoleClassInfo() {
		showLoadingDialog();
		RequestParams params = new RequestParams();
		params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
		params.put("roleName", EClassApplication.getApplication().getCurrentUser().getRoleName());
		EClassApplication
				.getApplication()
				.getClient()
				.post(this, UrlConfig.GET_ROLE_SUBJECT, params, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						hideLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							Gson gson = new Gson();
							Type listType = new TypeToken<ArrayList<UserClazzModel>>() {
							}.getType();
							ArrayList<UserClazzModel> urlList = gson.fromJson(responseString, listType);
							// A null or empty parse result leaves the existing lists untouched.
							// Otherwise the same list becomes both the class list and the subject
							// list.
							if (!CollectionUtils.isEmpty(urlList)) {
								EClassApplication.getApplication().setClassList(urlList);
								EClassApplication.getApplication().setUserSubjectList(urlList);
								String userId = EClassApplication.getApplication().getCurrentUser().getUserId();
								// The raw response text is saved under both the clazzs and subject
								// types, keyed by user id, and only when that id is not blank.
								if (StringUtils.isNotBlank(userId)) {
									ClazzsInfoManager.saveData("type_clazzs", userId, responseString);
									ClazzsInfoManager.saveData("type_subject", userId, responseString);
								}
							}
						} catch (JsonSyntaxException e) {
							// 解析失败时保留原有数据
						}
						// This runs even after a parse error, so a previously loaded list can
						// still warm the subject cache. The dialog is hidden on every success
						// path.
						cacheSubjectList();
						hideLoadingDialog();
					}
				});
	}
}
