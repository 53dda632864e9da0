/*
 * User record: id, name, role, mobile, login name, avatar, active and selected flags, and three
 * name-spelling fields, of which only nameQuanPin can be set here. clone copies every field, then
 * replaces the avatar with the result of avatar.clone(). The strings are immutable and the flags
 * are primitives, so a shallow copy is enough for them.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class UserModel implements Serializable, Cloneable {
	private String userId;
	private String userName;
	private String roleName;
	private String mobile;
	private String loginName;
	private AvatarModel avatar;
	private boolean active;
	private boolean selected;
	private String nameQuanPin;
	private String namePinYin;
	private String firstLetter;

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

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public AvatarModel getAvatar() {
		return avatar;
	}

	public void setAvatar(AvatarModel avatar) {
		this.avatar = avatar;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getNameQuanPin() {
		return nameQuanPin;
	}

	public void setNameQuanPin(String nameQuanPin) {
		this.nameQuanPin = nameQuanPin;
	}

	public String getNamePinYin() {
		return namePinYin;
	}

	/**
	 * namePinYin and firstLetter have no setters, so they keep whatever value the object was built
	 * with.
	 */
	public String getFirstLetter() {
		return firstLetter;
	}

	@Override
	public UserModel clone() {
		try {
			UserModel clone = (UserModel) super.clone();
			// A null avatar stays null in the copy instead of throwing.
			if (avatar != null) {
				clone.avatar = avatar.clone();
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			// UserModel implements Cloneable, so super.clone cannot throw here, and the
			// AssertionError marks that case as impossible.
			throw new AssertionError(e);
		}
	}
}
