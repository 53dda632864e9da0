/*
 * Lazily creates one AsyncHttpClient shared by every HttpRequester call, set on first use to retry
 * up to three times, 500 ms apart.
 */
package com.iflytek.eclass.http;

import com.loopj.android.http.AsyncHttpClient;

public class HttpProxy {

    private static AsyncHttpClient mClient;

    public static AsyncHttpClient getAsyncHttpClient() {
        if (mClient == null) {
            mClient = com.iflytek.eclass.utilities.AsyncHttpWrapper.newClient();
            //设置超时重连的次数和间隔
            mClient.setMaxRetriesAndTimeout(3, 500);
        }
        return mClient;
    }
}
