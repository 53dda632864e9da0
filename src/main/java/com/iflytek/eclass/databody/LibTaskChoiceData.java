/*
 * Single-choice task with one answer string on each side. getCheckResult is true only when the
 * student's answer equals the right one; a null student answer throws inside the try block and
 * yields false.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;

// 单选题
public class LibTaskChoiceData extends LibTaskBaseData {

	
	public int mOptionCount = 4;// 选项个数
	public String mMyAnswer;// 用户答案
	public String mRightAnswer;// 正确答案
	
	public LibTaskChoiceData() {
		
	}

	@Override
	public int getType() {
		return CHOICE;
	}

	public ArrayList<String> getStudentAnswerStrList() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add(mMyAnswer);
		return strList;
	}
	
	public boolean getCheckResult() {
		boolean isRight= false;
		try {
			if (mMyAnswer.equals(mRightAnswer)) {
				isRight = true;
			}
		} catch (Exception e) {
		}
		
		return isRight;
	}
	
}
