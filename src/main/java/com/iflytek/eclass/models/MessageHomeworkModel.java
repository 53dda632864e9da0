/*
 * Read-only message about an appraised homework answer: the commit it refers to, title, answer
 * text, appraisal, the time and the teacher who appraised it, plus attachments.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageHomeworkModel implements Serializable {
	private int commitId;
	private String homeworkTitle;
	private String answerContent;
	private int appraise;
	/**
	 * appraiseTime is a boxed Long, so it can be null, whereas appraise, an int, defaults to zero.
	 */
	private Long appraiseTime;
	private HomeworkCommitedStuModel teacher;
	private ArrayList<ExtInfoAttachmentModel> attachList;

	public int getCommitId() {
		return commitId;
	}

	public String getHomeworkTitle() {
		return homeworkTitle;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public int getAppraise() {
		return appraise;
	}

	public Long getAppraiseTime() {
		return appraiseTime;
	}

	public HomeworkCommitedStuModel getTeacher() {
		return teacher;
	}

	public ArrayList<ExtInfoAttachmentModel> getAttachList() {
		return attachList;
	}
}
