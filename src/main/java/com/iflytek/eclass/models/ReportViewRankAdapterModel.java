/*
 * Mutable row for a ranking list: avatar, name and a string named object, filled through setters
 * and read back unchanged. None of the three is validated.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class ReportViewRankAdapterModel implements Serializable {
	private String avatar;
	private String name;
	private String object;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getObject() {
		return object;
	}
}
