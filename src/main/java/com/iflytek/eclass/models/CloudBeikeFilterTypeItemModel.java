/*
 * Holds a code and a list of type entries, each with a string id and a type name, readable only
 * through getters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CloudBeikeFilterTypeItemModel implements Serializable {
	private int code;
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private String id;
		private String typeName;

		public String getId() {
			return id;
		}

		public String getTypeName() {
			return typeName;
		}
	}
}
