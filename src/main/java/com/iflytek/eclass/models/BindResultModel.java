/*
 * Pairs an integer status code with a status message, both readable only through getters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class BindResultModel implements Serializable {
	private int statusCode;
	private String statusMsg;

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}
}
