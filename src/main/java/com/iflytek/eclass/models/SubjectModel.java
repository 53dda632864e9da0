package com.iflytek.eclass.models;

import java.io.Serializable;

public class SubjectModel implements Serializable {
	private String subjectId;
	private String subjectName;
	private String classId;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/** The subject's id: the assign screen is handed a chosen subject as this text. */
	@Override
	public String toString() {
		return subjectId;
	}
}
