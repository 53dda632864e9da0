/*
 * Subject code and name, ordered by code.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class SubjectItemModel implements Serializable, Comparable<SubjectItemModel> {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(SubjectItemModel another) {
		// Uses plain string order on code, so "10" sorts before "9"; a null code on either side
		// throws.
		return code.compareTo(another.code);
	}
}
