/*
 * Shows the user's classes as a row of selectable tabs in a RecyclerView. The selected class is
 * drawn in the theme color with its indicator image visible. Tapping a tab's text reports the
 * bound position to the listener set through setOnItemClickListener. With fewer than four classes,
 * the tabs split the screen width evenly.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.widget.looperpager.LooperViewPager;

import java.util.List;

public class PicClassListAdapter extends RecyclerView.Adapter<PicClassListAdapter.MyViewHolder> {
    private Context context;
    private List<UserClazzModel> modelList;
    private LooperViewPager.OnItemClickListener listener;
    /**
     * Taken from the list size at construction, or at the first row creation if the list was empty
     * then, and not updated afterwards. It sets the tab widths even if the list later changes size.
     */
    int tabCount;

    public void setOnItemClickListener(LooperViewPager.OnItemClickListener listener){
        this.listener = listener;
    }

    public PicClassListAdapter(Context context, List<UserClazzModel> modelList){
        this.context = context;
        this.modelList = modelList;
        this.tabCount = modelList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.pic_class_item,parent,false);
        // RecyclerView creates rows only while getItemCount is above zero, so this fills tabCount
        // before the division below whenever the list started empty.
        if (tabCount == 0) {
            tabCount = modelList.size();
        }
       // With fewer than four classes, the tabs share the screen width equally
       if (tabCount < 4) {
            // Example: a screen 1080 wide with three classes gives tabs 360 wide; with four or
            // more classes the layout's own width applies.
            row.setLayoutParams(new RecyclerView.LayoutParams(UIhelper.getScreenWidth() / tabCount,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
       }
        MyViewHolder holder = new MyViewHolder(row);
        return holder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        UserClazzModel ucm = modelList.get(position);
        holder.textView.setText(ucm.getClassName());
        // Both branches set the color and the indicator because rows are recycled.
        if(ucm.isSelected()){
            holder.textView.setTextColor(context.getResources().getColor(R.color.theme_color));
            holder.img.setVisibility(View.VISIBLE);
        }else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.notice_title_color));
            holder.img.setVisibility(View.GONE);
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; with no listener set, taps do
                // nothing.
                if(listener!=null)listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView img;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.line);
        }
    }

}
