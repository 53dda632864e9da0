/*
 * A serializable commit body: a FeedBackModel, a list of AttachInfoModel attachments, an int
 * fromApp and a content string. getAttachInfoList returns the stored list itself, which is null
 * until set, so callers can add attachments in place after setAttachInfoList.
 */
package com.iflytek.eclass.models.requestModel;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestCommitModel implements Serializable {
	private FeedBackModel feedback;
	private ArrayList<AttachInfoModel> attachInfoList;
	private int fromApp;
	private String content;

	public void setFeedback(FeedBackModel feedback) {
		this.feedback = feedback;
	}

	public ArrayList<AttachInfoModel> getAttachInfoList() {
		return attachInfoList;
	}

	public void setAttachInfoList(ArrayList<AttachInfoModel> attachInfoList) {
		this.attachInfoList = attachInfoList;
	}

	public void setFromApp(int fromApp) {
		this.fromApp = fromApp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
