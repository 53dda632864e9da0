/*
 * Holds one comment: its id, its feed's id, the text, the creation time, sender and receiver user
 * models and attachments, each with a getter and setter.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentModel implements Serializable {
	private String commentId;
	/**
	 * An int, so an unset feed id reads as 0.
	 */
	private int feedId;
	private String content;
	private long createTime;
	private UserModel fromUser;
	/**
	 * Stays null until setToUser is called; the getters apply no default.
	 */
	private UserModel toUser;
	private ArrayList<FeedAttachmentModel> attachments;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public UserModel getFromUser() {
		return fromUser;
	}

	public void setFromUser(UserModel fromUser) {
		this.fromUser = fromUser;
	}

	public UserModel getToUser() {
		return toUser;
	}

	public void setToUser(UserModel toUser) {
		this.toUser = toUser;
	}

	public ArrayList<FeedAttachmentModel> getAttachments() {
		return attachments;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getAttachments.
	 */
	public void setAttachments(ArrayList<FeedAttachmentModel> attachments) {
		this.attachments = attachments;
	}
}
