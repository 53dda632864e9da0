/*
 * Subjective answer card that holds a text answer, attached pictures, a comment and an appraisal
 * star count. getAttachFileList turns each picture's previewUrl into a File and rewrites that
 * picture's attachName, and getAttachFileInfoList reads those names, so the first must run before
 * the second. Only attached pictures count as an answer.
 */
package com.iflytek.eclass.databody;

import com.iflytek.eclass.models.HomeworkCardAttachInfoItemModel;
import com.iflytek.utilities.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 主观题
public class CardSubjectiveData implements CardBaseQuestionData {

	public String answer;
	public List<CardAttachmentData> piclist = new ArrayList<CardAttachmentData>();// 图片列表
	public int appraise;// 评价

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	@Override
	public int getType() {
		return SUBJECTIVE;
	}
	
	public String comment;
	
	public ArrayList<File> getAttachFileList() {
		ArrayList<File> list = new ArrayList<File>();
		
		for (int i = 0; i < piclist.size(); i++) {
			// Example: a previewUrl of /sdcard/hw/p1.jpg sets attachName to p1.jpg.
			File f = new File(piclist.get(i).previewUrl);
			piclist.get(i).attachName = f.getName();
			list.add(f);
		}
		return list;
	}
	
	public ArrayList<HomeworkCardAttachInfoItemModel> getAttachFileInfoList(int questionIndex) {
		ArrayList<HomeworkCardAttachInfoItemModel> list = new ArrayList<HomeworkCardAttachInfoItemModel>();
		
		for (int i = 0; i < piclist.size(); i++) {
			HomeworkCardAttachInfoItemModel l = new HomeworkCardAttachInfoItemModel();
			l.type = 0;
			l.duration = 0;
			l.homeworkAttachType = 3;
			l.index = i;
			l.questionIndex = questionIndex;
			l.setFileName(piclist.get(i).attachName);
			list.add(l);
		}
		return list;
	}
	
	/**
	 * Maps score "1" to 3 stars, "2" to 2 and "0" to 1. Any other value gives 0, which isAppraised
	 * treats as not appraised once it is stored in appraise. score must not be null.
	 */
	public static int convertAppraise(String score) {
		int star = 0;
		if (score.equals("1")) {
			star = 3;
		} else if (score.equals("2")) {
			star = 2;
		} else if (score.equals("0")) {
			star = 1;
		}
		return star;
	}
	
	public boolean isAnswered(){
		return !Util.isEmptyList(piclist);
	}
	public boolean isAppraised(){
		return appraise != 0;
	}
}
