/*
 * Submits homework for the current user and resubmits failed attachment uploads. A homeworkCommit
 * overload stores its arguments in inherited fields and validates the parameters. It then either
 * posts the parameters directly to a type-dependent URL, or, when files are attached, first
 * requests upload information for them and hands a built HomeworkInfoBO to
 * mHttpManager.asyncHomeworkCommit. One shared instance keeps this per-commit state, so an
 * asynchronous response handler reads whatever the fields hold when it runs. reHomeworkCommit
 * rebuilds a stored commit from the database, requests fresh upload information only for failed
 * files that still match the saved attachment list, patches the stored context IDs and resubmits.
 */
package com.iflytek.eclass.api.asyncupload;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.UploadTaskListAdapter;
import com.iflytek.eclass.api.okhttp.OkHttpClientManager;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.db.upload.UploadFailInfo;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.requestModel.RequestCommitModel;
import com.iflytek.eclass.models.upload.HomeworkInfoBO;
import com.iflytek.eclass.models.upload.HomeworkUploadInfoBO;
import com.iflytek.eclass.models.upload.LocalFileInfo;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.eclass.models.upload.UploadFileMapBO;
import com.iflytek.eclass.models.upload.UploadInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 实现类
 */

public class HomeworkAsyncCommitImple extends HomeworkCommit {
    private static final String TAG = "HomeworkCommitAsyncImple";
    /**
     * Single shared instance, so every caller works on the same set of inherited commit fields.
     */
    private static HomeworkAsyncCommitImple mInstance;
    /**
     * Selects the commit URL in homeworkCommitPlain and is copied into HomeworkInfoBO; each full
     * homeworkCommit call overwrites it.
     */
    public int homework_type = INDIVIDUALITY_HOMEWORK_TYPE;

    /**
     * appContext always comes from the application object, while mCtx is the creating caller's
     * Context and is used for database reads and async commits.
     */
    private HomeworkAsyncCommitImple(Context ctx) {
        appContext = EClassApplication.getApplication();
        mCtx = ctx;
    }

    public static HomeworkAsyncCommitImple getInstance(Context ctx) {
        // Once an instance exists, ctx is ignored and the first caller's Context stays as mCtx.
        if (mInstance == null) {
            synchronized (HomeworkAsyncCommitImple.class) {

                LogUtil.error(TAG, "create a new homeworkcommit instance");
                mInstance = new HomeworkAsyncCommitImple(ctx);

            }
        }
        return mInstance;
    }

    /**
     * Default callback for overloads that take none: it only logs the response body and prints any
     * exception, so those callers get no result back.
     */
    private ResultCallback<String> callBack = new ResultCallback<String>() {

        @Override
        public void onResponse(String response) {
            LogUtil.error(TAG, response);
        }

        @Override
        public void onError(Request request, Exception exception) {
            if (exception != null) {
                exception.printStackTrace();
            }
        }

    };

    @Override
    public void homeworkCommitPlain(Map<String, String> params, ResultCallback<String> callBack) {
        String url = HOMEWORKCOMMIT_URL;
        // Type 2 posts to the exercise commit URL; types 1, 3 and any other value use the general
        // homework commit URL.
        switch (homework_type) {
            case CARD_HOMEWORK_TYPE:
                url = HOMEWORK_COMMIT_EXERCISE;
                break;
            case INDIVIDUALITY_HOMEWORK_TYPE:
            case ORAL_HOMEWORK_TYPE:
            default:
                url = HOMEWORKCOMMIT_URL;
                break;
        }
        // The parameters are also folded into the URL by UrlConfig.getUrlPreParams, and the final
        // URL is recorded on the callback before the request goes out.
        url = UrlConfig.getUrlPreParams(url, params);
        callBack.setUrl(url);
        // The tag is attached only when set, so the request can later be cancelled through
        // cancelHomeworkCommit with the same object.
        if (tag != null) {
            new OkHttpRequest.Builder().url(url).params(params).tag(tag)
                    .upload(callBack);
        } else {
            new OkHttpRequest.Builder().url(url).params(params)
                    .upload(callBack);
        }
    }

    @Override
    public void homeworkCommitAttachments(final ResultCallback<String> callBack) {
        // Two-step flow: the attachment description string is posted first to get upload
        // information, and a response reaches startCommitHomework while request failures go
        // straight to the caller's onError.
        getAttachmentsUploadInfos(attachmentInfo, new ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception exception) {
                callBack.onError(request, exception);
            }

            @Override
            public void onResponse(String response) {
                startCommitHomework(response, callBack);
            }

        });

    }

    /**
     * Succeeds only when the response parses, has status code 0 and a non-empty result; any other
     * case calls onError with a null request and exception, and on success onResponse gets an
     * empty string after the HomeworkInfoBO is handed to asyncHomeworkCommit.
     */
    public void startCommitHomework(String response, ResultCallback<String> callBack) {
        HomeworkUploadInfoBO homeworkUploadBo = new Gson().fromJson(response,
                HomeworkUploadInfoBO.class);

        if (homeworkUploadBo == null || homeworkUploadBo.getStatusCode() != 0
                || homeworkUploadBo.getResult() == null
                || homeworkUploadBo.getResult().size() == 0) {
            if (callBack != null) {
                callBack.onError(null, null);
            }
            return;
        }
        // 构建HomeworkInfoBO
        List<LocalFileInfo> localFileInfoList = new ArrayList<LocalFileInfo>();
        // Local file entries come from the attachmentList stored by homeworkCommit, not from the
        // response.
        for (File file : attachmentList) {
            localFileInfoList.add(new LocalFileInfo(file.getName(), file.getAbsolutePath()));
        }

        List<UploadFileInfos> uploadFileInfosList = new ArrayList<UploadFileInfos>();
        // Pairing is by position: a result with two upload entries takes file names from
        // attachInfoList entries 0 and 1, so attachInfoList must hold at least as many entries as
        // the result.
        for (int i = 0; i < homeworkUploadBo.getResult().size(); i++) {
            String fileName = attachInfoList.get(i).getFileName();
            UploadFileInfos model = new UploadFileInfos();
            model.setFileName(fileName);
            model.setBeforeInfo(homeworkUploadBo.getResult().get(i));
            uploadFileInfosList.add(model);
        }
        // Everything else comes from the state set by the last homeworkCommit call, including
        // attachInfoList and feedAttachModelList, which only the overload taking an
        // AttachInfoModel list sets.
        HomeworkInfoBO homeworkInfo = new HomeworkInfoBO(uploadFileInfosList,
                localFileInfoList, attch_type, homework_type, errorRate, requestParams,
                feedAttachModelList, homeworkTitle);

        mHttpManager.asyncHomeworkCommit(mCtx, homeworkInfo);
        if (callBack != null) {
            callBack.onResponse("");
        }

    }

    /**
     * Same validation and positional pairing as startCommitHomework, but the files, attachment
     * descriptions and HomeworkInfoBO come from the arguments; the given HomeworkInfoBO gets both
     * lists filled in, and the parsed response is passed to onResponse.
     */
    public void startHomework(String response, List<File> attachmentList,
                              List<AttachInfoModel> attachInfoList, HomeworkInfoBO homeworkInfo,
                              ResultCallback<HomeworkUploadInfoBO> callBack) {
        HomeworkUploadInfoBO homeworkUploadBo = new Gson().fromJson(response,
                HomeworkUploadInfoBO.class);
        if (homeworkUploadBo == null || homeworkUploadBo.getStatusCode() != 0
                || homeworkUploadBo.getResult() == null
                || homeworkUploadBo.getResult().size() == 0) {
            if (callBack != null) {
                callBack.onError(null, null);
            }
            return;
        }
        // 填充HomeworkInfoBO

        List<LocalFileInfo> localFileInfoList = new ArrayList<LocalFileInfo>();
        for (File file : attachmentList) {
            localFileInfoList.add(new LocalFileInfo(file.getName(), file.getAbsolutePath()));
        }
        List<UploadFileInfos> uploadFileInfosList = new ArrayList<UploadFileInfos>();
        for (int i = 0; i < homeworkUploadBo.getResult().size(); i++) {
            String fileName = attachInfoList.get(i).getFileName();
            UploadFileInfos model = new UploadFileInfos();
            model.setFileName(fileName);
            model.setBeforeInfo(homeworkUploadBo.getResult().get(i));
            uploadFileInfosList.add(model);
        }
        homeworkInfo.setAttachmentUploadInfos(uploadFileInfosList);
        homeworkInfo.setAtttachmentInfos(localFileInfoList);
        mHttpManager.asyncHomeworkCommit(mCtx, homeworkInfo);
        if (callBack != null) {
            callBack.onResponse(homeworkUploadBo);
        }
    }

    @Override
    protected boolean valideParams() {
        if (requestParams == null || requestParams.size() == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean valideAttachments() {
        if (attachmentList == null || attachmentList.size() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean homeworkCommit(Map<String, String> params, List<File> attachments,
                                  String attachmentInfos, int attach_type, Object tag,
                                  ResultCallback<String> callBack, int homeworkType,
                                  String errorRate, String homeworkTitle) {
        this.requestParams = params;
        this.attachmentList = attachments;
        this.attch_type = attach_type;
        this.tag = tag;
        this.homework_type = homeworkType;
        this.attachmentInfo = attachmentInfos;
        this.errorRate = errorRate;
        this.homeworkTitle = homeworkTitle;
        // 1.校验参数
        if (!valideParams()) {
            return false;
        }
        // 2.有附件
        if (valideAttachments()) {
            homeworkCommitAttachments(callBack);
            return true;
        }
        // 3.简单的参数上传
        homeworkCommitPlain(requestParams, callBack);
        return true;
    }

    @Override
    public boolean homeworkCommit(Map<String, String> params, ResultCallback<String> callBack,
                                  int homeworkType, String homeworkTitle) {
        // Plain commit without files: null attachments make valideAttachments fail, and errorRate
        // keeps its current field value.
        return homeworkCommit(params, null, null, -1, new Object(), callBack, homeworkType,
                errorRate, homeworkTitle);
    }

    @Override
    public boolean homeworkCommit(Map<String, String> params, int homeworkType) {
        // callBack here is the logging field callback, since no parameter shadows it; the title is
        // empty.
        return homeworkCommit(params, null, null, -1, new Object(), callBack, homeworkType,
                errorRate, "");
    }

    @Override
    public boolean homeworkCommit(Map<String, String> params, List<File> attachments,
                                  String attachmentInfos, int attach_type, int homeworkType) {
        // Attachment commit that reports only to the logging field callback; attachInfoList and
        // feedAttachModelList keep whatever an earlier call stored.
        return homeworkCommit(params, attachments, attachmentInfos, attach_type, new Object(), callBack,
                homeworkType, errorRate, "");
    }

    @Override
    public boolean homeworkCommit(Map<String, String> params, ResultCallback<String> callBack,
                                  Object tag, int homeworkType, String homeworkTitle) {
        // Only overload that lets the caller supply the tag, which homeworkCommitPlain attaches to
        // the request for cancellation.
        return homeworkCommit(params, null, null, -1, tag, callBack, homeworkType,
                errorRate, homeworkTitle);
    }

    @Override
    public boolean homeworkCommit(Map<String, String> params, List<File> attachments,
                                  List<AttachInfoModel> attachInfoList,
                                  List<FeedAttachmentModel> feedAttachModelList,
                                  String attachmentInfos, int attach_type,
                                  ResultCallback<String> callBack, int homeworkType,
                                  String errorRate, String homeworkTitle) {
        // Set before delegating because startCommitHomework reads attachInfoList by index and
        // passes feedAttachModelList into HomeworkInfoBO.
        this.attachInfoList = attachInfoList;
        this.feedAttachModelList = feedAttachModelList;
        return homeworkCommit(params, attachments, attachmentInfos, attach_type, new Object(),
                callBack, homeworkType, errorRate, homeworkTitle);
    }

    @Override
    public void cancelHomeworkCommit(Object tag) {
        // Cancels requests sent with the same tag object through the shared OkHttp client manager.
        OkHttpClientManager.getInstance().cancelTag(tag);
    }

    /**
     * 方法描述：获取附件上传码
     */
    @Override
    public HomeworkUploadInfoBO getAttachmentsUploadInfos(String attachmentInfo) throws IOException {
        // Blocking variant: posts the current user's ID and the attachment description string and
        // returns the parsed HomeworkUploadInfoBO.
        String url = UrlConfig.GET_UPLOAD_BEFORE;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", appContext.getCurrentUser().getUserId());
        params.put("attachInfoList", attachmentInfo);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url)
                .params(params);
        LogUtil.error("yhhomework", attachmentInfo);
        return builder.post(HomeworkUploadInfoBO.class);
    }

    @Override
    public void getAttachmentsUploadInfos(String attachmentInfo, ResultCallback<?> callBack) {
        // Same request as the blocking variant, but the response goes to callBack;
        // homeworkCommitAttachments and reHomeworkCommit both parse it as a JSON string.
        String url = UrlConfig.GET_UPLOAD_BEFORE;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", appContext.getCurrentUser().getUserId());
        params.put("attachInfoList", attachmentInfo);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url)
                .params(params);
        builder.post(callBack);
    }

    public List<HomeworkInfo> getUploadHomeworkInfoList() {
        // Loads every stored homework record for the logged-in user through mCtx.
        return EclassDbManager.getDbManager(mCtx).loadAllHomework(
                appContext.getCurrentUser().getUserId());
    }

    /**
     * Reports through reCommitCallback: ERROR_FILE_NOEXIST when a failed file is gone from disk,
     * -1 when fresh upload information cannot be fetched or parsed, and 0 once the resubmission is
     * handed to reAsyncHomeworkCommit.
     */
    public void reHomeworkCommit(final Context ctx, final HomeworkInfo homeworkInfo,
                                 final UploadTaskListAdapter.ReHomworkCommit reCommitCallback) {
        final List<UploadFailInfo> uploadFailInfo = EclassDbManager.getDbManager(appContext)
                .queryAllUploadFailInfo(homeworkInfo.getHomeworkid(), homeworkInfo.getDecryptUid());
        // Every failed file must still exist; the first missing one shows a toast and aborts
        // before any request.
        for (UploadFailInfo info : uploadFailInfo) {
            if (!FileUtil.isFileExist(info.getDecryptFilePath())) {
                if (!FileUtil.isFileExist(info.getDecryptFilePath())) {
                    Toast.makeText(ctx, "重传文件不存在,重传失败", Toast.LENGTH_LONG).show();
                    reCommitCallback.onCallBack(AsyncUpload.ERROR_FILE_NOEXIST);
                    return;
                }
            }
        }
        final Gson gson = new Gson();
        Type paramsType = new TypeToken<Map<String, String>>() {
        }.getType();
        // The stored parameters are a JSON map whose commitModel value is URL-encoded JSON; if
        // decoding throws, the string stays empty, and without that key the default
        // RequestCommitModel is used.
        Map<String, String> params = gson.fromJson(homeworkInfo.getDecryptParams(), paramsType);
        RequestCommitModel requestCommitObj = new RequestCommitModel();
        if (params.containsKey(KEY_COMMITMODEL)) {
            String requestCommitObjStr = "";
            try {
                requestCommitObjStr = URLDecoder.decode(params.get(KEY_COMMITMODEL),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestCommitObj = gson.fromJson(requestCommitObjStr,
                    RequestCommitModel.class);
        }
        final List<AttachInfoModel> reAttachmentInfo = new ArrayList<AttachInfoModel>();
        int count = 0;
        // Numbers the saved attachments 0, 1, 2 and so on by list position, so they can be
        // compared with the index saved in each failure record.
        for (AttachInfoModel attachInfoModel : requestCommitObj.getAttachInfoList()) {
            attachInfoModel.setIndex(count++);
        }
        // A saved attachment is resent only when both its file name and its position match a
        // failure record; a record for b.mp3 with index 1 matches b.mp3 at position 1 but not
        // another b.mp3 at position 2.
        for (UploadFailInfo uploadInfo : uploadFailInfo) {
            for (AttachInfoModel attachInfoModel : requestCommitObj.getAttachInfoList()) {
                if (new File(uploadInfo.getDecryptFilePath()).getName().equals(
                        attachInfoModel.getFileName())
                        && uploadInfo.getIndex() == attachInfoModel.getIndex()) {
                    reAttachmentInfo.add(attachInfoModel);
                }
            }
        }
        // When no saved attachment matches, the commit is retried with null upload lists and
        // success is reported at once.
        if (reAttachmentInfo.isEmpty()) {
            mHttpManager.reAsyncHomeworkCommit(ctx, null, null, homeworkInfo, uploadFailInfo);
            reCommitCallback.onCallBack(0);
            return;
        }
        // Only the matched attachment descriptions are sent, so the response entries follow
        // reAttachmentInfo order.
        getAttachmentsUploadInfos(gson.toJson(reAttachmentInfo),
                new ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception exception) {
                        reCommitCallback.onCallBack(-1);
                    }

                    @Override
                    public void onResponse(String response) {
                        HomeworkUploadInfoBO homeworkUploadBo = gson.fromJson(response,
                                HomeworkUploadInfoBO.class);
                        // Only a missing body or result counts as failure here; an empty result
                        // skips the loop below and resubmits with no new upload entries.
                        if (homeworkUploadBo == null || homeworkUploadBo.getResult() == null) {
                            reCommitCallback.onCallBack(-1);
                            return;
                        }
                        // The file map covers every failure record, including any that matched no
                        // saved attachment.
                        List<UploadFileMapBO> fileMap = new ArrayList<UploadFileMapBO>();
                        for (UploadFailInfo uploadInfo : uploadFailInfo) {
                            File file = new File(uploadInfo.getDecryptFilePath());
                            UploadFileMapBO uploadFile = new UploadFileMapBO();
                            uploadFile.setFileName(file.getName());
                            uploadFile.setFilePath(uploadInfo.getDecryptFilePath());
                            fileMap.add(uploadFile);
                        }
                        String contextIds = homeworkInfo.getDecryptContextids();
                        LogUtil.error(TAG, "original contextIds is " + contextIds);
                        List<UploadFileInfos> uploadFileInfosList = new ArrayList<UploadFileInfos>();
                        // Result entry i is paired by position with failure record i and matched
                        // attachment i. Each record's decrypted params string is replaced
                        // everywhere in contextIds by the new context ID: "c1,c2" with old "c2"
                        // and new "c9" becomes "c1,c9".
                        for (int i = 0; i < homeworkUploadBo.getResult().size(); i++) {
                            LogUtil.error(TAG, "new contextIds is "
                                    + homeworkUploadBo.getResult().get(i).getContextId()
                                    + ";file Contextid "
                                    + uploadFailInfo.get(i).getDecryptParams());
                            contextIds = contextIds.replace(uploadFailInfo.get(i)
                                    .getDecryptParams(), homeworkUploadBo.getResult().get(i)
                                    .getContextId());
                            LogUtil.error(TAG, "after replace contextIds is " + contextIds);
                            String fileName = reAttachmentInfo.get(i).getFileName();
                            UploadFileInfos model = new UploadFileInfos();
                            model.setFileName(fileName);
                            model.setBeforeInfo(homeworkUploadBo.getResult().get(i));
                            uploadFileInfosList.add(model);
                        }
                        // The patched ID list is stored on the record and saved to the database
                        // before the resubmission is started.
                        homeworkInfo.setEncryptContextids(contextIds);
                        EclassDbManager.getDbManager(appContext).updateHomeworkInfo(homeworkInfo);
                        mHttpManager.reAsyncHomeworkCommit(ctx, uploadFileInfosList, fileMap,
                                homeworkInfo, uploadFailInfo);
                        reCommitCallback.onCallBack(0);
                    }
                });
    }

}
