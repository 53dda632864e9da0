package com.iflytek.wrongquestion.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.wrongquestion.WrongQuestionSelectClassActivity;

import java.util.List;

/**
 * Classes a teacher adds a wrong question to: a tap checks or unchecks a class and the screen's
 * confirm button shows the new count.
 */
public class WrongQuestionSelectClassAdapter extends BaseAdapter {

    private List<UserClazzModel> list;
    private WrongQuestionSelectClassActivity activity;

    public WrongQuestionSelectClassAdapter(List<UserClazzModel> list, WrongQuestionSelectClassActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserClazzModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = convertView == null ? RowViews.checkRow(activity) : (CheckedTextView) convertView;
        final UserClazzModel item = list.get(position);
        view.setText(item.getClassName());
        view.setChecked(item.isSelectedWhileIsTeacher());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelectedWhileIsTeacher(!item.isSelectedWhileIsTeacher());
                notifyDataSetChanged();
                activity.onSelectedChanged(CommonUtil.getSelectedClassNum(list));
            }
        });
        return view;
    }
}
