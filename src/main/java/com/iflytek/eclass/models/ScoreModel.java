/*
 * Read-only result for one paper: the score against the average and maximum, the ranking out of
 * totalNum, progress, authority and creation time.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.sql.Timestamp;

public class ScoreModel implements Serializable {
	private int paperId;
	private String paperName;
	/**
	 * The scores are floats. Nothing checks score against maxScore or ranking against totalNum, so
	 * ranking 3 with totalNum 40 is simply stored as is.
	 */
	private float score;
	private float average;
	private float maxScore;
	private int ranking;
	private int totalNum;
	private int progress;
	private int authority;
	private Timestamp createTime;

	public int getPaperId() {
		return paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public float getScore() {
		return score;
	}

	public float getAverage() {
		return average;
	}

	public float getMaxScore() {
		return maxScore;
	}

	public int getRanking() {
		return ranking;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getProgress() {
		return progress;
	}

	public int getAuthority() {
		return authority;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}
}
