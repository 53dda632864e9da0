/*
 * Fills one read-only answer-analysis row for each sub-question of a complex task. Each row gets a
 * 1-based index label and a disabled ChooseItemView sized to the sub-question's option count. The
 * forMyAnswers flag set at construction decides which list is marked and which background is used:
 * the user's own answers, or the standard answers.
 */
package com.iflytek.eclass.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.GeneralAdapter;
import com.iflytek.GeneralViewHolder;
import com.iflytek.eclass.databody.LibTaskComplexData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.widget.ChooseItemView;

import java.util.List;

/**
 * 题目解析-客观题
 */
public class SubQuestionChooseItemViewAnalysisAdapter extends GeneralAdapter<LibTaskComplexData.SubData> {

	/**
	 * Fixed for the adapter's lifetime; true marks getMyAnswers, false marks getStandardAnswers
	 * (the standard-answer page).
	 */
	private boolean forMyAnswers;

	public SubQuestionChooseItemViewAnalysisAdapter(Context context, boolean forMyAnswers) {
		super(context, R.layout.item_sub_question_answer_choose_analysis_item_view);
		this.forMyAnswers = forMyAnswers;
	}

    /**
     * Only delegates to GeneralAdapter; the rows come from the inherited data list that
     * loadDataForViews indexes by position.
     */
    @Override
    public void setData(List<LibTaskComplexData.SubData> data) {
        super.setData(data);
    }

    @Override
	public void loadDataForViews(GeneralViewHolder holder, int position) {
        LibTaskComplexData.SubData subData = data.get(position);

        TextView tv = (TextView) holder.getViewById(R.id.tv_index);
        tv.setVisibility(View.VISIBLE);
        // The label is 1-based, so position 0 shows "1" and position 4 shows "5".
        tv.setText((position + 1) + "");

        ChooseItemView aimView = ((ChooseItemView) holder.getViewById(R.id.aimView));
		aimView.setOptionCount(subData.getOptionCount());
		aimView.setMultipleChoiceMode(true);
		// Items are disabled because this row only shows analysis and takes no input.
		aimView.setAllItemEnabled(false);
		//是否显示我的答案：false代表标准答案页
        if(forMyAnswers) {
			// When the answer list is empty, no option is checked, but the background below is
			// still applied.
			if(!ListUtils.isEmpty(subData.getMyAnswers())) {
				for(String s: subData.getMyAnswers()) {
					aimView.setOptionStatusChecked(s);
				}
			}
			aimView.setItemBackgroundResource(R.drawable.homework_card_item_selected);
        } else {
			if(!ListUtils.isEmpty(subData.getStandardAnswers())) {
				for(String s: subData.getStandardAnswers()) {
					aimView.setOptionStatusChecked(s);
				}
			}
			aimView.setItemBackgroundResource(R.drawable.homework_choose_item_right_green);
        }
        // Runs after either branch, so it acts on the options already marked from the chosen list.
        aimView.setOtherUncheckedGone();
	}

}
