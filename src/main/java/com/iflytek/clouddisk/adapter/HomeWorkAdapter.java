/*
 * Binds one homework row to its views and opens a report screen when the row's report button is
 * tapped. loadDataForViews takes the HomeworkBean at the given position from the inherited data
 * list. It fills the icon, title, class name, date range and submit count from the bean's derived
 * getters, then shows either a button or a plain text label depending on getTextOrButton. The
 * button's click handler packs the homework's single class into a ClazzListModel and picks the
 * target activity from the homework type.
 */
package com.iflytek.clouddisk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.GeneralAdapter;
import com.iflytek.GeneralViewHolder;
import com.iflytek.clouddisk.bean.netbean.HomeWorkListResponse;
import com.iflytek.eclass.models.ClazzListModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.views.HomeworkAnalysisDetailView;
import com.iflytek.eclass.views.HomeworkReportActivity;

import java.util.ArrayList;

public class HomeWorkAdapter extends GeneralAdapter<HomeWorkListResponse.HomeworkBean> {
    public HomeWorkAdapter(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void loadDataForViews(GeneralViewHolder holder, int position) {
        ImageView iv_icon = (ImageView) holder.getViewById(R.id.iv_icon);
        TextView tv_hw_title = (TextView) holder.getViewById(R.id.tv_hw_title);
        TextView tv_hw_class = (TextView) holder.getViewById(R.id.tv_hw_class);
        TextView tv_hw_time = (TextView) holder.getViewById(R.id.tv_hw_time);
        TextView tv_submit_statistic = (TextView) holder.getViewById(R.id.tv_submit_statistic);
        Button btn_report = (Button) holder.getViewById(R.id.btn_report);
        TextView tv_report = (TextView) holder.getViewById(R.id.tv_report);
        // Declared final so the click listener created below can capture this row's bean; the
        // listener is reattached on every bind, so a reused row always opens the homework it
        // currently shows.
        final HomeWorkListResponse.HomeworkBean bean = data.get(position);
        iv_icon.setImageResource(bean.getIconRes());
        // Concatenating "" turns a null title into the literal text null rather than passing null
        // to setText.
        tv_hw_title.setText(bean.getTitle()+"");
        tv_hw_class.setText(bean.getclassName()+"");
        tv_hw_time.setText(bean.getTimeText()+"");
        bean.loadStatistic(tv_submit_statistic);
        // getTextOrButton is true for one specific app key only; those rows show the tappable
        // button and all others show the static label.
        if (bean.getTextOrButton()) {
            btn_report.setVisibility(View.VISIBLE);
            tv_report.setVisibility(View.GONE);
        } else {
            btn_report.setVisibility(View.GONE);
            tv_report.setVisibility(View.VISIBLE);
        }
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target screens receive a class list holding exactly this homework's class,
                // which is why EXTRA_CLASS_INDEX is 0 in both branches below.
                ArrayList<ClazzModel> list = new ArrayList<ClazzModel>();
                ClazzModel clazzModel = new ClazzModel();
                clazzModel.setClassId(bean.getMyClass().getClassId());
                clazzModel.setClassName(bean.getMyClass().getClassName());
                clazzModel.setSchoolId(bean.getMyClass().getSchoolId());
                list.add(clazzModel);
                ClazzListModel classListModel = new ClazzListModel();
                classListModel.setClassList(list);
                String id = bean.getSourceId();
                // sourceId, not homeworkId, is used as the numeric homework id; a null sourceId
                // leaves it at 0.
                int homeworkId= 0;
                if(id != null) homeworkId = Integer.parseInt(id);
                Intent intent = new Intent();
                // Types 1, 5 and 6 open the analysis detail view with EXTRA_* extras. Every other
                // type, including a null type, opens the report activity, which also gets the
                // bean's own classId string under class_id.
                if ("1".equals(bean.getType()) || "5".equals(bean.getType())||"6".equals(bean.getType()) ) {
                    intent.setClass(context, HomeworkAnalysisDetailView.class);
                    intent.putExtra("EXTRA_CLASS_INDEX", 0);
                    intent.putExtra("EXTRA_CLASS_INFO", classListModel);
                    intent.putExtra("EXTRA_HOMEWORK_ID", homeworkId);
                }else{
                    intent.setClass(context, HomeworkReportActivity.class);
                    intent.putExtra("class_id",bean.getClassId());
                    intent.putExtra("homework_id",homeworkId);
                    intent.putExtra("EXTRA_CLASS_INFO", classListModel);
                    intent.putExtra("EXTRA_CLASS_INDEX", 0);
                }
                context.startActivity(intent);
            }
        });

    }
}
