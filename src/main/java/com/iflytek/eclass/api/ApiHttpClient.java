/*
 * Sends POST and GET requests through one shared AsyncHttpClient held by a lazily created
 * singleton, with its timeouts set once at construction. Posts that take no context use the
 * application context captured in the constructor, and cancelAllRequest reaches every request sent
 * through the held client.
 */
package com.iflytek.eclass.api;

import android.content.Context;

import com.iflytek.eclass.mvc.EClassApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ApiHttpClient {

	private AsyncHttpClient _client;
	private Context _context;
	private static ApiHttpClient _instance;
	
	
	/**
	 * Every caller shares this instance, and so the same client and its request queue.
	 */
	public static ApiHttpClient getInstance()
	{
		if (null == _instance) {
			_instance = new ApiHttpClient();
		}
		return _instance;
	}
	
	private ApiHttpClient()
	{
		_client = new AsyncHttpClient();
		// Timeout values are in milliseconds.
		_client.setConnectTimeout(10000);
		_client.setTimeout(25000);
		_client.setResponseTimeout(15000);
		// Captured once and used by the post overload that takes no context.
		_context = EClassApplication.getApplication();
	}
	
	/**
	 * Returns the shared client, creating one only when none is set. cancelAllRequest therefore
	 * reaches all requests sent through it.
	 */
	public AsyncHttpClient getClient() {
		
		// 仅在尚未设置client时创建新的client实例
		if (null == _client) {
			// Reached only after setClient(null); these timeouts repeat the constructor's and
			// should be kept in step with them.
			_client = new AsyncHttpClient();
			_client.setConnectTimeout(10000);
			_client.setTimeout(25000);
			_client.setResponseTimeout(15000);
		}
		
		return _client;
	}

	/**
	 * Replaces the client for every later call, so cancelAllRequest then reaches only requests
	 * sent through the new one.
	 */
	public void setClient(AsyncHttpClient client) {
		this._client = client;
	}
	
	/**
	 * 
	 * @param context
	 *            ：上下文
	 * @param urlString
	 *            :请求的地址
	 * @param params
	 *            :封装的参数
	 * @param responseHandler
	 *            :实现接口
	 */
	public void post(Context context, String urlString, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Passing a context lets the library group the request under it, so it can be cancelled by
		// that context.
		this.getClient().post(context, urlString, params, responseHandler);
	}

	/**
	 * 
	 * @param urlString
	 *            :请求的地址
	 * @param params
	 *            :封装的参数
	 * @param responseHandler
	 *            :实现接口
	 */
	public void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		this.getClient().post(_context, urlString, params, responseHandler);
	}

	public void post(String urlString, AsyncHttpResponseHandler responseHandler) {
		this.getClient().post(urlString, responseHandler);
	}

	/**
	 * The handler receives the response body as raw bytes.
	 */
	public synchronized void get(String urlString, BinaryHttpResponseHandler responseHandler) {
		this.getClient().get(urlString, responseHandler);
	}

	public void cancelAllRequest(boolean isCancelRunning) {
		// True also interrupts requests already running; false cancels only those still pending.
		_client.cancelAllRequests(isCancelRunning);
	}
}
