/*
 * A get/set record of one upload: id, uploadFrom, fileType, status and content, plus a TweetInfo
 * and a HomeworkInfo from the db upload package. Every field has both a getter and a setter. The
 * two info objects are set independently, so nothing here stops both of them, or neither, from
 * being set.
 */
package com.iflytek.eclass.models.upload;

import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.db.upload.TweetInfo;

import java.io.Serializable;

public class UploadFailInfoBO implements Serializable {
	private int id;
	private int uploadFrom;
	private int fileType;
	private int status;
	private String content;
	private TweetInfo tweetInfo;
	private HomeworkInfo homeworkInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUploadFrom() {
		return uploadFrom;
	}

	public void setUploadFrom(int uploadFrom) {
		this.uploadFrom = uploadFrom;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TweetInfo getTweetInfo() {
		return tweetInfo;
	}

	public void setTweetInfo(TweetInfo tweetInfo) {
		this.tweetInfo = tweetInfo;
	}

	public HomeworkInfo getHomeworkInfo() {
		return homeworkInfo;
	}

	public void setHomeworkInfo(HomeworkInfo homeworkInfo) {
		this.homeworkInfo = homeworkInfo;
	}
}
