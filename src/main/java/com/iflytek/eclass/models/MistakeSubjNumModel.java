/*
 * Read-only pair of a subject name and the number of mistakes counted for it.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MistakeSubjNumModel implements Serializable {
	private String subjectName;
	private int mistakeCount;

	public String getSubjectName() {
		return subjectName;
	}

	public int getMistakeCount() {
		return mistakeCount;
	}
}
