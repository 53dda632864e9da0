/*
 * Read-only notice about a score: who posted it, with avatar and text, when it was created, which
 * paper it concerns and an authority value.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MessageScoreModel implements Serializable {
	private String userId;
	private String userName;
	private String avatar;
	private String content;
	private long createTime;
	private int paperId;
	/**
	 * authority is kept as a raw int, and nothing here interprets it.
	 */
	private int authority;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getPaperId() {
		return paperId;
	}

	public int getAuthority() {
		return authority;
	}
}
