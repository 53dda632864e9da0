/*
 * Loads homework list data for a HomeWorkActivity and pushes the results back into it. getData
 * fetches the app list once and caches it, then requests the homework page, linking each homework
 * item to the app with the same app key. A failure gives the activity null, while an empty page
 * gives it an empty list. loadClasses supplies the class list from the application's cache when
 * that is non-empty, otherwise from the network, and addClassInfo links each homework item to its
 * class. The two request tags also serve as the cancel keys used by cancelAll.
 */
package com.iflytek.clouddisk.util;

import com.google.gson.Gson;
import com.iflytek.clouddisk.BaseAsyncListener;
import com.iflytek.clouddisk.activity.HomeWorkActivity;
import com.iflytek.clouddisk.bean.netbean.AppListResponse;
import com.iflytek.clouddisk.bean.netbean.HomeWorkListResponse;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.network.DataProvider;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class HWDataHelper {
    private HomeWorkActivity context;
    /**
     * Null until the first successful app-list response. Once set, it is reused by later getData
     * calls and by matchData.
     */
    private List<AppListResponse.AppBean> appBeanList;
    private String tagForApp = "查询app列表信息";
    private String tagForHW = "获取网盘作业列表数据";

    public HWDataHelper(HomeWorkActivity context) {
        this.context = context;
    }

    /**
     * The first call, or any call after an app-list failure, goes through the app list; later
     * calls go straight to the homework request.
     */
    public void getData(int page, String classId) {
        if (appBeanList == null) {
            getAppListData(page, classId);
        } else {
            getHomeWorkListData(page, classId);
        }
    }

    public void getAppListData(final int page, final String classId) {
        // The loading dialog is shown here and hidden on every outcome of the app-list request,
        // before the homework request is chained.
        context.showLoadingDialog();
        final String tagForCancel = this.tagForApp;
        DataProvider.getPreHomeWorkListData(context, tagForCancel, new TextHttpResponseHandler() {

            private void handleFail() {
                ToastUtil.showNoticeToast(context, "数据查询失败");
                context.hideLoadingDialog();
                context.setData(null);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                LogUtil.debug(tagForCancel, "" + s);
                handleFail();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                LogUtil.debug(tagForCancel, "" + s);
                try {
                    AppListResponse appListResponse = new Gson().fromJson(s, AppListResponse.class);
                    // A non-zero code, missing data or an empty app list counts as failure.
                    // appBeanList then stays null, and the next getData tries the app list again.
                    if (appListResponse == null || appListResponse.getCode() != 0 || appListResponse.getData() == null || appListResponse.getData().size() == 0) handleFail();
                    else{
                        appBeanList = appListResponse.getData();
                        context.hideLoadingDialog();
                        getHomeWorkListData(page, classId);
                    }
                }catch (Exception e){
                    LogUtil.debug(tagForCancel, ""+e.getMessage());
                    handleFail();
                }
            }
        });

    }

    /**
     * Reached only after appBeanList is set, either from getData or from the app-list success
     * path. It shows no loading dialog of its own.
     */
    private void getHomeWorkListData(int page, String classId) {
        final String tagForCancel = this.tagForHW;
        DataProvider.getHomeWorkListData(context, classId, page, tagForCancel, new TextHttpResponseHandler() {

            private void handleFail() {
                ToastUtil.showNoticeToast(context, "数据查询失败");
                context.setData(null);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                LogUtil.debug(tagForCancel, "" + s);
                handleFail();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                LogUtil.debug(tagForCancel, "" +s);

                try {
                    HomeWorkListResponse resp = new Gson().fromJson(s, HomeWorkListResponse.class);
                    if (resp == null || resp.getCode() != 0 || resp.getData() == null) {
                        handleFail();
                    } else {//匹配数据
                        List<HomeWorkListResponse.HomeworkBean> info = resp.getData().getHomeworkInfo();
                        // An empty or missing list becomes a new empty list, so the activity sees
                        // null only on failure and an empty list when there is no homework.
                        if(info == null || info.size() == 0) info = new ArrayList<>();
                        else matchData(appBeanList, info);
                        context.setData(info);
                    }
                } catch (Exception e) {
                    LogUtil.debug(tagForCancel, ""+e.getMessage());
                    handleFail();
                }
            }
        });
    }

    /**
     * Nested scan: each homework item takes the first app whose key equals its own, and items with
     * no match are left unchanged. A null app key throws, which the caller's catch turns into the
     * failure path.
     */
    private void matchData(List<AppListResponse.AppBean> appBeanList, List<HomeWorkListResponse.HomeworkBean> info) {
        for(HomeWorkListResponse.HomeworkBean hwbean: info){
            String appkey = hwbean.getAppkey();
            for(AppListResponse.AppBean appbean: appBeanList){
                if(appkey.equals(appbean.getAppKey())){
                    hwbean.setMyType(appbean);
                    break;
                }
            }
        }
    }

    /**
     * Every outcome, cached or fetched, hides the loading dialog and hands the result to
     * setClassData. The value is null for no network, failure or empty data.
     */
    public void loadClasses(){
        List<UserClazzModel> list = EClassApplication.getApplication().getClassList();
        if(list == null || list.size() == 0){
            String mockTag = "查询用户班级信息";
            DataProvider.getUserClassList(context, mockTag, new BaseAsyncListener() {

                @Override
                public void onNoNet() {
                    context.hideLoadingDialog();
                    context.setClassData(null);
                }

                @Override
                public void onLoadDataFail(String message) {
                    context.hideLoadingDialog();
                    context.setClassData(null);
                }

                @Override
                public void onDataEmpty(Object obj) {
                    context.hideLoadingDialog();
                    context.setClassData(null);
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object obj) {
                    context.hideLoadingDialog();
                    // The listener delivers an untyped object, cast here to the class list.
                    context.setClassData((List<UserClazzModel>)obj);

                }
            });
        }
        else {
            context.hideLoadingDialog();
            context.setClassData(list);
        }
    }

    /**
     * Same first-match linking as matchData, by class id. info and myClasses must be non-null, and
     * each item's class id must be non-null.
     */
    public void addClassInfo(List<HomeWorkListResponse.HomeworkBean> info, List<UserClazzModel> myClasses){
        for(HomeWorkListResponse.HomeworkBean hwbean: info){
            String classId = hwbean.getClassId();
            for(UserClazzModel classModel: myClasses){
                if(classId.equals(classModel.getClassId())) {
                    hwbean.setMyClass(classModel);
                    break;
                }
            }
        }
    }

    public void cancelAll() {
        // The true argument lets requests already running be interrupted, not only queued ones.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForApp, true);
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForHW, true);

    }
}
