/*
 * Asks the server for upload targets for a list of attachments and hands the results to a
 * caller-supplied callback. getUploadInfo posts the user id and the attachment list as JSON
 * through the application's shared HTTP client. On a good reply, each entry of the result array
 * becomes an UploadInfo through generateUploadInfoModel and is paired with the file name of the
 * attachment at the same index. The callback then receives the comma-joined context ids followed
 * by the paired list, or a failure message on a bad status, a parse error or a request failure.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.eclass.models.upload.UploadInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 文件上传类
 */
public class UploadUtil {
	/** 设置文件服务资源ID回调接口 */
	public static abstract interface UploadCallBack {
		/** 前段需要的contextIds */
		public abstract void setContextIds(String contextIds);

		/**
		 * 获取服务器返回的上传信息，发起文件上传
		 * 
		 * @param beforeInfos
		 */
		public abstract void startUploadFiles(
				ArrayList<UploadFileInfos> beforeInfos);

		/**
		 * Receives "statusCode!=0" for a non-zero status or for a result lacking contextId,
		 * "JsonException" for unparsable JSON, and a fixed message on HTTP failure.
		 */
		public void upLoadFailure(String errorMsg);

	}

	/**
	 * 获取上传信息
	 * 
	 * @param attachInfoList
	 * @param userId
	 * @param callBack
	 */
	public static void getUploadInfo(
			final ArrayList<AttachInfoModel> attachInfoList,
			final String userId, String url, final Context context,
			final UploadCallBack callBack) {

		// This list is filled inside the response handler and passed to startUploadFiles; it is
		// cleared at the start of each reply before it is refilled.
		final ArrayList<UploadFileInfos> uploadFileInfos = new ArrayList<UploadFileInfos>();

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("attachInfoList", new Gson().toJson(attachInfoList));

		EClassApplication.getApplication().getClient()
				.post(context, url, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						JSONTokener jsonParser = new JSONTokener(
								responseString);
						JSONObject jsonObj;
						try {
							jsonObj = (JSONObject) jsonParser.nextValue();
							int statusNum = jsonObj.getInt("statusCode");
							ArrayList<UploadInfo> uploadInfos = new ArrayList<UploadInfo>();
							LogUtil.info("statusCode", responseString);
							uploadFileInfos.clear();

							if (statusNum == 0) {
								JSONArray array = jsonObj.optJSONArray("result");
								// The result array must exist and its text must contain contextId;
								// if either is missing, the reply is reported as a failure with
								// the same message as a non-zero status.
								if (array != null
										&& jsonObj.optJSONArray("result")
												.toString()
												.contains("contextId")) {

									String contextIds = "";
									for (int i = 0; i < array.length(); i++) {
										// Entries are paired by index, so the server's result
										// entries must be in the same order as attachInfoList and
										// no more numerous than it.
										String uploadImgId = attachInfoList
												.get(i).getFileName();

										UploadFileInfos uploadFileInfo = new UploadFileInfos();
										JSONObject jsonObject = (JSONObject) array
												.get(i);

										UploadInfo beforeInfo = UploadUtil
												.generateUploadInfoModel(jsonObject);

										uploadInfos.add(beforeInfo);
										uploadFileInfo.setFileName(uploadImgId);
										uploadFileInfo
												.setBeforeInfo(beforeInfo);
										uploadFileInfos.add(uploadFileInfo);
										// A comma follows every id except the last, so ids "a" and
										// "b" give "a,b".
										if (i == (array.length() - 1)) {
											contextIds += jsonObject
													.optString("contextId");
										} else {
											contextIds += jsonObject
													.optString("contextId")
													+ ",";
										}
									}

									// setContextIds is always called before startUploadFiles, and
									// both calls are skipped when no callback was supplied.
									if (callBack != null) {
										callBack.setContextIds(contextIds);
										callBack
												.startUploadFiles(uploadFileInfos);
									}
								} else {
									if (callBack != null) {
										callBack.upLoadFailure(
												"statusCode!=0"
												);
									}
								}
							} else {
								LogUtil.error("statusCode222", "statusCode!=0");
								if (callBack != null) {
									callBack.upLoadFailure(
											"statusCode!=0"
											);
								}
							}
						} catch (JSONException e) {
							LogUtil.error("返回数据解析异常", "JsonException");
							if (callBack != null) {
								callBack.upLoadFailure(
										"JsonException");
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callBack != null) {
							callBack.upLoadFailure("上传接口失败");
						}
						LogUtil.error("调用云盘获取Ids", "" + throwable);
					}
				});
	}

	/**
	 * 生成上传返回对象
	 * 
	 * @param jsonObject
	 * @return
	 */
	private static UploadInfo generateUploadInfoModel(JSONObject jsonObject) {
		// optString and optInt return an empty string or 0 for absent keys, so missing fields
		// never throw here.
		UploadInfo uploadInfo = new UploadInfo();
		uploadInfo.setHost(jsonObject.optString("host"));
		uploadInfo.setContextId(jsonObject.optString("contextId"));
		uploadInfo.setMethod(jsonObject.optString("method"));
		uploadInfo.setParams(jsonObject.optString("params"));
		uploadInfo.setStatus(jsonObject.optInt("status"));
		uploadInfo.setStorgeType(jsonObject.optInt("storgeType"));
		uploadInfo.setUrl(jsonObject.optString("url"));
		return uploadInfo;
	}
}
