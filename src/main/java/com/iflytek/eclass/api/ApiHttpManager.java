/*
 * Handles the app's network traffic: posting group messages, comments and homework arrangements,
 * starting synchronous and background multipart uploads, retrying failed uploads, downloading
 * audio files, and parsing upload responses into maps. Most sending methods first call
 * checkIsOffline and return early when there is no usable network. Background uploads save a
 * TweetInfo or HomeworkInfo row through EclassDbManager, then build a MultiPartUploadRequest by
 * pairing server-issued UploadFileInfos with local files of the same name. The retry path reloads
 * failed rows from the database and asks the server for fresh upload info for each one. It starts
 * the request only after every row has reported back. One shared instance holds the URL of the
 * download in progress.
 */
package com.iflytek.eclass.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.api.asyncupload.AsyncUpload;
import com.iflytek.eclass.api.asyncupload.MultiPartUploadFile;
import com.iflytek.eclass.api.asyncupload.MultiPartUploadRequest;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.db.upload.TweetInfo;
import com.iflytek.eclass.db.upload.UploadFailInfo;
import com.iflytek.eclass.interf.DownloadFileInterface;
import com.iflytek.eclass.interf.UploadFileInerface;
import com.iflytek.eclass.models.upload.HomeworkInfoBO;
import com.iflytek.eclass.models.upload.LocalFileInfo;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.eclass.models.upload.UploadFileMapBO;
import com.iflytek.eclass.models.upload.UploadInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.AsyncHttpWrapper;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHttpManager {
	
	static final String TAG = "ApiHttpManager";
	
	/**
	 * Shared instance, created on the first getManager call and reused after that.
	 */
	private static ApiHttpManager _httpManager;

	/**
	 * Map key under which handleResponse stores the server's integer statusCode.
	 */
	public static final String KEY_RESPONSE_STATUSID = "status_id";
	
	public static final String KEY_RESPONSE_RESULT = "result";
	
	/**
	 * Map key for the server's statusMsg, present only when that message is non-empty.
	 */
	public static final String KEY_RESPONSE_MSG = "response_msg";
	
	public static final String KEY_URL = "url";
	
	/**
	 * JSON field inside "result"; when present, its nested id is used in place of result.id.
	 */
	public static final String KEY_RESPONSE_FEEDINFO = "feedInfo";
	
	/**
	 * Both the JSON array read from "result" and the map key for the parsed UploadFileInfos list.
	 */
	public static final String KEY_RESPONSE_FILEINFOS = "fileInfos";
	
	/**
	 * Map key for the feed or record id taken from the response.
	 */
	public static final String key_RESPONSE_ID = "id";
	
	/**
	 * Resolved once from the string resources when the class loads, and shown as a toast when a
	 * retry finds no network.
	 */
	private static final String NO_NET = AppUtils.getString(R.string.info_nonet);
	
	/**
	 * URL of the downloadAudioFile call in progress; an empty string means no download is running.
	 */
	private String _downloadUrl = "";
	
	String tweetContent = "";
	
	public static final int TWEET_INIT = 0;
	public static final int TWEET_TIME_OUT = 1;

	/**
	 * Application object, used for connectivity checks and its shared async HTTP client.
	 */
	private EClassApplication _context;
	
	private ApiHttpManager() {
		_context = EClassApplication.getApplication();
	}

	public static ApiHttpManager getManager() {
		if (_httpManager == null) {
			_httpManager = new ApiHttpManager();
		}
		return _httpManager;
	}

    /**
     * 发送文字及附件信息
     *
     * @param url 请求url
     * @param params 请求参数列表
     * @param filesList 附件列表
     * @return json 发送信息的json对象
     */
    public String sendGroupInfo(String url, final Map<String, String> params, final List<File> filesList, ResultCallback<String> handler) {

        // Builds a JSON snapshot of the request (each param, the url and the attachment paths)
        // that is returned whether or not the post is sent.
        JSONObject tweetinfoObject = new JSONObject();
        String filesPath = "";
        try {
            for (String key : params.keySet()) {
                tweetinfoObject.put(key, params.get(key));
            }
            tweetinfoObject.put("url", url);
            // Counts the files so that ";" goes only between paths; for /a/x.jpg and /b/y.mp3 the
            // result is "/a/x.jpg;/b/y.mp3", and an empty list gives "".
            int s = 0;
            for (File file : filesList) {
                filesPath = filesPath + file.getAbsolutePath();
                s++;
                if (s != filesList.size()) {
                    filesPath = filesPath + ";";
                }

            }
            tweetinfoObject.put("files", filesPath);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When offline, the handler gets onError with null request and exception, and the caller
        // still gets the snapshot.
        if (checkIsOffline(_context)) {
            handler.onError(null,null);
            return tweetinfoObject.toString();
        }

        // Only params are posted here; filesList appears only in the returned JSON, not in this
        // request.
        new OkHttpRequest.Builder().url(url).params(params).post(handler);
        LogUtil.info(TAG, "sendGroupInfo url " + url + ";params is " + new Gson().toJson(params));
        return tweetinfoObject.toString();
    }
	
	/**
	 * 发送布置作业信息
	 * 
	 * @param url 请求路径
	 * @param params 参数信息
	 * @param handler 结果回调
	 */
	public void sendHomeWorkArrange(String url, RequestParams params, TextHttpResponseHandler handler){
		// Offline calls return silently, so the handler is never called.
		if (checkIsOffline(_context)){
			return;
		}
		_context.getClient().post(_context, url, params, handler);
		LogUtil.info(TAG, "sendHomeWorkArrange url " + url + ";params is " + params.toString());
	}
	
	/**
	 * 发送评论信息
	 * 
	 * @param url 请求url 
	 * @param params 参数信息
	 * @param handler 结果回调
	 */
	public void sendComment(String url, RequestParams params, TextHttpResponseHandler handler){
		// As with homework arrangement, an offline call returns without calling the handler.
		if (checkIsOffline(_context)){
			return;
		}
		_context.getClient().post(_context, url, params, handler);
		LogUtil.info(TAG, "sendComment url " + url + ";params is " + params.toString());
	}
	
	/**
	 * 同步上传文件
	 * @param uploadFileInfosList 文件信息
	 * @param attachFileList 附件文件列表
	 * @param listen 通知接口
	 */
	public void handleUploadFile(List<UploadFileInfos> uploadFileInfosList, 
			List<File> attachFileList, UploadFileInerface listen) {
		if (checkIsOffline(_context)) {
			return;
		}
		// Files are keyed by bare name, so two attachments with the same name keep only the later
		// one.
		Map<String, File> fileMap = new HashMap<String, File>();
		if (attachFileList.size() > 0) {
			for (File file : attachFileList) {
				fileMap.put(file.getName(), file);
			}
		}
		
		// The task is queued in ApiUploadClient as a SYNCUPLOAD rather than a
		// MultiPartUploadRequest.
		ApiUploadClient.getClient().addUploadTask(uploadFileInfosList, fileMap, listen, ApiUploadClient.UPLOADTYPE.SYNCUPLOAD);
	}

	/**
	 * 异步上传文件
	 * @param context 上下文
	 * @param uploadFileInfosList 文件信息
	 * @param localFileInfoList 附件列表
	 * @param tweetContent 任务主体文本，有文本则传递，若只需上传文件，则不传
	 * @param fileType 附件类型
	 * @param feedId 互动ID
	 */
	public void asyncUploadFiles(Context context, List<UploadFileInfos> uploadFileInfosList, List<LocalFileInfo> localFileInfoList, 
			String tweetContent, int fileType, int feedId){
		if (checkIsOffline(_context)) {
			return;
		}
		String uid = EClassApplication.getApplication().getCurrentUser()
				.getUserId();
		// The TweetInfo row is keyed by feedId and saved before the upload starts, so
		// asyncUploadRetryFiles can later read its type with queryTweetInfo(taskId).
		TweetInfo info = new TweetInfo();
		info.setTaskid(feedId);
		info.setDate(System.currentTimeMillis());
		info.setEncryptUid(uid);
		info.setEncryptParams(tweetContent);
		info.setType(fileType);
		EclassDbManager.getDbManager(context).insertTweetInfo(info);
		
		MultiPartUploadRequest request = new MultiPartUploadRequest(context, feedId, uid, fileType );
		// Each server entry takes the first local file with the same name, and that file is
		// removed from the caller's list, so repeated names pair with different local files in
		// order; server entries with no match are skipped.
		for (UploadFileInfos uploadInfo : uploadFileInfosList) {
			String fileName = uploadInfo.getFileName();
			for (int i =0; i < localFileInfoList.size(); i++) {
				if (localFileInfoList.get(i).getFileName().equals(fileName)) {
					request.addFileToUpload(localFileInfoList.get(i).getFileAbsolutePath(), uploadInfo.getBeforeInfo(), MultiPartUploadFile.NOT_RETRY_FILE);
					localFileInfoList.remove(i);
					break;
				}
			}
		}
		// Sets the notification icon; the four text fields are empty strings.
		request.setNotificationConfig(R.drawable.ic_translate_launcher,  "", "", "", "", true);
		request.startUpload();
	
	} 
	
	/***
	 * 异步上传作业
	 * @param context 上下文
	 * @param homeworkInfo 作业信息
	 */
	public synchronized void asyncHomeworkCommit(Context context, HomeworkInfoBO homeworkInfo){
		// commitId comes from the "homeworkId" param and stays -1 when that key is absent; a
		// non-numeric value makes Integer.valueOf throw.
		int commitId = -1;
		if(homeworkInfo.getParams().containsKey("homeworkId")){
			commitId = Integer.valueOf(homeworkInfo.getParams().get("homeworkId"));
		}
		// The database row is written first, and this method has no connectivity check, so the row
		// is saved even when offline.
		insertHomeworkInfo(context, homeworkInfo, commitId);
		String uid = EClassApplication.getApplication().getCurrentUser()
				.getUserId();
		MultiPartUploadRequest request = new MultiPartUploadRequest(context, commitId, uid, homeworkInfo.getAttachmentType() );
		// Uses the same name matching as asyncUploadFiles, removing matched entries from
		// homeworkInfo's attachment list.
		for (UploadFileInfos uploadInfo : homeworkInfo.getAttachmentUploadInfos()) {
			String fileName = uploadInfo.getFileName();
			for (int i =0; i < homeworkInfo.getAtttachmentInfos().size(); i++) {
				if (homeworkInfo.getAtttachmentInfos().get(i).getFileName().equals(fileName)) {
					request.addFileToUpload(homeworkInfo.getAtttachmentInfos().get(i).getFileAbsolutePath(), uploadInfo.getBeforeInfo(), MultiPartUploadFile.NOT_RETRY_FILE);
					homeworkInfo.getAtttachmentInfos().remove(i);
					break;
				}
			}
		}
		// Marks the request with upload source 2, the same value reAsyncHomeworkCommit uses.
		request.setUploadfrom(2);
		request.setNotificationConfig(R.drawable.ic_translate_launcher,  "", "", "", "", true);
		request.startUpload();
	}
	
	/**
	 * 重新异步上传作业附件
	 * @param context 上下文
	 * @param uploadFileInfosList 文件信息
	 * @param fileMap 本地文件路径列表
	 * @param homeworkInfo 作业信息
	 * @param uploadInfos 上传失败信息
	 */
	public synchronized void reAsyncHomeworkCommit(Context context, List<UploadFileInfos> uploadFileInfosList,
			List<UploadFileMapBO> fileMap, HomeworkInfo homeworkInfo, List<UploadFailInfo> uploadInfos){
		// Here the connectivity check uses the context that was passed in, not the application
		// field.
		if (checkIsOffline(context)) {
			return;
		}
		String uid = EClassApplication.getApplication().getCurrentUser()
				.getUserId();
		MultiPartUploadRequest request = new MultiPartUploadRequest(context, homeworkInfo.getHomeworkid(), uid, homeworkInfo.getType());
		// The three lists are read in parallel by position: the i-th UploadFileInfos, the i-th
		// fileMap path and the i-th fail row's index make one file, so uploadInfos must be at
		// least as long as uploadFileInfosList.
		if (uploadFileInfosList != null && fileMap != null && uploadFileInfosList.size() > 0 && fileMap.size() > 0) {
			for (int i = 0; i < uploadFileInfosList.size(); i++) {
				UploadFileInfos uploadInfo = uploadFileInfosList.get(i);
				MultiPartUploadFile uploadFile = request.addFileToUpload(uploadInfos.get(i).getIndex(),
						fileMap.get(i).getFilePath(), uploadInfo.getBeforeInfo(), 1);
				// Each re-added file's new context is written back to its fail row, so a later
				// retry uses it.
				EclassDbManager.getDbManager(context).updateUploadFailInfoCtx(uploadFile);
			}
		}
		request.setUploadfrom(2);
		request.setNotificationConfig(R.drawable.ic_translate_launcher,  "", "", "", "", true);
		request.startUpload();
	}
	
	/**
	 * 提交作业信息入库
	 * 
	 * @param context 上下文
	 * @param homeworkInfoBo 作业信息
	 * @param commitId 提交作业id
	 */
	private void insertHomeworkInfo(Context context, HomeworkInfoBO homeworkInfoBo, int commitId){
		String uid = EClassApplication.getApplication().getCurrentUser()
				.getUserId();
		HomeworkInfo homeworkInfo = new HomeworkInfo();
		homeworkInfo.setEncryptUid(uid);
		String contextIds = "";
		// Joins each attachment's contextId with commas; ids a, b and c give "a,b,c", and no
		// attachments give "".
		for (int i = 0; i < homeworkInfoBo.getAttachmentUploadInfos().size(); i ++){
			contextIds += homeworkInfoBo.getAttachmentUploadInfos().get(i).getBeforeInfo().getContextId();
			if(i + 1 < homeworkInfoBo.getAttachmentUploadInfos().size()){
				contextIds += ",";
			}	
		}
		homeworkInfo.setEncryptContextids(contextIds);
		LogUtil.error("homework", "contextId is " +contextIds);
		homeworkInfo.setEncryptHomeworktitle(homeworkInfoBo.getHomeworkTitle());
		homeworkInfo.setErrorrate(homeworkInfoBo.getErrorRate());
		homeworkInfo.setHomeworkid(commitId);
		homeworkInfo.setHomeworktype(homeworkInfoBo.getHomeworkType());
		// Params and attachment details are stored as Gson JSON strings so the row can be rebuilt
		// later.
		homeworkInfo.setEncryptParams(new Gson().toJson(homeworkInfoBo.getParams()));
		homeworkInfo.setDate(System.currentTimeMillis());
		homeworkInfo.setType(homeworkInfoBo.getAttachmentType());
		homeworkInfo.setEncryptAttachinfos(new Gson().toJson(homeworkInfoBo.getAttachmentDetailInfos()));
		// Error code starts at 0 for a freshly committed homework.
		homeworkInfo.setErrorcode(0);
		EclassDbManager.getDbManager(context).inserHomeworkInfo(homeworkInfo);
	}


	/***
	 * 失败重传策略（获取重置的上传信息后重新上传）
	 * 
	 * @param context 上下文
	 * @param taskId  任务id
	 * @param uid 用户id
	 * @return 0代表重传
	 */
	public synchronized int asyncUploadRetryFiles(Context context, int taskId, String uid) {
		// This path checks only Util.isNetOn, not AsyncHttpWrapper.checkNetRequestCondition.
		if (Util.isNetOn()) {
			EclassDbManager dbManager = EclassDbManager.getDbManager(context);
			// The TweetInfo row saved by asyncUploadFiles must exist for taskId, because its type
			// is read to build the request.
			TweetInfo tweetFailInfo =  dbManager.queryTweetInfo(taskId);
			MultiPartUploadRequest request = new MultiPartUploadRequest(context,
					taskId, uid, tweetFailInfo.getType());
			List<UploadFailInfo> list = dbManager.queryAllUploadFailInfo(taskId, uid);
		
			request.setNotificationConfig(R.drawable.ic_translate_launcher,  "", "", "", "", true);

			// With no failed rows, the empty request is started at once and 0 is returned.
			if (list == null || list.size() == 0) {
				
				request.startUpload();
				return 0;

			}
			for (UploadFailInfo info : list) {
				LogUtil.error("yhtest", "--1-- size = " + list.size() + ";taskid = " + info.getTaskid() + ";index = " + info.getIndex() 
						+ ";contextid = " + info.getDecryptParams());
				//过滤重传的文件是否存在
				if (!FileUtil.isFileExist(info.getDecryptFilePath())) {
					Toast.makeText(_context, "重传文件不存在,重传失败", Toast.LENGTH_LONG).show();
					
					return AsyncUpload.ERROR_FILE_NOEXIST;
				}
				
				// Each lookup runs asynchronously, so this method returns 0 before any response
				// arrives.
				requestNewUploadInfo(context, info, request, new requestNewCtxIdInterface() {
					
					@Override
					public void onSuccessBack(MultiPartUploadFile file) {
						
						EclassDbManager.getDbManager(context).updateUploadFailInfoCtx(file);	
						
						// The request starts only when getAddTimes equals the number of failed
						// rows; successes add the file through addFileToUpload and each failure
						// path calls updateOpTimes first, so both outcomes reach this check.
						if (request.getAddTimes() == list.size()) {
							request.startUpload();
							LogUtil.error("yhtest", "--5-- start ;taskid=" + taskId);
						}
					}
					
					@Override
					public void onFailure() {
						if (request.getAddTimes() == list.size()) {
							request.startUpload();
							LogUtil.error("yhtest", "--5-- start ;taskid=" + taskId);
						}
					}
					
				});
				
				
			}
			return 0;
		} else {
			ToastUtil.showErrorToast(context, NO_NET);
			// Returns -1 after telling the user there is no network.
			return -1;
		}
	}
	
	
	/**
	 * 失败重传异步上传(默认上传)，获取重置的上传信息
	 * @param context 上下文
	 * @param info 待重传文件
	 * @param request 上传请求类
	 * @param callback 回调接口
	 */
	private void requestNewUploadInfo(final Context context, final UploadFailInfo info,
			final MultiPartUploadRequest request, final requestNewCtxIdInterface callback){
		
		// The failed row's params field holds the old contextId; it is sent with the user id, the
		// file's base name, the feed id and the file index.
		Map<String,String> params = new HashMap<String,String>();
		params.put("contextId", info.getDecryptParams() );
		params.put("userId" , info.getDecryptUid());
		params.put("fileName", new File(info.getDecryptFilePath()).getName());
		params.put("feedId", String.valueOf(info.getTaskid()));
		params.put("index", String.valueOf(info.getIndex()));
		
		new OkHttpRequest.Builder().url(UrlConfig.GET_REUPLOAD_INFO).params(params).post(new ResultCallback<String>() {

			@Override
			public void onError(Request mRequest, Exception exception) {
				// updateOpTimes runs before onFailure because the callback compares getAddTimes
				// with the row count to decide when to start.
				request.updateOpTimes();
				callback.onFailure();	
				
				LogUtil.error("yhtest", "--4--|requestNewUploadInfo|onfail;newContextid=;oldContxtid=" + info.getDecryptParams() 
						+ ";index=" + info.getIndex());
			
			}

			@Override
			public void onResponse(String result) {	
				
				// An empty body is treated like a network error.
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject resultJson = new JSONObject(result);
						JSONObject uploadInfoJson = resultJson.optJSONObject("result");
						
						// 上传信息获取成功
						if (resultJson.optInt("statusCode") == 0) {
							uploadInfoJson = resultJson.getJSONObject("result");
							UploadInfo uploadInfo = new UploadInfo();
							uploadInfo.setContextId(uploadInfoJson.optString("contextId"));
							uploadInfo.setParams(uploadInfoJson.optString("params"));
							uploadInfo.setHost(uploadInfoJson.optString("host"));
							
							// The file is re-added under its original index with the new
							// contextId, params and host.
							MultiPartUploadFile file = request.addFileToUpload(info.getIndex(), info.getDecryptFilePath(), uploadInfo);
							callback.onSuccessBack(file);
							
							LogUtil.debug("yhtest", "--2-- requestNewUploadInfo|onsuccess;newContextid=" + uploadInfo.getContextId() +
									";oldContxtid=" + info.getDecryptParams() + ";index=" + info.getIndex());
						
						} else {
							// For a non-zero status the fail row for this index is deleted from
							// the database, so this file is not offered for retry again.
							EclassDbManager.getDbManager(context).deletUploadInfoByIndex(info.getIndex(), info.getTaskid());
							request.updateOpTimes();
							callback.onFailure();	
							
							LogUtil.error("yhtest", "--4--|requestNewUploadInfo|onfail;newContextid=;oldContxtid=" + info.getDecryptParams() 
									+ ";index=" + info.getIndex());
							
						}
						
						
					} catch (JSONException e) {
						// Malformed JSON counts as a failure, so the start check still sees this
						// file.
						e.printStackTrace();			
						request.updateOpTimes();
						callback.onFailure();
						
						LogUtil.error("yhtest", "--3--|requestNewUploadInfo|except;newContextid=;oldContxtid=" + info.getParams() 
								+ ";index=" + info.getIndex());
						
						return;
					}
				
				}else{
					request.updateOpTimes();
					callback.onFailure();
					
					LogUtil.error("yhtest", "--3--|requestNewUploadInfo| onsuccess but result is null;newContextid=;oldContxtid=" + info.getParams()
							+ ";index=" + info.getIndex());
				}
			}			
		});
	}
	
	
	
	
	private boolean checkIsOffline(Context context) {
		// Offline if either the app's request condition check or the raw network check fails.
		return !AsyncHttpWrapper.checkNetRequestCondition(context)||!Util.isNetOn();
	}
	
	public void downloadAudioFile(String url, final String filePath, final DownloadFileInterface response){
		if (checkIsOffline(_context)){
			return;
		}
		// A request for the URL held in _downloadUrl is ignored; _downloadUrl is reset to "" when
		// the download finishes.
		if(_downloadUrl.equals(url)){
			return;
		}
		_downloadUrl = url;
		// Any running ApiUploadClient task is cancelled before the download begins.
		cancelTask(true);
		// Creates the record download directory if it is missing.
		File playfile = new File(AppConstants.RECORD_DOWNLOAD_PATH);
		if(!playfile.exists()){
			playfile.mkdirs();
		}
		
		// BinaryHttpResponseHandler accepts only these content types and reports any other type
		// through onFailure.
		String[] allowedTypes = new String[] { "application/octet-stream" ,"text/html", "audio/mpeg", "audio/x-wav", "audio/x-ms-wma"};
		ApiHttpClient.getInstance().get(url, new BinaryHttpResponseHandler(allowedTypes) {
		    
		    @Override
		    public void onSuccess(int statusCode, Header[] headers,
                                  byte[] binaryData) { 
		        FileOutputStream oStream = null;
		        File downloadFile = new File(filePath);
		        // An existing file at filePath is deleted and replaced by the whole response body.
		        if(downloadFile.exists()){
		        	downloadFile.delete();
		        }
				try {
					oStream = new FileOutputStream(downloadFile);
					oStream.write(binaryData);
					oStream.flush();
					oStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Clearing _downloadUrl on a write error lets the same URL be requested again.
					_downloadUrl = "";
					response.onFailure(e.toString());
					return;
				}catch (IOException e) {
					e.printStackTrace();
					_downloadUrl = "";
					response.onFailure(e.toString());
					return;
				}finally{
					if (oStream != null) {
						try {
							oStream.flush();
							oStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }
				}
				// onSuccess runs before _downloadUrl is cleared, so a request for the same URL
				// made inside that callback is ignored.
				response.onSuccess(filePath);
				_downloadUrl = "";
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
		    	// Clearing the URL on failure allows an immediate retry of the same audio.
		    	_downloadUrl = "";
		    	response.onFailure(error.toString());
		    }
		    
		});
		
	}

	
	/**
	 * Unlike downloadAudioFile, there is no connectivity check, no repeated-URL guard and no task
	 * cancel; synchronized covers only starting the request, not its callbacks.
	 */
	public synchronized void downloadAudioVolley(String url, String filePath, final DownloadFileInterface downloadInterface){

		File playfile = new File(AppConstants.RECORD_DOWNLOAD_PATH);
		if(!playfile.exists()){
			playfile.mkdirs();
		}
		
		// The target file is resolved once and reused by both callbacks.
		final File downloadFile = new File(filePath);

		String[] allowedTypes = new String[] { "application/octet-stream" ,"text/html", "audio/mpeg", "audio/x-wav", "audio/x-ms-wma"};
		ApiHttpClient.getInstance().get(url, new BinaryHttpResponseHandler(allowedTypes){

			@Override
		    public void onSuccess(int statusCode, Header[] headers,
                                  byte[] binaryData) { 
		        FileOutputStream oStream = null;
		        
		        if(downloadFile.exists()){
		        	downloadFile.delete();
		        }
				try {
					oStream = new FileOutputStream(downloadFile);
					oStream.write(binaryData);
					oStream.flush();
					oStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					downloadInterface.onFailure("error");
					return;
				}catch (IOException e) {
					e.printStackTrace();
					downloadInterface.onFailure("error");
					return;
				}finally{
					if (oStream != null) {
						try {
							oStream.flush();
							oStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }
				}
				downloadInterface.onSuccess(filePath);
		    }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {

				// On failure any file at the path is deleted, so no stale audio is left there.
				if(downloadFile.exists()){
					downloadFile.delete();
				}
		
				// The failure message combines the HTTP status code and the error message.
				downloadInterface.onFailure("error is " + statusCode + "; msg is " + error.getMessage());
			}

		});
		
	}
	
	
	
	/**
	 * 取消上传客户端中的任务
	 */
	public void cancelTask(boolean isCancelRunning){
		// Delegates to ApiUploadClient; true also cancels tasks that are already running.
		ApiUploadClient.getClient().cancelTask(isCancelRunning);
	}
	
	/**
	 * 处理返回数据
	 * 
	 * @param url 请求url
	 * @param result 返回结果
	 * @param attachFileList 附件列表
	 * @return 返回结果(map型数据)
	 */
	public Map<String, Object> handleResponse(String url, String result, List<File> attachFileList){
		// An empty result gives null, but a parse error later gives a partly filled map rather
		// than null.
		if(TextUtils.isEmpty(result)){
			return null;
		}
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<UploadFileInfos> UploadFileInfosList = new ArrayList<UploadFileInfos>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			// A missing statusCode throws inside the try, and the returned map is then empty.
			resultMap.put(KEY_RESPONSE_STATUSID, jsonObj.getInt("statusCode"));
			String msg = jsonObj.optString("statusMsg");
			if (!TextUtils.isEmpty(msg)){
				resultMap.put(KEY_RESPONSE_MSG, msg);
			}
			
			// For URLs that isCheckedOpenMethod accepts, "data" is required; an object becomes the
			// source of "result" below, while an array is stored only as a string and jsonObj is
			// not changed.
			if(UrlConfig.isCheckedOpenMethod(url)) {
				Object dataObj = jsonObj.get("data");
				if (dataObj != null) {
					if (dataObj instanceof JSONObject){
						jsonObj = (JSONObject)dataObj;
						resultMap.put("filterData", jsonObj.toString());
					} else if (dataObj instanceof JSONArray){
						JSONArray jsonArray = (JSONArray)dataObj;
						resultMap.put("filterData", jsonArray.toString());
					}
				}
			}
			
			// A missing "result" makes resultInfo null; the exception is caught and the map keeps
			// only the status and message.
			JSONObject resultInfo = (JSONObject)jsonObj.opt(KEY_RESPONSE_RESULT);
			if (resultInfo.has(KEY_RESPONSE_FEEDINFO)){
				resultMap.put(key_RESPONSE_ID, resultInfo.getJSONObject(KEY_RESPONSE_FEEDINFO).getInt(key_RESPONSE_ID));
			} else {
				// optInt gives 0 when result has no id.
				resultMap.put(key_RESPONSE_ID, resultInfo.optInt(key_RESPONSE_ID));
			}

			JSONArray fileInfoArray = resultInfo.optJSONArray(KEY_RESPONSE_FILEINFOS);

			// A missing fileInfos array throws and leaves the fileInfos key out; for
			// {"statusCode":0,"result":{"id":12,"fileInfos":[]}} the map is status_id 0, id 12,
			// fileInfos empty.
			if(fileInfoArray.length() > 0){
				for(int i = 0; i < fileInfoArray.length(); i++){
					Gson fileGson = new Gson();
					UploadFileInfos uploadFileObj = fileGson.fromJson(fileInfoArray.get(i).toString(), UploadFileInfos.class);
					UploadFileInfosList.add(uploadFileObj);
				}
			}
			resultMap.put(KEY_RESPONSE_FILEINFOS, UploadFileInfosList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	
	/**
	 * Callback for requestNewUploadInfo; each lookup calls exactly one of its two methods.
	 */
	private interface requestNewCtxIdInterface{
		public void onSuccessBack(MultiPartUploadFile file);
		public void onFailure();
	}
}
