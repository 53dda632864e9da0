package com.iflytek.eclass.widget.html;

import java.util.ArrayList;

/**
 * One row of a TableInfo: its cells in order.
 */
public class TrInfo {

	private ArrayList<TdInfo> tds = new ArrayList<TdInfo>();

	public ArrayList<TdInfo> getTds() {
		return tds;
	}
}
