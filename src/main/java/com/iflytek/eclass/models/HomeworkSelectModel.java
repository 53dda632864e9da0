/*
 * Wraps a list of category values; the getter returns the stored list, so flags set on its items
 * stay.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkSelectModel implements Serializable {
	private ArrayList<HomeworkCategoryValueModel> data;

	public ArrayList<HomeworkCategoryValueModel> getData() {
		return data;
	}
}
