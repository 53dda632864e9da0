/*
 * Holds one filter choice: a string code, a name and a select flag. Each has a getter and a
 * setter, so an item can be renamed or toggled in place.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class CloudBeikeFilterItemModel implements Serializable {
	private String code;
	private String name;
	private boolean select;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
