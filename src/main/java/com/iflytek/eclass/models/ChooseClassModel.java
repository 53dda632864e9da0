/*
 * Holds one class entry with an id, a name, a person count and a selected flag, with getters for
 * some of these and setters for others.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class ChooseClassModel implements Serializable {
	private String classId;
	private String className;
	private int numberOfPerson;
	private boolean selected;

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setNumberOfPerson(int numberOfPerson) {
		this.numberOfPerson = numberOfPerson;
	}

	public boolean isSelected() {
		return selected;
	}
}
