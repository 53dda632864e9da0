/*
 * Requests pre-upload information for a list of album images and offers a homework-style commit
 * path for a single file. start sends one JSON description of every file and keeps that list in
 * attachInfoList. The async callback parses the reply into resp and calls postPreLoad, which on
 * failure reports every file through Listener in one call. startCommitHomework reuses
 * attachInfoList, so picAttachmentPreload must run first or the commit model carries a null list;
 * it then hands the file to ApiHttpManager and a MultiPartUploadRequest. postUpload and
 * generateUlrs register a stored url with the album through a blocking GET and report the
 * cumulative failedFiles list.
 */
package com.iflytek.utilities;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.api.asyncupload.MultiPartUploadRequest;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.requestModel.FeedBackModel;
import com.iflytek.eclass.models.requestModel.RequestCommitModel;
import com.iflytek.eclass.models.upload.HomeworkInfoBO;
import com.iflytek.eclass.models.upload.HomeworkUploadInfoBO;
import com.iflytek.eclass.models.upload.LocalFileInfo;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.eclass.models.upload.UploadInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.network.DataProvider;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相册图片上传帮助类
 * 预上传不成功时，全部文件记为失败
 */
public class ClassAlbumUploadHelper_pre_later
{
     private Context context;
     private final String PRE_UPLOAD_FILE = "文件预上传";
     private final String UPLOAD_FILE = "文件上传";
    private final  String POST_UPLOAD_FILE = "文件上传收尾";
    /**
     * Shared across files and only appended to; each done call receives the whole list so far.
     */
    private List<File> failedFiles;
    private String albumId;
    private String description;
    private List<File> files;
    private int total;
    private Gson gson;
    /**
     * Set by the pre-upload success callback and read by postPreLoad, matched to files by index.
     */
    private HomeworkUploadInfoBO resp;
    private Listener listener;
    private HttpUtils httpUtils;
    /**
     * Process-wide manager obtained from ApiHttpManager.getManager; startCommitHomework submits
     * its commit through it.
     */
    protected ApiHttpManager mHttpManager;


    /**
     * Receives the cumulative failure list; on pre-upload failure it is called once with every
     * file.
     */
    public interface Listener{
        void done(List<File> failedFiles);
    }

    public ClassAlbumUploadHelper_pre_later(String albumId, String description, List<File> files, Listener listener){
        this.albumId = albumId;
        this.description = description;
        this.files = files;
        this.listener = listener;
        // files must be non-null, since its size is read here.
        this.total = files.size();
        gson = new Gson();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        mHttpManager = ApiHttpManager.getManager();
        this.context = EClassApplication.getApplication();
        failedFiles = new ArrayList<File>();
    }

    public void start(){
        // Only starts the async pre-upload; what follows runs from its callback, after this
        // returns.
        picAttachmentPreload();
    }

    private void postPreLoad(boolean isSuccess){
        // Without braces the for loop is the whole if body and the else belongs to this if. The
        // result list needs an entry at each index below files.size().
        if(isSuccess)
        for(int i = 0, s = files.size(); i < s; i++) {
            File file = files.get(i);
            UploadInfo info = resp.getResult().get(i);
        }
        else {
            // 全部失败
            failedFiles.addAll(files);
            listener.done(failedFiles);
        }

    }

    /**
     * Filled by picAttachmentPreload and read later by startCommitHomework; it stays null until
     * start has run.
     */
    ArrayList<AttachInfoModel> attachInfoList;
    /**
     * 上传图片的第一步，先预上传图片
     */
    private void picAttachmentPreload(){
        int size = files.size();
        attachInfoList = new ArrayList<>();
        for(int i = 0 ; i < size ; i++){
            // Each file is identified only by its position i and its name, and the reply's entries
            // are matched back by that position.
            AttachInfoModel attachInfoModel = new AttachInfoModel(0,
                    0, 0, i, 0);
            attachInfoModel.setFileName(files.get(i).getName());
            attachInfoList.add(attachInfoModel);
        }
        String attachmentInfo = gson.toJson(attachInfoList);
        // Every outcome of this async request is routed into postPreLoad by the handler below.
        DataProvider.getPreUploadInfo(context, "获取图片预上传信息", attachmentInfo,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtil.debug("获取图片预上传信息", "" + responseString);
                        postPreLoad(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.debug("获取图片预上传信息", "" + responseString);
                        if (responseString == null) {
                            postPreLoad(false);
                        } else {
                            // The try also covers postPreLoad(true), so an exception there, such
                            // as fewer result entries than files, is caught and becomes an
                            // all-files failure.
                            try {
                                resp = gson.fromJson(responseString, HomeworkUploadInfoBO.class);
                                // Success needs a parsed body, statusCode 0 and at least one
                                // result entry.
                                if (resp != null && resp.getStatusCode() == 0 && resp.getResult() != null && resp.getResult().size() != 0) {
                                    postPreLoad(true);
                                } else {
                                    postPreLoad(false);
                                }
                            } catch (Exception e) {
                                postPreLoad(false);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a single-file commit from the local path, the pre-upload entry as before-info, the
     * current user's id as studentId and the entry's contextId. It then starts an async commit and
     * builds a multipart request for the same file. A logged-in current user is required, since
     * getCurrentUser() is dereferenced twice.
     */
    public void startCommitHomework(File file,UploadInfo uploadInfo){
        List<LocalFileInfo> localFileInfoList = new ArrayList<>();
        localFileInfoList.add(new LocalFileInfo(file.getName(), file.getAbsolutePath()));
        List<UploadFileInfos> uploadFileInfosList = new ArrayList<>();
        UploadFileInfos model = new UploadFileInfos();
        model.setFileName(file.getName());
        model.setBeforeInfo(uploadInfo);
        uploadFileInfosList.add(model);
        Map<String, String> params = new HashMap<>();
        String studentId  = EClassApplication.getApplication().getCurrentUser().getUserId();
        params.put("studentId",studentId);
        params.put("contextIds",uploadInfo.getContextId());
        FeedBackModel feedBack = new FeedBackModel();
        // The commit model carries an empty FeedBackModel, the attachInfoList from the last
        // pre-upload, fromApp 1 and empty content.
        RequestCommitModel requestCommitModel = new RequestCommitModel();
        requestCommitModel.setFeedback(feedBack);
        requestCommitModel.setAttachInfoList(attachInfoList);
        requestCommitModel.setFromApp(1);
        requestCommitModel.setContent("");
        String s = new Gson().toJson(requestCommitModel);
        try {
            // The JSON is URL-encoded as UTF-8 before going into params; Java always supports
            // UTF-8, and if the catch ever ran, "commitModel" would be absent.
            params.put("commitModel", URLEncoder.encode(s,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ArrayList<FeedAttachmentModel> feedAttachModelList = new ArrayList<>();
        feedAttachModelList.add(new FeedAttachmentModel(file.getName(),"file://"+file.getAbsolutePath(),"file://"+file.getAbsolutePath(),"file://"+file.getAbsolutePath(),0,0));
        // The file name doubles as the commit title.
        String homeworkTitle = ""+file.getName();
        HomeworkInfoBO homeworkInfo = new HomeworkInfoBO(uploadFileInfosList, localFileInfoList, 0, 0, "", params, feedAttachModelList, homeworkTitle);

        // The commit is handed to the shared manager before the multipart request is built.
        mHttpManager.asyncHomeworkCommit(context, homeworkInfo);
        MultiPartUploadRequest request = new MultiPartUploadRequest(context, -1, EClassApplication.getApplication().getCurrentUser()
                .getUserId(), 3);
        // The file is added by absolute path together with its pre-upload entry.
        request.addFileToUpload(file.getAbsolutePath(), uploadInfo, 0);
    }


    /**
     * Returns the keys appKey, contextId, expires and token, each mapped to an empty string,
     * whatever file and info are passed.
     */
    private Map<String,Object> getRequestParmas(File file, UploadInfo info){
        String appKey = "";
        String contextId = "";
        String expires = "";
        String token = "";
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("appKey", appKey);
        paramMap.put("contextId", contextId);
        paramMap.put("expires", expires);
        paramMap.put("token", token);
        return paramMap;
    }

    /**
     * 文件上传收尾
     * @param file 文件
     * @param info 上传信息
     */
    private void postUpload(File file, UploadInfo info){
        boolean completeSuccess = false;//上传返回结果
        try {
            RequestParams paramCompleteMap = new RequestParams();
            paramCompleteMap.put("albumId", albumId);
            paramCompleteMap.put("urls",generateUlrs(file,info.getUrl(),FileUtils.getFileName(file)));
            // The params returned by preRequestParams replace the originals and are appended after
            // "&" to ADD_ALBUM_PIC for a blocking GET.
            paramCompleteMap = UrlConfig.preRequestParams(UrlConfig.ADD_ALBUM_PIC, paramCompleteMap);
            String completeUrl = UrlConfig.ADD_ALBUM_PIC + "&" + paramCompleteMap.toString();
            String result = httpUtils.httpGetForString(context, completeUrl);
            // A null reply leaves completeSuccess false.
            if(result != null) {
                JSONObject jsonObject = new JSONObject(result);
                // An absent "code" or "data" key throws and counts as failure; only code 0 with
                // data true succeeds.
                int code = jsonObject.getInt("code");
                boolean data = jsonObject.getBoolean("data");
                if(code == 0 && data) completeSuccess = true;
            }
        } catch (Exception e) {
            LogUtil.error(POST_UPLOAD_FILE, e.getMessage());
        }
        // Each call ends in exactly one done call; the file is appended only on failure.
        if(!completeSuccess) {
            failedFiles.add(file);
            listener.done(failedFiles);
        }
        else {
            listener.done(failedFiles); // 有错误再添加、
        }
    }

    /**
     * 收尾
     * @param file
     * @param url 上传url
     * @param fileName 文件名
     * @return 生成上传需要的细节信息
     */
    private String generateUlrs(File file, String url, String fileName){
            // Produces a one-element JSON array holding url, name and description; Gson leaves out
            // null fields by default.
            PicUrl picUrl = new PicUrl();
            picUrl.setUrl(url);
            picUrl.setName(fileName);
            picUrl.setDescription(description);
            List<PicUrl> urls = new ArrayList<PicUrl>();
            urls.add(picUrl);
            return gson.toJson(urls);
    }

    /**
     * The field names become the JSON keys of each entry in the urls parameter.
     */
    private class PicUrl{
        private String url;
        private String name;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
