/*
 * Mutable remark: its name, the owner's name and avatar, and its creation time.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.sql.Timestamp;

public class RemarkModel implements Serializable {
	private String remarkName;
	private String ownerName;
	private AvatarModel avatar;
	/**
	 * java.sql.Timestamp is Serializable, so the whole model serializes as long as AvatarModel
	 * does too.
	 */
	private Timestamp createTime;

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public AvatarModel getAvatar() {
		return avatar;
	}

	public void setAvatar(AvatarModel avatar) {
		this.avatar = avatar;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
