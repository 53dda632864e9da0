/*
 * Read-only report on one homework's submissions: a statistic of appraisal counts and three lists
 * of submissions split into on-time, late and missing commits.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class HomeWorkCommitStateReport implements Serializable {
	private HomeWorkCommitStateStatistic statistic;
	/**
	 * The getters return the stored lists themselves, so a caller that changes one changes the
	 * report.
	 */
	private List<TaskSubmitModel> commitInTime;
	private List<TaskSubmitModel> delayCommit;
	private List<TaskSubmitModel> unCommit;

	public HomeWorkCommitStateStatistic getStatistic() {
		return statistic;
	}

	public List<TaskSubmitModel> getCommitInTime() {
		return commitInTime;
	}

	public List<TaskSubmitModel> getDelayCommit() {
		return delayCommit;
	}

	public List<TaskSubmitModel> getUnCommit() {
		return unCommit;
	}
}
