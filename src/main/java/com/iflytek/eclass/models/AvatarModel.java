/*
 * Holds three avatar strings, small, middle and large, each with a setter, and can return a
 * field-by-field copy of itself.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class AvatarModel implements Serializable, Cloneable {
	private String small;
	private String middle;
	private String large;

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	@Override
	public AvatarModel clone() {
		try {
			// Shallow copy: the copy starts with the same Strings, and its setters replace them
			// without touching this object.
			return (AvatarModel) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
