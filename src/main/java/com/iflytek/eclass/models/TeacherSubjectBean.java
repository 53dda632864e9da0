/*
 * A teacher's subject with its classes, plus class ids parsed from one comma-separated string.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherSubjectBean implements Serializable {
	private String subjectId;
	private String subjectName;
	private List<UserClazzModel> classes;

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

	public List<UserClazzModel> getClasses() {
		return classes;
	}

	public void setClasses(List<UserClazzModel> classes) {
		this.classes = classes;
	}

	/**
	 * Starts as an empty list and is only ever replaced by a new list, so getClassIds never
	 * returns null.
	 */
	private List<String> classIds = new ArrayList<String>();

	public List<String> getClassIds() {
		return classIds;
	}

	/**
	 * Takes the class ids as the server sends them, one comma-separated string.
	 */
	public void setClassIdsString(String classIdsString) {
		// Each call builds a fresh list, so earlier ids are replaced rather than added to.
		classIds = new ArrayList<String>();
		// A null argument throws here, after the list has already been emptied.
		for (String classId : classIdsString.split(",")) {
			// Blank pieces are dropped and the rest are trimmed, so " a, ,b," gives [a, b].
			if (classId.trim().length() > 0) {
				classIds.add(classId.trim());
			}
		}
	}
}
