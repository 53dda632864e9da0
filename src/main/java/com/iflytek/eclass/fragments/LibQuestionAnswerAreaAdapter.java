/*
 * Binds each sub-question of a list to one row. A numbered label appears only when the parent
 * question has sub-questions. Each subclass draws its own answer widget by implementing
 * loadDataForAimView, which receives the row's aimView and the sub-question.
 */
package com.iflytek.eclass.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.GeneralAdapter;
import com.iflytek.GeneralViewHolder;
import com.iflytek.eclass.databody.LibQuestionUtil;
import com.iflytek.eclass.databody.LibSubQuestionData;

import java.util.List;

public abstract class LibQuestionAnswerAreaAdapter extends GeneralAdapter<LibSubQuestionData> {

    public LibQuestionAnswerAreaAdapter(Context context, int itemResId) {
        super(context, itemResId);
    }

    @Override
    public void setData(List<LibSubQuestionData> list) {
        super.setData(list);
    }

    @Override
    public void loadDataForViews(GeneralViewHolder holder, final int position) {
        LibSubQuestionData mData = data.get(position);
        TextView indexView = (TextView) holder.getViewById(R.id.tv_index);
        boolean flag = LibQuestionUtil.containsSubQuestion(mData.getMyParent());
        if (flag) {
            indexView.setVisibility(View.VISIBLE);
            // The label joins the parent's index and the 1-based row position. If getParentIndex
            // gives 3, the row at position 0 reads "3.1" and the next row reads "3.2".
            indexView.setText(LibQuestionUtil.getParentIndex(mData) + "." + (position + 1));
        } else {
            indexView.setVisibility(View.GONE);
        }

        loadDataForAimView(holder.getViewById(R.id.aimView), mData);
    }

    public abstract void loadDataForAimView(View aimView, LibSubQuestionData data);
}
