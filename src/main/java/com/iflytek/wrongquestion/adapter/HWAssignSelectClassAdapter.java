/*
 * Lists the classes a homework can be assigned to, one checkable row per class, with the check
 * taken from each class's selected flag. A tap selects only that class, redraws the list, then
 * calls the activity's onSelected; the flags change on the models the activity handed in.
 */
package com.iflytek.wrongquestion.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.views.trendviews.HWAssignSelectClassActivity;

import java.util.List;

/**
 * Class a homework is assigned to: a tap selects that class alone and closes the screen.
 */
public class HWAssignSelectClassAdapter extends BaseAdapter {

    private List<UserClazzModel> list;
    private HWAssignSelectClassActivity activity;

    public HWAssignSelectClassAdapter(List<UserClazzModel> list, HWAssignSelectClassActivity activity) {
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
        // The cast holds because this adapter's rows come only from RowViews.checkRow.
        CheckedTextView view = convertView == null ? RowViews.checkRow(activity) : (CheckedTextView) convertView;
        final UserClazzModel item = list.get(position);
        view.setText(item.getClassName());
        view.setChecked(item.isSelected());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity, so only the tapped model ends up selected: a tap on row 2
                // of three leaves false, true, false.
                for (UserClazzModel clazz : list) {
                    clazz.setSelected(clazz == item);
                }
                notifyDataSetChanged();
                // Runs after the flags are set, so the activity reads the new choice.
                activity.onSelected();
            }
        });
        return view;
    }
}
