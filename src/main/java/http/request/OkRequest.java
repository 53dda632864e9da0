/*
 * Runs one prepared okhttp Request on the shared client and routes the outcome to a WebCallback.
 * Parsing happens on okhttp's worker thread. Success and failure are both posted to the main
 * looper, so onSuccess and onFailure run on the UI thread. Transport errors, non-2xx codes and
 * parse exceptions all end in onFailure. cancel() only works after asynExecute has created the
 * call.
 */
package http.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import http.OkHttpUtils;
import http.WebCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个已构建的请求；asynExecute 在后台执行并把结果交给回调
 */
public class OkRequest<T> {

    /**
     * One handler on the main looper is shared by all requests for posting results to the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Request request;
    private final WebCallback<T> callback;
    /**
     * This stays null until asynExecute runs, which is why cancel checks it.
     */
    private Call call;

    OkRequest(Request request, WebCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    public OkRequest<T> asynExecute() {
        // Each call to this method creates a new Call, so running it twice sends the request twice
        // and cancel() only reaches the later one.
        call = OkHttpUtils.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // This includes the IOException okhttp reports when the call has been cancelled.
                postFailure(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // For example, a 404 reaches the caller as "HTTP 404: Not Found", and the
                        // body is never handed to parseNetworkResponse.
                        postFailure(new IOException("HTTP " + response.code() + ": " + response.message()));
                        return;
                    }
                    // With no callback the response is simply dropped, and the finally block still
                    // closes it.
                    if (callback == null) {
                        return;
                    }
                    // Parsing runs here, on the background thread, so any body reading must be
                    // done inside parseNetworkResponse before the response is closed.
                    final T result = callback.parseNetworkResponse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown by parseNetworkResponse are delivered the same way as
                    // network errors.
                    postFailure(e);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns above.
                    response.close();
                }
            }
        });
        return this;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void postFailure(final Exception e) {
        // Without a callback there is nobody to tell, so nothing is posted to the main thread.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
