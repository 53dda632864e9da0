/*
 * Three int values set one by one, each 0 until its setter runs; RequestCommitModel carries one as
 * its feedback.
 */
package com.iflytek.eclass.models.requestModel;

import java.io.Serializable;

public class FeedBackModel implements Serializable {
	private int amount;
	private int difficulty;
	private int timeCost;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setTimeCost(int timeCost) {
		this.timeCost = timeCost;
	}
}
