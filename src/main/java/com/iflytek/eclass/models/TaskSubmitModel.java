package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * <p>
 * Title:TaskSubmitModel
 * </p>
 * <p>
 * Description:学生布置作业提交列表项
 */
public class TaskSubmitModel implements Serializable
{
	/**
	 * Fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int homeworkCommitId;
	private int commitId;
	/**
	 * These three start at -1 so a record whose setters were never called differs from one
	 * explicitly set to 0.
	 */
	private int appraiseLevel = -1;
	private int homeworkFeed = -1;
	private int readState = -1;//是否为老师已批改完毕
	/**
	 * Strings default to "" so getters return non-null until a setter stores null.
	 */
	private String uid = "";
	private String userName = "";
	private String avatar = "";
	private int timeCost;
	public int getHomeworkCommitId() {
		return homeworkCommitId;
	}

	public void setHomeworkCommitId(int homeworkCommitId) {
		this.homeworkCommitId = homeworkCommitId;
	}

	/**
	 * @return the readState
	 */
	public int getReadState()
	{
		return readState;
	}
	
	/**
	 * @return the commitId
	 */
	public int getCommitId()
	{
		return commitId;
	}

	/**
	 * @param commitId the commitId to set
	 */
	public void setCommitId(int commitId)
	{
		this.commitId = commitId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId()
	{
		// The userId accessors read and write the field uid.
		return uid;
	}

	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @return the appraise
	 */
	public int getAppraise()
	{
		return appraiseLevel;
	}

	/**
	 * @param readState the readState to set
	 */
	public void setReadState(int readState)
	{
		this.readState = readState;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId)
	{
		this.uid = userId;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * @param appraise the appraise to set
	 */
	public void setAppraise(int appraise)
	{
		// The appraise accessors map to appraiseLevel.
		this.appraiseLevel = appraise;
	}

	/**
	 * @return the homeworkFeed
	 */
	public int getHomeworkFeed()
	{
		return homeworkFeed;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar()
	{
		return avatar;
	}

	/**
	 * @param homeworkFeed the homeworkFeed to set
	 */
	public void setHomeworkFeed(int homeworkFeed)
	{
		this.homeworkFeed = homeworkFeed;
	}

	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public int getTimeCost() {
		return timeCost;
	}

	public void setTimeCost(int timeCost) {
		this.timeCost = timeCost;
	}
}
