/*
 * Holds one homework attachment's display and transfer data: identifier, name, thumbnail, preview
 * and download URLs, view count, type, duration and size. The second constructor copies all of
 * these except viewCount from a HomeworkCardAttachItemModel, taking attachId from the model's
 * index field, while the no-argument constructor keeps the field defaults.
 */
package com.iflytek.eclass.databody;

import com.iflytek.eclass.models.HomeworkCardAttachItemModel;

import java.io.Serializable;

public class CardAttachmentData implements Serializable {
	
	public int attachId;// 附件ID
	public String attachName = "";// 附件名称
	public String thumbUrl = "";// 缩略图地址
	public String previewUrl = "";// 预览地址
	public String downloadUrl = "";// 下载地址
	public int viewCount = 0;// 查看次数
	public int attachType = -1;// 附件格式
	public long duration = 0;// 附件时长
	public int attachSize = 0;// 附件大小
	
	public CardAttachmentData() {
		
	}
	
	public CardAttachmentData(HomeworkCardAttachItemModel itemModel) {
		attachId = itemModel.index;
		attachName = itemModel.attachName;
		thumbUrl = itemModel.thumbUrl;
		previewUrl = itemModel.previewUrl;
		downloadUrl = itemModel.downloadUrl;
		attachType = itemModel.homeworkAttachType;
		duration = itemModel.duration;
		attachSize = itemModel.size;
		
		attachName = itemModel.attachName;
	}
}
