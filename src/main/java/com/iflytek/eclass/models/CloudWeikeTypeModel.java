/*
 * Holds a code and a list of type entries, each with an int type id and a type name, readable only
 * through getters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CloudWeikeTypeModel implements Serializable {
	private int code;
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private int typeId;
		private String typeName;

		public int getTypeId() {
			return typeId;
		}

		public String getTypeName() {
			return typeName;
		}
	}
}
