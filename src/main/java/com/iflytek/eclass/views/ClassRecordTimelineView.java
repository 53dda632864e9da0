/*
 * Shows the event timeline of one class recording and offers to delete or share it. The recording
 * arrives in the intent extras in onCreate and lives in recordItem, which supplies the course id
 * for the list request, the delete request and the share link. Pulling the list down calls
 * getList, which fetches the recording's incidents and attachments. It decodes the JSON text held
 * inside each item, attaches to each incident the attachments with its incident id, and hands the
 * list to the adapter or shows the empty view. The "more" button opens a lazily built bottom menu.
 * Its delete entry asks for confirmation and, on server success, finishes with RESULT_HAD_DELETE;
 * its share entry opens the share screen with a formatted link.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.ClassRecordTimelineItemAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.ClassRecordIncidentInfoModel;
import com.iflytek.eclass.models.ClassRecordListModel;
import com.iflytek.eclass.models.CloudBeikeDeleteModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 课堂实录 详细 时间轴界面
 *
 */

public class ClassRecordTimelineView extends InsideActivity {

    /**
     * Extra key under which the caller must put a CourseListBean; onCreate reads it back with a
     * cast.
     */
    public static final String EXTRA_KEY_RECORD = "key_record";

    /**
     * Result code set only after the server confirms the delete, so the previous screen can tell a
     * deleted recording from a plain back press.
     */
    private final int RESULT_HAD_DELETE = 1001;//已删除课堂实录时返回上一个界面的结果码

    private Activity ctx;
    private Resources res;
    private EClassApplication app;

    ImageView ivBack;
    TextView tvTitle;
    ImageView ivMore;

    /**
     * Shared by getList to decode the response and the JSON strings nested in each incident and
     * attachment.
     */
    private Gson gson = new Gson();
    //页面变量
    View emptyView;// 空页面
    XListView list;
    private BottomPopuWindow operateWindow;
    ClassRecordTimelineItemAdapter adapter;
    /**
     * Set only in onCreate from the extras; getList, doShare and doDeleteWeike all read its course
     * id.
     */
    private ClassRecordListModel.DataBean.CourseListBean recordItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.class_record_timeline_view);
        ctx = this;
        res = this.getResources();
        app = (EClassApplication) this.getApplication();
        // Must run before the extras are read, because tvTitle is looked up here and then given
        // the course name.
        initHeader();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Any other type stored under this key throws ClassCastException at this cast.
            recordItem  = (ClassRecordListModel.DataBean.CourseListBean) bundle.get(EXTRA_KEY_RECORD);
            tvTitle.setText(recordItem.getCourseName());
        }

        emptyView = this.findViewById(R.id.null_background);
        list = (XListView) this.findViewById(R.id.list);
        adapter = new ClassRecordTimelineItemAdapter(this);
        list.setAdapter(adapter);
        // Pull-to-refresh is the only way the list loads; each refresh refetches the full list
        // through getList.
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Paging is off because one response carries every incident, which is why onLoadMore is
        // left empty.
        list.setPullLoadEnable(false);
        // Runs after the adapter and listener are set, so the refresh shown on opening has a list
        // and adapter to fill.
        list.startRefresh();
    }


    private void initHeader() {
        ivBack = (ImageView) this.findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) this.findViewById(R.id.title);
        ivMore = (ImageView) this.findViewById(R.id.more);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomWindow(v);
            }
        });
    }

    /**
     * The window is built once, anchored to the first view passed in, and reused on later taps.
     */
    private void showBottomWindow(View view) {
        if (null == operateWindow) {
            operateWindow = new BottomPopuWindow(ctx, view);
            List<String> ops = Arrays.asList(getResources().getStringArray(R.array.operate_share_delete));
            operateWindow.setInitAdapter(ops);
            operateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is delete and 1 is share, so the order of entries in
                    // operate_share_delete must match these cases.
                    switch (position) {
                        case 0:
                            FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.cloud_beike_delete);
                            dialog.setPositiveButtonText(R.string.confirm).setOnPositiveButtonClickListener(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doDeleteWeike();
                                        }
                                    });
                            dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(null);
                            dialog.show();
                            break;
                        case 1:
                            doShare();
                            break;
                        default:
                            break;
                    }
                    // Closes the menu after any choice, including out-of-range positions; the
                    // confirm dialog stays on its own.
                    operateWindow.dismiss();
                }
            });
        }
        operateWindow.show();
    }

    // 跳转到分享界面
    private void doShare() {
        Intent intent = new Intent(ctx, StandardShareToTrendsActivity.class);

        intent.putExtra("from_type", "ktsl");
        intent.putExtra("filename", recordItem.getCourseName());
        // The link carries the course id and device=android, so the share target can find the
        // recording from the link alone.
        String shareUrl = UrlConfig.CLASS_RECORD_SHARE_URL;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("courseId", recordItem.getCourseId());
        params.put("device", "android");
        shareUrl = HttpUtils.formatUrl(shareUrl, params);
        intent.putExtra("shareUrl", shareUrl);

        String defaultContent = this.getString(R.string.ktsl_share_contents, recordItem.getCourseName());
        intent.putExtra("defaultContent", defaultContent);
        startActivity(intent);
    }

    //删除课堂实录
    private void doDeleteWeike() {
        // With no network only a toast is shown and no request is sent.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            RequestParams params = new RequestParams();
            params.put("courseId", recordItem.getCourseId());
            // The recording is deleted with a GET carrying just courseId; a failed request gives a
            // generic warning toast.
            app.getClient().get(this, UrlConfig.CLASS_RECORD_DELETE_CLASSES, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    FoxToast.showWarning(ctx, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    try {
                        if (StringUtils.isJson(response)) {
                            Gson gson = new Gson();
                            CloudBeikeDeleteModel result = null;
                            result = gson.fromJson(response, new TypeToken<CloudBeikeDeleteModel>() {
                            }.getType());
                            // The screen closes only when code is 0 and data is true; any other
                            // answer, or a body that is not JSON, leaves the screen as it is with
                            // no message.
                            if (result.getCode() == 0) {
                                if (result.isData()) {//删除成功
                                    Intent intent = new Intent();
                                    // The empty intent carries no data; the result code alone
                                    // reports the delete.
                                    ClassRecordTimelineView.this.setResult(RESULT_HAD_DELETE, intent);
                                    ClassRecordTimelineView.this.finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 获取课堂实录的事件列表
     */
    public void getList() {
        // stopRefresh is still needed offline, since the call came from a pull that left the
        // header spinning.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            list.stopRefresh();
        } else {
            RequestParams params = new RequestParams();
            params.put("courseId", recordItem.getCourseId());
            app.getClient().get(this, UrlConfig.CLASS_RECORD_GET_INCIDENT_INFO, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    list.stopRefresh();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    // Stopped before parsing, so the header closes even if decoding below throws
                    // and the catch swallows it.
                    list.stopRefresh();
                    try {
                        if (StringUtils.isJson(response)) {

                            ClassRecordIncidentInfoModel result = null;
                            result = gson.fromJson(response, new TypeToken<ClassRecordIncidentInfoModel>() {
                            }.getType());
                            if (result.getCode() == 0) {
                                ClassRecordIncidentInfoModel.DataBean dataResult = result.getData();

                                // A non-zero code or missing data leaves the current list and
                                // empty view unchanged.
                                if (dataResult != null) {
                                    List<ClassRecordIncidentInfoModel.DataBean.AttachmentListBean> attachmentList = dataResult.getAttachmentList();
                                    List<ClassRecordIncidentInfoModel.DataBean.IncidentListBean> incidentList = dataResult.getIncidentList();

                                    // An empty or missing incident list shows the empty view;
                                    // attachments alone are not shown.
                                    if (!CollectionUtils.isEmpty(incidentList)) {
                                        showEmptyView(false);
                                        // One variable reused across loops; each successful decode
                                        // replaces it, and a failed one skips the add through
                                        // continue.
                                        ClassRecordIncidentInfoModel.DataBean.AttachmentInfoBean attachmentInfoBean = new ClassRecordIncidentInfoModel.DataBean.AttachmentInfoBean();
                                        for (int k = 0; k < incidentList.size(); k++) {
                                            // Each incident's info field is JSON text inside the
                                            // response, so it needs a second decode; if it fails,
                                            // the incident is still listed, just without an info
                                            // bean.
                                            String infoicJson = incidentList.get(k).getInfo();
                                            try {
                                                ClassRecordIncidentInfoModel.DataBean.IncidentInfoBean infoBean =
                                                        gson.fromJson(infoicJson, new TypeToken<ClassRecordIncidentInfoModel.DataBean.IncidentInfoBean>() {
                                                        }.getType());
                                                incidentList.get(k).setInfoBean(infoBean);
                                            } catch (Exception e) {
                                            }
                                            // A fresh list per incident, so attachments from one
                                            // incident never leak into the next.
                                            List<ClassRecordIncidentInfoModel.DataBean.AttachmentInfoBean> attachList = new ArrayList<ClassRecordIncidentInfoModel.DataBean.AttachmentInfoBean>();
                                            if (!CollectionUtils.isEmpty(attachmentList)) {
                                                for (int j = 0; j < attachmentList.size(); j++) {
                                                    // Every attachment is checked against every
                                                    // incident: with incidents A and B and attachments
                                                    // tagged A, A, B, incident A gets two entries and B
                                                    // gets one.
                                                    if (attachmentList.get(j).getIncidentId().equals(incidentList.get(k).getIncidentId())) {
                                                        String infoJson = attachmentList.get(j).getInfo();
                                                        try {
                                                            attachmentInfoBean =
                                                                    gson.fromJson(infoJson, new TypeToken<ClassRecordIncidentInfoModel.DataBean.AttachmentInfoBean>() {
                                                                    }.getType());
                                                        } catch (Exception e) {
                                                            // An attachment whose info does not decode is left
                                                            // out, while the rest of that incident's attachments
                                                            // are kept.
                                                            continue;
                                                        }
                                                        attachList.add(attachmentInfoBean);
                                                    }

                                                }
                                                // Called only when the response has attachments, so
                                                // with none the incidents never get a list set here.
                                                incidentList.get(k).setAttachInfoBeenList(attachList);
                                            }
                                        }

                                        // The adapter receives the same incident objects, now
                                        // carrying their decoded info and attachment lists.
                                        adapter.setList(incidentList);

                                    } else {
                                        showEmptyView(true);
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Shows exactly one of the empty view and the list, so they never both appear.
     */
    private void showEmptyView(final boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
