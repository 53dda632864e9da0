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
 * Wrong-question counts of a class per knowledge point: the point's path and its count.
 */
public class KnowledgeStasticsAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean> list = new ArrayList<>();

    public KnowledgeStasticsAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean> list) {
        this.list = list == null ? new ArrayList<QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean>() : list;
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
        QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean item = list.get(position);
        String name = item.getFullPathName() != null ? item.getFullPathName()
                : item.getName() != null ? item.getName() : item.getId();
        ((TextView) row.getChildAt(0)).setText(name);
        ((TextView) row.getChildAt(1)).setText(String.valueOf(item.getCount()));
        return row;
    }
}
