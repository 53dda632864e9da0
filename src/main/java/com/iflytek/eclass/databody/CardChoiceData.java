/*
 * Single-choice answer card that keeps the student's answer and the correct answer as six Boolean
 * flags each, where index i stands for the letter OPTION[i]. convertKeys builds flags from letter
 * lists, getCheckResult compares the two flag lists, and the string methods map set flags back to
 * letters. isCorrect reads the checkResult field, which getCheckResult never writes, so callers
 * must store the computed result there first.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;
import java.util.List;

// 单选题
public class CardChoiceData implements CardBaseQuestionData {
	
	private static final String[] OPTION = {"A", "B", "C", "D", "E", "F"};
	
	public int optionNum = 4;				//选项个数，最多支持六个
	public int checkResult = 0; 			//科目判定结果,0:学生没做，1：学生做对，2：学生做错
	public ArrayList<Boolean> studentAnwserList = new ArrayList<Boolean>(OPTION.length);	//学生答案
	public ArrayList<Boolean> correctAnwserList = new ArrayList<Boolean>(OPTION.length);	//正确答案
	
	public CardChoiceData() {
		for (int i = 0; i < 6; i++) {
			studentAnwserList.add(false);
			correctAnwserList.add(false);
		}
	}
	
	@Override
	public int getType() {
		return CHOICE;
	}
	
	public String getCorrectAnwserString() {
		String anwser = "正确答案：";
		for (int i = 0; i < correctAnwserList.size(); i++) {
			if (correctAnwserList.get(i) == true) {
				anwser = (anwser + OPTION[i]);
			}
		}
		return anwser;
	}
	
	public ArrayList<String> getStudentAnswerStrList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < studentAnwserList.size(); i++) {
			if (studentAnwserList.get(i) == true) {
				list.add(OPTION[i]);
			}
		}
		return list;
	}
	
	/**
	 * Example: ["B","D"] gives [false,true,false,true,false,false]. Null or empty input gives six
	 * false flags, and any entry that is not one of the uppercase letters A to F is ignored.
	 */
	public static ArrayList<Boolean> convertKeys(List<String> keyList) {
		ArrayList<Boolean> keys = new ArrayList<Boolean>();
		for (int i = 0; i < OPTION.length; i++) {
			boolean flag = false;
			if (keyList != null && keyList.size() > 0) {
				for (int j = 0; j < keyList.size(); j++) {
					if (OPTION[i].equals(keyList.get(j))) {
						flag = true;
						break;
					}
				}
			}
			keys.add(flag);
		}
		return keys;
	}
	
	/**
	 * Returns 1 when every flag matches and 2 at the first mismatch; for example, student C
	 * against correct B differs at index 1. It never returns 0, and lists that are not exactly six
	 * long count as correct.
	 */
	public int getCheckResult() {
		int ret = 1;
		if (studentAnwserList.size() != OPTION.length || correctAnwserList.size() != OPTION.length) {
			return ret;
		}
		
		for (int i = 0; i < studentAnwserList.size(); i++) {
			if (studentAnwserList.get(i) != correctAnwserList.get(i)) {
				ret = 2;
				break;
			}
		}
		return ret;
	}
	
	public boolean isCorrect() {
		return (checkResult == 1) ? true : false;
	}
	
	public boolean isAnswered() {
		boolean answered = false;
		for (int i = 0; i < studentAnwserList.size(); i++) {
			if (studentAnwserList.get(i)) {
				answered = true;
				break;
			}
		}
		return answered;
	}
	
}
