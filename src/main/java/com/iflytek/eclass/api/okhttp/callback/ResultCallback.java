package com.iflytek.eclass.api.okhttp.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * Callback of an OkHttpRequest, run on the main thread. The answer is handed on as text when T is
 * String (or not given), otherwise parsed with Gson into T.
 */
public abstract class ResultCallback<T> {

	private final Type mType;

	private String url;

	public ResultCallback() {
		mType = getSuperclassTypeParameter(getClass());
	}

	private static Type getSuperclassTypeParameter(Class<?> subclass) {
		Type superclass = subclass.getGenericSuperclass();
		if (superclass instanceof ParameterizedType) {
			Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
			if (type instanceof Class || type instanceof ParameterizedType) {
				return type;
			}
		}
		return String.class;
	}

	public Type getType() {
		return mType;
	}

	/** The URL the caller sent the request to, kept for handling the answer. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Share of the body sent so far, from 0 to 1, for uploads. */
	public void inProgress(float progress) {
	}

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);
}
