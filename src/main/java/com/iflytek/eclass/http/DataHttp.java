/*
 * Holds one HTTP request's URL, parameter map, timeout and tag, and receives the response text
 * afterwards; HttpRequester reads the first four and writes the response back before calling the
 * caller's handler.
 */
package com.iflytek.eclass.http;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求实体类
 */
public class DataHttp {

    /**
     * Milliseconds; HttpRequester passes it to the shared client before each request.
     */
    private static final int DEFAULT_TIMEOUT = 10000;//连接超时

    private String mUrl;
    private Map<String, Object> mRequestParms = new HashMap<String, Object>();//请求参数
    private String mResponse;//返回内容

    private int mConnectionTimeOut = DEFAULT_TIMEOUT;

    private String mTag;//请求tag

    public DataHttp() {

    }

    public DataHttp(String url) {
        this();
        setUrl(url);
    }

    public DataHttp(String url, Map<String, Object> requestParams) {
        this();
        setUrl(url);
        setRequestParams(requestParams);
    }

    public Map<String, Object> getRequestParams() {
        return mRequestParms;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setRequestParams(Map<String, Object> parameters) {
        // Stores the caller's map itself, so later addRequestParam calls and the caller's own
        // changes act on the same object.
        this.mRequestParms = parameters;
    }

    public void addRequestParam(String key, Object value) {
        mRequestParms.put(key, value);
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    public void setConnectionTimeOut(int time) {
        this.mConnectionTimeOut = time;
    }

    public int getConnectionTimeOut() {
        return mConnectionTimeOut;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

}
