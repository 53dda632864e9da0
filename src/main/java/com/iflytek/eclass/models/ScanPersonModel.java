/*
 * Read-only person entry: user id, name, avatar and an int viewType whose values are not
 * interpreted here.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class ScanPersonModel implements Serializable {
	private String userId;
	private String userName;
	private String userAvatar;
	private int viewType;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public int getViewType() {
		return viewType;
	}
}
