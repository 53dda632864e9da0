/*
 * Wraps a response code and a list of entries that each carry one integer status. A list that was
 * never filled reads as null.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CircleDynamicPrivilegeResp implements Serializable {
	private int code;
	private List<Bean> data;

	public int getCode() {
		return code;
	}

	public List<Bean> getData() {
		return data;
	}

	public static class Bean implements Serializable {
		private int status;

		public int getStatus() {
			return status;
		}
	}
}
