/*
 * Pairs an int year with an int term, both read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class GradeInfoModel implements Serializable {
	private int year;
	private int term;

	public int getYear() {
		return year;
	}

	public int getTerm() {
		return term;
	}
}
