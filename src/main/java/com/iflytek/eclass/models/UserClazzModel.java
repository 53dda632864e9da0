/*
 * Class model extended with a subject code and name, a school name and a selectedWhileIsTeacher
 * flag.
 */
package com.iflytek.eclass.models;

public class UserClazzModel extends ClazzModel {
	/**
	 * subject is read-only here, while subjectName, schoolName and the flag have setters.
	 */
	private String subject;
	private String subjectName;
	private String schoolName;
	private boolean selectedWhileIsTeacher;

	public String getSubject() {
		return subject;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public boolean isSelectedWhileIsTeacher() {
		return selectedWhileIsTeacher;
	}

	public void setSelectedWhileIsTeacher(boolean selectedWhileIsTeacher) {
		this.selectedWhileIsTeacher = selectedWhileIsTeacher;
	}
}
