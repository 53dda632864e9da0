/*
 * Wraps an InputStream as an OkHttp request body with the given media type, for the stream parts
 * of uploads.
 */
package com.iflytek.eclass.api.okhttp;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request bodies that stream their content from an InputStream.
 */
public class RequestBodyUtil {

	public static RequestBody create(final MediaType mediaType, final InputStream inputStream) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				try {
					// The length is what the stream reports as available at this moment, and 0 if
					// asking fails.
					return inputStream.available();
				} catch (IOException e) {
					return 0;
				}
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = null;
				try {
					source = Okio.source(inputStream);
					sink.writeAll(source);
				} finally {
					// The stream is closed after one write, so the body can be written only once.
					Util.closeQuietly(source);
				}
			}
		};
	}
}
