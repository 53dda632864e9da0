/*
 * Feeds a list of FeedModel items, each shown as one of three row views: a picture wall, a task
 * trend or a plain trend. Each row's IViewHolder is stored as the view's tag and refilled through
 * notify with the whole list, the position, the comment flag and this adapter. Every PicWall
 * created is kept in a list, so startLoop and stopLoop can drive their loops from the list's
 * visible range.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.views.trendviews.IViewHolder;
import com.iflytek.eclass.views.trendviews.PicWall;
import com.iflytek.eclass.views.trendviews.TaskTrendView;
import com.iflytek.eclass.views.trendviews.TrendView;

import java.util.ArrayList;
import java.util.List;

public class TrendsAdapter extends BaseAdapter{

    /**
     * Must equal the number of type constants below, because getItemViewType returns only 0, 1 or
     * 2 and the list keeps a recycling pool per type.
     */
    final int VIEW_TYPE_COUNT = 3;
    final int VIEW_TASK = 0;
    final int VIEW_TREND = 1;
    final int VIEW_PIC_WALL = 2;

    private ArrayList<FeedModel> trendInfos;
    private Context context;
    private LayoutInflater inflater;
    private boolean isCommentShow = false;
    private List<PicWall> picWallList = new ArrayList<PicWall>();


    public void setCommentShow(boolean isCommentShow) {
        this.isCommentShow = isCommentShow;
    }

    private int percent = -1;



    public int getPercent() {
        return percent;
    }

    public TrendsAdapter(Context context, ArrayList<FeedModel> trendInfos) {
        this.context = context;
        this.trendInfos = trendInfos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return trendInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return trendInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(final int position) {
        FeedModel model = trendInfos.get(position);
        // 动态类型 8 显示为图片墙
        return model.getFeedType() == 8 ? VIEW_PIC_WALL : model.getTypeExt() == 1&& model.getHomeworkAssign().getCommitType() == 1 ? VIEW_TASK : VIEW_TREND;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        IViewHolder holder = null;
        if (convertView == null) {
            // A recycled convertView arrives only for the same view type, so the tag cast below
            // matches the holder made here.
            switch (getItemViewType(i)) {
                case VIEW_TASK: {
                    TaskTrendView view = new TaskTrendView(context);
                    holder = view.getHolder();
                    convertView = view;
                    convertView.setTag(holder);
                }
                break;
                case VIEW_TREND: {
                    TrendView view = new TrendView(context);
                    holder = view.getHolder();
                    convertView = view;
                    convertView.setTag(holder);
                }
                break;
                case VIEW_PIC_WALL: {
                    PicWall picWall = new PicWall();
                    convertView = picWall.getView(context);
                    holder = picWall.getHolder();

                    convertView.setTag(holder);
                    // Records each picture wall view as it is created. Reused rows keep their
                    // instance, so this list grows with created views rather than with items.
                    picWallList.add(picWall);
                }
                break;
            }
        } else {
            holder = (IViewHolder) convertView.getTag();
        }

        holder.notify(context,trendInfos,i,isCommentShow,this);
        return convertView;
    }

    /**
     * Starts only walls whose current position lies within the inclusive range. With rows 3 to 7
     * visible, a wall at 5 starts, while one at 9 is left as it is.
     */
    public void startLoop(int fristVis, int lastVis) {
        for (PicWall picWall : picWallList) {
            int pos = picWall.lookViewPosition();
            if(pos>=fristVis && pos<=lastVis){
                picWall.startLoop();
            }
        }
    }

    /**
     * Stops every wall created so far, whether it is visible or not.
     */
    public void stopLoop(){
        for (PicWall picWall : picWallList) {
            picWall.stopLoop();
        }
    }
}
