package com.iflytek.eclass.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET, for calls made off the main thread.
 */
public class HttpRequest {

	/**
	 * Sends a GET of url with the encoded params appended ("&" when url already has a query) and
	 * returns the body, or "" on any failure.
	 */
	public static String sendGet(String url, String params) {
		HttpURLConnection conn = null;
		try {
			String fullUrl = url;
			if (params != null && params.length() > 0) {
				fullUrl += (url.contains("?") ? "&" : "?") + params;
			}
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.error("HttpRequest", "sendGet " + url + " failed: " + e.getMessage());
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
