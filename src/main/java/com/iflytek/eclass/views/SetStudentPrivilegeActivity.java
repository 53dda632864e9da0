/*
 * Two SetStudentPrivilegeAdapter lists share one item layout and differ only by their type
 * constant, video or circle dynamic. On create each list gets its own DataProvider query. A
 * PrivilegeHandler bound to that list's adapter parses the JSON reply and hands over the rows, or
 * shows an error toast. The adapters later call showLoading around each change they send.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.SetStudentPrivilegeAdapter;
import com.iflytek.eclass.models.StudentPrivilegeBean;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.network.DataProvider;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Teacher's switches, per class, for whether students may add videos and whether they may see
 * their classmates' feeds. Both lists are loaded on open; the adapters send each change.
 */
public class SetStudentPrivilegeActivity extends InsideActivity {

    /**
     * Made on the first showLoading call and reused after that.
     */
    private LoadingDialog dialog;
    private SetStudentPrivilegeAdapter videoAdapter;
    private SetStudentPrivilegeAdapter circleAdapter;

    /** {code, data:[{classId, className, on}]} */
    private static class PrivilegeResp {
        int code;
        List<StudentPrivilegeBean> data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_student_privilege);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoAdapter = new SetStudentPrivilegeAdapter(this, R.layout.item_set_student_privilege,
                SetStudentPrivilegeAdapter.TYPE_VIDEO);
        ((ListView) findViewById(R.id.lv_video_privilege)).setAdapter(videoAdapter);
        circleAdapter = new SetStudentPrivilegeAdapter(this, R.layout.item_set_student_privilege,
                SetStudentPrivilegeAdapter.TYPE_CIRCLE_DYNAMIC);
        ((ListView) findViewById(R.id.lv_circle_privilege)).setAdapter(circleAdapter);

        // The two queries run independently: one can fail with its own toast while the other list
        // still fills.
        DataProvider.queryVideoPrivilegeData(this, "查询学生添加视频权限", new PrivilegeHandler(videoAdapter));
        DataProvider.queryClassCircleDynamicPrivilegeData(this, "查询学生查看其他同学动态权限",
                new PrivilegeHandler(circleAdapter));
    }

    /** Shown while a change is being sent; the adapters call it. */
    public void showLoading(boolean isShow) {
        // No dialog exists until the first call; it is not cancelable, so the user cannot dismiss
        // it while a change is being sent.
        if (dialog == null) {
            dialog = DialogUtil.createLoadingDialog(this, "设置中");
            dialog.setCancelable(false);
        }
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Each handler holds the one adapter its reply belongs to, so one reply cannot fill the other
     * list.
     */
    private class PrivilegeHandler extends TextHttpResponseHandler {
        private final SetStudentPrivilegeAdapter adapter;

        PrivilegeHandler(SetStudentPrivilegeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // Gson maps the reply onto PrivilegeResp; malformed JSON throws and lands in the
                // catch below.
                PrivilegeResp resp = new Gson().fromJson(responseString, new TypeToken<PrivilegeResp>() {
                }.getType());
                // Only a non-null reply with code 0 and a data list fills the adapter and returns
                // early; every other case falls through to the error toast.
                if (resp != null && resp.code == 0 && resp.data != null) {
                    adapter.setData(resp.data);
                    return;
                }
            } catch (Exception e) {
                // A parse error is only logged; control then reaches the same toast as a bad code.
                LogUtil.debug("查询学生权限", "" + e.getMessage());
            }
            ToastUtil.showErrorToast(SetStudentPrivilegeActivity.this, "查询失败");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A network or HTTP error shows the same toast as a bad reply, without logging.
            ToastUtil.showErrorToast(SetStudentPrivilegeActivity.this, "查询失败");
        }
    }
}
