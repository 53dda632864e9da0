/*
 * Callback contract for one asynchronous request, with one method per outcome; NetResultType names
 * the same four outcomes so an implementation can record which callback fired.
 */
package com.iflytek.network;

import com.iflytek.eclass.models.BaseNetResult;

import cz.msebera.android.httpclient.Header;

/**
 * 异步网络请求返回监听
 */

public interface NetListener<T extends BaseNetResult> {

    void onNetFail(int statusCode, Header[] headers, String responseString,
                          Throwable throwable);

    void onNetError(int statusCode, Header[] headers, String responseString,
                          Throwable throwable);

    void onJsonError(int statusCode, Header[] headers, String responseString,
                           Exception e);

    /**
     * obj is the response body already parsed into the listener's result type.
     */
    void onSuccess(T obj, int statusCode, Header[] headers,
                         String responseString);

    enum NetResultType {
        NET_FAIL,
        NET_ERROR,
        JSON_ERROR,
        SUCCESS
    }
}
