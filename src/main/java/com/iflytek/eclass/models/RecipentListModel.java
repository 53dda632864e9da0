/*
 * Keeps two process-wide lists of ClazzConnectModel in static fields, list and allList. Any code
 * in the process reads and replaces them through static accessors. Both start as empty ArrayLists.
 */
package com.iflytek.eclass.models;

import java.util.ArrayList;

public class RecipentListModel {
	private static ArrayList<ClazzConnectModel> list = new ArrayList<ClazzConnectModel>();
	private static ArrayList<ClazzConnectModel> allList = new ArrayList<ClazzConnectModel>();

	public static ArrayList<ClazzConnectModel> getList() {
		return list;
	}

	/**
	 * Replaces the shared list for every reader at once; passing null makes later getList calls
	 * return null.
	 */
	public static void setList(ArrayList<ClazzConnectModel> list) {
		RecipentListModel.list = list;
	}

	public static ArrayList<ClazzConnectModel> getAllList() {
		return allList;
	}

	public static void setAllList(ArrayList<ClazzConnectModel> list) {
		RecipentListModel.allList = list;
	}

}
