/*
 * Builds a student's growth record timeline, where each entry is one of five kinds: appraisal,
 * test, remark, feedback or custom. Every kind has its own view class that supplies an
 * ArchiveGrowthViewHolder. getItemViewType maps the parallel growthType strings to those kinds,
 * and getView creates or recycles the matching view. It then hands the entry to the holder's
 * initData along with today's date and a running prePositionTime list, which passes from one row
 * to the next. The adapter also tracks which feedback is playing and relays buffering progress to
 * its player view.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.interf.ArchiveGrowthViewHolder;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.widget.ArchiveGrowthAddView;
import com.iflytek.eclass.widget.ArchiveGrowthAppraiseView;
import com.iflytek.eclass.widget.ArchiveGrowthFeedView;
import com.iflytek.eclass.widget.ArchiveGrowthRemarkView;
import com.iflytek.eclass.widget.ArchiveGrowthTestView;
import com.iflytek.utilities.RecordPlayerView;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ArchivGrowthAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context context;

    /**
     * Raw list with mixed element types; it must stay the same length as growthType, because
     * position indexes both lists.
     */
    ArrayList growth;
    private String studentName;// 学生名
    private String classId;
    ArrayList<String> growthType;// 成长记类型
    /**
     * Today as [year, month, day, hour], refreshed each time the list asks for the count.
     */
    ArrayList<Integer> today = new ArrayList<Integer>();
    /**
     * Returned by each holder's initData and passed to the next row's call, so rows can consult
     * what earlier rows recorded.
     */
    ArrayList<Integer> prePositionTime = new ArrayList<Integer>();

    private final int TYPE_ONE = 0;// 评语
    private final int TYPE_TWO = 1;// 考试

    private final int TYPE_THREE = 2;// 备注
    private final int TYPE_FOUR = 3;// 反馈
    private final int TYPE_FIVE = 4;// 自定义
    private final int TYPE_COUNT = 5;

    /**
     * -1 means no feedback is playing.
     */
    private int isPlayingFeedId = -1;// 正在播放的反馈id
    private RecordPlayerView playingView = null;
    /**
     * -1 is also the value sent to a player view that is not the one playing.
     */
    private int percent = -1;// 缓冲的进度条
    private EClassApplication app;

    public ArchivGrowthAdapter(Context context, ArrayList<String> growthType, ArrayList growth,
            String studentName, EClassApplication app, String classId) {

        this.context = context;

        this.growthType = growthType;

        inflater = LayoutInflater.from(context);

        this.growth = growth;

        this.studentName = studentName;
        this.classId = classId;

        this.app = app;
    }

    @Override
    public int getCount() {
        // ListView queries the count at the start of each layout pass, so this is where "today" is
        // refreshed and the chain carried between rows is restarted before the rows are bound
        // again.
        today = getDate(new Timestamp(System.currentTimeMillis()));
        prePositionTime = new ArrayList<Integer>();
        return growth.size();
    }

    @Override
    public Object getItem(int position) {
        return growth.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ArchiveGrowthViewHolder viewHolder = null;
        int type = getItemViewType(position);
        // getViewTypeCount and getItemViewType ensure a recycled view was created for the same
        // kind, so reading the holder under that kind's tag id below finds the holder stored here.
        if (convertView == null) {

            switch (type) {
                case TYPE_ONE:
                    // 评语
                    ArchiveGrowthAppraiseView appraiseView = new ArchiveGrowthAppraiseView(context);
                    viewHolder = appraiseView.getHolder();
                    convertView = appraiseView;
                    // Each kind stores its holder under a different tag id, and only that id is
                    // read back when the view is reused.
                    convertView.setTag(R.id.tag_first, viewHolder);
                    break;
                case TYPE_TWO:
                    // 考试
                    ArchiveGrowthTestView testView = new ArchiveGrowthTestView(context);
                    viewHolder = testView.getHolder();
                    convertView = testView;
                    convertView.setTag(R.id.tag_second, viewHolder);
                    break;
                case TYPE_THREE:
                    // 备注
                    ArchiveGrowthRemarkView remarkView = new ArchiveGrowthRemarkView(context);
                    viewHolder = remarkView.getHolder();
                    convertView = remarkView;
                    convertView.setTag(R.id.tag_three, viewHolder);
                    break;
                case TYPE_FOUR:
                    // 反馈
                    ArchiveGrowthFeedView feedView = new ArchiveGrowthFeedView(context);
                    viewHolder = feedView.getHolder();
                    convertView = feedView;
                    convertView.setTag(R.id.tag_four, viewHolder);
                    break;
                case TYPE_FIVE:
                    // 自定义
                    ArchiveGrowthAddView addView = new ArchiveGrowthAddView(context);
                    viewHolder = addView.getHolder();
                    convertView = addView;
                    convertView.setTag(R.id.tag_five, viewHolder);

                    break;
            }
        } else {
            switch (type) {
                case TYPE_ONE:
                    viewHolder = (ArchiveGrowthViewHolder) convertView.getTag(R.id.tag_first);
                    break;
                case TYPE_TWO:
                    viewHolder = (ArchiveGrowthViewHolder) convertView.getTag(R.id.tag_second);
                    break;
                case TYPE_THREE:
                    viewHolder = (ArchiveGrowthViewHolder) convertView
                            .getTag(R.id.tag_three);
                    break;
                case TYPE_FOUR:
                    viewHolder = (ArchiveGrowthViewHolder) convertView.getTag(R.id.tag_four);
                    break;
                case TYPE_FIVE:
                    viewHolder = (ArchiveGrowthViewHolder) convertView.getTag(R.id.tag_five);
                    break;

            }
        }
        // Binding is delegated to the holder. Its returned list replaces prePositionTime, which is
        // how data reaches the following rows.
        prePositionTime = viewHolder.initData(context, app, growth, position, classId,
                today, studentName, prePositionTime);

        return convertView;

    }

    @Override
    public int getItemViewType(int position) {
        String type = growthType.get(position);

        // The string "0" is the custom kind, and "1" to "4" are appraisal, test, remark and
        // feedback in that order. Any other string yields -1, which matches no case in getView.
        int what = type.equals("0") ? TYPE_FIVE
                : (type.equals("1") ? TYPE_ONE :
                        (type.equals("2") ? TYPE_TWO :
                                (type.equals("3") ? TYPE_THREE :
                                        (type.equals("4") ? TYPE_FOUR : -1))));
        return what;

    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns for real entries.
        return TYPE_COUNT;
    }

    /**
     * Timestamp.toString has the form "yyyy-mm-dd hh:mm:ss.f...". Splitting on "-" gives year,
     * month and the rest. The rest is split on the space and then on ":" to take the day and the
     * hour, so the result is [year, month, day, hour].
     */
    private ArrayList getDate(Timestamp ts) {
        ArrayList dates = new ArrayList();
        String date[] = ts.toString().split("-");
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                String dayAndTime[] = date[2].toString().split(" ");
                dates.add(Integer.parseInt(dayAndTime[0]));
                String nowTime[] = dayAndTime[1].toString().split(":");
                dates.add(Integer.parseInt(nowTime[0]));
            } else {
                dates.add(Integer.parseInt(date[i]));
            }
        }
        return dates;
    }

    /**
     * 设置学生名
     * 
     * @param studentName
     */
    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * The date is compared field by field against today. A different year gives "lastyear". The
     * same year, month and day gives "今天" (today). The same year and month with a day one greater
     * in today gives "昨天" (yesterday). Anything else in the current year gives "otherDay".
     */
    public String timeShow(ArrayList<Integer> date) {
        String time = "otherDay";
        if (today.get(0).equals(date.get(0))) {
            if (today.get(1).equals(date.get(1))) {
                if (today.get(2).equals(date.get(2))) {
                    time = "今天";
                } else if (today.get(2).equals(date.get(2) + 1)) {
                    time = "昨天";
                }
            }
        } else {
            time = "lastyear";
        }
        return time;
    }

    public void setIsPlayingFeedId(int id) {
        isPlayingFeedId = id;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * The new buffering percent is always stored. The player view shows it only when its tag,
     * parsed as an integer, equals the playing feedback id, and otherwise it is reset with -1. Any
     * exception during that step, such as a missing view or a non-numeric tag, is ignored.
     */
    public void notifyPercent(int newPercent) {
        percent = newPercent;
        try {
            if (Integer.valueOf(playingView.getTag().toString()) == isPlayingFeedId) {

                playingView.updatePercent(percent);
            } else {
                playingView.updatePercent(-1);
            }
        } catch (Exception e) {

        }
    }

}
