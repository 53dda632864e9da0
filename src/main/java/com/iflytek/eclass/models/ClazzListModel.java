/*
 * Wraps one list of class models. The getter returns, and the setter stores, the very list passed,
 * with no copy.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ClazzListModel implements Serializable {
	private ArrayList<ClazzModel> classList;

	public ArrayList<ClazzModel> getClassList() {
		return classList;
	}

	public void setClassList(ArrayList<ClazzModel> classList) {
		this.classList = classList;
	}
}
