/*
 * Carries a feedback count and three averages (amount, difficulty, time cost). All four are ints
 * with no setters, so an unset one reads as 0.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class AvgFeedbackModel implements Serializable {
	private int feedbackCount;
	private int avgAmount;
	private int avgDifficulty;
	private int avgTimeCost;

	public int getFeedbackCount() {
		return feedbackCount;
	}

	public int getAvgAmount() {
		return avgAmount;
	}

	public int getAvgDifficulty() {
		return avgDifficulty;
	}

	public int getAvgTimeCost() {
		return avgTimeCost;
	}
}
