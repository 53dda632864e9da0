/*
 * Holds one class's id, name, phase, code, year, student count and school id, plus a selected
 * flag, each with a plain getter and setter.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class ClazzModel implements Serializable {
	private String classId;
	private String className;
	private String phase;
	private String classCode;
	/**
	 * The year and student count are ints, so an unset value reads as 0 rather than null, unlike
	 * the String fields.
	 */
	private int year;
	private int studentCount;
	private String schoolId;
	/**
	 * Starts false and changes only through setSelected; toggling it alters no other field.
	 */
	private boolean selected;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
