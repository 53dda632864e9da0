/*
 * Builds and sends HTTP requests for the app's class, homework, album, cloud-disk, messaging,
 * speech-ban and privilege endpoints through the application's shared HTTP client. Most methods
 * follow one pattern: cancel requests under the caller's tag, fill loopj RequestParams with the
 * arguments and current-user ids, and pass the caller's TextHttpResponseHandler to a GET, leaving
 * parsing to the caller. Some methods instead supply their own handler, parse the JSON with Gson
 * or org.json, and turn the outcome into a listener or callback call. User ids are read from
 * EClassApplication, AppContext or CommonUtil at call time, so a current user must be set before
 * most calls.
 */
package com.iflytek.network;

import android.app.Activity;
import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.BaseAsyncListener;
import com.iflytek.clouddisk.UrlConst;
import com.iflytek.clouddisk.bean.HomeWorkReportUrlGet;
import com.iflytek.eclass.api.okhttp.callback.PicUploadListener;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.cache.ClazzsInfoManager;
import com.iflytek.eclass.common.ConstUtil;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.BaseResultModel;
import com.iflytek.eclass.models.TeacherSubjectBean;
import com.iflytek.eclass.models.TeacherSubjectData;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.upload.HomeworkUploadInfoBO;
import com.iflytek.eclass.models.upload.UploadInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>Description: </h3>仅仅提供数据请求
 */
public class DataProvider {

    /**
     * Receives a result of any type. isHomeWordStillExist passes Boolean true, Boolean false or a
     * String message, so implementations must check the runtime type before using it.
     */
    public interface DataListener{
        void onResult(Object obj);
    }
    public interface DataChange{
        void execute();
    }

    /**
     * Result of the Activity-based isSpeechBanned. It is true only when the server confirms a ban;
     * every failure path reports false.
     */
    public interface DataCallback {
        void onResult(boolean banned);
    }

    /**
     * Cancels requests under tagForCancel and prepares the collectionArrayId parameter. When
     * context is not an Activity it returns at once and touches nothing, because the application
     * is reached through Activity.getApplication and cast to EClassApplication.
     */
    public static void queryWrongDetailByWrongId(Context context, int id, String tagForCancel,
                                                 TextHttpResponseHandler textHttpResponseHandler
    ) {
        if (!(context instanceof Activity)) {
            return;
        }
        //取消上次请求
        EClassApplication ctx = (EClassApplication) ((Activity) context).getApplication();
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("collectionArrayId", id);
    }


    /**
     * Sends collectionId, with role fixed to the string "0", to CTB_STUDENT_COLLECT_MISTAKE. The
     * caller's handler receives the raw response text.
     */
    public static void studentCollectClassMistake(EClassApplication ctx,
                                                  Context context,
                                                  String collectionId,
                                                  String tagForCancel,
                                                  TextHttpResponseHandler textHttpResponseHandler
    ) {
        // Cancelling under tagForCancel before building the new request is the step that opens
        // most methods in this class. Callers that reuse one tag therefore target earlier requests
        // of the same kind.
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("collectionId", collectionId);
        params.put("role", "0");
        ctx.getClient().get(context,
                UrlConfig.CTB_STUDENT_COLLECT_MISTAKE,
                params,
                textHttpResponseHandler);
    }



    /**
     * Sends the given userId to GET_TEACHING_SUBJECT_LIST and leaves the reply to the caller. The
     * Activity overload below calls the same URL with no parameters and parses the reply itself.
     */
    public static void querySubjectAndClassInfoOfTeacher(EClassApplication ctx,
                                                         Context context,
                                                         String userId,
                                                         String tagForCancel,
                                                         TextHttpResponseHandler textHttpResponseHandler
    ) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();

        params.put("userId", userId);

        ctx.getClient().get(context,
                UrlConfig.GET_TEACHING_SUBJECT_LIST,
                params,
                textHttpResponseHandler);
    }


    /**
     * Reads userId and roleName from the current user at call time and sends both to
     * RECIPIENT_URL, so the query reflects whoever is logged in when it is made.
     */
    public static void querySubjectListByClass(EClassApplication ctx,Context context,String tagForCancel, TextHttpResponseHandler textHttpResponseHandler){
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);

        String userId = ctx.getCurrentUser().getUserId();
        String roleName = ctx.getCurrentUser().getRoleName();

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("roleName", roleName);

        ctx.getClient().get(context,
                UrlConfig.RECIPIENT_URL,
                params,
                textHttpResponseHandler);
    }


    /**
     * Requests the banned-speech student list, identifying the asker by the current user's id.
     */
    public static void querySpeechBannedStudents(EClassApplication ctx,
                                                 Context context,
                                                 String tagForCancel,
                                                 TextHttpResponseHandler textHttpResponseHandler
    ) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        String userId = ctx.getCurrentUser().getUserId();
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        ctx.getClient().get(context,
                UrlConfig.QUERY_SPEECH_BANNED_STUDENT_LIST,
                params,
                textHttpResponseHandler);
    }

    /**
     * Sets the speech-ban status for the ids in studentId_s, sent as userIds. The current user is
     * recorded as operator.
     */
    public static void banSpeech(EClassApplication ctx,
                                 Context context,
                                 String tagForCancel,
                                 String studentId_s, int status, long time,
                                 TextHttpResponseHandler textHttpResponseHandler
    ) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("userIds", studentId_s);
        params.put("operator", ctx.getCurrentUser().getUserId());
        params.put("status", status);
        // time is sent only when positive. For example, time=0 or a negative value sends just
        // userIds, operator and status.
        if (time > 0) {
            params.put("time", time);
        }

        ctx.getClient().get(context,
                UrlConfig.BAN_SPEECH,
                params,
                textHttpResponseHandler);
    }

    /**
     * Raw variant that sends only the current user's id to IS_BAN_SPEECH and leaves the reply
     * unparsed. The Activity overload below wraps it.
     */
    public static void isSpeechBanned(EClassApplication ctx,
                                      Context context,
                                      String tagForCancel,
                                      TextHttpResponseHandler textHttpResponseHandler
    ) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();

        params.put("userId", ctx.getCurrentUser().getUserId());

        ctx.getClient().get(context,
                UrlConfig.IS_BAN_SPEECH,
                params,
                textHttpResponseHandler);
    }

    /**
     * Reduces the ban check to a boolean. Teachers get false at once, with no request. Otherwise
     * the raw variant is called with one fixed tag shared by every such check. HTTP failure, an
     * exception while parsing, a null model, a non-zero statusCode or a false result all report
     * false.
     */
    public static void isSpeechBanned(Activity activity, final DataCallback callback) {
        if (AppContext.getInstance().getHost().isTeacher()) {//教师不会被禁言
            callback.onResult(false);
            return;
        }
        EClassApplication app = (EClassApplication) activity.getApplication();
        DataProvider.isSpeechBanned(app, activity, "查詢是否被禁言",
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        LogUtil.info("查詢是否被禁言", s);
                        callback.onResult(false);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        LogUtil.info("查詢是否被禁言", s);
                        try {
                            Gson gson = new Gson();
                            BaseResultModel res = gson.fromJson(s, BaseResultModel.class);
                            // A model with statusCode 0 and result true reports true. statusCode 0
                            // with result false, or any other statusCode, reports false. Gson
                            // returns null for an empty body, which the null test catches.
                            if (res == null || res.getStatusCode() != 0 || !res.getResult()) {
                                callback.onResult(false);
                            } else {
                                callback.onResult(true);
                            }
                        } catch (Exception e) {
                            LogUtil.info("查詢是否被禁言", e.getMessage());
                            callback.onResult(false);
                        }
                    }
                });
    }

    //查询教师的班级和科目
    public static void querySubjectAndClassInfoOfTeacher(final Activity activity,
                                                         String tag, final NetListenerImpl listener) {
        // Builds the subject list from a reply shaped as a JSON object keyed by subject id, where
        // each value is a string of class ids. The ids to look up come from
        // ConstUtil.getSubjectAlphabet, not from the reply, so subjects the map lacks are never
        // read.
        EClassApplication app = (EClassApplication) activity.getApplication();
        //取消上次请求
        app.getClient().cancelRequestsByTAG(tag, true);
        RequestParams params = new RequestParams();
        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP failures go to onNetError with all original arguments, while JSON failures
                // go to onJsonError, so listeners can tell the two apart.
                listener.onNetError(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Map<String, String> subjectMap = ConstUtil.getSubjectAlphabet();
                    List<TeacherSubjectBean> list = new ArrayList<TeacherSubjectBean>();
                    // getString throws JSONException for a missing key, so one absent subject
                    // sends the whole reply to onJsonError instead of giving a partial list.
                    // Example: with known keys A and B and a reply of A "1,2", B "", only A
                    // becomes a bean and B is skipped as empty.
                    for (String subjectId : subjectMap.keySet()) {
                        String classedString = object.getString(subjectId);
                        if (classedString == null || classedString.length() <= 0) {
                            continue;
                        }
                        // Each bean carries the subject id, its display name from the same map,
                        // and the class id string exactly as received, without splitting it.
                        TeacherSubjectBean bean = new TeacherSubjectBean();
                        bean.setSubjectId(subjectId);
                        bean.setSubjectName(subjectMap.get(subjectId));
                        bean.setClassIdsString(classedString);
                        list.add(bean);
                    }
                    // An empty result, where every subject has an empty class string, is passed
                    // to the listener as data with an empty subject list.
                    TeacherSubjectData d = new TeacherSubjectData();
                    d.setSubjects(list);
                    listener.handleSuccess(d);
                } catch (JSONException e) {
                    listener.onJsonError(statusCode, headers, response, e);
                }
            }
        };
        app.getClient().get(activity,
                UrlConfig.GET_TEACHING_SUBJECT_LIST,
                params,
                textHttpResponseHandler);
    }

    /**
     * Sends classId, with the current user's id as studentId, to
     * STUDENT_GET_HOMEWORK_ASSIGNMENT_SUBJECT. The handler gets the raw reply.
     */
    public static void studentQueryAssignedHWSubject(EClassApplication ctx,
                                                     Context context,
                                                     String tagForCancel,
                                                     String classId,
                                                     TextHttpResponseHandler textHttpResponseHandler
    ) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        //当前用户作为学生
        params.put("studentId", ctx.getCurrentUser().getUserId());
        ctx.getClient().get(context,
                UrlConfig.STUDENT_GET_HOMEWORK_ASSIGNMENT_SUBJECT,
                params,
                textHttpResponseHandler);
    }

    /**
     * Sends the current user's id as teacherId, together with classId and subjectCode. The reply
     * is passed unparsed to the handler.
     */
    public static void teacherQueryHWAssignedStudent(EClassApplication ctx,
                                                     Context context,
                                                     String tagForCancel,
                                                     String classId,
                                                     String subjectCode,
                                                     TextHttpResponseHandler textHttpResponseHandler
    ) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("teacherId", ctx.getCurrentUser().getUserId());
        params.put("classId", classId);
        params.put("subjectCode", subjectCode);
        ctx.getClient().get(context,
                UrlConfig.TEACHER_GET_HOMEWORK_ASSIGNMENT_STUDENT,
                params,
                textHttpResponseHandler);
    }

    /**
     * Writes one studentId's state for the current teacher, class and subject, and it does so
     * through a GET. RequestParams converts the int state to text.
     */
    public static void teacherSetHWAssignedStudent(EClassApplication ctx,
                                                   Context context,
                                                   String tagForCancel,
                                                   String classId,
                                                   String subjectCode,
                                                   String studentId, int state, TextHttpResponseHandler textHttpResponseHandler) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("teacherId", ctx.getCurrentUser().getUserId());
        params.put("classId", classId);
        params.put("subjectCode", subjectCode);
        params.put("studentId", studentId);
        params.put("state", state);
        ctx.getClient().get(context,
                UrlConfig.TEACHER_SET_HOMEWORK_ASSIGNMENT_STUDENT,
                params,
                textHttpResponseHandler);
    }

    //班级相册接口

    public static void queryClassAlbumList(EClassApplication ctx,
                                           Context context,
                                           String tagForCancel,
                                           String classId, int pageNum, int limit, TextHttpResponseHandler textHttpResponseHandler) {
        // Paged album list for classId. page and limit are sent as given, so the caller decides
        // both the page numbering base and the page size.
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("page", pageNum);
        params.put("limit", limit);
        ctx.getClient().get(context, UrlConfig.GET_CLASS_ALBUM_LIST, params, textHttpResponseHandler);
    }

    /**
     * description is added only when it is non-null, so passing null leaves the key out of the
     * request.
     */
    public static void createClassAlbum(EClassApplication ctx,
                                        Context context,
                                        String tagForCancel,
                                        String classId,
                                        String name,
                                        String description,
                                        TextHttpResponseHandler textHttpResponseHandler) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("name", name);
        if (description != null) {
            params.put("description", description);
        }
        ctx.getClient().get(context, UrlConfig.ADD_CLASS_ALBUM, params, textHttpResponseHandler);
    }

    /**
     * Identifies the album by its numeric albumId. All three parameters are put on every call, and
     * description has no null check, unlike createClassAlbum.
     */
    public static void editClassAlbum(EClassApplication ctx,
                                      Context context,
                                      String tagForCancel,
                                      int albumId,
                                      String name,
                                      String description,
                                      TextHttpResponseHandler textHttpResponseHandler) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("albumId", albumId);
        params.put("name", name);
        params.put("description", description);
        ctx.getClient().get(context, UrlConfig.EDIT_CLASS_ALBUM, params, textHttpResponseHandler);
    }

    /**
     * Deletes an album identified only by albumId.
     */
    public static void deleteClassAlbum(EClassApplication ctx,
                                        Context context,
                                        String tagForCancel,
                                        int albumId,
                                        TextHttpResponseHandler textHttpResponseHandler) {
        ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("albumId", albumId);
        ctx.getClient().get(context, UrlConfig.DELETE_CLASS_ALBUM, params, textHttpResponseHandler);
    }

    /**
     * Uses the application singleton's client instead of a passed EClassApplication. albumId here
     * is a String, while the edit and delete calls take an int.
     */
    public static void queryAlbumPicList(Context context,
                                         String tagForCancel,
                                         String albumId, int pageNum, int limit, TextHttpResponseHandler textHttpResponseHandler) {
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("albumId", albumId);
        params.put("page", pageNum);
        params.put("limit", limit);
        EClassApplication.getApplication().getClient().get(
                context, UrlConfig.GET_ALBUM_PIC_LIST, params, textHttpResponseHandler);
    }

    /**
     * Deletes one picture, identified by picId, through the singleton client.
     */
    public static void deleteAlbumPic(Context context,
                                      String tagForCancel,
                                      int picid,
                                      TextHttpResponseHandler textHttpResponseHandler) {
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("picId", picid);
        EClassApplication.getApplication().getClient().get(
                context, UrlConfig.DELETE_ALBUM_PIC, params, textHttpResponseHandler);
    }

    /**
     * 获取图片提交前的信息
     */
    public static void getPreUploadInfo(Context context,
                                        String tagForCancel,
                                        String attachInfoList,
                                        TextHttpResponseHandler textHttpResponseHandler) {
        // Sends attachInfoList as one preformatted string. userId is taken from AppContext's
        // current user rather than from EClassApplication.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("userId", AppContext.getInstance().getCurrentUser().getUserId());
        params.put("attachInfoList", attachInfoList);
        EClassApplication.getApplication().getClient().get(context, UrlConfig.GET_UPLOAD_BEFORE,
                params, textHttpResponseHandler);
    }

    /**
     * 添加相册图片
     */

    public static void addAlbumPic(final EClassApplication ctx,
                                   final Context context,
                                   final String tagForCancel,
                                   final int albumId,
                                   final String classId,
                                   final String name,
                                   final String description,
                                   String attachmentInfo,
                                   final int size,
                                   final PicUploadListener listener) {
        // Handles the upload-info reply. A reply that is rejected or cannot be parsed ends in
        // listener.onError with a message. An accepted reply goes on to handleSuccess, whose add
        // request reports to the listener later.
        new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.info(tagForCancel, request.toString());
                LogUtil.info(tagForCancel, e.getMessage());
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Object response) {
                LogUtil.info(tagForCancel, response.toString());
                try {
                    Gson gson = new Gson();
                    HomeworkUploadInfoBO data = gson.fromJson(response.toString(), HomeworkUploadInfoBO.class);
                    // Accepts the reply only when statusCode is 0 and result is non-null with
                    // exactly size entries. For example, size 2 with a one-entry result gives
                    // onError. With size 0, an empty result passes this test, then list.get(0)
                    // throws and the catch reports onError.
                    if (data.getStatusCode() == 0 && data.getResult() != null && data.getResult().size() == size) {
                        handleSuccess(data.getResult());
                    } else {
                        listener.onError("数据错误");
                    }

                } catch (Exception e) {
                    LogUtil.info(tagForCancel, e.getMessage());
                    listener.onError(e.getMessage());
                }
            }

            // Only the first entry's URL is sent when the album picture is added, whatever size
            // was. The add request's own outcome is passed back to the listener.
            private void handleSuccess(ArrayList<UploadInfo> list) {
                // Cancels under the same tag before the second request, then sends albumId as
                // text, the URL, name and optional description to ADD_CLASS_ALBUM, the endpoint
                // createClassAlbum also calls.
                ctx.getClient().cancelRequestsByTAG(tagForCancel, true);
                RequestParams params = new RequestParams();
                params.put("albumId", albumId+"");
                params.put("url", list.get(0).getUrl());
                params.put("name", name);
                if (description != null) {
                    params.put("description", description);
                }
                TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        listener.onError(throwable.getMessage());
                    }

                    // Any HTTP success counts as success; the response body is not inspected.
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        listener.onSuccess();
                    }
                };
                ctx.getClient().get(context, UrlConfig.ADD_CLASS_ALBUM, params, textHttpResponseHandler);

            }
        };
        AppContext.getInstance().getCurrentUser().getUserId();

    }


    /**
     * 判断作业是否还存在
     */
    public static void isHomeWordStillExist(final Context countext, final String tagForCancel, String homeworkId, final DataListener callback) {
        // The callback gets Boolean true when the homework still exists and Boolean false for the
        // deleted-homework status. Every other outcome, including token and parse failures,
        // delivers a String message.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        // Uses add where the other methods use put. uid comes from CommonUtil rather than from the
        // application's current user.
        params.add("uid", CommonUtil.getCurUserId());
        params.add("homeworkId", homeworkId);
        String urlStr = UrlConfig.TaskInformation;
        // A null token stops the call before any request is sent and reports the token-failure
        // string from resources.
        String token = EClassApplication.getApplication().getToken(urlStr);
        if (token == null) {
            callback.onResult(countext.getResources().getString(R.string.info_token_fail));
            return;
        }
        EClassApplication.getApplication().getClient().get(countext, urlStr, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                LogUtil.error(tagForCancel, s);
                callback.onResult(countext.getResources().getString(R.string.info_data_parse_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jasoninfo = new JSONObject(s);
                    // getString throws when result is absent, which lands in the outer catch as a
                    // parse error. Only a present, non-empty result combined with statusCode 0
                    // reports true.
                    if (!StringUtils.isEmpty(jasoninfo.getString("result")) && jasoninfo.getInt("statusCode") == 0) {
                        callback.onResult(true);
                    } else {
                        try {
                            // Parses the body again to read statusMsg. A missing statusMsg throws
                            // inside this inner try and yields the parse-error string.
                            JSONObject object = new JSONObject(s);
                            String error = object.getString("statusMsg");
                            // optInt gives 0 for a missing code, so only an explicit -4015 maps to
                            // false. Every other code passes the server's statusMsg to the caller.
                            if (object.optInt("statusCode") == -4015) {//返回提示作业已经被删除
                                callback.onResult(false);
                            } else {
                                callback.onResult(error == null ? countext.getResources().getString(R.string.info_data_parse_error) : error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(countext.getResources().getString(R.string.info_data_parse_error));
                        }
                    }
                } catch (JSONException e) {
                    callback.onResult(countext.getResources().getString(R.string.info_data_parse_error));
                }
            }
        });
    }

    /**
     * 获取教学点列表
     */
    public static void getSceneViewData(final Context countext, final String tagForCancel, TextHttpResponseHandler textHttpResponseHandler) {
        // Authenticates with the stored TGT and the auth token's app key as client_id, plus
        // async=true, against a UrlConst endpoint rather than a UrlConfig one.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("tgt", AppContext.getInstance().getSettingManager().getTGT());
        params.put("client_id", AppContext.getInstance().getAuthToken().getAppkey());
        params.put("async", true);
        EClassApplication.getApplication().getClient().get(countext, UrlConst.GET_SCENE_VIEW_DATA, params, textHttpResponseHandler);
    }

    /**
     * 获取作业报告URL
     */
    public static void getHomeWorkReportUrl(final Context countext, final String homeworkId, final String tagForCancel, final BaseAsyncListener listener) {
        // Checks connectivity first and calls onNoNet without sending any request. Nothing is
        // cancelled here; tagForCancel serves only as the log tag.
        if (!Util.isNetOn()) {
            LogUtil.debug(tagForCancel, "no net");
            listener.onNoNet();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("client_id", AppContext.getInstance().getAuthToken().getAppkey());
        params.put("tgt", AppContext.getInstance().getSettingManager().getTGT());
        params.put("homeworkId", homeworkId);
        EClassApplication.getApplication().getClient().get(countext, UrlConst.GET_HOMEWORK_REPORT_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.debug(tagForCancel, "" + responseString);
                // A null throwable yields a fixed network-error message; otherwise the throwable's
                // own message is passed on.
                listener.onLoadDataFail(throwable == null ? "网络错误" : throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.debug(tagForCancel, "" + responseString);
                try {
                    Gson gson = new Gson();
                    HomeWorkReportUrlGet res = gson.fromJson(responseString, HomeWorkReportUrlGet.class);
                    // Accepts the reply only when code is 0 and data is non-null. data is the
                    // report URL handed to onSuccess, and an empty body parses to null and is
                    // rejected here.
                    if (res == null || res.getCode() != 0 || res.getData() == null) {
                        listener.onLoadDataFail("数据错误");
                        return;
                    }
                    String url = res.getData();
                    listener.onSuccess(url);
                } catch (Exception e) {
                    LogUtil.debug(tagForCancel, "" + e.getMessage());
                    listener.onLoadDataFail("数据错误");
                }
            }
        });
    }

    /**
     * 获取之前发送的作业列表
     */
    public static void getPreHomeWorkListData(final Context countext, final String tagForCancel, TextHttpResponseHandler textHttpResponseHandler) {
        // Sends an empty parameter set to GET_PRE_HOME_WORK_LIST_DATA and leaves the reply to the
        // handler.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        EClassApplication.getApplication().getClient().get(countext, UrlConfig.GET_PRE_HOME_WORK_LIST_DATA, params, textHttpResponseHandler);
    }


    /**
     * 获取作业列表
     */
    public static void getHomeWorkListData(final Context countext, final String classId,final int page,  final String tagForCancel, TextHttpResponseHandler textHttpResponseHandler) {
        // teacherId is the auth token's openId, not the current user's id that other methods send.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("teacherId", AppContext.getInstance().getAuthToken().getOpenId());
        // classId is optional, and null leaves it out. sourceIds is always sent as an empty
        // string, and limit is fixed at 10 for every page requested.
        if (classId != null) {
            params.put("classId", classId);
        }
        params.put("sourceIds", "");
        params.put("page", page);
        params.put("limit", 10);
        EClassApplication.getApplication().getClient().get(countext, UrlConfig.GET_HOME_WORK_LIST_DATA, params, textHttpResponseHandler);
    }

    /**
     * 获取用户班级数据
     */
    public static void getUserClassList(final Context countext, final String tagForCancel, final BaseAsyncListener listener) {
        // When offline it calls onNoNet and returns before cancelling or sending anything, the
        // same as getHomeWorkReportUrl.
        if (!Util.isNetOn()) {
            LogUtil.debug(tagForCancel, "no net");
            listener.onNoNet();
            return;
        }
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("userId", AppContext.getInstance().getCurrentUser().getUserId());
        params.put("roleName", AppContext.getInstance().getCurrentUser().getRoleName());
        EClassApplication.getApplication().getClient().get(countext, UrlConfig.GET_ROLE_SUBJECT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.debug(tagForCancel, "" + responseString);
                listener.onLoadDataFail(throwable == null ? "网络错误" : throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.debug(tagForCancel, "" + responseString);
                try {
                    Gson gson = new Gson();
                    // The reply must be a bare JSON array of UserClazzModel. Gson gives null for
                    // an empty body, which is reported as a data error.
                    ArrayList<UserClazzModel> list = gson.fromJson(responseString, new TypeToken<ArrayList<UserClazzModel>>() {
                    }.getType());
                    if (list == null) {
                        listener.onLoadDataFail("数据错误");
                        return;
                    }
                    // An empty array goes to onDataEmpty and leaves the application lists and the
                    // cache untouched.
                    if (list.size() == 0) {
                        listener.onDataEmpty(list);
                        return;
                    }
                    // The same list is stored as both the class list and the subject list. The
                    // same raw response is cached under two type keys, but only for a non-blank
                    // userId, so an unidentified user updates memory and not the cache.
                    EClassApplication.getApplication().setClassList(list);
                    EClassApplication.getApplication().setUserSubjectList(list);
                    String userId = AppContext.getInstance().getCurrentUser().getUserId();
                    if (com.utils.StringUtils.isNotBlank(userId)) {
                        ClazzsInfoManager.saveData("type_clazzs", userId, responseString);
                        ClazzsInfoManager.saveData("type_subject", userId, responseString);
                    }
                    // onSuccess runs after the application state and cache are updated, so
                    // listeners can read them at once.
                    listener.onSuccess(list);
                } catch (JsonSyntaxException e) {
                    LogUtil.debug(tagForCancel, "" + e.getMessage());
                    listener.onLoadDataFail("数据错误");
                }
            }
        });
    }

    /**
     * 获取资源文件列表
     */
    public static void getRestResouceList(Context countext, String folderId, int pageNum, int limit, TextHttpResponseHandler textHttpResponseHandler) {
        // page and limit are passed through unchanged, and the caller picks the folder.
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        params.put("page", pageNum);
        // Lists the given folder, "0" being the root. This call does not cancel by tag, so repeated
        // page loads can all deliver.
        params.put("folderId", folderId);
        EClassApplication.getApplication().getClient().get(countext, UrlConfig.CLOUD_DISK_GET_RES_FILE_LIST, params, textHttpResponseHandler);
    }

    /**
     * 获取云盘资源文件列表
     */
    public static void getSearchData(Context countext, String tagForCancel, String keyWord, int pageNum, int limit, TextHttpResponseHandler textHttpResponseHandler) {
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        // A null or empty keyWord leaves name out of the request; page and limit are always sent.
        if (keyWord != null && !"".equals(keyWord)) {
            params.put("name", keyWord);
        }
        params.put("page", pageNum);
        params.put("limit", limit);
        EClassApplication.getApplication().getClient().get(countext, UrlConfig.GET_SEARCH_DATA, params, textHttpResponseHandler);
    }

    /**
     * 获取班级实录列表
     */
    public static void getClassRecordList(Context countext, String tagForCancel, String classId, String courseName, int pageNum, int limit, TextHttpResponseHandler textHttpResponseHandler) {
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        // Both filters are optional: a null or empty classId or courseName is left out, while page
        // and limit are always sent.
        if (classId != null && !"".equals(classId)) {
            params.put("classId", classId);
        }
        if (courseName != null && !"".equals(courseName)) {
            params.put("courseName", courseName);
        }
        params.put("page", pageNum);
        params.put("limit", limit);
        EClassApplication.getApplication().getClient().get(countext, UrlConfig.CLASS_RECORD_GET_COURSES, params, textHttpResponseHandler);
    }


    /**
     * 发消息
     */
    public static void sendMsg(Context context, String tagForCancel, String json, TextHttpResponseHandler textHttpResponseHandler) {
        // The only POST in this class. The whole message travels as one JSON string in the info
        // field.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("info", json);
        EClassApplication.getApplication().getClient().post(context, UrlConst.SEND_MSG, params, textHttpResponseHandler);
    }

    /**
     * 查询消息设置
     */
    public static void queryMsgSet(Context context, String tagForCancel, TextHttpResponseHandler textHttpResponseHandler){
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        // loginName comes from the host user's user name. client_id is a fixed literal here,
        // unlike the app-key client_id used by the scene and report calls.
        params.put("loginName", AppContext.getInstance().getHost().getUserName());
        params.put("client_id", "YOUR_CLIENT_ID");
        EClassApplication.getApplication().getClient().get(context, UrlConst.QUERY_MSG_SET, params, textHttpResponseHandler);
    }


    /**
     * 查询班级圈
     */
    public static void queryClassCircleDynamicPrivilegeData(Context context, String tagForCancel, TextHttpResponseHandler textHttpResponseHandler){
        // Sends no parameters and hands the reply straight to the handler.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        EClassApplication.getApplication().getClient().get(context, UrlConst.QUERY_CIRCLE_DYNAMIC_PRIVILEGE_DATA, params, textHttpResponseHandler);
    }

    public static void queryVideoPrivilegeData(Context context, String tagForCancel, TextHttpResponseHandler textHttpResponseHandler){
        // Same shape as the circle query above: no parameters, with the reply left to the handler.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        EClassApplication.getApplication().getClient().get(context, UrlConst.QUERY_VIDEO_PRIVILEGE_DATA, params, textHttpResponseHandler);
    }

    /**
     * 设置视频
     */
    public static void setVideoPrivilege(Context context, String tagForCancel,String classId,int state, TextHttpResponseHandler textHttpResponseHandler){
        // The class is chosen by classId, and state is sent under the key status.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("classId",classId);
        params.put("status",state);
        EClassApplication.getApplication().getClient().get(context, UrlConst.SET_VIDEO_PRIVILEGE, params, textHttpResponseHandler);
    }

    /**
     * 设置班级圈
     */
    public static void setCirclePrivilege(Context context, String tagForCancel,String classId,int state, TextHttpResponseHandler textHttpResponseHandler){
        // Mirrors setVideoPrivilege, with classId and status, but targets the circle endpoint.
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        params.put("classId",classId);
        params.put("status",state);
        EClassApplication.getApplication().getClient().get(context, UrlConst.SET_CIRCLE_DYNAMIC_PRIVILEGE, params, textHttpResponseHandler);
    }

    /**
     * Parameterless read from GET_VIDEO_PRIVILEGE. queryVideoPrivilegeData above sends the same
     * empty parameters to a different UrlConst endpoint.
     */
    public static void getVideoPrivilege(Context context, String tagForCancel,TextHttpResponseHandler textHttpResponseHandler){
        EClassApplication.getApplication().getClient().cancelRequestsByTAG(tagForCancel, true);
        RequestParams params = new RequestParams();
        EClassApplication.getApplication().getClient().get(context, UrlConst.GET_VIDEO_PRIVILEGE, params, textHttpResponseHandler);
    }


}
