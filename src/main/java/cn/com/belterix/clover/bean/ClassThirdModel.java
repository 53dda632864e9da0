/*
 * One platform class. AuthTokenBean and ChildThirdBean hold lists of it, and
 * AuthTokenBean.getClazzesJson writes them with Gson, so these field names become the JSON keys.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * A class of the signed-in user (or of a parent's child) on the platform side.
 */
public class ClassThirdModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;
	/**
	 * A primitive int, so a year missing from parsed JSON reads as 0.
	 */
	private int year;
	private String schoolId;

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

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
