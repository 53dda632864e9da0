/*
 * Carries one issued homework as a plain bean: its id, subject name, question card, server time,
 * attachments, whether the user has submitted and how many have. It extends nothing and has no
 * JSON parsing, unlike the model classes beside it, so every field is filled through its setters.
 */
package com.iflytek.eclass.models;

import java.util.Date;
import java.util.List;

/**
 *@ClassName: HomeworkAssignGet 
 *@Description: 作业下发
 * 
 */
public class HomeworkAssignGet {
	
	private int homeworkAssignId;
	private String subjectName;
	
	private HomeworkCardQuestionsModel questionCard;
	/**
	 * Null until setServerTime is called. The list and question card also start null.
	 */
	private Date serverTime;
	
	/**
	 * 附件
	 */
	private List<HomeworkCardAttachItemModel> attacheList;
	/**
	 * 是否已经提交
	 */
	private boolean hasCommit;
	/**
	 * 已提交人数
	 */
	private int commitCount ;

	/**
	 * getId and setId read and write homeworkAssignId; there is no accessor under that field's own
	 * name.
	 */
	public int getId() {
		return homeworkAssignId;
	}

	public void setId(int id) {
		this.homeworkAssignId = id;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public HomeworkCardQuestionsModel getQuestionCard() {
		return questionCard;
	}

	public void setQuestionCard(HomeworkCardQuestionsModel questionCard) {
		this.questionCard = questionCard;
	}
	
	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	public List<HomeworkCardAttachItemModel> getAttacheList() {
		return attacheList;
	}

	public void setAttacheList(List<HomeworkCardAttachItemModel> attacheList) {
		this.attacheList = attacheList;
	}

	public boolean isHasCommit() {
		return hasCommit;
	}

	public void setHasCommit(boolean hasCommit) {
		this.hasCommit = hasCommit;
	}

	public int getCommitCount() {
		return commitCount;
	}

	public void setCommitCount(int commitCount) {
		this.commitCount = commitCount;
	}
}
