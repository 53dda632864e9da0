/*
 * Mutable detail of one homework: the homework feed item, a publish level, a commit state, counts
 * of excellent, good, pass, fail and unread, and three lists of submissions split into on-time,
 * late and missing commits. Each field has a plain getter and setter with no checks or derived
 * values. The counts are stored apart from the lists, so nothing ties a count to the size of any
 * list.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskDetailModel implements Serializable {
	private FeedModel homework;
	private int pubLevel;
	private boolean commitState;
	private int excellentCount;
	private int goodCount;
	private int passCount;
	private int failCount;
	/**
	 * unReadCount is its own counter and is not derived from the three lists.
	 */
	private int unReadCount;
	/**
	 * The lists pass in and out by reference, and the setters keep the caller's list rather than a
	 * copy.
	 */
	private ArrayList<TaskSubmitModel> commited;
	private ArrayList<TaskSubmitModel> delayCommited;
	private ArrayList<TaskSubmitModel> unCommited;

	public FeedModel getHomework() {
		return homework;
	}

	public void setHomework(FeedModel homework) {
		this.homework = homework;
	}

	public int getPubLevel() {
		return pubLevel;
	}

	public void setPubLevel(int pubLevel) {
		this.pubLevel = pubLevel;
	}

	public boolean isCommitState() {
		return commitState;
	}

	public void setCommitState(boolean commitState) {
		this.commitState = commitState;
	}

	public int getExcellentCount() {
		return excellentCount;
	}

	public void setExcellentCount(int excellentCount) {
		this.excellentCount = excellentCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getPassCount() {
		return passCount;
	}

	public void setPassCount(int passCount) {
		this.passCount = passCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public ArrayList<TaskSubmitModel> getCommited() {
		return commited;
	}

	public void setCommited(ArrayList<TaskSubmitModel> commited) {
		this.commited = commited;
	}

	public ArrayList<TaskSubmitModel> getDelayCommited() {
		return delayCommited;
	}

	public void setDelayCommited(ArrayList<TaskSubmitModel> delayCommited) {
		this.delayCommited = delayCommited;
	}

	public ArrayList<TaskSubmitModel> getUnCommited() {
		return unCommited;
	}

	public void setUnCommited(ArrayList<TaskSubmitModel> unCommited) {
		this.unCommited = unCommited;
	}
}
