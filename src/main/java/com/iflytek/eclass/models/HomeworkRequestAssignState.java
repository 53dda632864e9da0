/*
 * Read-only holder for a list of result strings; the getter returns the stored list itself.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkRequestAssignState implements Serializable {
	private ArrayList<String> result;

	public ArrayList<String> getResult() {
		return result;
	}
}
