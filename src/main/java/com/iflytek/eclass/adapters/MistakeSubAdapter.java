/*
 * Binds per-subject mistake totals to cells, each showing the subject name with "题数" appended and
 * the mistake count. Views are inflated from mistake_subjnum_item once and their children cached
 * in a MyViewHolder stored as the tag. Each bind also sets the visibility of both side dividers
 * from the cell's place in its group of three.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.MistakeSubjNumModel;
import com.iflytek.eclass.mvc.EClassApplication;

import java.util.ArrayList;

public class MistakeSubAdapter extends BaseAdapter {
    /**
     * The empty list only lasts until the constructor replaces it with the caller's list.
     */
    private ArrayList<MistakeSubjNumModel>mistakeSubjNumModels=new ArrayList<MistakeSubjNumModel>();
    private Context context;
    private LayoutInflater inflater;
    private EClassApplication app;

    public MistakeSubAdapter(Context context, ArrayList<MistakeSubjNumModel> mistakeSubjNumModels) {
        this.context = context;
        this.mistakeSubjNumModels = mistakeSubjNumModels;
        this.inflater = LayoutInflater.from(context);
        // The application must be an EClassApplication or this cast throws.
        app = (EClassApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return mistakeSubjNumModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mistakeSubjNumModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new MyViewHolder();
            view = inflater.inflate(R.layout.mistake_subjnum_item, null);
            viewHolder.subject = (TextView)view.findViewById(R.id.subj);
            viewHolder.num = (TextView)view.findViewById(R.id.mistake_num);
            viewHolder.ldivider = (ImageView)view.findViewById(R.id.left_divider);
            viewHolder.rdivider = (ImageView)view.findViewById(R.id.right_divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }
        // The count is joined with "" so setText gets text rather than an int it would read as a
        // resource id.
        viewHolder.subject.setText(mistakeSubjNumModels.get(i).getSubjectName()+"题数");
        viewHolder.num.setText(mistakeSubjNumModels.get(i).getMistakeCount()+"");
        // the last item of each row of three has no dividers
        if ((i+1)%3==0){
            viewHolder.ldivider.setVisibility(View.GONE);
            viewHolder.rdivider.setVisibility(View.GONE);
        }else {
            viewHolder.ldivider.setVisibility(View.VISIBLE);
            viewHolder.rdivider.setVisibility(View.VISIBLE);
        }

        return view;
    }
    private class MyViewHolder {
        public TextView subject;
        public TextView num;
        public ImageView ldivider;
        public ImageView rdivider;
    }
}
