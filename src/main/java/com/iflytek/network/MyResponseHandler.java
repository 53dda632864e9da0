/*
 * Adapts the async HTTP client's text callbacks to a NetListener: a transport failure goes to
 * onNetError, a success body is parsed with Gson into beanClass and handed to onSuccess, and a
 * body Gson cannot parse goes to onJsonError instead.
 */
package com.iflytek.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.iflytek.eclass.models.BaseNetResult;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Parses a successful body into beanClass and sends every outcome to netListener.
 */
public class MyResponseHandler<T extends BaseNetResult> extends TextHttpResponseHandler {

	private NetListener netListener;

	private Class<T> beanClass;

	public MyResponseHandler(NetListener netListener, Class<T> beanClass) {

		this.netListener = netListener;

		this.beanClass = beanClass;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {

		// Transport failures are reported as onNetError; this handler never calls onNetFail.
		netListener.onNetError(statusCode, headers, responseString, throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {

		try {
			T obj = new Gson().fromJson(responseString, beanClass);
			netListener.onSuccess(obj, statusCode, headers, responseString);

		} catch (JsonParseException e) {

			netListener.onJsonError(statusCode, headers, responseString, e);
		}
	}
}
