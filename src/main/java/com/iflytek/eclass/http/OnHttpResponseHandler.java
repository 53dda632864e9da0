package com.iflytek.eclass.http;

import org.json.JSONException;

/**
 * Result of an HttpRequester call; the answer (or its unwrapped data) is in dataHttp.getResponse().
 */
public interface OnHttpResponseHandler {

	public void onSuccess(int status, DataHttp dataHttp) throws JSONException;

	public void onFailure(int status, DataHttp dataHttp);
}
