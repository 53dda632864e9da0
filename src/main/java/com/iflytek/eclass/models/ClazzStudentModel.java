/*
 * Groups a class id and name with a list of student models and a selected flag. getStudentList
 * hands back the stored list itself.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class ClazzStudentModel implements Serializable {
	private String classId;
	private String className;
	private List<StudentGetModel> studentList;
	private boolean selected;

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public List<StudentGetModel> getStudentList() {
		return studentList;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
