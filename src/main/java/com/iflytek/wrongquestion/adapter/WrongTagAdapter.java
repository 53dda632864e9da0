package com.iflytek.wrongquestion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.iflytek.wrongquestion.model.WrongTagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of the wrong-question book, each checked when the tag is chosen; the list handles taps.
 */
public class WrongTagAdapter extends BaseAdapter {

    private Context context;
    private List<WrongTagModel.DataBean> list = new ArrayList<WrongTagModel.DataBean>();

    public WrongTagAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<WrongTagModel.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WrongTagModel.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = convertView == null ? RowViews.checkRow(context) : (CheckedTextView) convertView;
        WrongTagModel.DataBean item = list.get(position);
        view.setText(item.getName());
        view.setChecked(item.isSelected());
        return view;
    }
}
