/*
 * Shows the people of a task as cells laid out four to a row, each with a name whose color and
 * background follow the person's read state and appraise value. The type passed in selects the
 * styling and the click behavior. Types 0 and 1 get appraise-colored triangle backgrounds and open
 * the homework detail on click. Other types get a white background and a notice that nothing has
 * been submitted. When isPublic is 2, a click is refused unless the viewer owns the entry or has
 * the role "teacher". The list passed in is stored by reference and read on every bind.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.homework.HomeworkUtil;
import com.iflytek.eclass.models.TaskSubmitModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ToastUtil;

import java.util.ArrayList;

public class TaskSubmitPeopleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The initial empty list is replaced in both constructors by the caller's list, so changes the
     * caller makes appear after notifyDataSetChanged.
     */
    private ArrayList<TaskSubmitModel> taskSubmitpeople = new ArrayList<TaskSubmitModel>();

    /**
     * 0 and 1 are handled alike; 2 and any other value get the plain white style.
     */
    private int type = 0;
    private EClassApplication app;
    /**
     * 2 marks private homework. The second constructor leaves this at 0, so its adapters never run
     * the privacy check.
     */
    private int isPublic;
    /**
     * Forwarded to HomeworkUtil.toHomeworkDetail; it stays false when the second constructor is
     * used.
     */
    private boolean isCommentShow = false;

    public TaskSubmitPeopleAdapter(Context context, int isPublic, ArrayList<TaskSubmitModel> taskSubmitpeople,
            int type, boolean isCommentShow) {
        this.context = context;
        this.taskSubmitpeople = taskSubmitpeople;
        this.type = type;
        inflater = LayoutInflater.from(context);
        app = (EClassApplication) context.getApplicationContext();
        this.isCommentShow = isCommentShow;
        this.isPublic = isPublic;
    }

    public TaskSubmitPeopleAdapter(Context context, ArrayList<TaskSubmitModel> taskSubmitpeople, int type) {
        this.context = context;
        this.taskSubmitpeople = taskSubmitpeople;
        this.type = type;
        inflater = LayoutInflater.from(context);
        app = (EClassApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return taskSubmitpeople.size();
    }

    @Override
    public Object getItem(int i) {
        return taskSubmitpeople.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class MyViewHolder {
        public TextView name;
        public ImageView downDivde;
        public ImageView rightDivde;
        public LinearLayout submitLayout;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final MyViewHolder viewHolder;
        // The cell layout is inflated only for a fresh row; reused rows get their views back from
        // the tag instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.task_detail_remark_people, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.sunmit_name);
            viewHolder.downDivde = (ImageView) convertView.findViewById(R.id.down_divider);
            viewHolder.rightDivde = (ImageView) convertView.findViewById(R.id.right_divider);
            viewHolder.submitLayout = (LinearLayout) convertView.findViewById(R.id.submit_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(taskSubmitpeople.get(i).getUserName());
        // Sets a first name color; the branches below set it again, and the check at the end
        // decides the final color.
        if (taskSubmitpeople.get(i).getReadState() != -1) {
            if (taskSubmitpeople.get(i).getAppraise() != 0) {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.task_scan_txt));
            }
        } else {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.task_scan_txt));
        }
        // 每行四个，行末不显示右侧分割线
        if ((i + 1) % 4 == 0) {
            viewHolder.rightDivde.setVisibility(View.GONE);
        } else {
            viewHolder.rightDivde.setVisibility(View.VISIBLE);
        }

        // The listener captures this bind's final position, so a reused row is re-pointed to its
        // current item on each bind.
        viewHolder.submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked only when all three hold: the homework is private (2), the current user
                // is not the entry's owner, and the current user's role is not "teacher".
                if (isPublic == 2 && !app.getCurrentUser().getUserId().equals(taskSubmitpeople.get(i).getUserId())
                        && !app.getCurrentUser().getRoleName().equals("teacher")) {
                    ToastUtil.showNoticeToast(context, "私密作业不允许查看哦");
                    return;
                }
                switch (type) {
                case 0:
                case 1:
                    // A commit id of 0 is treated as not yet loaded, and no detail screen is
                    // opened.
                    if (taskSubmitpeople.get(i).getHomeworkCommitId() == 0) {
                        ToastUtil.showNoticeToast(context, "作业信息还未加载完请稍后");
                        return;
                    }

                    HomeworkUtil.toHomeworkDetail(context, isCommentShow, taskSubmitpeople.get(i).getHomeworkCommitId());
                    break;
                default:
                    ToastUtil.showNoticeToast(context, "还未提交作业哦");
                    break;
                }

            }
        });

        switch (type) {
        case 0:
        case 1:
            // Appraise picks the triangle: 0 gives gray, 4 gives green, 1 gives red, and any other
            // value gives blue.
            if (taskSubmitpeople.get(i).getAppraise() == 0) {
                viewHolder.submitLayout.setBackgroundResource(R.drawable.submit_triangle_gray);
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
            } else if (taskSubmitpeople.get(i).getAppraise() == 4) {
                viewHolder.submitLayout.setBackgroundResource(R.drawable.submit_triangle_green);
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
            } else if (taskSubmitpeople.get(i).getAppraise() == 1) {
                viewHolder.submitLayout.setBackgroundResource(R.drawable.submit_triangle_red);
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
                viewHolder.submitLayout.setBackgroundResource(R.drawable.submit_triangle_blue);
            }

            break;
        case 2:
            // Types 2 and above drop the triangle for a plain white background.
            viewHolder.submitLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
            break;
        default:
            viewHolder.submitLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue_txt));
            break;
        }
        // Every branch above ends with blue text, so this check alone decides the final color:
        // gray when readState is -1 or appraise is 0, blue otherwise.
        if (taskSubmitpeople.get(i).getReadState() == -1 || taskSubmitpeople.get(i).getAppraise() == 0) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.task_scan_txt));
        }
        return convertView;
    }
}
