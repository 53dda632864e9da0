/*
 * Holds a subjective question's attachments, reference answer, comment and appraisal value, and
 * turns the attachment list into File objects and upload info models. getAttachFileList sets each
 * attachment's attachName from the file name of its previewUrl. getAttachFileInfoList then copies
 * that attachName, so it should run after getAttachFileList.
 */
package com.iflytek.eclass.databody;

import com.iflytek.eclass.models.HomeworkCardAttachInfoItemModel;

import java.io.File;
import java.util.ArrayList;

/**
 * 主观题
 */
public class LibTaskSubjectiveData extends LibTaskBaseData {
	public ArrayList<CardAttachmentData> mAttachList;

	public String mRightAnswer;

	public String mComment;

	public int mAppraiseResult;

	public LibTaskSubjectiveData() {
		mAttachList = new ArrayList<CardAttachmentData>();
	}
	
	@Override
	public int getType(){
		return 4;
	}
	
	public ArrayList<File> getAttachFileList(){
		ArrayList <File> filelist = new ArrayList<File>();
		for (int i = 0; i< mAttachList.size();i++){
			File file = new File(mAttachList.get(i).previewUrl);
			// The info list reads attachName back, so this write matters; for example, a
			// previewUrl of a/b/c.jpg gives c.jpg.
			mAttachList.get(i).attachName=file.getName();
			filelist.add(file);
		}
		return filelist;
	}
	
	public ArrayList<HomeworkCardAttachInfoItemModel> getAttachFileInfoList(){
		ArrayList <HomeworkCardAttachInfoItemModel> filelist = new ArrayList<HomeworkCardAttachInfoItemModel>();
		for (int i = 0; i< mAttachList.size();i++){
			HomeworkCardAttachInfoItemModel attachitem = new HomeworkCardAttachInfoItemModel();
			attachitem.type=0;
			attachitem.duration=0;
			attachitem.homeworkAttachType=3;
			attachitem.index=i;
			// For example, mIndex 3, inherited from the base class, gives questionIndex 2.
			attachitem.questionIndex=mIndex-1;//下标从0开始
			attachitem.setFileName(mAttachList.get(i).attachName);
			filelist.add(attachitem);
		}
		return filelist;
	}
}
