/*
 * Binds the answer area of an image-answer sub-question by casting the aim view to
 * ImageChooseView. Each bind hands the view the caller given at construction, then the
 * sub-question data, then its attachment list when that list has entries.
 */
package com.iflytek.eclass.fragments;

import android.content.Context;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.IActivityResultCaller;
import com.iflytek.eclass.databody.LibSubQuestionData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.widget.ImageChooseView;

public class SubQuestionImageChooseViewAdapter extends LibQuestionAnswerAreaAdapter {

    /**
     * One caller is shared by every view this adapter binds.
     */
    private IActivityResultCaller caller;

    public SubQuestionImageChooseViewAdapter(Context context, IActivityResultCaller caller) {
        super(context, R.layout.item_sub_question_answer_image_choose_view);
        this.caller = caller;
    }

    @Override
    public void loadDataForAimView(View aim, LibSubQuestionData subQuestionData) {
        ImageChooseView aimView = (ImageChooseView) aim;
        // The caller is set before the data, so the view already has it when the sub-question and
        // attachments arrive.
        aimView.setResultActivityCaller(caller);

        aimView.setSubQuestionData(subQuestionData);
        // With an empty attachment list the view receives only the sub-question data.
        if(!ListUtils.isEmpty(subQuestionData.getmAttachList())) {
            aimView.setAttachmentDatas(subQuestionData.getmAttachList());
        }
    }
}
