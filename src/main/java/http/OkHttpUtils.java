/*
 * Entry point for HTTP calls. All requests share one lazily built OkHttpClient with a 20 s connect
 * timeout and a 30 s read timeout. get() starts a new GET builder each time.
 */
package http;

import java.util.concurrent.TimeUnit;

import http.request.GetRequestBuilder;
import okhttp3.OkHttpClient;

/**
 * 基于 okhttp3 的请求入口
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    /**
     * Synchronization makes sure that concurrent first calls build only one client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static <T> GetRequestBuilder<T> get() {
        return new GetRequestBuilder<T>();
    }
}
