/*
 * Loads knowledge-point lists for a phase and subject from the server and keeps them in two
 * process-wide static caches. memoryCache holds whole responses under a "phase_subject" key, and
 * simpleCache maps each item's code to the item, so a name can be looked up later by code alone.
 * Single requests answer from memoryCache when a code-0 entry exists and otherwise send an async
 * POST. Multi-subject requests run one background task that does a blocking GET per subject.
 * Listeners get onStart only when network work begins, then one completion callback.
 */
package com.iflytek.wrongquestion.utils;

import android.os.AsyncTask;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.model.KnowledgeInfo;
import com.iflytek.wrongquestion.model.KnowledgeListModel;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KnowledgeGetter {
    /**
     * ConcurrentHashMap because entries are written from the background task and from HTTP
     * callbacks. It rejects null keys and values.
     */
    private static Map<String, KnowledgeListModel> memoryCache = new ConcurrentHashMap<>();
    private static Map<String,KnowledgeInfo> simpleCache = new ConcurrentHashMap<>();

    public static void cacheKnowledgeItem(KnowledgeInfo item){
        if(item!=null){
            // The item's code must be non-null, since ConcurrentHashMap throws on a null key; an
            // item with the same code replaces the earlier one.
            simpleCache.put(item.getCode(),item);
        }
    }

    public static KnowledgeInfo getCacheKnowledgeById(String id){
        // The null check is needed because ConcurrentHashMap.containsKey(null) throws instead of
        // returning false.
        if(id!=null&&simpleCache.containsKey(id)){
            return simpleCache.get(id);
        }
        return null;
    }

    public static String getCacheKnowledgeNameById(String id){
        if(id!=null&&simpleCache.containsKey(id)){
            return simpleCache.get(id).getName();
        }
        return null;
    }


    public static void getKnowledgeList(String phaseId, String subjectId, GetListener listener) {
        KnowledgeListModel cache = getCachedKnowledgeList(phaseId, subjectId);
        // A cache hit calls onCompleted at once, on the caller's thread, with no onStart.
        if (cache != null && cache.getCode() == 0) {
            if (listener != null)
                listener.onCompleted(true, cache, "");
        } else {
            getKnowledgeListFromNet(phaseId, subjectId, listener);
        }
    }

    /**
     * Only code-0 cache hits count. If even one subject is missing, getKnowledgeId refetches every
     * subject, not just the missing ones: with three subjects and two cached, all three are
     * fetched. An empty subjectIds list gives 0 < 0, which is false, so the listener gets success
     * with an empty list.
     */
    public static void getAllKnowledgeList(final String phaseId, List<String> subjectIds, final GetAllListener listener) {
        //先看看全部缓存里有没有
        List<KnowledgeListModel> cachList = new ArrayList<>();
        for(int i=0;i<subjectIds.size();i++){
            KnowledgeListModel cache = getCachedKnowledgeList(phaseId, subjectIds.get(i));
            if (cache != null && cache.getCode() == 0) {
                cachList.add(cache);
            }
        }

        //如果缓存没有则去网络获取
        if(cachList.size()<subjectIds.size()){
            getKnowledgeId(phaseId,subjectIds,listener);
        }else {
            if (listener != null)
                listener.onAllCompleted(true, cachList, "");
        }
    }

    /**
     * Static, so each batch shares one handle. A new call cancels an earlier task that is still
     * RUNNING before starting its own.
     */
    public static BaseTask<Void,List<KnowledgeListModel>> getKnowledgeIdTask;
    public static void getKnowledgeId(final String phaseId, final List<String> subjectId, final GetAllListener listener){
        if(listener != null)
            listener.onStart();
        if(getKnowledgeIdTask != null){
            if(getKnowledgeIdTask.getStatus() == AsyncTask.Status.RUNNING)
                getKnowledgeIdTask.cancel(true);
        }
        getKnowledgeIdTask = new BaseTask<Void, List<KnowledgeListModel>>() {
            @Override
            protected List<KnowledgeListModel> doInBackground(Void... params) {
                // Subjects are fetched one after another. A null fetch is skipped. A parsed result
                // with a non-zero code is still added to the list, but cacheKnowledgeList will not
                // store it.
                int totalSize = subjectId.size();
                List<KnowledgeListModel> list = new ArrayList<KnowledgeListModel>();
                for (int i = 0; i < totalSize; i++) {
                    KnowledgeListModel data = getOneKnowledgeId(phaseId, subjectId.get(i));
                    if(data != null){
                        list.add(data);
                        cacheKnowledgeList(phaseId,subjectId.get(i),data);
                    }
                }

                // An empty list is turned into null, so onSucess takes the failure branch.
                if(list.size()<=0)
                    list = null;

                return list;
            }
        };
        getKnowledgeIdTask.setTaskListener(new BaseTask.TaskListener<List<KnowledgeListModel>>() {
            @Override
            public void onSucess(List<KnowledgeListModel> result) {
                if(result != null && result.size()>0){
                    if(listener!=null)
                        listener.onAllCompleted(true,result,"");
                }else {
                    if(listener!=null)
                        listener.onAllCompleted(false,null,"");
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
            }


        });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        getKnowledgeIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocks the calling thread, so it must not run on the UI thread. The params go through
     * preRequestParams and are appended to the URL after "&". HTTP or JSON errors return null; a
     * parsed response may still carry a non-zero code.
     */
    public static KnowledgeListModel getOneKnowledgeId(String phaseId,String subjectId)
    {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String url = UrlConfig.GET_KNOWLEDGE;
        RequestParams params = new RequestParams();
        params.put("subject", subjectId);
        params.put("phase", phaseId);
        params = UrlConfig.preRequestParams(url,params);
        url += "&" + params.toString().trim();

        KnowledgeListModel data = null;
        try {
            String result = httpUtils.httpGetForString(EClassApplication.getApplication(), url);
            Gson gson = new Gson();
            data  = gson.fromJson(result, KnowledgeListModel.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void getKnowledgeListFromNet(final String phaseId, final String subjectId, final GetListener listener) {
        // With no network the user sees a toast and the listener gets an immediate failure with
        // the localized message, without onStart.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            if (listener != null)
                listener.onCompleted(false, null, EClassApplication.getApplication().getString(R.string.info_nonet));
        } else {
            if (listener != null)
                listener.onStart();
            final String url = UrlConfig.GET_KNOWLEDGE;
            RequestParams params = new RequestParams();
            params.put("subject", subjectId);
            params.put("phase", phaseId);
            EClassApplication.getApplication().getClient().post(EClassApplication.getApplication(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        Gson gson = new Gson();
                        KnowledgeListModel result = gson.fromJson(responseString, KnowledgeListModel.class);
                        // The result is cached before the listener runs. A non-zero code is still
                        // reported as success with that result, so callers must check its code.
                        cacheKnowledgeList(phaseId, subjectId, result);
                        if (listener != null)
                            listener.onCompleted(true, result, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onCompleted(false, null, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (listener != null)
                        listener.onCompleted(false, null, responseString);
                }
            });
        }
    }


    /**
     * Joins the ids with an underscore, e.g. phase "p1" and subject "s2" give "p1_s2".
     */
    private static String buildCacheKey(String phaseId, String subjectId) {
        return phaseId + "_" + subjectId;
    }

    public static void cacheKnowledgeList(String phaseId, String subjectId, KnowledgeListModel result) {
        // Only code-0 results are stored. Each item in the nested data list is also indexed by
        // code, replacing any earlier item with the same code.
        if (phaseId != null && subjectId != null && result != null && result.getCode() == 0) {
            memoryCache.put(buildCacheKey(phaseId, subjectId), result);
            for(KnowledgeInfo item : result.getData().getData()){
                simpleCache.put(item.getCode(),item);
            }
        }
    }

    public static KnowledgeListModel getCachedKnowledgeList(String phaseId, String subjectId) {
        return memoryCache.get(buildCacheKey(phaseId, subjectId));
    }

    public interface GetListener {
        public void onStart();

        public void onCompleted(boolean success, KnowledgeListModel result, String errorMsg);
    }

    /**
     * getKnowledgeId calls onStart and then onAllCompleted; a full cache hit in
     * getAllKnowledgeList calls only onAllCompleted.
     */
    public interface GetAllListener {
        public void onStart();

        public void onCompleted(boolean success, KnowledgeListModel result, String errorMsg);

        public void onAllCompleted(boolean success, List<KnowledgeListModel> result, String errorMsg);
    }
}
