/*
 * Pairs a file name with a beforeInfo UploadInfo; HomeworkInfoBO keeps a list of these as its
 * attachmentUploadInfos.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;

public class UploadFileInfos implements Serializable {
	private String fileName;
	private UploadInfo beforeInfo;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public UploadInfo getBeforeInfo() {
		return beforeInfo;
	}

	public void setBeforeInfo(UploadInfo beforeInfo) {
		this.beforeInfo = beforeInfo;
	}
}
