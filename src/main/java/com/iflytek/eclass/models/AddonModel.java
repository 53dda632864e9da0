/*
 * Serializable holder of a user's id and name together with a class name, each read and written
 * only through its getter and setter, so it can be passed as a Serializable extra.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class AddonModel implements Serializable {
	private String userId;
	private String userName;
	private String className;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
