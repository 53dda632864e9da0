/*
 * Read-only summary of one homework for learning analysis: id, title, type, deadline, commit
 * counts split into on-time, late and missing, and class averages for time cost, amount and
 * difficulty.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class LearningAnalysisHomeworkModel implements Serializable {
	private int id;
	private String title;
	private int type;
	/**
	 * The deadline stays a string; nothing here parses it.
	 */
	private String deadline;
	private int commitCount;
	private int delayCommitCount;
	private int unCommitCount;
	/**
	 * The averages are ints, so they hold whole numbers only.
	 */
	private int avgTimeCost;
	private int avgAmount;
	private int avgDifficulty;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getDeadline() {
		return deadline;
	}

	public int getCommitCount() {
		return commitCount;
	}

	public int getDelayCommitCount() {
		return delayCommitCount;
	}

	public int getUnCommitCount() {
		return unCommitCount;
	}

	public int getAvgTimeCost() {
		return avgTimeCost;
	}

	public int getAvgAmount() {
		return avgAmount;
	}

	public int getAvgDifficulty() {
		return avgDifficulty;
	}
}
