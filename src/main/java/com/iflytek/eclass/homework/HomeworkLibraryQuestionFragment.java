/*
 * Shows a homework's library questions one per page in a swipeable pager and lets the student move
 * between them. On "next step" it checks that every question is answered, then hands a submit
 * model and an error rate to the commit screen. The host calls initData once the view exists.
 * initData fills rawDataList and a parallel questionDetails array that every page fragment shares
 * and writes answers into. Answers are copied from the current page fragment into that array
 * whenever the page changes and again just before submission, so the array is current when the
 * submit model and error rate are built from it.
 */
package com.iflytek.eclass.homework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.iflytek.eclass.databody.CardBaseQuestionData;
import com.iflytek.eclass.databody.LibQuestionData;
import com.iflytek.eclass.databody.LibQuestionUtil;
import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.databody.LibTaskBaseData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.fragments.LibQuestionItemFragment;
import com.iflytek.eclass.models.HomeworkCardSubmitModel;
import com.iflytek.eclass.models.HomeworkCardSubmitQuestionModel;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.HomeworkCommitStepTwoView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.utilities.Util;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkLibraryQuestionFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String TAG = HomeworkLibraryQuestionFragment.class
			.getSimpleName();

	private TopBar mTopBar;

	private ViewPager mViewPager;

	private Button mLastPageButton;

	private Button mNextPageButton;

	private TextView mPageIndictorText;

	/**
	 * 页面索引
	 */
	private int mIndex;

	/**
	 * Source items, one per page. initData appends to this list, so a second call adds pages
	 * rather than replacing them.
	 */
	private ArrayList<LibTaskBaseData> rawDataList = new ArrayList<LibTaskBaseData>();

	/**
	 * Answer holders shared with every page fragment, sized to rawDataList in initData. Each
	 * element is expected to carry its 1-based question index, which generateSubmitModel uses as
	 * its slot.
	 */
	private LibQuestionData[] questionDetails;

	private QuestionPagerAdapter mAdapter;

	private String mHomeworkId = "";

	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_homework_lib_questions,
				container, false);
		initTopBar(root);
		initView(root);
		return root;
	}

	private void initView(View root) {
		mViewPager = (ViewPager) root.findViewById(R.id.view_pager);

		mLastPageButton = (Button) root.findViewById(R.id.left_page_button);
		mNextPageButton = (Button) root.findViewById(R.id.right_page_button);
		mPageIndictorText = (TextView) root.findViewById(R.id.page_num_text);

		mLastPageButton.setOnClickListener(this);
		mNextPageButton.setOnClickListener(this);

		mLastPageButton.setEnabled(false);
		mNextPageButton.setEnabled(false);

	}

	/**
	 * Must run after onCreateView because it uses the pager, indicator and button views. It starts
	 * on the first page: with three items the indicator reads 1/3, previous is disabled and next
	 * is enabled.
	 */
	public void initData(ArrayList<LibTaskBaseData> mLibTaskDataList,
			String homeworkId, String title) {
		rawDataList.addAll(mLibTaskDataList);
		questionDetails = LibQuestionUtil.initLibQuestionDetails(rawDataList
				.size());
		mHomeworkId = homeworkId;
		mTitle = title;
		initViewPager();
		mIndex = 0;
		updateIndicatorText();

		updatePageButtonStatus();
	}

	private void initViewPager() {
		mAdapter = new QuestionPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	private void initTopBar(View root) {
		mTopBar = (TopBar) root.findViewById(R.id.top_bar);
		mTopBar.init(true, R.string.lib_task, this);
		mTopBar.setRightText(R.string.next_step);
		mTopBar.setRightListener(this);
	}

	private void updateIndicatorText() {
		// Shown 1-based, so index 0 of 5 items reads 1/5.
		mPageIndictorText.setText((mIndex + 1) + "/" + rawDataList.size());
	}

	/**
	 * Returns false at the first slot that is null, has an empty id, or is judged unanswered by
	 * LibQuestionUtil, and true otherwise. An empty array yields true.
	 */
	private boolean checkAnsweredAll() {

		boolean result = false;

		for (LibQuestionData questionData : questionDetails) {
			if (questionData == null || StringUtils.isEmpty(questionData.getId())) {
				return false;
			} else if (!LibQuestionUtil.isAnswered(questionData)) {
				return false;
			}
		}

		return !result;
	}

	@Override
	public int onBackKeyPressed() {
		// Closes the host activity straight away, unlike the top bar's left area, which asks
		// first.
		getActivity().finish();
		return 0;
	}

	private void showAlertDialog(int msgid,
			DialogInterface.OnClickListener confirmClickListener) {
		// Cancel only dismisses the dialog. Confirm runs the caller's listener, which must dismiss
		// the dialog itself.
		ChooseDialog dialog = DialogUtil.createChooseDialog(getActivity(),
				getString(msgid), getString(R.string.cancel),
				getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}, confirmClickListener);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		LogUtil.createEventLog();
		switch (v.getId()) {
		case R.id.left_page_button:
			if (mIndex > 0) {
				// Changing the pager item fires onPageSelected, which saves the old page's answers
				// and moves mIndex and the button states.
				mViewPager.setCurrentItem(mIndex - 1);
				updateIndicatorText();
			} else {
				ToastUtil.showNoticeToast(getActivity(), R.string.msg_first_page);
			}

			break;
		case R.id.right_page_button:
			if (mIndex < rawDataList.size() - 1) {
				mViewPager.setCurrentItem(mIndex + 1);
				updateIndicatorText();
			} else {
				ToastUtil.showNoticeToast(getActivity(), R.string.msg_last_page);
			}
			break;

		// Top bar left area: leaving needs confirmation, and confirm dismisses the dialog and then
		// finishes the activity.
		case R.id.left_area:
			showAlertDialog(R.string.not_complete_tip,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getActivity().finish();

						}
					});

			break;
		case R.id.right_area:

			// Top bar "next step" does nothing when there are no questions.
			if (!ListUtils.isEmpty(rawDataList)) {
				// The current page is synced only when the page changes, so its answers are copied
				// now, before the completeness check reads questionDetails.
				updateDataList();
				// 是否所有题目都做完
				if (checkAnsweredAll()) {
					startFinnalHomeworkCommitView();
				} else {
					FoxToast.showWarning(getActivity(),
							"有题做漏啦，赶紧找找，做完再提交哦",
							0);
				}
			}
			break;

		}
	}

	private void startFinnalHomeworkCommitView() {
		Intent intent = new Intent();
		intent.putExtra("submit_model_in_TDM", true);
		// The submit model travels through TransDataManager rather than the intent, and the
		// boolean extra flags that it was stored there.
		TransDataManager.getInstance().store(TransDataManager.MyKey.LIBRARY_HW_SUBMIT_MODEL, generateSubmitModel());
		// Rounded percentage of wrong objective answers, as computed by calculateErrorRate.
		intent.putExtra("error_rate", calculateErrorRate());
		intent.putExtra("src", "HomeworkCardActivity");
		intent.putExtra("homework_id", mHomeworkId);
		intent.putExtra("homeworktitle", mTitle);
		intent.setClass(getActivity(), HomeworkCommitStepTwoView.class);
		startActivity(intent);
	}

	/**
	 * Builds a fresh LibQuestionItemFragment for each position from the raw item and the shared
	 * answer array.
	 */
	public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

		public QuestionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			LibQuestionItemFragment f = LibQuestionItemFragment.launch(
					rawDataList.get(position), questionDetails);
			return f;
		}

		@Override
		public int getCount() {
			return rawDataList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Order matters here: answers are synced from the page at the old mIndex before mIndex
		// moves to the new position.
		updateDataList();
		mIndex = arg0;
		updateIndicatorText();

		updatePageButtonStatus();
	}

	private void updateDataList() {
		// instantiateItem returns the fragment the adapter already holds for that position,
		// creating one if needed, so the page's user input can be read back.
		LibQuestionItemFragment fragment = (LibQuestionItemFragment) mAdapter
				.instantiateItem(mViewPager, mIndex);
		fragment.syncUserAnswerToDataHolder();
	}

	private void updatePageButtonStatus() {
		// On the first page previous is disabled, on the last page next is disabled, and middle
		// pages enable both. With no items both buttons are disabled.
		if (!Util.isEmptyList(rawDataList)) {
			if (mIndex == 0) {
				mLastPageButton.setEnabled(false);
				mNextPageButton.setEnabled(true);
			} else if (mIndex == rawDataList.size() - 1) {
				mLastPageButton.setEnabled(true);
				mNextPageButton.setEnabled(false);
			} else {
				mLastPageButton.setEnabled(true);
				mNextPageButton.setEnabled(true);
			}
		} else {
			mLastPageButton.setEnabled(false);
			mNextPageButton.setEnabled(false);
		}
	}

	private HomeworkCardSubmitModel generateSubmitModel() {

		// Builds one submit entry per question, placed by its 1-based index so the list follows
		// question numbering rather than array order. Each index must lie in 1..qCount and be
		// distinct; otherwise a slot stays null or the write throws.
		int qCount = questionDetails.length;

		HomeworkCardSubmitModel submitModel = new HomeworkCardSubmitModel();
		HomeworkCardSubmitQuestionModel[] itemModes = new HomeworkCardSubmitQuestionModel[qCount];

		for (LibQuestionData questionData : questionDetails) {

			int subQCount = LibQuestionUtil.getSubQuestionCount(questionData);

			HomeworkCardSubmitQuestionModel itemModel = new HomeworkCardSubmitQuestionModel();
			itemModel.type = questionData.getType();

			// Subjective questions contribute only attachments and their info, each inserted at
			// the head of the lists, so later questions' files come before earlier ones. Their
			// entry gets no response.
			if (questionData.getType() == CardBaseQuestionData.SUBJECTIVE) {// 主观题
				submitModel.attachments.addAll(0, LibQuestionUtil.generateAttachFileList(questionData));
				submitModel.attachInfo.addAll(0, LibQuestionUtil
						.generateAttachFileInfoList(questionData));
			} else if (questionData.getType() == CardBaseQuestionData.COMPLEX) {// 综合题
				// Complex questions get one answer per sub-question, in sub-question order. The
				// type is set only when the sub-question is non-null.
				List<HomeworkCardSubmitQuestionModel.SubQuestionAnswer> questionsAnswerList = new ArrayList<HomeworkCardSubmitQuestionModel.SubQuestionAnswer>();
				for (int i = 0; i < subQCount; i++) {
					HomeworkCardSubmitQuestionModel.SubQuestionAnswer answer = new HomeworkCardSubmitQuestionModel.SubQuestionAnswer();
					LibSubQuestionData subQuestionData = questionData
							.getSubQuestionDataList().get(i);
					if (subQuestionData != null) {
						answer.setType(LibQuestionUtil
								.getType(subQuestionData));
					}
					answer.setResponse(questionData.getSubQuestionDataList()
							.get(i).getMyAnswers());
					questionsAnswerList.add(answer);
				}
				itemModel.setQuestionsAnswerList(questionsAnswerList);
			} else {
				// Any other type reads its response from the first sub-question only.
				itemModel.setResponse(questionData.getSubQuestionDataList()
						.get(0).getMyAnswers());
			}
			// For example, a question with index 3 lands in slot 2.
			int index = questionData.getmIndex() - 1;
			itemModes[index] = itemModel;
		}
		for (int i = 0; i < qCount; i++) {
			submitModel.answerCard.questionsAnswerList.add(itemModes[i]);
		}

		return submitModel;
	}
	private int calculateErrorRate() {
		// Counts every sub-question of the non-subjective questions and how many of them are
		// judged wrong, then returns the wrong share as a rounded percentage.
		int totalQuotes = 0;
		int totalErrs = 0;

		int nq = questionDetails.length;

		for (int i = 0; i < nq; i++) {
			LibQuestionData question = questionDetails[i];
			if (!LibQuestionUtil.isSubjective(question)) {
				int cnt = LibQuestionUtil.getSubQuestionCount(question);
				for (int q = 0; q < cnt; q++) {
					LibSubQuestionData subq = question
							.getSubQuestionDataList().get(q);
					totalQuotes++;
					if (!LibQuestionUtil.isUserAnswerCorrect(subq)) {
						totalErrs++;
					}
				}
			}
		}
		// For example, 3 wrong out of 8 gives 0.375, which rounds to 38. With no objective
		// sub-questions, -0.01f times 100 rounds to -1.
		float errorRate = (totalQuotes == 0) ? -0.01f : ((float) totalErrs / (float) totalQuotes);
		return Math.round(errorRate * 100);

	}

}
