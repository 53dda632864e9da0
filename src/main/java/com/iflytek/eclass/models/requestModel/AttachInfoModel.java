/*
 * A serializable description of one attachment: five values fixed by the constructor, plus a file
 * name set afterwards. Only index and fileName can be read or changed later, and fileName stays
 * null until setFileName is called.
 */
package com.iflytek.eclass.models.requestModel;

import java.io.Serializable;

public class AttachInfoModel implements Serializable {
	private int attachType;
	private int homeworkAttachType;
	private long duration;
	private int index;
	private int questionIndex;
	private String fileName;

	public AttachInfoModel(int attachType, int homeworkAttachType, long duration, int index, int questionIndex) {
		this.attachType = attachType;
		this.homeworkAttachType = homeworkAttachType;
		this.duration = duration;
		this.index = index;
		this.questionIndex = questionIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
