/*
 * Mutable score record for one paper: id, name, current and previous score, current and previous
 * rank, and a progress value, each with a plain setter and no checks.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class PaperScoreModel implements Serializable {
	private String id;
	private String name;
	/**
	 * Scores are doubles and ranks are ints. Progress is stored as given and is not computed here
	 * from the change in rank.
	 */
	private double score;
	private double lastScore;
	private int rank;
	private int lastRank;
	private int progress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getLastScore() {
		return lastScore;
	}

	public void setLastScore(double lastScore) {
		this.lastScore = lastScore;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getLastRank() {
		return lastRank;
	}

	public void setLastRank(int lastRank) {
		this.lastRank = lastRank;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
