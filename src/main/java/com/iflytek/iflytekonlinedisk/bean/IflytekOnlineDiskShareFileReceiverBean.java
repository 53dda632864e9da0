/*
 * Describes one recipient of a share: the share and circle it belongs to, the receiver's id and
 * name with a pinyin form, the share type and int timestamps. It is plain data with no logic.
 */
package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;

/**
 * It has the same id, type and timestamp fields as IflytekOnlineDiskReceiveFileBean, but holds no
 * file metadata and has no conversion to a file record.
 */
public class IflytekOnlineDiskShareFileReceiverBean implements Serializable {
	private String receiveId;// 接收人id
	private String shareId;//分享id
	private String circleId;// 圈子id
	private int shareType;
	private int createTime;
	private int updateTime;
	private String receiverName;//接收人名字
	private String receiverNamePinyin;

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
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

	public String getReceiverNamePinyin() {
		return receiverNamePinyin;
	}

	public void setReceiverNamePinyin(String receiverNamePinyin) {
		this.receiverNamePinyin = receiverNamePinyin;
	}
	
}
