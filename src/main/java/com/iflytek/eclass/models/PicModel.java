/*
 * Mutable picture entry: a URL and an int source code, both set without checks.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class PicModel implements Serializable {
	private String url;
	private int from;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}
}
