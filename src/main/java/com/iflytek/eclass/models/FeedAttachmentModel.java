/*
 * Describes one attachment: id, name, size, type, duration, three url strings, a view count, a
 * file id and a local flag. The empty constructor leaves every field at its default, while the
 * six-argument one fills only the name, the urls, the type and the duration.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class FeedAttachmentModel implements Serializable {
	private int attachId;
	private String attachName;
	private int attachSize;
	private int attachType;
	private long duration;
	private String thumbUrl;
	private String previewUrl;
	private String downloadUrl;
	private int viewCount;
	private String fileId;
	/**
	 * Starts false under both constructors; only setLocal changes it.
	 */
	private boolean local;

	/**
	 * Leaves ids, urls and flags at their defaults of 0, null and false.
	 */
	public FeedAttachmentModel() {
	}

	/**
	 * A local attachment before its upload: thumbnail, preview and download all point at the
	 * file.
	 */
	public FeedAttachmentModel(String attachName, String thumbUrl, String previewUrl, String downloadUrl,
			int attachType, long duration) {
		// attachId, attachSize, viewCount, fileId and local stay unset, so they read 0, 0, 0, null
		// and false until their setters run.
		this.attachName = attachName;
		this.thumbUrl = thumbUrl;
		this.previewUrl = previewUrl;
		this.downloadUrl = downloadUrl;
		this.attachType = attachType;
		this.duration = duration;
	}

	public int getAttachId() {
		return attachId;
	}

	public void setAttachId(int attachId) {
		this.attachId = attachId;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public int getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(int attachSize) {
		this.attachSize = attachSize;
	}

	public int getAttachType() {
		return attachType;
	}

	public void setAttachType(int attachType) {
		this.attachType = attachType;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * viewCount and fileId can be written but have no getters in this class.
	 */
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}
