package com.iflytek.eclass.api.okhttp.request;

import android.util.Pair;

import com.iflytek.eclass.api.okhttp.OkHttpClientManager;
import com.iflytek.eclass.api.okhttp.RequestBodyUtil;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST requests of the eclass code: a form body (post) or a multipart body of the params and the
 * given streams (upload, uploadStream). The URL and params are sent as given.
 */
public class OkHttpRequest {

	private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

	public static class Builder {

		private String url;

		private Object tag;

		private Map<String, String> params;

		private Pair<String, InputStream>[] inputStreams;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder tag(Object tag) {
			this.tag = tag;
			return this;
		}

		public Builder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		@SafeVarargs
		public final Builder inputStreams(Pair<String, InputStream>... inputStreams) {
			this.inputStreams = inputStreams;
			return this;
		}

		/** Posts the params as a form. */
		public void post(ResultCallback<?> callback) {
			OkHttpClientManager.getInstance().execute(buildRequest(formBody()), callback);
		}

		/** Posts the params as a form on this thread and parses the answer into clazz. */
		public <T> T post(Class<T> clazz) throws IOException {
			return OkHttpClientManager.getInstance().execute(buildRequest(formBody()), clazz);
		}

		/** Posts the params, and any streams, as multipart form data. */
		public void upload(ResultCallback<?> callback) {
			OkHttpClientManager.getInstance().execute(buildRequest(multipartBody()), callback);
		}

		/** Posts the params and the streams (each as a file part under its name) as multipart form data. */
		public void uploadStream(ResultCallback<?> callback) {
			upload(callback);
		}

		private Request buildRequest(RequestBody body) {
			Request.Builder builder = new Request.Builder().url(url).post(body);
			if (tag != null) {
				builder.tag(tag);
			}
			return builder.build();
		}

		private RequestBody formBody() {
			FormBody.Builder builder = new FormBody.Builder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
			return builder.build();
		}

		private RequestBody multipartBody() {
			boolean hasStreams = inputStreams != null && inputStreams.length > 0;
			if ((params == null || params.isEmpty()) && !hasStreams) {
				return formBody();
			}
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
			if (hasStreams) {
				for (Pair<String, InputStream> stream : inputStreams) {
					builder.addFormDataPart(stream.first, stream.first,
							RequestBodyUtil.create(MEDIA_TYPE_STREAM, stream.second));
				}
			}
			return builder.build();
		}
	}
}
