/*
 * A serializable bundle describing one homework upload. It holds attachment and homework types, an
 * error-rate string, a string map of params, FeedAttachmentModel details and a title, plus two
 * lists of UploadFileInfos and LocalFileInfo. Only the two lists can be replaced after
 * construction; every other value is fixed by a constructor and only read back.
 */
package com.iflytek.eclass.models.upload;

import com.iflytek.eclass.models.FeedAttachmentModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeworkInfoBO implements Serializable {
	private List<UploadFileInfos> attachmentUploadInfos;
	private List<LocalFileInfo> atttachmentInfos;
	private int attachmentType;
	private int homeworkType;
	private String errorRate;
	private Map<String, String> params;
	private List<FeedAttachmentModel> attachmentDetailInfos;
	private String homeworkTitle;

	/**
	 * Leaves attachmentUploadInfos and atttachmentInfos null until their setters are called; the
	 * lists and the map are kept as passed, not copied.
	 */
	public HomeworkInfoBO(int attachmentType, int homeworkType, String errorRate, Map<String, String> params,
			List<FeedAttachmentModel> attachmentDetailInfos, String homeworkTitle) {
		this.attachmentType = attachmentType;
		this.homeworkType = homeworkType;
		this.errorRate = errorRate;
		this.params = params;
		this.attachmentDetailInfos = attachmentDetailInfos;
		this.homeworkTitle = homeworkTitle;
	}

	public HomeworkInfoBO(List<UploadFileInfos> attachmentUploadInfos, List<LocalFileInfo> atttachmentInfos,
			int attachmentType, int homeworkType, String errorRate, Map<String, String> params,
			List<FeedAttachmentModel> attachmentDetailInfos, String homeworkTitle) {
		// Java requires this call to come first: it sets the six shared fields before the two
		// lists are added.
		this(attachmentType, homeworkType, errorRate, params, attachmentDetailInfos, homeworkTitle);
		this.attachmentUploadInfos = attachmentUploadInfos;
		this.atttachmentInfos = atttachmentInfos;
	}

	public List<UploadFileInfos> getAttachmentUploadInfos() {
		return attachmentUploadInfos;
	}

	public void setAttachmentUploadInfos(List<UploadFileInfos> attachmentUploadInfos) {
		this.attachmentUploadInfos = attachmentUploadInfos;
	}

	public List<LocalFileInfo> getAtttachmentInfos() {
		return atttachmentInfos;
	}

	public void setAtttachmentInfos(List<LocalFileInfo> atttachmentInfos) {
		this.atttachmentInfos = atttachmentInfos;
	}

	public int getAttachmentType() {
		return attachmentType;
	}

	public int getHomeworkType() {
		return homeworkType;
	}

	public String getErrorRate() {
		return errorRate;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public List<FeedAttachmentModel> getAttachmentDetailInfos() {
		return attachmentDetailInfos;
	}

	public String getHomeworkTitle() {
		return homeworkTitle;
	}
}
