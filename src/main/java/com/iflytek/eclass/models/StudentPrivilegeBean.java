/*
 * One class's on/off switch: the class id and name are read-only, while on can be toggled through
 * its setter.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class StudentPrivilegeBean implements Serializable {
	private String classId;
	private String className;
	private boolean on;

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}
}
