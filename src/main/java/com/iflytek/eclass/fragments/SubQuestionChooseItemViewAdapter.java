/*
 * Binds a choice sub-question to a ChooseItemView inflated from the choose-item layout.
 * Single-choice questions get their option count, multi-choice questions also switch the view into
 * multiple mode, and other types only receive the data.
 */
package com.iflytek.eclass.fragments;

import android.content.Context;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.LibQuestionUtil;
import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.widget.ChooseItemView;

/**
 * 选择题选项区适配器
 */
public class SubQuestionChooseItemViewAdapter extends LibQuestionAnswerAreaAdapter {

	public SubQuestionChooseItemViewAdapter(Context context) {
		super(context, R.layout.item_sub_question_answer_choose_item_view);
	}

	@Override
	public void loadDataForAimView(View aim,LibSubQuestionData subQuestionData) {
		ChooseItemView aimView = (ChooseItemView) aim;
		aimView.setSubQuestionData(subQuestionData);

		// The single-choice check comes first; neither branch resets multiple mode, so only the
		// multi-choice branch changes it.
		if(LibQuestionUtil.isSingleChoice(subQuestionData)){
			aimView.setOptionCount(subQuestionData.getOptionCount());
		}else if (LibQuestionUtil.isMultiChoice(subQuestionData)) {
			aimView.setOptionCount(subQuestionData.getOptionCount());
			aimView.setMultipleChoiceMode(true);
		}
	}

}
