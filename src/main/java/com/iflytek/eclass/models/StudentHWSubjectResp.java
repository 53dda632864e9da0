/*
 * Read-only response holding a string code and a list of strings as its data.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class StudentHWSubjectResp implements Serializable {
	private String code;
	private List<String> data;

	public String getCode() {
		return code;
	}

	public List<String> getData() {
		return data;
	}
}
