/*
 * Pairs an integer code with a single string payload under data.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class CloudGetDownUrlModel implements Serializable {
	private int code;
	private String data;

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}
}
