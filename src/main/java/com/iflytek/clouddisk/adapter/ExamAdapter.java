/*
 * Shows a list of exams, one row per entry, with the exam name, creation time and class name. When
 * an entry has both an exam id and a zx class id, its row shows a report button. The button
 * fetches the report URL over HTTP using the stored TGT and the app key, then opens FleafWebView
 * on that URL. The public viewHolder field is reassigned in each getView and then read by
 * initListItemData, so that call must follow the holder assignment within the same getView.
 */
package com.iflytek.clouddisk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.FleafWebView;

import com.google.gson.Gson;
import com.iflytek.clouddisk.UrlConst;
import com.iflytek.clouddisk.bean.netbean.ExamListBean;
import com.iflytek.clouddisk.bean.netbean.ExamReportBean;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ExamAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExamListBean.DataBean.ExamModelListBean> mList;

    private LayoutInflater mInflater;
    private EClassApplication app;
    public ExamViewHolder viewHolder;

    /**
     * Keeps the given list by reference. It must be non-null because getCount reads its size
     * directly.
     */
    public ExamAdapter(Context context, List<ExamListBean.DataBean.ExamModelListBean> listBeen,EClassApplication application) {
        mContext = context;
        mList = listBeen;
        app=application;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder=null;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the parent's layout parameters apply
            // to the row.
            convertView=mInflater.inflate(R.layout.item_cloud_disk_exam, parent, false);
            viewHolder=new ExamViewHolder();
            viewHolder.title= (TextView) convertView.findViewById(R.id.title);
            viewHolder.time=(TextView) convertView.findViewById(R.id.exma_time);
            viewHolder.className= (TextView) convertView.findViewById(R.id.class_name);
            viewHolder.cheakReport= (TextView) convertView.findViewById(R.id.check_report);
            viewHolder.tvCheakReport= (TextView) convertView.findViewById(R.id.tv_check_report);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ExamViewHolder) convertView.getTag();
        }
        // Must run after viewHolder points at this row's holder, because initListItemData writes
        // through that shared field.
        initListItemData(position);
        // The report button appears only when both ids are present, since the report request needs
        // both.
        if(mList.get(position).getExamId()!=null&&
                mList.get(position).getZxClassId()!=null){
            viewHolder.cheakReport.setVisibility(View.VISIBLE);
            // Re-bound on each call so a recycled row opens the report for its current position.
            viewHolder.cheakReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToEaxmReport(mList.get(position).getExamId(),
                            mList.get(position).getZxClassId());
                }
            });
        }else {
            viewHolder.cheakReport.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Sends examId, zxClassId, the app key as client_id, and the TGT as query parameters. Network
     * failures, a non-zero code, missing data and parse exceptions all end in the same failure
     * toast.
     */
    private void jumpToEaxmReport(String examId, String zxClassId) {
        String tgt = AppContext.getInstance().getSettingManager().getTGT();
        RequestParams params=new RequestParams();
        params.put("examId",examId);
        params.put("zxClassId",zxClassId);
        params.put("client_id",AppContext.getInstance().getAuthToken().getAppkey());
        params.put("tgt",tgt);
        app.getClient().get(app, UrlConst.GET_EXAM_REPORT_URL,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext,"查询考试报告失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ExamReportBean res=new Gson()
                            .fromJson(responseString,ExamReportBean.class);
                    // A report opens only when the parsed response is non-null, its code is 0 and
                    // its data is present.
                    if(res!=null&&res.getCode()==0&&res.getData()!=null){
                        String url=res.getData().getUrl();
                        Intent intent=new Intent(mContext,FleafWebView.class);
                        intent.putExtra("key_url",url);
                        // Tells the web view that this page needs the TGT.
                        intent.putExtra("NEED_TGT",true);
                        mContext.startActivity(intent);
                    }else {
                        Toast.makeText(mContext,"查询考试报告失败",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    LogUtil.debug("cheakReportFail",e.getMessage()+"");
                    Toast.makeText(mContext,"查询考试报告失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes into the current viewHolder. Null fields become empty text so recycled rows are
     * cleared. Non-null time and class name get a two-space prefix.
     */
    private void initListItemData(int position) {
        ExamListBean.DataBean.ExamModelListBean examListBean=mList.get(position);
        if(examListBean.getExamName()!=null){
            viewHolder.title.setText(examListBean.getExamName());
        }else {
            viewHolder.title.setText("");
        }
        if(examListBean.getExamCreateTime()!=null){
            viewHolder.time.setText("  "+examListBean.getExamCreateTime());
        }else {
            viewHolder.time.setText("");
        }
        if(examListBean.getClassName()!=null){
            viewHolder.className.setText("  "+examListBean.getClassName());
        }else {
            viewHolder.className.setText("");
        }
    }


    class ExamViewHolder{
        TextView title;
        TextView time;
        TextView className;
        TextView cheakReport;
        TextView tvCheakReport;
    }

}
