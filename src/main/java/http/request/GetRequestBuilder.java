/*
 * Collects a URL, query parameters and an optional callback through chained setters. build()
 * merges the parameters into the URL's query string and wraps the resulting okhttp GET Request in
 * an OkRequest. The URL must be set before build.
 */
package http.request;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import http.WebCallback;
import okhttp3.Request;

/**
 * GET 请求：参数追加到地址的查询串中
 */
public class GetRequestBuilder<T> {

    private String url;
    /**
     * Insertion order is kept, so parameters appear in the query in the order they were added. A
     * repeated key keeps its first position but takes the newest value.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private WebCallback<T> callback;

    public GetRequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public GetRequestBuilder<T> addParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values become empty strings, and other values are turned into text with
                // String.valueOf.
                this.params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return this;
    }

    public GetRequestBuilder<T> addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public GetRequestBuilder<T> callback(WebCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public OkRequest<T> build() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(builder.build().toString()).get().build();
        return new OkRequest<T>(request, callback);
    }
}
