/*
 * Holds one student's submitted homework as a plain data carrier: the submission id, source app
 * code, appraisal flag and time, the submitted text, its attachments, the student, an evaluation
 * result and a subject error rate. Values are stored and read back through plain accessors without
 * checks or conversion.
 */
package com.iflytek.eclass.models;

import java.util.List;

public class HomeworkCommitedDetailItem {
	
	private int commitId;
	private int fromApp;
	private int appraise;//评优
	private String appraiseTime;//评优时间
	private String homeworkContent;//作业内容
	private List<HomeworkCardAttachItemModel> attachList;//作业附件列表;
	private HomeworkCommitedStuModel student;//提交学生;
	private EvaluateResult evalResult;//测评结果
	private String markJson;

	public EvaluateResult getEvalResult() {
		return evalResult;
	}

	public void setEvalResult(EvaluateResult evalResult) {
		this.evalResult = evalResult;
	}

	/**
	 * Kept as a String, so any numeric formatting of the rate is left to whoever fills or shows
	 * it.
	 */
	private String subjectErrorRate;

	public int getCommitId() {
		return commitId;
	}

	public void setCommitId(int commitId) {
		this.commitId = commitId;
	}

	public int getAppraise() {
		return appraise;
	}

	public void setAppraise(int appraise) {
		this.appraise = appraise;
	}

	public String getAppraiseTime() {
		return appraiseTime;
	}

	public void setAppraiseTime(String appraiseTime) {
		this.appraiseTime = appraiseTime;
	}

	public String getHomeworkContent() {
		return homeworkContent;
	}

	public void setHomeworkContent(String homeworkContent) {
		this.homeworkContent = homeworkContent;
	}

	/**
	 * The attachment accessors are spelled getAttacheList and setAttacheList but read and write
	 * the attachList field, so callers must use that spelling.
	 */
	public List<HomeworkCardAttachItemModel> getAttacheList() {
		return attachList;
	}

	public void setAttacheList(List<HomeworkCardAttachItemModel> attacheList) {
		this.attachList = attacheList;
	}

	public HomeworkCommitedStuModel getStudent() {
		return student;
	}

	public void setStudent(HomeworkCommitedStuModel student) {
		this.student = student;
	}

	public String getSubjectErrorRate() {
		return subjectErrorRate;
	}

	public void setSubjectErrorRate(String subjectErrorRate) {
		this.subjectErrorRate = subjectErrorRate;
	}
	/**
	 * Only a getter is declared for answerContent in this class; it has no setter here.
	 */
	private String answerContent;
	public String getAnswerContent() {
		return answerContent;
	}

	public int getFromApp() {
		return fromApp;
	}

	public void setFromApp(int fromApp) {
		this.fromApp = fromApp;
	}
}
