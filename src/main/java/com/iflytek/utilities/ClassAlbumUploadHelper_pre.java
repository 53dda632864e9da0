/*
 * Uploads a list of local files into a class album in three stages and reports failures through
 * Listener. start sends one JSON pre-upload request describing every file, and its async callback
 * parses the reply into resp before handing control to postPreLoad. postPreLoad pairs each file
 * with the result entry at the same index. Each file is then posted synchronously to the host
 * named by its entry, using credentials split out of the entry's params string. On success
 * postUpload registers the stored url with the album. failedFiles is shared by all files and only
 * grows, so every done call receives the cumulative list.
 */
package com.iflytek.utilities;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.upload.HomeworkUploadInfoBO;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类相册上传帮助类，单线程同步上传
 * 1.预上传
 * 2.文件上传
 * 3.关联收尾
 */
public class ClassAlbumUploadHelper_pre
{
     private Context context;
     private final String PRE_UPLOAD_FILE = "文件预上传";
     private final String UPLOAD_FILE = "文件上传";
    private final  String POST_UPLOAD_FILE = "文件上传收尾";
    /**
     * Shared by every file of this run; each failure appends here and the whole list goes to done,
     * so later callbacks still include earlier failures.
     */
    private List<File> failedFiles;
    private String albumId;
    private String description;
    private List<File> files;
    private int total;
    private Gson gson;
    /**
     * Set by the pre-upload success callback and read by postPreLoad; its result list is matched
     * to files by position.
     */
    private HomeworkUploadInfoBO resp;
    private Listener listener;
    private HttpUtils httpUtils;

    /**
     * Called once when pre-upload fails, otherwise once per file after its upload or finishing
     * step.
     */
    public interface Listener{
        void done(List<File> failedFiles);
    }

    /**
     * 类相册上传帮助类的构造
     * @param albumId 相册ID
     * @param description 描述
     * @param files 文件列表
     * @param listener 上传进度监听回调
     */
    public ClassAlbumUploadHelper_pre(String albumId, String description, List<File> files, Listener listener){
        this.albumId = albumId;
        this.description = description;
        this.files = files;
        this.listener = listener;
        // files must be non-null, since its size is read here.
        this.total = files.size();
        gson = new Gson();
        // Looked up by bean name and cast; upload and postUpload make blocking calls through it.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

        this.context = EClassApplication.getApplication();
        failedFiles = new ArrayList<File>();
    }

    /**
     * 开始上传
     */
    public void start(){
        // Only starts the async pre-upload; every later step runs from its callback, so this
        // returns before any file is sent.
        picAttachmentPreload();
    }

    /**
     * 开始逐个上传
     * @param isSuccess
     */
    private void postPreLoad(boolean isSuccess){
        // Without braces the for loop is the whole if body and the else pairs with this if. On
        // success an entry must exist at each index below files.size(), e.g. three files need at
        // least three result entries.
        if(isSuccess)
        for(int i = 0, s = files.size(); i < s; i++) {
            File file = files.get(i);
            UploadInfo info = resp.getResult().get(i);
            upload(file,info);
        }
        else {
            // 全部失败
            failedFiles.addAll(files);
            listener.done(failedFiles);
        }

    }

    /**
     * 组装预上传参数，进行预上传
     */
    private void picAttachmentPreload(){
        int size = files.size();
        ArrayList<AttachInfoModel> attachInfoList = new ArrayList<>();
        for(int i = 0 ; i < size ; i++){
            // Each file is described only by its position i and its name; the reply's result list
            // is matched back to files by that same position.
            AttachInfoModel attachInfoModel = new AttachInfoModel(0,
                    0, 0, i, 0);
            attachInfoModel.setFileName(files.get(i).getName());//设置文件名
            attachInfoList.add(attachInfoModel);
        }
        String attachmentInfo = gson.toJson(attachInfoList);
        // The handler below routes every outcome of this async request into postPreLoad.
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
                            // The try also covers postPreLoad(true), so an exception escaping the
                            // upload loop lands in this catch and reports all files as failed.
                            try {
                                resp = gson.fromJson(responseString, HomeworkUploadInfoBO.class);
                                // Success needs a parsed body, statusCode 0 and a non-empty result
                                // list; a missing or empty list counts as failure.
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
     *
     * @param file 文件
     * @param info 预上传信息
     */
    private void upload(File file, UploadInfo info) {
        boolean uploadSucess = false;
        LinkedList<String> fileNames = new LinkedList<String>();
        fileNames.add(FileUtils.getFileName(file));
        // This local map shadows the files field and carries only the current file, under the form
        // field name "file".
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        files.put("file", file);
        try {
            // Blocking multipart POST to the host from this file's pre-upload entry, carrying the
            // four credential values from getRequestParmas.
            String jsonString = httpUtils.httpPostForString("", context, info.getHost(),
                    getRequestParmas(info), files, fileNames, null);
            // Any reply that parses as a JSON object counts as success and its contents are not
            // checked; a reply that is not a JSON object throws and is logged as a failure.
            JSONObject responJsonObj = new JSONObject(jsonString);
            if (responJsonObj != null) {
                uploadSucess = true;
            }
        } catch (Exception e) {
            LogUtil.error(UPLOAD_FILE, e.getMessage());
        }
        // Each file ends in exactly one done call, either here on failure or inside postUpload.
        if (uploadSucess) {
            postUpload(file, info);
        } else {
            failedFiles.add(file);
            listener.done(failedFiles);
        }
    }

    /**
     * 获取上传参数
     * @param info 上传信息
     * @return 请求参数
     */
    private Map<String,Object> getRequestParmas(UploadInfo info){
        String appKey = "";
        String contextId = "";
        String expires = "";
        String token = "";
        String params = info.getParams();
        try {
            // Splits the query-style params string on "&" and strips the key from each matching
            // piece. For example, "appKey=k1&contextId=c9&expires=3600&token=t7" yields k1, c9,
            // 3600 and t7. Keys absent from the string stay empty, a null params string throws
            // inside the try and leaves all four empty, and values are not URL-decoded.
            String[] paraArray = params.split("&");
            for (String e : paraArray) {
                // Pieces are tested with contains in the order appKey, contextId, expires, token,
                // and replaceAll removes every occurrence of the key text, not only the leading
                // one.
                if (e.contains("appKey=")) {
                    appKey = e.replaceAll("appKey=", "");
                } else if (e.contains("contextId=")) {
                    contextId = e.replaceAll("contextId=", "");
                } else if (e.contains("expires=")) {
                    expires = e.replaceAll("expires=", "");
                } else if (e.contains("token=")) {
                    token = e.replaceAll("token=", "");
                }
            }
        } catch (Exception e){

        }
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
            // The params returned by preRequestParams are used from here on, and their toString
            // form is appended after "&" to build a GET URL.
            paramCompleteMap = UrlConfig.preRequestParams(UrlConfig.ADD_ALBUM_PIC, paramCompleteMap);
            String completeUrl = UrlConfig.ADD_ALBUM_PIC + "&" + paramCompleteMap.toString();
            String result = httpUtils.httpGetForString(context, completeUrl);
            // A null reply leaves completeSuccess false.
            if(result != null) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "code" or "data" key throws JSONException, which is caught and counts
                // as failure; success needs code 0 and data true.
                int code = jsonObject.getInt("code");
                boolean data = jsonObject.getBoolean("data");
                if(code == 0 && data) completeSuccess = true;
            }
        } catch (Exception e) {
            LogUtil.error(POST_UPLOAD_FILE, e.getMessage());
        }
        // Either branch calls done once for this file; only a failure appends the file first.
        if(!completeSuccess) {
            failedFiles.add(file);
            listener.done(failedFiles);
        }
        else {
            listener.done(failedFiles); // 有错误再添加、
        }
    }

    /**
     * 上传成功后，使用上传url等参数拼接出，收尾需要的请求参数
     * @param file 文件
     * @param tempUrl 预上传的url，上传成功后，文件存储在返回的url上
     * @param fileName 文件名
     * @return 该文件的上传信息
     */
    private String generateUlrs(File file, String tempUrl, String fileName){
            // Produces a one-element JSON array such as
            // [{"url":"...","name":"a.jpg","description":"..."}]; Gson omits null fields by
            // default, so a null description drops that key.
            PicUrl picUrl = new PicUrl();
            picUrl.setUrl(tempUrl);
            picUrl.setName(fileName);
            picUrl.setDescription(description);
            List<PicUrl> urls = new ArrayList<PicUrl>();
            urls.add(picUrl);
            return gson.toJson(urls);
    }

    /**
     * The field names become the JSON keys url, name and description sent to the album request.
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
