/*
 * Shows one finished library question for review: its number, its HTML stem in a WebView, the
 * student's answer beside the correct one, then the analysis and the knowledge point. The question
 * comes from TransDataManager when the fragment is constructed, or from the fragment arguments
 * when that read yields null. onCreateView looks up the views and configures the WebView, then
 * init() fills them according to the question's type code. For a subjective question the embedded
 * image view gets this fragment as its IActivityResultCaller, and results reaching
 * onActivityResult go to the handler registered through registerActivityResultHandler, if any.
 */
package com.iflytek.eclass.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.IActivityResultCaller;
import com.iflytek.eclass.common.IActivityResultHandler;
import com.iflytek.eclass.databody.LibTaskBaseData;
import com.iflytek.eclass.databody.LibTaskChoiceData;
import com.iflytek.eclass.databody.LibTaskComplexData;
import com.iflytek.eclass.databody.LibTaskJudgementData;
import com.iflytek.eclass.databody.LibTaskMultiChoiceData;
import com.iflytek.eclass.databody.LibTaskSubjectiveData;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.widget.ChooseItemView;
import com.iflytek.eclass.widget.ImageChooseView;
import com.iflytek.eclass.widget.JudgeItemView;
import com.iflytek.eclass.widget.html.HtmlTextView;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.utilities.Util;

public class LibQuestionAnswerItemFragment extends BaseFragment implements IActivityResultCaller {

    /**
     * Bundle key under which invoke() puts the question and onCreate reads it back.
     */
    private static final String ARG_DATA = "data";

    /**
     * Declared as the base type; init() casts it to the subtype that matches getType().
     */
    private LibTaskBaseData mData;
    private TextView mIndexText;

    private WebView mContentText;
    private LinearLayout mMyAnswerLayout;
    private LinearLayout mRightAnswerLayout;
    private HtmlTextView mAnalysisText;
    private HtmlTextView mKnowledgePointText;

    /**
     * my_answer_layout and right_answer_layout are found by the same ids as mMyAnswerLayout and
     * mRightAnswerLayout, so they refer to the same views. The two *_list layouts and both list
     * views are used only by complex questions (type 5).
     */
    private LinearLayout my_answer_layout, right_answer_layout, my_answer_layout_list, right_answer_layout_list;
    private MyListView myListViewMine, myListViewCorrect;


    /**
     * Holds at most one handler: register replaces it, and unregister or onDestroy clears it.
     */
    private IActivityResultHandler mActivityResultHandler;

    // An image tapped in the analysis, the knowledge point or the right answer opens in the
    // image browser.
    private final HtmlTextView.OnImgZoomInListener mZoomInListener = new HtmlTextView.OnImgZoomInListener() {
        @Override
        public void onImgZoomIn(String imgFile) {
            GroupUtil.imageBrower(getActivity(), 0, new String[]{imgFile});
        }
    };

    /**
     * The question is read from TransDataManager under LIB_QUESTION_ANALYSIS, so invoke() has to
     * store it before this constructor runs. The store hands it out once; a fragment that the
     * system re-creates reads it from its arguments in onCreate.
     */
    public LibQuestionAnswerItemFragment() {
        mData = (LibTaskBaseData) TransDataManager.getInstance()
                .get(TransDataManager.MyKey.LIB_QUESTION_ANALYSIS, true);
    }

    /**
     * The question also goes into the arguments. putSerializable requires LibTaskBaseData to be
     * Serializable.
     */
    public static LibQuestionAnswerItemFragment invoke(LibTaskBaseData data) {
        TransDataManager.getInstance().store(TransDataManager.MyKey.LIB_QUESTION_ANALYSIS, data);
        LibQuestionAnswerItemFragment fragment = new LibQuestionAnswerItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the arguments only when the constructor read returned null.
        if (mData == null) {
            mData = (LibTaskBaseData) getArguments().getSerializable(ARG_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the container only supplies layout parameters and the fragment
        // manager adds the view.
        View root = inflater.inflate(R.layout.layout_pager_lib_question_analysis, container, false);
        mIndexText = (TextView) root.findViewById(R.id.index_text);
        mContentText = (WebView) root.findViewById(R.id.content_text);
        // Must run after mContentText is found and before init() loads the stem into it.
        initWebView();
        mMyAnswerLayout = (LinearLayout) root.findViewById(R.id.my_answer_layout);
        mRightAnswerLayout = (LinearLayout) root.findViewById(R.id.right_answer_layout);
        mAnalysisText = (HtmlTextView) root.findViewById(R.id.analysis_text);
        mKnowledgePointText = (HtmlTextView) root.findViewById(R.id.knowledge_point_text);
        // These two views share one listener; the subjective right-answer view created in init()
        // gets the same one.
        mAnalysisText.setOnImgZoomInListener(mZoomInListener);
        mKnowledgePointText.setOnImgZoomInListener(mZoomInListener);

        my_answer_layout = (LinearLayout) root.findViewById(R.id.my_answer_layout);
        my_answer_layout_list = (LinearLayout) root.findViewById(R.id.my_answer_layout_list);
        right_answer_layout = (LinearLayout) root.findViewById(R.id.right_answer_layout);
        right_answer_layout_list = (LinearLayout) root.findViewById(R.id.right_answer_layout_list);
        myListViewMine = (MyListView) root.findViewById(R.id.myListViewMine);
        myListViewCorrect = (MyListView) root.findViewById(R.id.myListViewCorrect);
        // init() uses every view field assigned above, so it has to run last.
        init();

        return root;
    }

    /**
     * webView设置
     */
    private void initWebView() {
        mContentText.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING exists only from KitKat (API 19), so earlier versions use the NORMAL
        // layout algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mContentText.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mContentText.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        mContentText.getSettings().setSupportZoom(true);
    }

    /**
     * webView加载所需内容
     *
     * @param data
     */
    private void webViewLoadData(String data) {
        // The encoding argument makes non-ASCII question text decode as UTF-8.
        mContentText.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * 初始化
     */
    private void init() {
        // The index is shown with a trailing dot; an mIndex of 4 displays "4.".
        mIndexText.setText(mData.mIndex + ".");
        webViewLoadData(mData.content);

        // Going by the cast in each branch: 1 is single choice, 2 multiple choice, 3 judgement, 4
        // subjective and 5 complex. A type code that does not match the object's subclass throws
        // ClassCastException at the cast. Any other code adds no answer views, but the analysis
        // and knowledge point below are still filled.
        switch (mData.getType()) {
            case 1:
                LibTaskChoiceData data = (LibTaskChoiceData) mData;
                ChooseItemView myAnswerView = new ChooseItemView(getActivity());
                myAnswerView.setOptionCount(data.mOptionCount);
                // With no recorded answer, no option is marked checked in the student's view.
                if (data.mMyAnswer != null) {
                    myAnswerView.setOptionStatusChecked(data.mMyAnswer);
                }

                // The student's answer uses the selected-card background; the correct answer uses
                // the green background.
                myAnswerView.setItemBackgroundResource(R.drawable.homework_card_item_selected);
                myAnswerView.setOtherUncheckedGone();
                myAnswerView.setAllItemEnabled(false);
                mMyAnswerLayout.addView(myAnswerView);

                ChooseItemView rightAnswerView = new ChooseItemView(getActivity());
                rightAnswerView.setOptionCount(data.mOptionCount);
                rightAnswerView.setOptionStatusChecked(data.mRightAnswer);
                rightAnswerView.setOtherUncheckedGone();
                rightAnswerView.setAllItemEnabled(false);
                rightAnswerView.setItemBackgroundResource(R.drawable.homework_choose_item_right_green);
                mRightAnswerLayout.addView(rightAnswerView);

                break;
            case 2:
                LibTaskMultiChoiceData data1 = (LibTaskMultiChoiceData) mData;

                ChooseItemView myAnswerView1 = new ChooseItemView(getActivity());
                myAnswerView1.setOptionCount(data1.mOptionCount);
                myAnswerView1.setMultipleChoiceMode(true);
                myAnswerView1.setAllItemEnabled(false);
                // Each option string is checked in turn, so a list of "A" and "C" checks both
                // options. A null or empty list checks none.
                if (data1.mMyAnswerList != null && data1.mMyAnswerList.size() > 0) {
                    for (String option : data1.mMyAnswerList) {
                        myAnswerView1.setOptionStatusChecked(option);
                    }
                }
                myAnswerView1.setItemBackgroundResource(R.drawable.homework_card_item_selected);
                myAnswerView1.setOtherUncheckedGone();
                mMyAnswerLayout.addView(myAnswerView1);

                ChooseItemView rightAnswerView1 = new ChooseItemView(getActivity());
                rightAnswerView1.setOptionCount(data1.mOptionCount);
                rightAnswerView1.setMultipleChoiceMode(true);
                // The correct options are marked the same way as the student's, one call per
                // option string.
                if (data1.mRightAnswerList != null && data1.mRightAnswerList.size() > 0) {
                    for (String option : data1.mRightAnswerList) {
                        rightAnswerView1.setOptionStatusChecked(option);
                    }
                }
                rightAnswerView1.setAllItemEnabled(false);
                rightAnswerView1.setItemBackgroundResource(R.drawable.homework_choose_item_right_green);
                rightAnswerView1.setOtherUncheckedGone();
                mRightAnswerLayout.addView(rightAnswerView1);
                break;
            case 3:
                LibTaskJudgementData data2 = (LibTaskJudgementData) mData;

                JudgeItemView myAnswerView2 = new JudgeItemView(getActivity());
                // A null judgement answer leaves both items unchecked.
                if (data2.mMyAnswer != null) {
                    myAnswerView2.setItemCheckedStatus(data2.mMyAnswer);
                }
                myAnswerView2.setAllItemEnabled(false);
                myAnswerView2.setItemBackgroundResource(R.drawable.homework_card_item_selected);
                myAnswerView2.setOtherUncheckedGone();
                mMyAnswerLayout.addView(myAnswerView2);

                JudgeItemView rightAnswerView2 = new JudgeItemView(getActivity());
                if (data2.mRightAnswer != null) {
                    rightAnswerView2.setItemCheckedStatus(data2.mRightAnswer);
                }
                rightAnswerView2.setAllItemEnabled(false);
                rightAnswerView2.setItemBackgroundResource(R.drawable.homework_choose_item_right_green);
                rightAnswerView2.setOtherUncheckedGone();
                mRightAnswerLayout.addView(rightAnswerView2);
                break;
            case 4:
                LibTaskSubjectiveData data3 = (LibTaskSubjectiveData) mData;

                ImageChooseView mImageChooseView = new ImageChooseView(getActivity());
                // The fragment is passed as the view's IActivityResultCaller, whose launch and
                // result methods are defined below.
                mImageChooseView.setResultActivityCaller(this);
                mImageChooseView.setGridEnabled(false);
                // Attachments are set only when the list is non-null and non-empty.
                if (data3.mAttachList != null && data3.mAttachList.size() > 0) {
                    mImageChooseView.setAttachmentDatas(data3.mAttachList);
                }
                mMyAnswerLayout.addView(mImageChooseView);

                HtmlTextView htmlTextView = new HtmlTextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams take pixels, so the 10dp side margins are converted with
                // Util.dip2px first.
                params.leftMargin = Util.dip2px(getActivity(), 10);
                params.rightMargin = Util.dip2px(getActivity(), 10);
                htmlTextView.setLayoutParams(params);
                htmlTextView.setOnImgZoomInListener(mZoomInListener);
                htmlTextView.setTextColor(Color.BLACK);
                htmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // A null or empty right answer shows the omit string instead of blank text.
                if (TextUtils.isEmpty(data3.mRightAnswer)) {
                    htmlTextView.setHtmlText(getString(R.string.omit));
                } else {
                    htmlTextView.setHtmlText(data3.mRightAnswer);
                }
                mRightAnswerLayout.addView(htmlTextView);
                break;
            case 5:
                // Hide the single answer layouts and show the sub-question lists instead
                my_answer_layout.setVisibility(View.GONE);
                my_answer_layout_list.setVisibility(View.VISIBLE);
                right_answer_layout.setVisibility(View.GONE);
                right_answer_layout_list.setVisibility(View.VISIBLE);

                // Both adapters receive the same getMyChildren() list. They differ only in the
                // constructor flag: true for the list in myListViewMine, false for
                // myListViewCorrect.
                LibTaskComplexData complexData = (LibTaskComplexData) mData;
                SubQuestionChooseItemViewAnalysisAdapter adapterMy = new SubQuestionChooseItemViewAnalysisAdapter(getActivity(), true);
                myListViewMine.setAdapter(adapterMy);
                adapterMy.setData(complexData.getMyChildren());

                SubQuestionChooseItemViewAnalysisAdapter adapterCorrect = new SubQuestionChooseItemViewAnalysisAdapter(getActivity(), false);
                myListViewCorrect.setAdapter(adapterCorrect);
                adapterCorrect.setData(complexData.getMyChildren());
                break;
            default:
                break;
        }
        // Runs for every type code. TextUtils.isEmpty treats null as empty, so a missing analysis
        // or knowledge point shows the omit string.
        if (!TextUtils.isEmpty(mData.mTaskAnalysis)) {
            mAnalysisText.setHtmlText(mData.mTaskAnalysis);
        } else {
            mAnalysisText.setHtmlText(getString(R.string.omit));
        }
        if (!TextUtils.isEmpty(mData.mKnowledgePoint)) {
            mKnowledgePointText.setHtmlText(mData.mKnowledgePoint);
        } else {
            mKnowledgePointText.setHtmlText(getString(R.string.omit));
        }
    }

    /**
     * A second registration replaces the first; only one handler is kept.
     */
    @Override
    public void registerActivityResultHandler(IActivityResultHandler handler) {
        mActivityResultHandler = handler;
    }


    /**
     * 封装startActivityForResult方法
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        // Calling the fragment's startActivityForResult sends the result back to this fragment's
        // onActivityResult, where it is forwarded.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void unregisterActivityResultHandler(IActivityResultHandler handler) {
        // Clears the field only when the given handler equals the registered one; any other
        // handler leaves it in place.
        if (mActivityResultHandler.equals(handler)) {
            mActivityResultHandler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while no handler is registered are dropped after the super call.
        if (mActivityResultHandler != null) {
            mActivityResultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the reference so no handler outlives the fragment.
        mActivityResultHandler = null;
        super.onDestroy();
    }
}
