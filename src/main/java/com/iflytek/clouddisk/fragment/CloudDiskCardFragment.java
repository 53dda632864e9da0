/*
 * Shows a pull-to-refresh page of six scene cards and a download entry, all filled from one
 * scene-view request. onCreateView builds the cards in initView, calls getData and turns the
 * refresh spinner on; each pull-down calls getData again. A response with code 0 and non-null data
 * sends capacity figures and total resources to the hosting HallActivity and gives each card its
 * part of the data. Any other code, a parse or runtime exception, or a network failure goes
 * through handleFail, which shows a toast, clears resp and stops the spinner.
 */
package com.iflytek.clouddisk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.clouddisk.activity.CloudDiskFileListActivity;
import com.iflytek.clouddisk.activity.HallActivity;
import com.iflytek.clouddisk.bean.netbean.SceneResponse;
import com.iflytek.clouddisk.widget.CardItem;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.network.DataProvider;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * @title 云盘场景视图
 * @describe 显示云盘场景试图的卡片
 */
public class CloudDiskCardFragment extends BaseFragment {
    private CardItem item_beike;        // 云备课
    private CardItem item_weike;        // 云微课
    private CardItem item_record;        // 课堂实录
    private CardItem item_homework;        // 云作业
    private CardItem item_exam;            // 云考试
    private CardItem item_other;        // 其他
    /**
     * Last parsed scene response; it is set on every success callback and reset to null by
     * handleFail.
     */
    private SceneResponse resp;
    private Context context;
    private SwipeRefreshLayout layout_refresh;    // 刷新

    private HallActivity hallActivity;

    @Override
    public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The cast requires the host to be a HallActivity, since the success handler reports
        // capacity through it; any other host throws ClassCastException here.
        hallActivity = (HallActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_cloud_disk_card, null);

        // 实例化View
        initView(view);

        // 获取数据
        getData();
        // setRefreshing is posted to the view's message queue instead of being called directly, so
        // it runs after this method returns and the returned view is in place; getData has already
        // started by then.
        layout_refresh.post(new Runnable() {
            @Override
            public void run() {
                layout_refresh.setRefreshing(true);
            }
        });

        return view;
    }

    /**
     * @title 实例化View
     * @describe 实例化View，实现操作监听
     */
    private void initView(View view) {
        layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);

        // 下拉刷新监听
        layout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down only starts a new request; the spinner is stopped by the success
                // path or by handleFail.
                getData();
            }
        });
        layout_refresh.setColorSchemeResources(R.color.btn_change_text_color);

        // Each CardItem wraps one included layout and a type constant, and is filled later when
        // the success handler calls setData with the matching part of the scene data.
        item_beike = new CardItem(context, (LinearLayout) view.findViewById(R.id.item_beike), CardItem.TYPE_BEIKE);
        item_weike = new CardItem(context, (LinearLayout) view.findViewById(R.id.item_weike), CardItem.TYPE_WEIKE);
        item_record = new CardItem(context, (LinearLayout) view.findViewById(R.id.item_record), CardItem.TYPE_RECORD);
        item_homework = new CardItem(context, (LinearLayout) view.findViewById(R.id.item_homework), CardItem.TYPE_HOMEWORK);
        item_exam = new CardItem(context, (LinearLayout) view.findViewById(R.id.item_exam), CardItem.TYPE_EXAM);
        item_other = new CardItem(context, (LinearLayout) view.findViewById(R.id.item_other), CardItem.TYPE_OTHER);

        LinearLayout item_download = (LinearLayout) view.findViewById(R.id.item_download);
        item_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CloudDiskFileListActivity.class);
                // The "key_page_type" extra tells the file list activity to open in its download
                // page mode instead of a cloud listing.
                intent.putExtra("key_page_type", CloudDiskFileListActivity.PAGE_TYPE_DOWNLOAD);
                context.startActivity(intent);
            }
        });
    }

    /**
     * @title 获取场景数据
     * @describe 获取场景视图下的数据并显示
     */
    private void getData() {
        DataProvider.getSceneViewData(context, "获取场景视图下的数据", new TextHttpResponseHandler() {
            /**
             * @title 处理失败情况
             */
            private void handleFail() {
                // 提示
                ToastUtil.showNoticeToast(context, "数据查询失败");

                // 清空数据
                resp = null;

                // This is the only place the spinner stops on failure, so the network, bad-code
                // and exception paths all end here.
                layout_refresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 错误日志
                LogUtil.debug("获取场景视图下的数据", "" + responseString);

                // 处理错误情况
                handleFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // 日志
                LogUtil.debug("获取场景视图下的数据", "" + responseString);

                try {
                    resp = new Gson().fromJson(responseString, SceneResponse.class);

                    // For example, a body that parses with code 0 and a data object fills the
                    // cards, while code 1, a null data field or a body that Gson maps to null all
                    // go to handleFail.
                    if (resp != null && resp.getCode() == 0 && resp.getData() != null) {
                        SceneResponse.SceneData d = resp.getData();
                        // getCapacity() is not checked for null; a response without it throws
                        // NullPointerException, which the catch below turns into the failure path.
                        hallActivity.setCapacityAndAchieveResource(d.getCapacity().getUsedString(), d.getCapacity
                                ().getLimitString(), d.getTotalRes());
                        item_beike.setData(d.getBeike());
                        item_weike.setData(d.getWeike());
                        item_record.setData(d.getKtsl());
                        item_homework.setData(d.getZy());
                        item_exam.setData(d.getExam());
                        item_other.setData(d.getOther());
                        // The spinner is stopped only after every card has been given its data, so
                        // an exception from any setData call still ends in handleFail.
                        layout_refresh.setRefreshing(false);
                    } else {
                        handleFail();
                    }
                } catch (Exception e) {
                    // 错误日志
                    LogUtil.debug("获取场景视图下的数据", "" + e.getMessage());

                    // 处理错误情况
                    handleFail();
                }
            }
        });
    }
}
