/*
 * Binds the answer area of a true/false sub-question by passing the sub-question data to a
 * JudgeItemView and restoring the user's earlier answer when there is one.
 */
package com.iflytek.eclass.fragments;

import android.content.Context;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.widget.JudgeItemView;

public class SubQuestionJudgeItemViewAdapter extends LibQuestionAnswerAreaAdapter {

    public SubQuestionJudgeItemViewAdapter(Context context) {
        super(context, R.layout.item_sub_question_answer_judge_item_view);
    }

    @Override
    public void loadDataForAimView(View aim, LibSubQuestionData subQuestionData) {
        JudgeItemView aimView = (JudgeItemView) aim;
        aimView.setSubQuestionData(subQuestionData);
        // Only the first entry of getMyAnswers is used; an empty list leaves the checked status
        // untouched.
        if(!ListUtils.isEmpty(subQuestionData.getMyAnswers())) {
            aimView.setItemCheckedStatus(subQuestionData.getMyAnswers().get(0));
        }
    }
}
