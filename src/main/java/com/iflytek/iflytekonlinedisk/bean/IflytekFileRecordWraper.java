/*
 * A plain serializable record. Each field is set and read through its own accessor with no checks,
 * and no setter changes any field but its own. A whole instance, every field included, can travel
 * through Java serialization.
 */
package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;

/**
 * A disk file or folder as the lists and detail screens show it, with its download state:
 * status 0 idle, 1 downloading, 2 downloaded; progress in percent; filepath is the local copy.
 */
public class IflytekFileRecordWraper implements Serializable {

	/**
	 * Kept fixed so that an instance serialized earlier still reads back after compatible fields
	 * are added.
	 */
	private static final long serialVersionUID = 1L;

	private String fileId;
	private String fileName;
	private String extension;
	private String thumbPath;
	private String downLoadUrl;
	private String previewUrl;
	/**
	 * A long, so lengths beyond the int range fit.
	 */
	private long fileLength;
	private long createTime;
	private long updateTime;
	private String userId;
	private boolean dir;
	private String circleId;
	private String receiveId;
	private String shareId;
	private String fileInfo;
	/**
	 * Set separately from status and progress; keeping the three in step is left to the callers.
	 */
	private String filepath;
	private boolean down;
	private boolean selected;
	private boolean sys;
	/**
	 * setStatus stores any int as given, without checking it against the listed states.
	 */
	private int status;
	/**
	 * Not clamped: setProgress stores 150 as 150.
	 */
	private int progress;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	/**
	 * previewUrl, userId and circleId can be set but have no getter in this class.
	 */
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSys() {
		return sys;
	}

	public void setSys(boolean sys) {
		this.sys = sys;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
