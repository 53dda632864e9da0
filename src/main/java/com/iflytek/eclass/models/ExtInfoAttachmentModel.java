/*
 * Describes one attachment of an extended feed item: id, name, size, type, homework attach type,
 * duration, three url strings, a view count, a file id and an index, all read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class ExtInfoAttachmentModel implements Serializable {
	private int attachId;
	private String attachName;
	private int size;
	private int type;
	private int homeworkAttachType;
	private long duration;
	private String thumbUrl;
	private String previewUrl;
	private String downloadUrl;
	private int viewCount;
	private String cycoreFileId;
	/**
	 * The index is only carried; this class does not keep it in step with any list position.
	 */
	private int index;

	public int getAttachId() {
		return attachId;
	}

	public String getAttachName() {
		return attachName;
	}

	public int getSize() {
		return size;
	}

	public int getType() {
		return type;
	}

	public int getHomeworkAttachType() {
		return homeworkAttachType;
	}

	public long getDuration() {
		return duration;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getCycoreFileId() {
		return cycoreFileId;
	}

	public int getIndex() {
		return index;
	}
}
