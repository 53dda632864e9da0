package com.iflytek.wrongquestion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.wrongquestion.model.KnowledgeInfo;

import java.util.List;

/**
 * Knowledge points of one level. The chosen point stands out in colour, and a point with points
 * below it ends with an arrow; the list handles taps.
 */
public class KnowledgeAdapter extends BaseAdapter {

    private Context context;
    private List<KnowledgeInfo> list;

    public KnowledgeAdapter(Context context, List<KnowledgeInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KnowledgeInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? RowViews.textRow(context) : (TextView) convertView;
        KnowledgeInfo item = list.get(position);
        view.setText(item.isHasChild() ? item.getName() + "  >" : item.getName());
        view.setTextColor(item.isSelected() ? RowViews.SELECTED_COLOR : RowViews.TEXT_COLOR);
        return view;
    }
}
