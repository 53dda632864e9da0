/*
 * Describes one file that arrived through a share. The record is keyed by receive, share and
 * circle ids and can carry an IflytekOnlineDiskFileBaseBean with the file's own metadata.
 * toFileRecordWraper merges the share-level fields with values read from that nested bean into one
 * IflytekFileRecordWraper.
 */
package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;

public class IflytekOnlineDiskReceiveFileBean implements Serializable {
	private String receiveId;// 接收人id
	private String shareId;// 分享id
	private String circleId;// 圈子id
	private int shareType;
	/**
	 * Both timestamps are int here, while IflytekOnlineDiskFileBaseBean declares its createTime
	 * and modifyTime as long.
	 */
	private int createTime;
	private int updateTime;
	private String userId;
	private String fileId;
	private String fileInfo;
	private IflytekOnlineDiskFileBaseBean fileBaseModel;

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

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public IflytekOnlineDiskFileBaseBean getFileBaseModel() {
		return fileBaseModel;
	}

	public void setFileBaseModel(IflytekOnlineDiskFileBaseBean fileBaseModel) {
		this.fileBaseModel = fileBaseModel;
	}
	
	/**
	 * The share fields are always copied, even when fileBaseModel is null. The owner id, dir flag,
	 * name, extension and thumbnail are copied only when fileBaseModel is present. Length and
	 * download URL also need its FileEntity to be non-null.
	 */
	public IflytekFileRecordWraper toFileRecordWraper()
	{
		IflytekFileRecordWraper fileRecordWraper = new IflytekFileRecordWraper();
		fileRecordWraper.setFileId(this.fileId);
		fileRecordWraper.setCreateTime(this.createTime);
		fileRecordWraper.setUpdateTime(this.updateTime);
		fileRecordWraper.setCircleId(this.circleId);
		fileRecordWraper.setReceiveId(this.receiveId);
		fileRecordWraper.setShareId(this.shareId);
		fileRecordWraper.setFileInfo(this.fileInfo);
		if (null != this.fileBaseModel)
		{
			IflytekOnlineDiskFileBaseBean.FileEntity fileEntity = this.fileBaseModel.getFileEntity();
			if (null != fileEntity)
			{
				fileRecordWraper.setFileLength(fileEntity.getFileLength());
				fileRecordWraper.setDownLoadUrl(fileEntity.getDownLoadUrl());
			}
			// The owner id is taken from the nested bean's uid; this method never reads this
			// bean's own userId field.
			fileRecordWraper.setUserId(this.fileBaseModel.getUid());
			fileRecordWraper.setDir(this.fileBaseModel.isDir());
			fileRecordWraper.setFileName(this.fileBaseModel.getFileName());
			fileRecordWraper.setExtension(this.fileBaseModel.getExtension());
			fileRecordWraper.setThumbPath(this.fileBaseModel.getThumbPath());
		}
		return fileRecordWraper;
	}
}
