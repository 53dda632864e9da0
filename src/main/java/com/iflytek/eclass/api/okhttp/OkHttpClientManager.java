/*
 * Wraps a single shared OkHttpClient with a 15 s connect, 30 s read and 60 s write timeout. The
 * async execute reads the body on OkHttp's thread, turns it into a String or a Gson object
 * according to the callback's type, and posts success or failure to the main looper. The sync
 * execute does the same parsing on the calling thread and throws instead. cancelTag matches calls
 * by the tag set on their request.
 */
package com.iflytek.eclass.api.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttpClient of the eclass code. Runs requests and hands their answers to a
 * ResultCallback on the main thread.
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;

	private final OkHttpClient mOkHttpClient;

	private final Handler mDelivery;

	private final Gson mGson;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
		mDelivery = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}

	/**
	 * Synchronized so that two threads starting at the same time cannot build two clients.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	/** Runs the request in the background; an HTTP error status is reported as an error. */
	public void execute(final Request request, final ResultCallback<?> callback) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailResultCallback(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A non-2xx status is turned into an exception here so that the same catch
					// sends it to onError.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					String body = response.body().string();
					// The callback's type decides the parse: for String the raw body passes
					// through, otherwise Gson builds the object. A parse error also ends in
					// onError.
					if (callback.getType() == String.class) {
						sendSuccessResultCallback(body, callback);
					} else {
						sendSuccessResultCallback(mGson.fromJson(body, callback.getType()), callback);
					}
				} catch (Exception e) {
					sendFailResultCallback(request, e, callback);
				} finally {
					// Closing in finally releases the connection even when parsing throws.
					response.close();
				}
			}
		});
	}

	/** Runs the request on this thread and parses its answer into clazz. */
	public <T> T execute(Request request, Class<T> clazz) throws IOException {
		Response response = mOkHttpClient.newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			String body = response.body().string();
			if (clazz == String.class) {
				return clazz.cast(body);
			}
			return mGson.fromJson(body, clazz);
		} finally {
			response.close();
		}
	}

	/** Cancels every waiting or running request that was given this tag. */
	public void cancelTag(Object tag) {
		// Both queues are searched because a call may still be waiting or may already be running.
		for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/**
	 * The result is posted to the main looper so that code in the callback may touch views.
	 */
	private void sendFailResultCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sendSuccessResultCallback(final Object object, final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(object);
			}
		});
	}
}
