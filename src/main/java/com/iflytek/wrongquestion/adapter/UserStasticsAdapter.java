package com.iflytek.wrongquestion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.wrongquestion.model.QuestionStatisticsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrong-question counts of a class per student, sorted by name: the name and its count.
 */
public class UserStasticsAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean> list = new ArrayList<>();

    public UserStasticsAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView == null ? RowViews.countRow(context) : (LinearLayout) convertView;
        QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean item = list.get(position);
        ((TextView) row.getChildAt(0)).setText(item.getName());
        ((TextView) row.getChildAt(1)).setText(String.valueOf(item.getCount()));
        return row;
    }
}
