/*
 * Read-only usage statistics: a total-used count, an average time, an unused list, and three
 * ranking lists named Yes, Week and Month.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class StatisticEclassModel implements Serializable {
	private int totalUsed;
	/**
	 * averageTime is a long while totalUsed is an int, and no unit is fixed here.
	 */
	private long averageTime;
	private List<AnalysisUseModel> unUsedList;
	private List<AnalysisUseModel> rankListYes;
	private List<AnalysisUseModel> rankListWeek;
	private List<AnalysisUseModel> rankListMonth;

	public int getTotalUsed() {
		return totalUsed;
	}

	public long getAverageTime() {
		return averageTime;
	}

	public List<AnalysisUseModel> getUnUsedList() {
		return unUsedList;
	}

	public List<AnalysisUseModel> getRankListYes() {
		return rankListYes;
	}

	public List<AnalysisUseModel> getRankListWeek() {
		return rankListWeek;
	}

	public List<AnalysisUseModel> getRankListMonth() {
		return rankListMonth;
	}
}
