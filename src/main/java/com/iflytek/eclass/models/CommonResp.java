/*
 * Pairs an integer code with a boolean data flag that is read through isData.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class CommonResp implements Serializable {
	private int code;
	private boolean data;

	public int getCode() {
		return code;
	}

	public boolean isData() {
		return data;
	}
}
