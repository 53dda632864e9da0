/*
 * Multiple-choice task that keeps the right answers and the student's answers as letter lists.
 * getStudentAnswerStrList hands out the student list itself, so edits to that list change this
 * object.
 */
package com.iflytek.eclass.databody;

import com.iflytek.utilities.Util;

import java.util.ArrayList;
import java.util.List;

public class LibTaskMultiChoiceData extends LibTaskBaseData {
	
	public int mOptionCount = 4;
	public ArrayList<String> mRightAnswerList;
	public ArrayList<String> mMyAnswerList;
	public List<List<String>> userAnswers = new ArrayList<List<String>>();
	
	@Override
	public int getType() {
		return MULTICHOICE;
	}
	

	public ArrayList<String> getStudentAnswerStrList() {
		return mMyAnswerList;
	}
	
	/**
	 * False when either list is reported empty or the two sizes differ. Otherwise order does not
	 * matter: student [C,A] against right [A,C] finds both letters and is correct.
	 */
	public boolean getCheckResult() {
		boolean isRight = false;
		if (Util.isEmptyList(mMyAnswerList) || Util.isEmptyList(mRightAnswerList)
				|| mMyAnswerList.size() != mRightAnswerList.size()) {
			return isRight;
		}
		
		// 每个学生答案都必须出现在正确答案中
		isRight = true;
		for (int i = 0; i < mMyAnswerList.size(); i++) {
			boolean found = false;
			for (int j = 0; j < mRightAnswerList.size(); j++) {
				if (mMyAnswerList.get(i).equals(mRightAnswerList.get(j))) {
					found = true;
					break;
				}
			}
			if (!found) {
				isRight = false;
				break;
			}
		}
		
		return isRight;
	}
	
	
}
