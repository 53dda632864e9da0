/*
 * Uploads a list of files into an album in three steps. The first is one pre-upload request
 * listing the file names, which returns upload info for each file. A background task then posts
 * each file to its host and registers it in the album with a second request. Files that fail any
 * step are collected in failedFiles, and the Listener receives that list once at the end. start
 * should run once per instance, because failedFiles and resp are kept across calls.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.iflytek.eclass.api.ApiHttpManager;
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

public class ClassAlbumUploadHelper{

	ArrayList<AttachInfoModel> attachInfoList;
	private final String PRE_UPLOAD_FILE="文件预上传";
	private final String UPLOAD_FILE="文件上传";
	private final String POST_UPLOAD_FILE="文件上传收尾";
	private String albumId;
	private String description;
	private HomeworkUploadInfoBO resp;
	private Gson gson;
	private int total;
	private List<File> files;
	private Listener listener;
	private HttpUtils httpUtils;
	protected ApiHttpManager mHttpManager;
	private List<File> failedFiles;
	private Context context;

	public ClassAlbumUploadHelper(String albumId, String description, List<File> files, Listener listener){
		this.albumId = albumId;
		this.description = description;
		this.files = files;
		this.listener = listener;
		total = files.size();
		gson = new Gson();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		mHttpManager = ApiHttpManager.getManager();
		
		context = EClassApplication.getApplication();
		failedFiles = new ArrayList<File>();
	}
	
	
	/**
	 * Only the pre-upload request is sent here; the later steps run from its response handler.
	 */
	public void start(){
		picAttachmentPreload();
	}
	
	
	/**
	 * 文件预上传
	 * */
	private void picAttachmentPreload(){
		int size = files.size();
		attachInfoList = new ArrayList<AttachInfoModel>();
		for(int i = 0 ; i < size; i++){
			// Each model is built with the loop index as one argument and the file's name, so the
			// list order matches files.
			AttachInfoModel attachInfoModel = new AttachInfoModel(0,0,0L,i,0);
			attachInfoModel.setFileName(files.get(i).getName());
			attachInfoList.add(attachInfoModel);
		}
		
		String attachmentInfo = gson.toJson(attachInfoList);
		
		DataProvider.getPreUploadInfo(context, PRE_UPLOAD_FILE, attachmentInfo, new TextHttpResponseHandler() {
	        @Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
	        	 LogUtil.debug(PRE_UPLOAD_FILE, "" + responseString);
	        	 if(responseString == null){
	        		 postPreLoad(false);
	        	 }else{
	        		 try{
	        			 resp = gson.fromJson(responseString, HomeworkUploadInfoBO.class);
	             		// The response counts as usable only with status 0 and a non-empty result.
	             		// Any other response, or a JSON parse error, marks every file as failed.
	             		if(resp != null && resp.getStatusCode() == 0 && resp.getResult() != null && resp.getResult().size() != 0 ){
	             			postPreLoad(true);
	             		}else{
	             			postPreLoad(false);
	             		}
	        		 }catch(Exception e){
	        			 postPreLoad(false);
	        		 }
	        	 }
			}
	        @Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	        	LogUtil.debug(PRE_UPLOAD_FILE, "" + responseString);
	        	postPreLoad(false);
			}
	    });
	}
	
	private void postPreLoad(boolean success){
		if(success){  // 预上传成功，执行文件上传，遇到失败即停止
			BaseTask<Void, Boolean> uploadAttachTask=new BaseTask<Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs on a pool thread, one file at a time. After the first failure the loop
					// stops, so later files are not uploaded and are listed in failedFiles.
					for(int i = 0; i < total;i++){
						File f = files.get(i);
						// The result list is read by position, so entry i must describe
						// files.get(i).
						UploadInfo uploadInfo = resp.getResult().get(i);
						upload(f,uploadInfo);
						if(failedFiles.size() > 0){
							failedFiles.addAll(files.subList(i + 1, total));
							break;
						}
					}
					return true;
				}
			};
			uploadAttachTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
				@Override
				public void onSucess(Boolean result) {
					// An empty list means every file was uploaded and registered.
					listener.done(failedFiles);
				}
				@Override
				public void onFailed(AlbumConnectException exception) {
					// If the task itself reports failure, the whole input list is passed back,
					// whatever failedFiles holds.
					listener.done(files); //均失败
				}
				
			});
			uploadAttachTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{  //预上传失败  
			failedFiles.addAll(files); 
			listener.done(failedFiles);  //全部失败
		}
	}	
	
	/**
	 * Runs on the pool thread, and the HTTP calls block. A file is added to failedFiles either
	 * here or in postUpload, never in both.
	 */
	private void upload(File f, UploadInfo uploadInfo){
		boolean success = false;
		LinkedList<String> fileNames = new LinkedList<String>();
		fileNames.add(FileUtils.getFileName(f));
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		files.put("file", f);
		
		Map<String, Object> map = getRequestParmas(uploadInfo.getParams());
		
		String jsonString;
		try {
			// The parsed token is passed separately as the first argument, and the whole parameter
			// map is sent too.
			jsonString = httpUtils.httpPostForString((String)map.get("token"), context, uploadInfo.getHost(), map, files,fileNames,null);
			JSONObject responJsonObj = new JSONObject(jsonString);
			// Any response that parses as a JSON object counts as success. A parse error or a
			// request exception goes to the catch block instead.
			if(responJsonObj != null){
				success = true;
			}else{
				success = false;
			}
		} catch (Exception e) {
			success = false; 
			LogUtil.error(UPLOAD_FILE, e.getMessage());
		} 
		if(success){
			postUpload(f, uploadInfo);
		}else{
			failedFiles.add(f);
		}
	}
	
	/**
	 * Parses a query-style string: "appKey=k1&token=t2" gives appKey "k1", token "t2", and "" for
	 * contextId and expires.
	 */
	private Map<String, Object> getRequestParmas(String params){
		String appKey = "";
		String contextId = "";
		String expires = "";
		String token = "";
		
		try{
			String[] paraArray = params.split("&");
			for(String s : paraArray){
				// Each piece is matched by substring, in this order, and replaceAll strips every
				// occurrence of the key prefix from the piece.
				if(s.contains("appKey=")){
					appKey = s.replaceAll("appKey=", "");
				}
				else if(s.contains("contextId=")){
					contextId = s.replaceAll("contextId=", "");
				}
				else if(s.contains("expires=")){
					expires = s.replaceAll("expires=", "");
				}
				else if(s.contains("token=")){
					token = s.replaceAll("token=", "");
				}
			}			
		}catch(Exception e){
			
		}
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("appKey", appKey);
        paramMap.put("contextId", contextId);
        paramMap.put("expires", expires);
        paramMap.put("token", token);
		return paramMap;
	}
	
	/**
	 * Registers an uploaded file in the album. It counts as success only if the reply has code 0
	 * and data true; a null reply or missing keys leave the file failed.
	 */
	private void postUpload(File f, UploadInfo uploadInfo){
		boolean completeSuccess = false;
		//文件上传收尾
		try {
			RequestParams paramCompleteMap = new RequestParams();  //文件上传收尾
			paramCompleteMap.put("albumId", albumId);
			paramCompleteMap.put("urls", generateUlrs(uploadInfo.getUrl(), FileUtils.getFileName(f)));
			paramCompleteMap = UrlConfig.preRequestParams(UrlConfig.ADD_ALBUM_PIC,paramCompleteMap);
			String completeUrl = UrlConfig.ADD_ALBUM_PIC+"&"+paramCompleteMap.toString();
			
			String result = httpUtils.httpGetForString(context,completeUrl);
			if(result != null){
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				boolean data = jsonObject.getBoolean("data");
				if(code == 0 && data){
					completeSuccess = true;
				}else{
					completeSuccess = false;
				}
			}
			
		} catch (Exception e) {
			completeSuccess = false;
			LogUtil.error(POST_UPLOAD_FILE, e.getMessage());
		}
		if(!completeSuccess){
			failedFiles.add(f);
		}
	}
	
	/**
	 * Builds a one-element JSON array such as [{"url":..,"name":..,"description":..}], with the
	 * shared description from the constructor.
	 */
	private String generateUlrs(String url, String fileName){
		PicUrl picUrl = new PicUrl();
		picUrl.setUrl(url);
		picUrl.setName(fileName);
		picUrl.setDescription(description);
		List<PicUrl> urls = new ArrayList<PicUrl>();
		urls.add(picUrl);
		return gson.toJson(urls);
	}
	
	/**
	 * Gson uses these field names as the JSON keys that postUpload sends.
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
	
	/**
	 * done receives the files that did not end up in the album, or the whole input list when the
	 * pre-upload or the task fails.
	 */
	public interface Listener {
        void done(List<File> failedPics);
    }
}
