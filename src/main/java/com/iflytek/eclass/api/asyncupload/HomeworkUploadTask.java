/*
 * Submits one queued homework in the background. It uploads each attached file in order, then
 * posts the homework itself and turns the server reply into feed events, notifications and
 * database updates. Every step runs through handleMessage: run starts either the commit (when
 * there are no files) or the first MSG_DEFAULT. Each file result sends another MSG_DEFAULT, which
 * uploads the next entry of uploadFileList through the shared mCurrentIndex. When the list is
 * done, hasFail decides between committing and onFail. The commit reply is parsed according to the
 * homework type, and server status codes are mapped to repeat, deleted, before-join or generic
 * failure messages.
 */
package com.iflytek.eclass.api.asyncupload;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkAssignGetModel;
import com.iflytek.eclass.models.requestModel.RequestCommitModel;
import com.iflytek.eclass.models.upload.HomeworkFeedResultBO;
import com.iflytek.eclass.models.upload.HomeworkResultBO;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.utilities.Util;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 作业异步提交任务
 */
public class HomeworkUploadTask extends AsyncUpload<MultiPartUploadFile> {
    private static final String TAG = "HomeworkUploadTask";
    /**
     * Drives the file loop: handleMessage uploads the next file, or, when none remain, commits or
     * fails; its obj carries the error code handed to onFail.
     */
    private static final int MSG_DEFAULT = 0;
    /**
     * 作业普通上传
     */
    private static final int MSG_COMMIT_HOMEWORKPLAIN = 1;
    /**
     * 作业上传后成功
     */
    private static final int MSG_COMMIT_HOMEWORKPLAIN_SUCCESS = 2;
    /**
     * 作业上传失败
     */
    private static final int MSG_COMMIT_HOMEWORKPLAIN_FAILURE = 3;
    /**
     * 重复提交
     */
    private static final int MSG_HOMEWORK_COMMIT_REPEAT = 4;
    /**
     * 删除
     */
    private static final int MSG_HOMEWORK_DELETE = 5;
    /**
     * 作业提交于加入班级之前
     */
    private static final int MSG_BEFORE_JOIN = 6;
    /**
     * Performs the homework commit request itself; obtained from HomeworkAsyncCommitImple with the
     * service in the constructor.
     */
    private HomeworkCommit mCommit;
    private LoadingDialog mLoadingDialog;

    /**
     * Supplies the current user, stamped as both curUser and owner on the feed built after a
     * successful commit.
     */
    private EClassApplication app;

    /**
     * Reads the file list, the file type (TEXT_TYPE when absent) and the task id (0 when absent)
     * from the intent extras; the task id keys every DBManager call and notification below.
     * hasFail starts false so that a fresh task commits unless a file fails.
     */
    public HomeworkUploadTask(Intent intent, AsyncUploadService service) {
        super(intent.getParcelableArrayListExtra("files"), service, intent.getIntExtra("filetype", TEXT_TYPE), intent.getIntExtra("id", 0));
        LogUtil.error(TAG, "create a HomeworkUploadTask");
        mCommit = HomeworkAsyncCommitImple.getInstance(service);
        app = EClassApplication.getApplication();
        hasFail = false;
    }


    /**
     * 作业普通上传
     *
     */
    private void homeworkPlainCommit() {
        // The stored record holds the encrypted params, context ids, title and type needed to
        // rebuild the commit. If the record is missing or its homework id is -1, no request is
        // made and no message is sent, so neither success nor failure handling runs.
        HomeworkInfo homeworkInfo = DBManager.queryHomeworkInfo(getTaskId());
        if (homeworkInfo != null && homeworkInfo.getHomeworkid() != -1) {

            //获取参数
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Params were stored as a JSON object of strings; contextIds is kept separately in the
            // record and is merged in here before sending.
            Map<String, String> homeworkNorParams = new Gson().fromJson(homeworkInfo.getDecryptParams(), type);
            //获取contextIds
            homeworkNorParams.put("contextIds", homeworkInfo.getDecryptContextids());

            mCommit.homeworkCommit(homeworkNorParams, new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.error("yhtest", "homeworkPlainCommit onerror "+e.getMessage());
                    // Sent without obj, so handleMessage substitutes 0 and onFail receives error
                    // code 0.
                    sendEmptyMessage(MSG_COMMIT_HOMEWORKPLAIN_FAILURE);
                }

                @Override
                public void onResponse(String result) {
                    LogUtil.error("yhtest", "homeworkPlainCommit onsuccess "+result);
                    // Card homework replies are parsed with org.json and carry an error rate;
                    // every other type goes through Gson and rebuilds its content from the stored
                    // commit params.
                    switch (homeworkInfo.getHomeworktype()) {

                        case HomeworkCommit.CARD_HOMEWORK_TYPE:
                            parseCardInfoResponse(result, homeworkInfo);
                            break;
                        default:
                            jsonFromCommitResult(result, homeworkInfo);
                            break;
                    }
                }
            }, homeworkInfo.getHomeworktype(), homeworkInfo.getDecryptHomeworktitle());
        }
    }

    /**
     * Removes the stored homework record and marks the notification done; the commit-success
     * branch of handleMessage performs the same two steps itself.
     */
    @Override
    protected void onSuccess() {
        //删除已提交成功的作业记录
        DBManager.deleteHomeworkInfoFromServ(this.getTaskId());
        service.updateNotificationCompleted(getTaskId(), "提交成功");
    }

    /**
     * Keeps the homework record in the database but marks it TASK_COMPLETE_FAIL, then posts a
     * FeedModel carrying only the task id and that status so listeners can update the matching
     * upload item.
     */
    @Override
    protected void onFail(int errorCode) {
        LogUtil.error("yhtest", "onfail");
        //更新数据库为失败
        DBManager.updateHomeworkStatus(TASK_COMPLETE_FAIL, getTaskId());
        service.updateNotificationError(getTaskId(), errorCode, "提交失败");

        FeedModel feedModel = new FeedModel();
        feedModel.setId(getTaskId());
        feedModel.setUploadingStatus(TASK_COMPLETE_FAIL);
        EventBus.getDefault().post(new BaseEvents(EventsConfig.UPDATE_UPLOAD_STATUS, feedModel));
    }

    /**
     * Records a single file failure. A missing file cannot be retried, so its retry record and the
     * whole homework record are removed and the user is told. Any other error stores a retry
     * record, unless the file is already a retry and so already has one.
     */
    @Override
    protected void onSingleFailDBOp(MultiPartUploadFile multiFile, int index, int errorcode, int filetype) {
        if (errorcode == ERROR_FILE_NOEXIST) {
            deleteUploadFailRecorder(index, multiFile);
            DBManager.deleteHomeworkInfoByid(multiFile.getTaskId());
            Toast.makeText(service, "文件不存在,无法重传文件", Toast.LENGTH_LONG).show();
        }
        else {
            if (!multiFile.isRetry()) {
                LogUtil.error("yhtest", "single upload file fail enter db");
                DBManager.insertUploadFailInfo(multiFile, index, filetype);
            }
        }
    }

    /**
     * 是否是重试，若是重试，删除
     *
     * @param index
     * @param multiFile
     */
    private void deleteUploadFailRecorder(int index, MultiPartUploadFile multiFile) {
        // Only retried files have a stored failure entry keyed by index and task id, so first
        // attempts leave the database untouched.
        if (multiFile.isRetry()) {
            DBManager.deletUploadInfoByIndex(index, multiFile.getTaskId());
        }
    }

    @Override
    public void startUploadFile(final MultiPartUploadFile multiFile) {
        Map<String, String> params = Util.parseUploadFileMapInfo(multiFile.getParams());
        multiFile.setStarttime(System.currentTimeMillis());
        // Files never uploaded before carry index -1. handleMessage has already advanced
        // mCurrentIndex past this file, so mCurrentIndex - 1 is its list position: the third file
        // is fetched as get(2), mCurrentIndex becomes 3, and the index is 2. Retries keep their
        // stored index.
        final int index = multiFile.getIndex() == -1 ? mCurrentIndex - 1 : multiFile.getIndex();
        final InputStream inputStream = multiFile.getInputStream();
        // Invalid input ends the whole batch: the failure is recorded as a missing file, and stop
        // jumps mCurrentIndex to the end, so the next MSG_DEFAULT goes straight to onFail(0)
        // because hasFail is set.
        if (!isParamsValide(inputStream, params)) {
            onSingleFailDBOp(multiFile, index, ERROR_FILE_NOEXIST, fileType);
            service.onSingleUploadFail(multiFile, index);
            hasFail = true;
            stop(0);
        } else {
            // The stream is sent as the multipart part named file; every outcome ends in
            // onResultSuccess or onResultFail, and both queue the next MSG_DEFAULT.
            new OkHttpRequest.Builder()
                    .url(multiFile.getUrl())
                    .params(params)
                    .inputStreams(new Pair<String, InputStream>("file", inputStream))
                    .uploadStream(new ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtil.error("yhtest", "upload onFailure execption msg is " + e.getMessage());
                            e.printStackTrace();
                            onResultFail(0, "", multiFile);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                LogUtil.error("yhtest", "upload success null");
                                // An empty body still goes to onResultSuccess, which treats an
                                // empty result as a failed file.
                                onResultSuccess("", multiFile);
                            } else {
                                LogUtil.error("yhtest", "upload success is " + response);
                                onResultSuccess(response, multiFile);
                            }
                        }

                        @Override
                        public void inProgress(float progress) {
                            LogUtil.error("yhtest", "upload progress " + progress);
                        }
                    });
        }
    }

    @Override
    public boolean isUploadSuccess(int resultCode) {
        boolean isSuccess;
        switch (resultCode) {
            case 0:
            case 1:
            case 2:
                isSuccess = true;
                break;
            default:
                isSuccess = false;
                break;
        }
        return isSuccess;
    }


    @Override
    public void onResultSuccess(String result, MultiPartUploadFile multiFile) {
        LogUtil.debug(TAG, "onSuccess result is ");
        // Same index rule as startUploadFile; storing the index on the file means later lookups on
        // this object use it directly instead of the mCurrentIndex rule.
        int index = multiFile.getIndex() == -1 ? mCurrentIndex - 1 : multiFile.getIndex();
        multiFile.setIndex(index);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // optInt returns 0 when status is absent, and 0 is one of the values
                // isUploadSuccess accepts.
                int resultCode = json.optInt("status");
                LogUtil.debug(TAG, "onSuccess result code is " + resultCode);
                LogUtil.error("ttttt", "index is " + index);
                if (isUploadSuccess(resultCode)) {
                    deleteUploadFailRecorder(index, multiFile);
                    service.onSingleUploadSuccess(index, multiFile);
                } else {
                    hasFail = true;
                    onSingleFailDBOp(multiFile, index, 0, fileType);
                    service.onSingleUploadFail(multiFile, index);
                }
            } catch (JSONException e) {
                // A body that cannot be parsed as a JSON object is handled exactly like a rejected
                // status.
                e.printStackTrace();
                hasFail = true;
                onSingleFailDBOp(multiFile, index, 0, fileType);
                service.onSingleUploadFail(multiFile, index);
            }
        } else {
            hasFail = true;
            onSingleFailDBOp(multiFile, index, 0, fileType);
            service.onSingleUploadFail(multiFile, index);
        }

        // Queued whatever the outcome, so one failed file does not stop the rest; hasFail is
        // checked only after the last file.
        Message msg = new Message();
        msg.what = MSG_DEFAULT;
        msg.obj = 0;
        sendMessage(msg);
    }

    @Override
    public void onResultFail(int errorcode, String result, MultiPartUploadFile multiFile) {
        // Marks the batch failed and records the file through onSingleFailDBOp with the given
        // code, then continues with the next file just as onResultSuccess does.
        hasFail = true;
        int index = multiFile.getIndex() == -1 ? mCurrentIndex - 1 : multiFile.getIndex();
        LogUtil.error("tttt", "onResultFail index is " + index);
        multiFile.setIndex(index);
        onSingleFailDBOp(multiFile, index, errorcode, fileType);
        service.onSingleUploadFail(multiFile, index);
        Message msg = new Message();
        msg.what = MSG_DEFAULT;
        msg.obj = 0;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        int statusCode;
        // Empty messages carry no obj; defaulting it to 0 keeps the (int) casts below from failing
        // on null.
        if (msg.obj == null) {
            msg.obj = 0;
        }

        switch (msg.what) {
            case MSG_COMMIT_HOMEWORKPLAIN:
                homeworkPlainCommit();
                break;
            // obj is the FeedModel built by jsonFromCommitResult or parseCardInfoResponse; the
            // label event is posted only when the feed has at least one label.
            case MSG_COMMIT_HOMEWORKPLAIN_SUCCESS:
                service.updateNotificationCompleted(getTaskId(), "提交成功");
                DBManager.deleteHomeworkInfoFromServ(this.getTaskId());
                FeedModel feed = (FeedModel) msg.obj;
                EventBus.getDefault().post(new BaseEvents(EventsConfig.HOMEWORK_COMMIT_DONE, feed));
                EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND_TASK, feed));
                if (feed.getLabels() != null && feed.getLabels().size() > 0) {
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND_LABEL, feed.getLabels()));
                }
                break;
            case MSG_COMMIT_HOMEWORKPLAIN_FAILURE:
                statusCode = (int) msg.obj;
                onFail(statusCode);
                break;
            // Repeat and delete replies remove the local homework record, so the task is not kept
            // for another attempt; statusCode is the server code that parseStatusCode placed in
            // obj.
            case MSG_HOMEWORK_COMMIT_REPEAT:
                statusCode = (int) msg.obj;
                commitFailure(service.getResources().getString(R.string.homework_commit_repeat));
                DBManager.deleteHomeworkInfoByid(this.getTaskId());
                LogUtil.error("deletehomework", "MSG_HOMEWORK_COMMIT_REPEAT");
                service.updateNotificationError(getTaskId(), statusCode, "提交失败");
                break;
            case MSG_HOMEWORK_DELETE:
                statusCode = (int) msg.obj;
                commitFailure(service.getResources().getString(R.string.homework_already_delete));
                DBManager.deleteHomeworkInfoByid(this.getTaskId());
                LogUtil.error("deletehomework", "MSG_HOMEWORK_DELETE");
                service.updateNotificationError(getTaskId(), statusCode, "提交失败");
                break;
            case MSG_BEFORE_JOIN:
                statusCode = (int) msg.obj;
                commitFailure(service.getResources().getString(R.string.homework_commit_before_join));
                // Unlike the repeat and delete cases, the record is kept and updated with the
                // status code.
                DBManager.updateHomeworkInfo(3, getTaskId(), statusCode);
                LogUtil.error("deletehomework", "MSG_BEFORE_JOIN");
                service.updateNotificationError(getTaskId(), statusCode, "提交失败");
                break;
            case MSG_DEFAULT:
            default:
                // mCurrentIndex is post-incremented, so the file passed is the one at the old
                // index, and startUploadFile derives its position as mCurrentIndex - 1.
                if (mCurrentIndex < getFilesNum()) {
                    startUploadFile(uploadFileList.get(mCurrentIndex++));
                } else {
                    // With all files done, a clean batch goes on to the commit, while any failure
                    // ends in onFail with the code in obj: 0 from the file callbacks, or the value
                    // passed to stop.
                    if (!hasFail) {
                        sendEmptyMessage(MSG_COMMIT_HOMEWORKPLAIN);
                    } else {
                        onFail((int) msg.obj);
                    }
                }
                break;
        }
    }

    /**
     * 解析作业提交结果
     *
     * @param result
     */
    private void jsonFromCommitResult(String result, HomeworkInfo homeworkInfo) {
        // The reply is mapped with Gson; a non-zero statusCode goes to parseStatusCode, while 0
        // builds the feed shown after submission.
        if (TextUtils.isEmpty(result)) {
            sendEmptyMessage(MSG_COMMIT_HOMEWORKPLAIN_FAILURE);
        } else {
            Gson gson = new Gson();
            HomeworkFeedResultBO addResult = gson.fromJson(result, HomeworkFeedResultBO.class);
            if (addResult.statusCode != 0) {
                parseStatusCode(addResult.statusCode, getTaskId());
            } else {
                HomeworkResultBO feedRes = addResult.getResult();
                FeedModel feedModel = feedRes.feedModel;
                Type type = new TypeToken<ArrayList<FeedAttachmentModel>>() {
                }.getType();
                // Attachments come from the locally stored attachment info rather than from the
                // server reply.
                ArrayList<FeedAttachmentModel> attachs = gson.fromJson(homeworkInfo.getDecryptAttachinfos(), type);

                //作业提交时的参数，从中取出提交对象以回显作业内容
                Type requestParamsType = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> params = gson.fromJson(homeworkInfo.getDecryptParams(), requestParamsType);
                RequestCommitModel requestCommitObj = new RequestCommitModel();
                // The commitModel param is URL-encoded JSON of a RequestCommitModel; without it,
                // the content comes from a freshly constructed RequestCommitModel.
                if (params.containsKey("commitModel")) {

                    String requestCommitObjStr = "";
                    try {
                        requestCommitObjStr = URLDecoder.decode(params.get("commitModel"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    requestCommitObj = gson.fromJson(requestCommitObjStr, RequestCommitModel.class);
                }
                feedModel.setHomeworkCommitId(String.valueOf(feedRes.homeworkCommitId));
                feedModel.setAttachments(attachs);
                feedModel.setContent(requestCommitObj.getContent());
                feedModel.setCreateTime(System.currentTimeMillis());
                feedModel.setFromApp(1);
                feedModel.setCurUser(app.getCurrentUser());//获取当前用户
                feedModel.setOwner(app.getCurrentUser());
                HomeworkAssignGetModel assignNew = new HomeworkAssignGetModel();
                // The task id is used as the homework assign id on the feed's assignment object.
                assignNew.setHomeworkAssignId(getTaskId());
                assignNew.setContent(requestCommitObj.getContent());
                feedModel.setHomeworkAssignNew(assignNew);
                Message msg = new Message();
                msg.what = MSG_COMMIT_HOMEWORKPLAIN_SUCCESS;
                msg.obj = feedModel;
                sendMessage(msg);
            }
        }
    }

    /**
     * Parses a card homework reply with org.json. Status 0 deserialises result.feedModel with Gson
     * and fills in the commit id, time, users, error rate and an empty content before posting
     * success; other codes go to parseStatusCode.
     */
    private void parseCardInfoResponse(String response, HomeworkInfo homeworkInfo) {
        JSONTokener jsonParser = new JSONTokener(response);
        JSONObject jsonObject;
        // statusCode stays 0 until the reply is read, so a parse error before that reaches
        // parseStatusCode(0) and becomes a generic failure; an error after a 0 status, such as a
        // missing result or feedModel, ends the same way.
        int statusCode = 0;
        try {
            jsonObject = (JSONObject) jsonParser.nextValue();
            statusCode = jsonObject.getInt("statusCode");
            if (0 == statusCode) {
                // 通知显示反馈结果
                FeedModel feedModel = new FeedModel();
                JSONObject result = jsonObject.getJSONObject("result");
                Gson gson = new Gson();
                Type type = new TypeToken<FeedModel>() {
                }.getType();
                JSONObject feedModelJson = result.getJSONObject("feedModel");
                feedModel = gson.fromJson(feedModelJson.toString(), type);
                feedModel.setHomeworkCommitId(result.getString("homeworkCommitId"));
                LogUtil.info(TAG, "FeedModel: " + feedModel);
                feedModel.setContent("");
                feedModel.setCreateTime(System.currentTimeMillis());
                feedModel.setCurUser(app.getCurrentUser());//获取当前用户
                feedModel.setOwner(app.getCurrentUser());
                String errorRate = homeworkInfo.getErrorrate();
                if (TextUtils.isEmpty(homeworkInfo.getErrorrate())) {
                    errorRate = "-1";
                }
                feedModel.setSubjectErrorRate(errorRate);
                HomeworkAssignGetModel assignNew = new HomeworkAssignGetModel();
                assignNew.setHomeworkAssignId(getTaskId());
                assignNew.setContent("");
                feedModel.setHomeworkAssignNew(assignNew);
                Message msg = new Message();
                msg.what = MSG_COMMIT_HOMEWORKPLAIN_SUCCESS;
                msg.obj = feedModel;
                sendMessage(msg);
            } else {
                parseStatusCode(statusCode, getTaskId());
            }
        } catch (JSONException e) {
            parseStatusCode(statusCode, getTaskId());
        }
    }

    /**
     * Maps server status codes to handler messages: -4015 first posts DELETE_ASSIGN_HOMEWORK with
     * the assign id and then MSG_HOMEWORK_DELETE, -4013 becomes MSG_HOMEWORK_COMMIT_REPEAT, and
     * -4030 becomes MSG_BEFORE_JOIN, each with the code in obj so the notification shows it.
     */
    private void parseStatusCode(int statusCode, int homeworkassignid) {
        Message msg = new Message();

        switch (statusCode) {

            case -4015:

                EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, Integer.valueOf(homeworkassignid)));
                msg.what = MSG_HOMEWORK_DELETE;
                msg.obj = -4015;
                break;

            case -4013:

                msg.what = MSG_HOMEWORK_COMMIT_REPEAT;
                msg.obj = -4013;
                break;

            case -4030:

                msg.what = MSG_BEFORE_JOIN;
                msg.obj = -4030;
                break;

            default:

                msg.what = MSG_COMMIT_HOMEWORKPLAIN_FAILURE;
                msg.obj = 0;
                // The default path sends an empty failure message and returns early; handleMessage
                // supplies obj 0, so onFail gets code 0.
                sendEmptyMessage(MSG_COMMIT_HOMEWORKPLAIN_FAILURE);
                return;
        }

        sendMessage(msg);
    }

    /**
     * Used by the repeat, delete and before-join branches to drop any loading dialog and show the
     * reason as a toast on the service context.
     */
    private void commitFailure(String failureMsg) {
        DialogUtil.cancelDialog(mLoadingDialog);
        ToastUtil.showNoticeToast(service, failureMsg);
    }

    /**
     * Entry point of the task. With no files it goes straight to the commit, without setting
     * TASK_UPLOADING or the ongoing notification. Otherwise it starts the file loop with obj 0 and
     * marks the record as uploading; the message is only queued here and is processed later by
     * handleMessage.
     */
    @Override
    public void run() {
        // 没有附件直接提交
        if (getFilesNum() == 0) {
            sendEmptyMessage(MSG_COMMIT_HOMEWORKPLAIN);
        } else {
            Message msg = new Message();
            msg.what = MSG_DEFAULT;
            msg.obj = 0;
            sendMessage(msg);
            service.updateNotificationOngoing("提交中……");
            DBManager.updateHomeworkStatus(TASK_UPLOADING, getTaskId());
        }
    }

    /**
     * Ends the file loop early: jumping mCurrentIndex to the file count makes the queued
     * MSG_DEFAULT skip any remaining files. onFail then gets errorCode if hasFail is set;
     * otherwise the commit proceeds.
     */
    @Override
    public void stop(int errorCode) {
        mCurrentIndex = getFilesNum();
        Message msg = new Message();
        msg.what = MSG_DEFAULT;
        msg.obj = errorCode;
        sendMessage(msg);
    }
}
