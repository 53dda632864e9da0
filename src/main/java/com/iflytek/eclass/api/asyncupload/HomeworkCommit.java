/*
 * Abstract base for homework submission that fixes the commit URLs, the parameter keys and the
 * homework type codes, and declares the homeworkCommit overloads a subclass implements. Each
 * instance takes its ApiHttpManager from ApiHttpManager.getManager() when constructed. Both
 * getAttachmentsUploadInfos methods have defaults that send nothing, so a subclass that needs
 * upload information overrides them.
 */
package com.iflytek.eclass.api.asyncupload;

import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.upload.HomeworkUploadInfoBO;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class HomeworkCommit extends AsyncCommit {
    /**
     * General commit endpoint: the homework base config with the homeworkex.commit method
     * appended; used for every type except the knowledge card type.
     */
    public static final String HOMEWORKCOMMIT_URL = UrlConfig.HomeWorkBaseConfig
            + "&method=homeworkex.commit";
    public static final String HOMEWORK_COMMIT_EXERCISE = UrlConfig.COMMIT_EXERCISE;
    /**
     * Key in the commit parameters whose value is a URL-encoded JSON RequestCommitModel, decoded
     * again when resubmitting.
     */
    public static final String KEY_COMMITMODEL = "commitModel";
    /**
     * Values stored in homework_type; only CARD_HOMEWORK_TYPE selects HOMEWORK_COMMIT_EXERCISE in
     * homeworkCommitPlain.
     */
    public static final int INDIVIDUALITY_HOMEWORK_TYPE = 1;// 个性作业
    public static final int CARD_HOMEWORK_TYPE = 2;// 知识卡片
    public static final int ORAL_HOMEWORK_TYPE = 3;// 口語
    public static final String KEY_HOMEWORKID = "homeworkId";
    public static final String KEY_HOMEWORK_TITLE = "homeworktitle";

    protected HomeworkCommit() {
    }

    /**
     * Request manager that receives built HomeworkInfoBO objects for asynchronous commits and
     * resubmissions.
     */
    protected ApiHttpManager mHttpManager = ApiHttpManager.getManager();


    public abstract boolean homeworkCommit(Map<String, String> params, int homeworkType);

    public abstract boolean homeworkCommit(Map<String, String> params, List<File> attachments,
                                           String attachmentInfos, int attachment_type, int homeworkType);

    public abstract boolean homeworkCommit(Map<String, String> params, List<File> attachments,
                                           String attachmentInfos, int attachment_type, Object tag,
                                           ResultCallback<String> callBack, int homeworkType, String errorRate, String homeworkTitle);

    public abstract boolean homeworkCommit(Map<String, String> params, List<File> attachments,
                                           List<AttachInfoModel> attachmentInfo,
                                           List<FeedAttachmentModel> feedAttachModelList, String attachmentInfos, int attach_type,
                                           ResultCallback<String> callBack, int homeworkType, String errorRate, String homeworkTitle);

    public abstract boolean homeworkCommit(Map<String, String> params, ResultCallback<String> callBack,
                                           int homeworkType, String homeworkTitle);

    public abstract boolean homeworkCommit(Map<String, String> params, ResultCallback<String> callBack,
                                           Object tag, int homeworkType, String homeworkTitle);

    public abstract void homeworkCommitAttachments(ResultCallback<String> callBack);

    public abstract void homeworkCommitPlain(Map<String, String> params,
                                             ResultCallback<String> callBack);

    public abstract void cancelHomeworkCommit(Object tag);

    /**
     * Default returns an empty object rather than null and makes no request.
     */
    public HomeworkUploadInfoBO getAttachmentsUploadInfos(String attachments) throws IOException {
        return new HomeworkUploadInfoBO();
    }

    /**
     * Default does nothing and never invokes callBack, so a caller waiting on it gets no result.
     */
    public void getAttachmentsUploadInfos(String attachments, final ResultCallback<?> callBack) {

    }

}
