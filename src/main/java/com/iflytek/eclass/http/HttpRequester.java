/*
 * Sends GET and POST requests described by DataHttp through the shared HttpProxy client, and
 * cancels them by context, by tag or all at once. While the app is in offline-login state, both
 * verbs send nothing and log the user out instead. Every response, success or failure, passes
 * through preHandleResult, which reports codes to AppContext, may unwrap a data field and records
 * errors locally. Its returned text is stored with DataHttp.setResponse before the caller's
 * OnHttpResponseHandler runs.
 */
package com.iflytek.eclass.http;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.eclass.cache.ErrorLogManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：Http请求
 */
public class HttpRequester{
	public static final String TAG = "HttpRequester";
	private static HttpRequester sInstance = null;
	
	private HttpRequester(){
		
	}
	
	public static HttpRequester getInstance(){
		if(null == sInstance){
			sInstance = new HttpRequester();
		}
		return sInstance;
	}
	
	/**
	 * 取消所有请求
	 */
	public void cancelAllRequest(){
		LogUtil.info(TAG, "cancelAllRequest called");
		// The true argument also interrupts requests already running, not only queued ones.
		HttpProxy.getAsyncHttpClient().cancelAllRequests(true);
	}
	
	/**
	 * 根据context取消请求
	 */
	public void cancelRequest(Context context){
		LogUtil.info(TAG, "cancelRequest context called: " + context);
		HttpProxy.getAsyncHttpClient().cancelRequests(context, true);
	}
	
	/**
	 * 根据TAG取消请求
	 */
	public void cancelRequestByTAG(String tag){
		LogUtil.info(TAG, "cancelRequest tag called: " + tag);
		// Matches only handlers tagged in get or post, which happens when DataHttp.getTag is
		// non-empty.
		HttpProxy.getAsyncHttpClient().cancelRequestsByTAG(tag, true);
	}
	
	/**
	 * Sends a GET request for the dataHttpRequest.
	 * 
	 * @param context
	 * @param dataHttpRequest
	 * @param responseHandler
	 */
	public void get(final Context context, DataHttp dataHttpRequest, final OnHttpResponseHandler responseHandler) {
		//判断是否已离线登录
		if(EClassApplication.getApplication().checkOfflineStatus()){
			
			//切换登录
			ToastUtil.showNoticeToast(context, R.string.msg_online_logout);
			// No request is sent here and responseHandler is never called, so a caller waiting for
			// a callback gets none.
			EClassApplication.getApplication().logout(context);
			
		}else{
			final String url = dataHttpRequest.getUrl();
			// Copies the DataHttp map into RequestParams, then lets UrlConfig.preRequestParams
			// adjust them for this URL.
			RequestParams requestParams = generateRequestParams(url, dataHttpRequest.getRequestParams());
			LogUtil.debug(TAG, "get url: " + url + "&" + requestParams);
			
			AsyncHttpClient asyncHttpClient = HttpProxy.getAsyncHttpClient();
			// Set on the shared client, so it also applies to any later request until another call
			// changes it.
			asyncHttpClient.setTimeout(dataHttpRequest.getConnectionTimeOut());
			TextHttpResponseHandler responseHandle = new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					
					LogUtil.info(TAG,  "get success! " + url + "&" + requestParams + ", response: " + responseString);
					
					// The stored text can differ from responseString: for URLs UrlConfig marks as
					// open methods it becomes the content of the data field.
					String response = preHandleResult(statusCode, url, requestParams, responseString, null);
					dataHttpRequest.setResponse(response);
					if (null != responseHandler) {
						try {
							responseHandler.onSuccess(statusCode, dataHttpRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					
					LogUtil.info(TAG, "get fail! " + url +"&" + requestParams + ", status code: " + statusCode+", response: " + responseString + (throwable == null ? "" : ", " + throwable.getMessage()));
					
					String response = preHandleResult(statusCode, url,requestParams,responseString, throwable);
					dataHttpRequest.setResponse(response);
					if (null != responseHandler) {
						responseHandler.onFailure(statusCode, dataHttpRequest);
					}
				}
				
			};
			
			// Tagging the handler is what lets cancelRequestByTAG find this request.
			if(!TextUtils.isEmpty(dataHttpRequest.getTag())){
				responseHandle.setTag(dataHttpRequest.getTag());
			}
			
			asyncHttpClient.get(context, url, requestParams, responseHandle);
			
		}

	}
	
	/**
	 * Posts the dataHttpRequest.
	 * 
	 * @param context
	 * @param dataHttpRequest
	 * @param responseHandler
	 */
	public void post(final Context context, DataHttp dataHttpRequest, final OnHttpResponseHandler responseHandler) {
		
		//判断是否已离线登录
		if(EClassApplication.getApplication().checkOfflineStatus()){
			
			//切换登录
			ToastUtil.showNoticeToast(context, R.string.msg_online_logout);
			EClassApplication.getApplication().logout(context);
			
		}else{
			
			final String url = dataHttpRequest.getUrl();
			// Same flow as get; only the client call at the end differs.
			RequestParams requestParams = generateRequestParams(url, dataHttpRequest.getRequestParams());
			LogUtil.debug(TAG, "post url: "+ url + ", RequestParams: " + requestParams);
			AsyncHttpClient asyncHttpClient = HttpProxy.getAsyncHttpClient();
			asyncHttpClient.setTimeout(dataHttpRequest.getConnectionTimeOut());
			TextHttpResponseHandler responseHandle = new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,	String responseString) {
					LogUtil.info(TAG, "post success! " + url + ", " + requestParams + ", response: " + responseString);
					String response = preHandleResult(statusCode, url, requestParams , responseString, null);
					dataHttpRequest.setResponse(response);
					if (null != responseHandler) {
						try {
							responseHandler.onSuccess(statusCode, dataHttpRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
					LogUtil.info(TAG, "post fail! " + url + ", " + requestParams + ", status code: " + statusCode+ ", response: " + responseString + (throwable == null ? "" : ", " + throwable.getMessage()));
					String response = preHandleResult(statusCode, url, requestParams, responseString, throwable);
					dataHttpRequest.setResponse(response);
					if (null != responseHandler) {
						responseHandler.onFailure(statusCode, dataHttpRequest);
					}
				
				}
				
			};
				
			if(!TextUtils.isEmpty(dataHttpRequest.getTag())){
				responseHandle.setTag(dataHttpRequest.getTag());
			}
				
			asyncHttpClient.post(context, url, requestParams, responseHandle);
			
		}
		
	}
	
	private RequestParams generateRequestParams(String url, Map<String, Object> requstParams) {
		RequestParams requestParams = new RequestParams();
		if (null != requstParams && requstParams.size() > 0) {
			Iterator<Entry<String, Object>> iterator = requstParams.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		return UrlConfig.preRequestParams(url, requestParams);
	}
	
	/**
     * 处理请求结果
     * @param result 服务器返回结果
     * @param url
     */
	private String preHandleResult( int statusCode,String url,RequestParams requestParams,String result, Throwable throwable) {
		// error stays null when the body looks successful; only a non-empty error is written to
		// the log.
		String error = null;
		String logUrl = url;
		if(requestParams != null && !TextUtils.isEmpty(requestParams.toString())){
			// Parameters are appended only for the open-method and login checks below; logUrl
			// keeps the bare URL for the error log.
			url += "&" + requestParams.toString();
		}
		
		try {
			if (result != null) {
				JSONObject jresult = new JSONObject(result);
				
				//处理登录过期问题
				int code = jresult.optInt("code");
				// The body's code field, 0 when absent, goes to AppContext together with the HTTP
				// status.
				AppContext.getInstance().checkHttpResponseStatus(statusCode, code);
				
				//处理对外开放接口返回的数据
				if(UrlConfig.isCheckedOpenMethod(url)){
					// get throws when data is missing, which jumps to the catch block and returns
					// the unchanged text.
					Object obj = jresult.get("data");
					if(obj != null){
						if(obj instanceof JSONObject){
							// A data object replaces jresult, so statusCode below is read from the
							// inner object; a data array leaves jresult as the outer object.
							jresult = (JSONObject) obj;
							result = jresult.toString();
						}else if(obj instanceof JSONArray){
							JSONArray jData = (JSONArray) obj;
							result = jData.toString();
						}
					}
				}
				
				// optInt gives 0 when statusCode is missing. Example: a body without it counts as
				// success for ordinary URLs but as an error for the login URL, which expects 1.
				int statuscode = jresult.optInt("statusCode");
				
				if (url.contains(UrlConfig.LOGIN_URL)) {
					if (statuscode != 1) {
						error = "Http_SC: " + statusCode + ", response: " + URLEncoder.encode(result,"utf-8");
					}
				}else{
					if (statuscode != 0) {
						error = "Http_SC: "+ statusCode + ", response: " + URLEncoder.encode(result,"utf-8");
					}
				}
			}else{
				// With no body at all, AppContext receives code -1 and the message reads response:
				// null.
				error = "Http_SC: " + statusCode + ", response: " + result;
				AppContext.getInstance().checkHttpResponseStatus(statusCode, -1);
			}
			if(throwable != null){
				error = (error == null ? "Http_SC: " + statusCode : error) + ", " + throwable.getMessage();
			}
			
			//写入本地数据库
			if(EClassApplication.getApplication().getCurrentUser() != null){
				String user = EClassApplication.getApplication().getCurrentUser().getUserId();
				if(TextUtils.isEmpty(user)){
					user = "";
				}
				if(!TextUtils.isEmpty(error)){
					ErrorLogManager.insert(user, logUrl, error);
				}
			}
			
		} catch (Exception e) {
			// Any exception, including a body that is not JSON, reports code -1 and returns result
			// as it stood, so the caller still receives text.
			AppContext.getInstance().checkHttpResponseStatus(statusCode, -1);
			e.printStackTrace();
		}
		return result;
	}
}
