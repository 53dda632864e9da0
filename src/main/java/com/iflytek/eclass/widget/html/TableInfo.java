package com.iflytek.eclass.widget.html;

import java.util.ArrayList;

/**
 * A table of an HTML text: its rows in order. GridTableView draws it.
 */
public class TableInfo {

	private ArrayList<TrInfo> trs = new ArrayList<TrInfo>();

	public ArrayList<TrInfo> getTrs() {
		return trs;
	}
}
