/*
 * Shows one fixed row holding two accuracy texts, test and reading, taken from string resources.
 * Two character ranges in each text are colored with colors that are also read from string
 * resources. No model data is involved.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class ArchiveClassroomTestsAdapter extends BaseAdapter  {
    private Context context;
    private LayoutInflater inflater;

    public ArchiveClassroomTestsAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Always exactly one row.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyViewHolder holder ;
        if(convertView == null){
            holder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.classroom_test, null);

            holder.test_accuracy = (TextView)convertView.findViewById(R.id.test_accuracy);
            holder.reading_accuracy = (TextView)convertView.findViewById(R.id.reading_accuracy);
            convertView.setTag(holder);
        }else{
            holder = (MyViewHolder)convertView.getTag();
        }
        // Both string resources must be at least 14 characters long, or setSpan throws for the
        // range 12 to 14. The color strings must be in a format Color.parseColor accepts.
        SpannableStringBuilder rankingStyle = new SpannableStringBuilder(context.getResources().getString(R.string.archive_tests_accuracy));
        // The end index is exclusive, so characters 3 to 4 take the progress color and characters
        // 12 to 13 take the ranking color.
        rankingStyle.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_progress_color))), 3, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rankingStyle.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_ranking_color))), 12, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.test_accuracy.setText(rankingStyle);

        SpannableStringBuilder rankingStyle1 = new SpannableStringBuilder(context.getResources().getString(R.string.archive_reading_accuracy));
        // The reading text is styled over the same character ranges as the test text, so both
        // resources need the same layout.
        rankingStyle1.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_progress_color))), 3, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rankingStyle1.setSpan(new ForegroundColorSpan(Color.parseColor(context.getResources().getString(R.string.archive_ranking_color))), 12, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.reading_accuracy.setText(rankingStyle1);

        return convertView;
    }

    public class MyViewHolder{
        TextView test_accuracy;
        TextView reading_accuracy;
    }
}
