/*
 * Collects listening usage statistics: a total-used count, an average time, a list of unused
 * entries and rank lists named Yes, Week and Month, all of AnalysisUseModel. The constructor makes
 * all four lists empty ArrayLists, so getters return non-null lists until a setter replaces one.
 * Because the class implements Serializable, the AnalysisUseModel entries must also be
 * serializable for the whole object to serialize.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatisticListeningModel implements Serializable {
	private int totalUsed = 0;
	private long averageTime = 0;
	private List<AnalysisUseModel> unUsedList;
	private List<AnalysisUseModel> rankListYes;
	private List<AnalysisUseModel> rankListWeek;
	private List<AnalysisUseModel> rankListMonth;

	public StatisticListeningModel() {
		unUsedList = new ArrayList<AnalysisUseModel>();
		rankListYes = new ArrayList<AnalysisUseModel>();
		rankListWeek = new ArrayList<AnalysisUseModel>();
		rankListMonth = new ArrayList<AnalysisUseModel>();
	}

	public long getAverageTime() {
		return averageTime;
	}

	/**
	 * Takes an int and widens it into the long field, so only int-range values can be set here
	 * even though getAverageTime returns a long.
	 */
	public void setAverageTime(int averageTime) {
		this.averageTime = averageTime;
	}

	public int getTotalUsed() {
		return totalUsed;
	}

	public void setTotalUsed(int totalUsed) {
		this.totalUsed = totalUsed;
	}

	public List<AnalysisUseModel> getRankListYes() {
		return rankListYes;
	}

	public void setRankListYes(List<AnalysisUseModel> rankListYes) {
		this.rankListYes = rankListYes;
	}

	public List<AnalysisUseModel> getRankListWeek() {
		return rankListWeek;
	}

	public void setRankListWeek(List<AnalysisUseModel> rankListWeek) {
		this.rankListWeek = rankListWeek;
	}

	public List<AnalysisUseModel> getRankListMonth() {
		return rankListMonth;
	}

	public void setRankListMonth(List<AnalysisUseModel> rankListMonth) {
		this.rankListMonth = rankListMonth;
	}

	public List<AnalysisUseModel> getUnUsedList() {
		return unUsedList;
	}

	public void setUnUsedList(List<AnalysisUseModel> unUsedList) {
		this.unUsedList = unUsedList;
	}
	
	
	
}
