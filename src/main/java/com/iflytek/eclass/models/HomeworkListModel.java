/*
 * Describes one homework entry in a list: ids, title, content, subject, creator, deadline,
 * substitute data, counts of read, committed, uncommitted and unappraised students, and status and
 * type codes. It implements Serializable, and all its fields are strings, primitives or booleans,
 * so default serialization covers them without extra work. Accessors store and return values
 * unchanged. The only non-zero starting values are unAppraiseCount at -1 and type at 1.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class HomeworkListModel implements Serializable {
	private int feedId;
	private int homeworkStatus;//作业状态
	private String userId;//作业创建人的id
	private int isAssign;//是否是定向批改作业
	private int homeworkId;//作业id
	private String title;//作业标题
	private String content;//作业内容
	private String subject;//作业科目
	private String subjectCode;//作业科目代码
	private String subUser;//代签人
	private String deadLine = null;//作业截止日期
	private String createTime;
	private String userName;//发布作业的老师的姓名
	private boolean isSubstitute;
	private boolean hasNew;//是否需要显示，new， 默认false
	/**
	 * Starting at -1 lets a reader tell an entry whose count was never set apart from a real count
	 * of 0.
	 */
	private int unAppraiseCount = -1;//班级未评优的人数，默认为-1
	/**
	 * Both commit counts are long, while stuCount and readCount are int.
	 */
	private long unCommitCount;//班级未提交人数
	private long commitCount;//班级已提交人数
	private int pubLevel;
	private int type = 1;
	private int substitute;//是否被代替
	private int substituteUserId;//代替老师的userId
	private int readCount;//已读人数
	private int commitType;
	private int stuCount;//班级总人数
	private String evaluateContent;
	

	public int getIsAssign() {
		return isAssign;
	}
	
	public void setIsAssign(int isAssign) {
		this.isAssign = isAssign;
	}

	

	public int getHomeworkStatus() {
		return homeworkStatus;
	}

	public void setHomeworkStatus(int homeworkStatus) {
		this.homeworkStatus = homeworkStatus;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String homeworkTitle) {
		this.title = homeworkTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getSubUser() {
		return subUser;
	}

	public void setSubUser(String subUser) {
		this.subUser = subUser;
	}

	public long getCommitCount() {
		return commitCount;
	}

	public void setCommitCount(long commitCount) {
		this.commitCount = commitCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * isSubstitute and setSubstitute(boolean) use the boolean field, while getSubstitute and
	 * setSubstitute(int) below use the separate int field substitute. Setting one never changes
	 * the other.
	 */
	public boolean isSubstitute() {
		return isSubstitute;
	}

	public void setSubstitute(boolean isSubstitute) {
		this.isSubstitute = isSubstitute;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public long getUnCommitCount() {
		return unCommitCount;
	}

	public void setUnCommitCount(long unCommitCount) {
		this.unCommitCount = unCommitCount;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * The parameter is named subjectName but it is stored in subject, the value getSubject
	 * returns.
	 */
	public void setSubject(String subjectName) {
		this.subject = subjectName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPubLevel() {
		return pubLevel;
	}

	public void setPubLevel(int pubLevel) {
		this.pubLevel = pubLevel;
	}

	/**
	 * getHomeworkType and setHomeworkType read and write the same type field as getType and
	 * setType. Either pair changes what the other returns; for example, setHomeworkType(2) makes
	 * getType() return 2.
	 */
	public int getHomeworkType() {
		return type;
	}

	public void setHomeworkType(int homeworkType) {
		this.type = homeworkType;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public int getUnAppraiseCount() {
		return unAppraiseCount;
	}

	/**
	 * The parameter is named unReadCount, but it sets unAppraiseCount, not readCount.
	 */
	public void setUnAppraiseCount(int unReadCount) {
		this.unAppraiseCount = unReadCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubstituteUserId() {
		return substituteUserId;
	}

	public void setSubstituteUserId(int substituteUserId) {
		this.substituteUserId = substituteUserId;
	}

	public int getSubstitute() {
		return substitute;
	}

	public void setSubstitute(int substitute) {
		this.substitute = substitute;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getCommitType() {
		return commitType;
	}

	public void setCommitType(int commitType) {
		this.commitType = commitType;
	}

	public int getStuCount() {
		return stuCount;
	}

	public void setStuCount(int stuCount) {
		this.stuCount = stuCount;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}
}
