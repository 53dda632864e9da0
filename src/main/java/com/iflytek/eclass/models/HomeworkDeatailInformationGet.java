/*
 * Carries the full detail of one assigned homework: assignment id, title, subject, content,
 * deadline and creation data, the question card and attachments, commit state and count,
 * substitute-teacher data, class and student lists, assignment-mode flags and evaluation text.
 * Most fields are reached through getter and setter pairs. These store and return the given
 * references unchanged, so lists and maps handed in are shared with the caller rather than copied,
 * and a change made through either side is seen by the other.
 */
package com.iflytek.eclass.models;

import com.iflytek.eclass.models.requestModel.FeedBackModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeworkDeatailInformationGet {
	private boolean hasCommit;
	private boolean isSubstitue;
	private int commitType;
	private int homeworkAssignId;
	private HomeworkCardQuestionsModel questionCard;
	private List<HomeworkCardAttachItemModel> attachList;
	private String serverTime;
	private String title;
	private String deadLine;
	private String subjectName;
	private String subjectCode;
	private String content;
	private String creator;
	private String createTime;
	private int commitCount;//已经提交人数
	private int fromApp;
	private int pubLevel;//公开级别
	private String substitueUid;
	private HomeworkCommitedStuModel teacher;
	private String answerPubTime;//答案发布时间
	private String substitueUserName;
	private ArrayList<HashMap<String, String>> classInfoList;//班级信息列表
	private List<String> studentIds;//学生id列表
	private int isAssign;//是否定向批改
	private int assignType;
	private String extInfo;	
	private int type;
	private FeedBackModel feedback;
	private String evaluateContent;

	public int getAssignType() {
		return assignType;
	}

	public void setAssignType(int assignType) {
		this.assignType = assignType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAnswerPubTime() {
		return answerPubTime;
	}

	public void setAnswerPubTime(String answerPubTime) {
		this.answerPubTime = answerPubTime;
	}

	/**
	 * The property exposed as id reads and writes homeworkAssignId; there is no separate accessor
	 * named after that field.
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

	/**
	 * The parameter is named code, but the value is stored as subjectName; the subject code has
	 * its own accessors further down.
	 */
	public void setSubjectName(String code) {
		this.subjectName = code;
	}

	public HomeworkCardQuestionsModel getQuestionCard() {
		return questionCard;
	}

	public void setQuestionCard(HomeworkCardQuestionsModel questionCard) {
		this.questionCard = questionCard;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * As in the submission model, the attachment accessors use the getAttacheList and
	 * setAttacheList spelling while storing into attachList.
	 */
	public List<HomeworkCardAttachItemModel> getAttacheList() {
		return attachList;
	}

	public void setAttacheList(List<HomeworkCardAttachItemModel> attacheList) {
		this.attachList = attacheList;
	}

	/**
	 * Boolean getters use the isX form, so hasCommit is read through isHasCommit.
	 */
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPubLevel() {
		return pubLevel;
	}

	public void setPubLevel(int pubLevel) {
		this.pubLevel = pubLevel;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getSubstitueUid() {
		return substitueUid;
	}

	public void setSubstitueUid(String substitueUid) {
		this.substitueUid = substitueUid;
	}

	public int getCommitType() {
		return commitType;
	}

	public void setCommitType(int commitType) {
		this.commitType = commitType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * The field isSubstitue and its getter share the is prefix; the setter is setSubstitue,
	 * without the prefix.
	 */
	public boolean isSubstitue() {
		return isSubstitue;
	}

	public void setSubstitue(boolean isSubstitue) {
		this.isSubstitue = isSubstitue;
	}

	public HomeworkCommitedStuModel getTeacher() {
		return teacher;
	}

	public void setTeacher(HomeworkCommitedStuModel teacher) {
		this.teacher = teacher;
	}

	public String getSubstitueUserName() {
		return substitueUserName;
	}

	public void setSubstitueUserName(String substitueUserName) {
		this.substitueUserName = substitueUserName;
	}

	public int getFromApp() {
		return fromApp;
	}

	public void setFromApp(int fromApp) {
		this.fromApp = fromApp;
	}

	/**
	 * Returns the stored ArrayList itself, so a caller that edits the list or any of its maps
	 * changes what every other holder of this object sees.
	 */
	public ArrayList<HashMap<String, String>> getClassInfoList() {
		return classInfoList;
	}

	public void setClassInfoList(ArrayList<HashMap<String, String>> classInfoList) {
		this.classInfoList = classInfoList;
	}

	public List<String> getStudentIds() {
		return studentIds;
	}

	public void setStudentIds(List<String> studentIds) {
		this.studentIds = studentIds;
	}

	/**
	 * isAssign is an int flag rather than a boolean, so callers test its numeric value.
	 */
	public int getIsAssign() {
		return isAssign;
	}

	public void setIsAssign(int isAssign) {
		this.isAssign = isAssign;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}
}
