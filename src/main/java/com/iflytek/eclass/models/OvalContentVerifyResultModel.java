/*
 * Read-only status code plus a list of result strings; nothing here interprets either one.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class OvalContentVerifyResultModel implements Serializable {
	private int statusCode;
	private List<String> result;

	public int getStatusCode() {
		return statusCode;
	}

	public List<String> getResult() {
		return result;
	}
}
