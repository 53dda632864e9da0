/*
 * Read-only id of a mistake and its owner's id, named in underscore form.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MistakeInfoModel implements Serializable {
	private int mistake_id;
	private String owner_id;

	public int getMistake_id() {
		return mistake_id;
	}

	public String getOwner_id() {
		return owner_id;
	}
}
