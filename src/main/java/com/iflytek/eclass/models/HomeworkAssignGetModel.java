/*
 * Holds one assigned homework: ids, title, subject, content, owner, deadline, two submission
 * counters, a string-keyed commit-state map and evaluation data. Its BaseModel overrides toModel
 * and toRequestParams both return null, so it neither parses JSON nor builds request parameters,
 * and its values arrive through the setters. FeedModel keeps two instances of it, and
 * FeedModel.getHomeworkAssign copies commitCout from one into commitCount of the other.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *@Description: 作业下发 新类型 作业模型 解析自服务器返回的JSONObject对象
 * 
 */

public class HomeworkAssignGetModel extends BaseModel{
	/** 作业下发的id */
	private int homeworkAssignId;
	/** 标题 */
	private String title;
	/** 发布范围 老师向不同的班级布置作业(1),向同一个班级不同的学生布置作业(0)  调研(2)为查询界面不需要传递。*/
	private int pubLevel;
	/** 科目 */
	private String subject;
	/** 是否代他人提交 */
	private int isSubstitute;
	/** 登陆用户*/
	private String substituteUserId;
	/** 登录用户的姓名*/
	private String substituteUserName;
	/** 已提交作业的人数 */
	private int commitCount;
	/** 不同科目到数据*/
	private String subjectName = "";
	/** 作业内容*/
	private String content;
	/** 作业的创建者uid */
	private String ownerId;
	/**作业截止时间*/
	private String deadline;
	/** 作业中提交作业的次数*/
	private int commitCout=0;
	
	/**
	 * commitType, type and assignType are plain ints that default to 0 until set.
	 */
	private int commitType;
	
	private int type;
	
	/**
	 * Starts as an empty map from string keys to integers. setCommitState can replace it with
	 * null, after which getCommitState returns null.
	 */
	private HashMap<String, Integer> commitState = new HashMap<String, Integer>();
	
	/** 是否已经下发 */
	private int isAssign;
	
	private String evaluateContent;
	
	/**
	 * A float here, while FeedModel keeps its subjectErrorRate as a string.
	 */
	private float errorRate;
	
	private int assignType;
	
	
	public String getSubstituteUserName() {
		return substituteUserName;
	}

	public void setSubstituteUserName(String substituteUserName) {
		this.substituteUserName = substituteUserName;
	}

	public int getHomeworkAssignId() {
		return homeworkAssignId;
	}

	public String getTitle() {
		return title;
	}
	
	public float getErrorRate(){
		return errorRate;
	}
	
	public void setErrorRate(float errorRate){
		this.errorRate = errorRate;
	}

	public int getPubLevel() {
		return pubLevel;
	}

	public String getSubject() {
		return subject;
	}

	public int getIsSubstitute() {
		return isSubstitute;
	}

	public String getSubstituteUserId() {
		return substituteUserId;
	}

	/**
	 * commitCount and commitCout are separate fields. FeedModel.getHomeworkAssign writes the value
	 * of commitCout into the commitCount of another instance.
	 */
	public int getCommitCount() {
		return commitCount;
	}

	public void setHomeworkAssignId(int homeworkAssignId) {
		this.homeworkAssignId = homeworkAssignId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPubLevel(int pubLevel) {
		this.pubLevel = pubLevel;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setIsSubstitute(int isSubstitute) {
		this.isSubstitute = isSubstitute;
	}

	public void setSubstituteUserId(String substituteUserId) {
		this.substituteUserId = substituteUserId;
	}

	public void setCommitCount(int commitCount) {
		this.commitCount = commitCount;
	}
	
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Returns "" until set, unlike title, subject, content and the other string fields, which
	 * start as null.
	 */
	public String getSubjectName() {
		return this.subjectName;
	}
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Starts at 0. This is the value FeedModel.getHomeworkAssign reads on every call.
	 */
	public int getCommitCout() {
		return commitCout;
	}

	public void setCommitCout(int commitCout) {
		this.commitCout = commitCout;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	public int getCommitType() {
		return commitType;
	}

	public void setCommitType(int commitType) {
		this.commitType = commitType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public HashMap<String, Integer> getCommitState() {
		return commitState;
	}

	public void setCommitState(HashMap<String, Integer> commitState) {
		this.commitState = commitState;
	}

	public int getIsAssign() {
		return isAssign;
	}

	public void setIsAssign(int isAssign) {
		this.isAssign = isAssign;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public int getAssignType() {
		return assignType;
	}

	public void setAssignType(int assignType) {
		this.assignType = assignType;
	}
}
