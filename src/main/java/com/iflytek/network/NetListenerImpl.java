/*
 * Base listener that logs the response under tag, records the outcome in resultType, then forwards
 * to one of two hooks: handleSuccess with the parsed object, or handleFail for the three failure
 * kinds. Subclasses override the hooks; of the four callbacks only onNetError is not final.
 */
package com.iflytek.network;

import android.content.Context;

import com.iflytek.eclass.models.BaseNetResult;
import com.iflytek.eclass.utilities.LogUtil;

import cz.msebera.android.httpclient.Header;

public class NetListenerImpl<T extends BaseNetResult> implements NetListener<T> {

    private String tag;
    private Context context;

    /**
     * Set before the hook runs, so handleFail can read it to tell NET_FAIL, NET_ERROR and
     * JSON_ERROR apart.
     */
    public NetResultType resultType;
    public NetListenerImpl(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public final void onNetFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogUtil.error(tag, responseString);
        resultType = NetResultType.NET_FAIL;
        handleFail();
    }

    @Override
    public void onNetError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogUtil.error(tag, responseString);
        resultType = NetResultType.NET_ERROR;
        handleFail();
    }

    @Override
    public final void onJsonError(int statusCode, Header[] headers, String responseString, Exception e) {
        LogUtil.error(tag, responseString);
        LogUtil.error(tag, e.getMessage());
        resultType = NetResultType.JSON_ERROR;
        handleFail();
    }

    @Override
    public final void onSuccess(T obj, int statusCode, Header[] headers, String responseString) {

        LogUtil.error(tag, responseString);
        resultType = NetResultType.SUCCESS;

        handleSuccess(obj);
    }

    /**
     * Empty by default; override to use the result.
     */
    public void handleSuccess(T obj) {

    }

    public void handleFail() {

    }
}
