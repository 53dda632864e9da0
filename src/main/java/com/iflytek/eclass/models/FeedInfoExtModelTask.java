/*
 * Holds one homework submission: assignment and commit ids, owner, title, type, answer text and
 * publish time, an appraisal, an error rate, an evaluation result and attachments, all read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedInfoExtModelTask implements Serializable {
	private int homeworkAssignId;
	/**
	 * A long commit id sits beside an int assignment id, so the two ids hold different ranges.
	 */
	private long homeworkCommitId;
	private String homeworkOwnerId;
	private String title;
	private int type;
	private String answerContent;
	private String answerPubTime;
	/**
	 * An Integer, so it can be null; unboxing a null into an int throws NullPointerException.
	 */
	private Integer appraise;
	private float errorRate;
	private EvaluateResult evalResult;
	private ArrayList<ExtInfoAttachmentModel> attachList;

	public int getHomeworkAssignId() {
		return homeworkAssignId;
	}

	public long getHomeworkCommitId() {
		return homeworkCommitId;
	}

	public String getHomeworkOwnerId() {
		return homeworkOwnerId;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public String getAnswerPubTime() {
		return answerPubTime;
	}

	public Integer getAppraise() {
		return appraise;
	}

	public float getErrorRate() {
		return errorRate;
	}

	public EvaluateResult getEvalResult() {
		return evalResult;
	}

	public ArrayList<ExtInfoAttachmentModel> getAttachList() {
		return attachList;
	}
}
