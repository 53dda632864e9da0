/*
 * Wraps only a list of filter items under data; there is no code field.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CloudBeikeFilterListModel implements Serializable {
	private List<CloudBeikeFilterItemModel> data;

	public List<CloudBeikeFilterItemModel> getData() {
		return data;
	}
}
