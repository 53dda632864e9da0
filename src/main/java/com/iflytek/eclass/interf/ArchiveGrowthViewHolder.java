package com.iflytek.eclass.interf;

import android.content.Context;

import com.iflytek.eclass.mvc.EClassApplication;

import java.util.ArrayList;

/**
 * Row holder of the growth-archive list: fills its views from growth.get(position) and returns
 * the row's date [year, month, day, hour] for the next row.
 */
public interface ArchiveGrowthViewHolder {

	public ArrayList<Integer> initData(Context context, EClassApplication application, ArrayList growth, int position,
			String classId, ArrayList<Integer> thisDateTime, String userName, ArrayList<Integer> preDateTime);
}
