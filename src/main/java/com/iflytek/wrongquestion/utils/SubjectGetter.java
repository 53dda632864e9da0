/*
 * Fetches the subject list for a class (teacher path) or a school (student path) and caches it in
 * a static map. The key joins the signed-in user's openId with the id, so entries stay separate
 * per user. The get methods return a non-empty cached list at once; otherwise the FromNet methods
 * POST, parse the {"code","data"} reply, cache it on code 0 and notify the listener. Every cache
 * access reads the auth token, so a signed-in user is required throughout.
 */
package com.iflytek.wrongquestion.utils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SubjectGetter {
    /**
     * Keys come from buildCacheKey. Teacher and student lists share this one map.
     */
    private static Map<String, List<ResultBean>> memoryCache = new ConcurrentHashMap<>();

    public static void getTeacherSubject(String classId, GetListener listener) {
        // With no auth token the method returns silently and the listener gets no callback at all.
        if (AppContext.getInstance().getAuthToken() != null) {
            List<SubjectGetter.ResultBean> cacheList = getCachedSubjectList(classId);
            // An empty cached list counts as a miss, so an empty server answer is fetched again on
            // every call.
            if (!CollectionUtils.isEmpty(cacheList)) {
                if (listener != null)
                    listener.onCompleted(true, cacheList, "");
            } else {
                getTeacherSubjectFromNet(classId, listener);
            }
        }
    }

    public static void getTeacherSubjectFromNet(final String classId, final GetListener listener) {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            if (listener != null)
                listener.onCompleted(false, null, EClassApplication.getApplication().getString(R.string.info_nonet));
        } else {
            if (listener != null)
                listener.onStart();
            final String url = UrlConfig.GET_TEACHING_SUBJECT_LIST;
            RequestParams params = new RequestParams();
            params.put("classId", classId);
            // Assumes a signed-in user. getTeacherSubject checks for the token before calling
            // here, but direct callers must ensure it.
            params.put("userId", AppContext.getInstance().getAuthToken().getOpenId());
            EClassApplication.getApplication().getClient().post(EClassApplication.getApplication(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // getInt throws when "code" is missing or not numeric. The catch below
                        // turns that into a failure callback carrying the exception message.
                        int status = obj.getInt("code");
                        // A non-zero code reports failure to the listener with the raw response.
                        if (status == 0) {
                            String data = obj.getString("data");
                            Gson gson = new Gson();
                            // An anonymous TypeToken keeps the List<ResultBean> element type that
                            // erasure would lose, so Gson builds ResultBean objects and not maps.
                            Type type = new TypeToken<List<ResultBean>>() {
                            }.getType();
                            List<ResultBean> list = gson.fromJson(data, type);
                            cacheSubjectList(classId, list);
                            if (listener != null)
                                listener.onCompleted(true, list, "");
                        } else if (listener != null) {
                            listener.onCompleted(false, null, responseString);
                        }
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
     * Unlike the teacher path there is no token check here, yet buildCacheKey still reads the
     * openId, so a signed-in user is required.
     */
    public static void getStudentSubject(final String schoolId, final GetListener listener) {
        List<SubjectGetter.ResultBean> cacheList = getCachedSubjectList(schoolId);
        if (!CollectionUtils.isEmpty(cacheList)) {
            if (listener != null)
                listener.onCompleted(true, cacheList, "");
        } else {
            getStudentSubjectFromNet(schoolId, listener);
        }
    }

    public static void getStudentSubjectFromNet(final String schoolId, final GetListener listener) {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            if (listener != null)
                listener.onCompleted(false, null, EClassApplication.getApplication().getString(R.string.info_nonet));
        } else {
            if (listener != null)
                listener.onStart();
            // Same flow as the teacher request, sending only schoolId; the reply is cached under
            // the school id.
            final String url = UrlConfig.GET_SCHOOL_SUBJECT_LIST;
            RequestParams params = new RequestParams();
            params.put("schoolId", schoolId);
            EClassApplication.getApplication().getClient().post(EClassApplication.getApplication(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        int status = obj.getInt("code");
                        // As on the teacher path, a non-zero code reports failure to the listener.
                        if (status == 0) {
                            String data = obj.getString("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<ResultBean>>() {
                            }.getType();

                            List<ResultBean> list = gson.fromJson(data, type);
                            cacheSubjectList(schoolId, list);
                            if (listener != null)
                                listener.onCompleted(true, list, "");
                        } else if (listener != null) {
                            listener.onCompleted(false, null, responseString);
                        }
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


    ///////////////////////////////////////////////////////////
    private static String buildCacheKey(String id) {
        // Prefixes the id with the current user's openId, e.g. openId "u1" and id "c9" give
        // "u1_c9".
        return AppContext.getInstance().getAuthToken().getOpenId() + "_" + id;
    }
    public static void cacheSubjectList(String id, List<ResultBean> list) {
        // A null id or list is skipped. An empty list is stored but is treated as a miss when
        // read.
        if (id != null&& list != null ) {
            memoryCache.put(buildCacheKey(id), list);
        }
    }
    public static List<ResultBean> getCachedSubjectList(String id) {
        return memoryCache.get(buildCacheKey(id));
    }


    ///////////////////////////////////////////////////////////
    public interface GetListener {
        public void onStart();
        public void onCompleted(boolean success, List<ResultBean> result, String errorMsg);
    }

    /**
     * Gson fills all six fields by matching JSON names, but only code and name have accessors.
     */
    public static class ResultBean {

        private String schoolId;
        private String classId;
        private String userId;
        private String code;
        private String name;
        private String source;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
