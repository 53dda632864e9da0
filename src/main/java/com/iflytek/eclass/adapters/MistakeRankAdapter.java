/*
 * Renders a mistake-count leaderboard where each row shows a user's name, mistake count, avatar
 * and a rank label. Ranks 1 to 3 get the rank_1 to rank_3 drawables with blank text, and other
 * ranks show their number on a transparent background. A row whose rank equals that of the row
 * directly above hides its rank label and divider, so tied users show under one rank; this needs
 * the list ordered so equal ranks are adjacent. Rows are recycled through a ViewHolder stored as
 * the view tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.MistakeRankModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MistakeRankAdapter extends BaseAdapter {

    private ArrayList<MistakeRankModel>mistakeRankModels;
    private LayoutInflater mInflater;
    private int type;
    private Context context;
    private EClassApplication app;

    public MistakeRankAdapter(Context context,ArrayList<MistakeRankModel>mistakeRankModels,int type){
        this.mistakeRankModels=mistakeRankModels;
        this.mInflater=LayoutInflater.from(context);
        this.type=type;
        this.context = context;
        // The application must be an EClassApplication, which supplies the round avatar display
        // options.
        app = (EClassApplication) context.getApplicationContext();
    }
    @Override
    public int getCount() {
        return mistakeRankModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mistakeRankModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder  = null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.mistake_rank_item,null);
            viewHolder.name=(TextView)convertView.findViewById(R.id.name);
            viewHolder.content=(TextView)convertView.findViewById(R.id.content);
            viewHolder.rankImg=(TextView)convertView.findViewById(R.id.rank);
            viewHolder.avater=(ImageView)convertView.findViewById(R.id.avater);
            viewHolder.divider=(ImageView)convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);

        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        viewHolder.name.setText(mistakeRankModels.get(position).getUserName());
        // The count is joined with "" to make it text; passing an int straight to setText would
        // make Android read it as a string resource id.
        viewHolder.content.setText(mistakeRankModels.get(position).getMistakeCount()+"");
       // With no avatar URL the default drawable is set directly instead of calling the loader, so
       // a recycled row doesn't keep another user's picture.
       if (mistakeRankModels.get(position).getAvatar() != null) {
            ImageLoader.getInstance().displayImage(mistakeRankModels.get(position).getAvatar(), viewHolder.avater,
                    app.getOptionsForRoundRectAvatar());
        } else {
            viewHolder.avater.setImageResource(R.drawable.user_default);
        }
        // Every branch sets both background and text, so a recycled row that showed a top-three
        // drawable gets both replaced.
        switch (mistakeRankModels.get(position).getRank()){
            case 1 :
                viewHolder.rankImg.setBackgroundResource(R.drawable.rank_1);
                viewHolder.rankImg.setText("");
                break;
            case 2 :
                viewHolder.rankImg.setBackgroundResource(R.drawable.rank_2);
                viewHolder.rankImg.setText("");
                break;
            case 3 :
                viewHolder.rankImg.setBackgroundResource(R.drawable.rank_3);
                viewHolder.rankImg.setText("");
                break;
            // "#00000000" has zero alpha, so a rank such as 7 shows only the text "7" with no
            // drawable behind it.
            default:viewHolder.rankImg.setBackgroundColor(Color.parseColor("#00000000"));
                    viewHolder.rankImg.setText(mistakeRankModels.get(position).getRank()+"");

        }
        // Only the row directly above is compared: for ranks 1, 2, 2, 4 the third row hides its
        // label and divider and the fourth shows "4". INVISIBLE keeps the label's space so names
        // stay aligned, while GONE removes the divider entirely; position 0 always shows both.
        if (position > 0 && mistakeRankModels.get(position).getRank() == mistakeRankModels.get(position-1).getRank()) {
            viewHolder.rankImg.setVisibility(View.INVISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.rankImg.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    class ViewHolder{
        ImageView avater;
        ImageView divider;
        TextView name;
        TextView content;
        TextView rankImg;
    }
}
