/*
 * True/false answer card that stores the correct and student answers as codes: 0 for none, 1 for Y
 * and 2 for N. convertKeys reads only the first letter of its list, getCheckResult compares the
 * codes, and isCorrect reads the checkResult field, which a caller must fill.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;

// 判断题
public class CardJudgmentData implements CardBaseQuestionData {
	
	public int checkResult; 			//科目判定结果,0:学生未作答，1：学生做对，2：学生做错
	public int correctAnwser;			//正确答案
	public int studentAnwser;			//学生答案
	 
	@Override
	public int getType() {
		return JUDGMENT;
	}
	
	public static int convertKeys(ArrayList<String> keyList) {
		int key = 0;
		if (keyList != null && keyList.size() > 0) {
			if (keyList.get(0).equals("Y")) {
				key = 1;
			} else if (keyList.get(0).equals("N")) {
				key = 2;
			}
		}
		return key;
	}
	
	
	/**
	 * Example: student 2 against correct 1 gives 2, and a 0 on either side gives 0.
	 */
	public int getCheckResult() {
		int ret = 1;
		if (studentAnwser == 0 || correctAnwser == 0) {
			ret = 0;
		} else if (studentAnwser != correctAnwser) {
			ret = 2;
		}
		return ret;
	}
	
	public ArrayList<String> getStudentAnswerStrList() {
		ArrayList<String> list = new ArrayList<String>();
		if (studentAnwser == 1) {
			list.add("Y");
		} else if (studentAnwser == 2) {
			list.add("N");
		}
		return list;
	}
	
	public boolean isCorrect() {
		return (checkResult == 1) ? true : false;
	}
	
	public boolean isAnswered() {
		return (studentAnwser == 0) ? false : true;
	}

}
