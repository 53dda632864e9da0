/*
 * Builds OkHttp requests and runs them synchronously on one shared client. The GET, form POST and
 * multipart POST methods each fill a Request.Builder and add any extra headers, then pass it to
 * execute. execute adds the token, runs the call and returns the whole body as a string. Every
 * non-2xx status or I/O failure surfaces as HttpException. The shorter overloads pass null for the
 * token, context or headers they omit.
 */
package com.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.eclass.common.UrlConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.belterix.exception.HttpException;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步的 HTTP 请求工具（bean "httpUtils"），在后台线程中调用。
 * token 参数非空时作为 Authorization 头发送。
 */
public class HttpUtils {

    /**
     * One client serves every instance and call, so connections are pooled and shared. Changing a
     * timeout here changes it for all requests.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 服务器根地址，以"/"结尾
     */
    public String getHost() {
        String host = UrlConfig.FLEAF_BASE_URL;
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * 在 url 后追加查询参数
     */
    public static String formatUrl(String url, Map<String, ?> params) {
        // Null or empty params return the url unchanged, with no "?" added.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // For "a?x=1" with {b: 2} the result is "a?x=1&b=2". For "a" with {k: "v w"} it is
        // "a?k=v%20w".
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null keys are skipped, and a null value still adds "k=" with an empty value.
            if (entry.getKey() == null) {
                continue;
            }
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            Object value = entry.getValue();
            // Uri.encode percent-encodes both name and value, so callers pass raw, unencoded text.
            sb.append(Uri.encode(entry.getKey())).append('=')
                    .append(value == null ? "" : Uri.encode(String.valueOf(value)));
        }
        return sb.toString();
    }

    public String httpGetForString(String url) throws HttpException {
        return httpGetForString(null, null, url);
    }

    public String httpGetForString(Context context, String url) throws HttpException {
        return httpGetForString(null, context, url);
    }

    public String httpGetForString(String token, Context context, String url) throws HttpException {
        Request.Builder builder = new Request.Builder().url(url).get();
        return execute(token, builder);
    }

    public String httpPostForString(String url, Map<String, ?> params) throws HttpException {
        return httpPostForString(null, null, url, params, null);
    }

    public String httpPostForString(Context context, String url, Map<String, ?> params) throws HttpException {
        return httpPostForString(null, context, url, params, null);
    }

    public String httpPostForString(Context context, String url, Map<String, ?> params,
                                    Map<String, String> headers) throws HttpException {
        return httpPostForString(null, context, url, params, headers);
    }

    public String httpPostForString(String token, Context context, String url, Map<String, ?> params) throws HttpException {
        return httpPostForString(token, context, url, params, null);
    }

    public String httpPostForString(String token, Context context, String url, Map<String, ?> params,
                                    Map<String, String> headers) throws HttpException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Unlike formatUrl, an entry with a null value is dropped entirely instead of
                // being sent empty.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        // Headers are added before execute sets the token, so a caller-supplied Authorization
        // header is replaced whenever a non-empty token is given.
        addHeaders(builder, headers);
        return execute(token, builder);
    }

    /**
     * multipart 上传：params 为普通字段，files 为文件字段，fileNames 依次为各文件的文件名
     */
    public String httpPostForString(String token, Context context, String url, Map<String, ?> params,
                                    Map<String, File> files, List<String> fileNames,
                                    Map<String, String> headers) throws HttpException {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (files != null) {
            int i = 0;
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Names are matched by position in the files map's iteration order. With three
                // files and two names, the third file uses its own getName. The pairing is only
                // predictable for a map with a defined order.
                String name = fileNames != null && i < fileNames.size() ? fileNames.get(i) : file.getName();
                i++;
                // Every file is sent as application/octet-stream, whatever its real type.
                multipart.addFormDataPart(entry.getKey(), name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(multipart.build());
        addHeaders(builder, headers);
        return execute(token, builder);
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value under the same name instead of adding a second
                // one.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static String execute(String token, Request.Builder builder) throws HttpException {
        if (!TextUtils.isEmpty(token)) {
            // The token is sent exactly as given, with no scheme prefix added.
            builder.header("Authorization", token);
        }
        Response response = null;
        try {
            response = client.newCall(builder.build()).execute();
            // Any status outside 200-299 becomes HttpException carrying the code and reason
            // phrase, for example "HTTP 404: Not Found".
            if (!response.isSuccessful()) {
                throw new HttpException("HTTP " + response.code() + ": " + response.message());
            }
            // The body is read fully into memory before the finally block closes the response.
            return response.body().string();
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            // Closing on every path, including non-2xx, releases the connection back to the
            // client's pool.
            if (response != null) {
                response.close();
            }
        }
    }
}
