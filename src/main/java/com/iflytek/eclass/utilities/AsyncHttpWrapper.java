/*
 * Sends asynchronous GET and POST requests with one client per wrapper instance, and hands each
 * caller a processed text response. Before a request is built, an offline check can stop it.
 * UrlConfig then rewrites the parameters, and the caller's handler is wrapped in one that logs the
 * result and runs preHandleResult. That step reports status codes to AppContext, may replace the
 * body with its "data" part, and stores error entries for a signed-in user. Tags on the wrapped
 * handler let callers cancel groups of requests later.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.eclass.cache.ErrorLogManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncHttpWrapper {
    /**
     * Values are milliseconds: 10 s here and 25 s for the long variant, which a caller can pass to
     * setTimeOut.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int CONNECT_TIMEOUT_LONG = 25 * 1000;
    public static final String TAG = "HttpRequester";

    /**
     * Each wrapper builds its own client, so the cancel methods reach only requests made through
     * this instance.
     */
    private AsyncHttpClient mHttpClient;

    /** A client whose requests each get their own context over the shared one (cookies stay shared). */
    public static AsyncHttpClient newClient() {
        return new AsyncHttpClient() {
            // The library hands every request one shared context, in which each request keeps its
            // connection; two requests at once read each other's, and one fails with "Connection has
            // been shut down". Each gets its own context over the shared one (cookies stay shared).
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
    }

    public AsyncHttpWrapper() {
        if (mHttpClient == null) {
            mHttpClient = newClient();
            mHttpClient.setTimeout(CONNECT_TIMEOUT);
            // Up to 3 retries, with CONNECT_TIMEOUT as the library's wait between attempts.
            mHttpClient.setMaxRetriesAndTimeout(3, CONNECT_TIMEOUT);
        }
    }

    /**
     * Returns this so calls can chain, e.g. new
     * AsyncHttpWrapper().setTimeOut(CONNECT_TIMEOUT_LONG).post(...).
     */
    public AsyncHttpWrapper setTimeOut(int timeout) {
        mHttpClient.setTimeout(timeout);
        return this;
    }

    public void post(Context context, String tag,  final String url, RequestParams params,
                     final TextHttpResponseHandler responseHandler) {
        // When the check fails, the user has already seen a toast and been logged out, and
        // responseHandler is never called, so callers get no callback at all.
        if (!checkNetRequestCondition(context)) {
            return;
        }
        // The rewritten parameters, not the caller's, are sent and also feed the key built by
        // preHandleResult.
        final RequestParams f_params = UrlConfig.preRequestParams(url, params);
        LogUtil.info(TAG, "post", "url: " + url + ", RequestParams: "+f_params);
        TextHttpResponseHandler handle = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.info(TAG, "post success, url: "+url+", response: "+response);
                // The caller gets the processed body, which for checked open methods may be only
                // the "data" value.
                response = preHandleResult(statusCode, url, f_params, response, null);
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                                  Throwable throwable) {
                LogUtil.info(TAG, "post failure, url: "+url+", response: "+response
                                +(throwable==null ? "" : ", "+throwable.getMessage()));
                // Failure bodies go through the same processing, so they too can be unwrapped and
                // logged as errors.
                response = preHandleResult(statusCode, url, f_params, response, throwable);
                responseHandler.onFailure(statusCode, headers, response, throwable);
            }
        };
        // A null or empty tag leaves the request untagged, so cancelRequestsByTAG cannot reach it.
        if (!TextUtils.isEmpty(tag)) {
            handle.setTag(tag);
        }
        mHttpClient.post(context, url, f_params, handle);
    }

    public void get(Context context, String tag, final String url, RequestParams params,
                    final TextHttpResponseHandler responseHandler) {
        if (!checkNetRequestCondition(context)) {
            return;
        }
        final RequestParams f_params = UrlConfig.preRequestParams(url, params);
        LogUtil.info(TAG, "get", "url: " + url + ", RequestParams: "+f_params);
        TextHttpResponseHandler handle = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.info(TAG, "get success, url: "+url+", response: "+response);
                response = preHandleResult(statusCode, url, f_params, response, null);
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                                  Throwable throwable) {
                LogUtil.info(TAG, "get failure, url: "+url+", response: "+response
                                  +(throwable==null ? "" : ", "+throwable.getMessage()));
                response = preHandleResult(statusCode, url, f_params, response, throwable);
                responseHandler.onFailure(statusCode, headers, response, throwable);
            }
        };
        if (!TextUtils.isEmpty(tag)) {
            handle.setTag(tag);
        }
        // f_params can be null, e.g. from the three-argument get, so the request then carries no
        // query parameters.
        if (f_params == null) {
            mHttpClient.get(context, url, handle);
        } else {
            mHttpClient.get(context, url, f_params, handle);
        }
    }

    public void post(Context context, String url, RequestParams params,
                     final TextHttpResponseHandler responseHandler) {
        // These shorter overloads pass a null tag, so their requests can only be cancelled by
        // context or all at once.
        post(context, null, url, params, responseHandler);
    }

    public void get(Context context, final String url, RequestParams params,
                    final TextHttpResponseHandler responseHandler) {
        get(context, null, url, params, responseHandler);
    }

    public void get(Context context, final String url,
                    final TextHttpResponseHandler responseHandler) {
        get(context, null, url, null, responseHandler);
    }

    /**
     * Static so any caller can run the same offline check; a false result has already shown the
     * toast and logged the user out.
     */
    public static boolean checkNetRequestCondition(Context context){
        if (EClassApplication.getApplication().checkOfflineStatus()){
            ToastUtil.showNoticeToast(context, R.string.msg_online_logout);
            EClassApplication.getApplication().logout(context);
            return false;
        }
        return  true;
    }

    public void cancelAllRequests(boolean mayInterruptIfRunning){
        LogUtil.info(TAG, "cancelAllRequests", String.valueOf(mayInterruptIfRunning));
        mHttpClient.cancelAllRequests(mayInterruptIfRunning);
    }

    public void cancelRequestsByTAG(String tag, boolean mayInterruptIfRunning){
        LogUtil.info(TAG, "cancelRequestsByTAG", tag+","+String.valueOf(mayInterruptIfRunning));
        mHttpClient.cancelRequestsByTAG(tag, mayInterruptIfRunning);
    }

    /**
     * Cancels only requests that were started with this same context.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning){
        LogUtil.info(TAG, "cancelRequests", String.valueOf(mayInterruptIfRunning));
        mHttpClient.cancelRequests(context, mayInterruptIfRunning);
    }

    private String preHandleResult(int sc, String url, RequestParams params, String response, Throwable throwable) {
        // Builds the key used for the open-method and login checks, e.g. "u" with params "a=1"
        // gives "u&a=1". Params whose text is empty leave the URL unchanged. The error log keeps
        // the URL without the params.
        return preHandleResult(sc, params != null && !TextUtils.isEmpty(params.toString()) ? url + "&" + params.toString() : url, url, response, throwable);
    }

    /**
     * url is the lookup key with parameters, used for the open-method and login checks, while
     * logUrl goes into the error log.
     */
    private String preHandleResult(int sc, String url, String logUrl, String response, Throwable throwable) {
        String log = null;
        try {
            // A null body is logged as "null" and reported to AppContext with business code -1.
            if (response != null) {
                JSONObject js = new JSONObject(response);
                // optInt gives 0 when "code" is missing or not numeric.
                int bcode = js.optInt("code");
                AppContext.getInstance().checkHttpResponseStatus(sc, bcode);
                if (UrlConfig.isCheckedOpenMethod(url)) {
                    // get throws when "data" is absent; the catch then returns the body unchanged.
                    // For {"code":0,"data":{"statusCode":0}} the caller gets {"statusCode":0}.
                    Object resp = js.get("data");
                    if (resp != null) {
                        if (resp instanceof JSONObject) {
                            js = (JSONObject) resp;
                            response = js.toString();
                        } else if (resp instanceof JSONArray) {
                            JSONArray array = (JSONArray)resp;
                            response = array.toString();
                        }
                    }
                }
                // If "data" was an object, statusCode is read from it; if it was an array, js is
                // still the outer object.
                int statusCode = js.optInt("statusCode");
                // Login calls count statusCode 1 as success, all others 0. A login reply with
                // statusCode 0 is logged, and so is any other reply with 1.
                if (url.contains(UrlConfig.LOGIN_URL)) {
                    if ((statusCode != 1)) {
                        // The body is URL-encoded so it stays on one line inside the stored log
                        // text.
                        log = "Http_SC: " + sc +", response: "+URLEncoder.encode(response, "utf-8");
                    }
                } else if (statusCode != 0) {
                    log = "Http_SC: " + sc +", response: "+URLEncoder.encode(response, "utf-8");
                }
            } else {
                log = "Http_SC: " + sc +", response: "+response;
                AppContext.getInstance().checkHttpResponseStatus(sc, -1);
            }
            // A throwable always produces a log entry, even when the status code check passed, and
            // its message is appended.
            if (throwable != null) {
                if (log == null) {
                    log = "Http_SC: " + sc +", response: "+URLEncoder.encode(response, "utf-8");
                }
                log += ", "+throwable.getMessage();
            }
            // Entries are stored only while a user is signed in, under an empty id if the user has
            // none, so errors before login are dropped.
            if (EClassApplication.getApplication().getCurrentUser() != null) {
                String userId =  EClassApplication.getApplication().getCurrentUser().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
                if (!TextUtils.isEmpty(log)) {
                    ErrorLogManager.insert(userId, logUrl, log);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a body that is not JSON, is reported with code -1. The
            // response keeps whatever value it had reached, so parsing errors return it unchanged.
            AppContext.getInstance().checkHttpResponseStatus(sc, -1);
            e.printStackTrace();
        }
        return response;
    }
}
