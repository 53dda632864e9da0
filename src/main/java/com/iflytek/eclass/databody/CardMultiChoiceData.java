/*
 * Multiple-choice answer card with the same six-flag layout as the single-choice card: flag i set
 * means letter OPTION[i] is chosen. Grading needs the two flag lists to match exactly, so picking
 * only some of the correct letters counts as wrong. isCorrect depends on a caller copying
 * getCheckResult's value into checkResult.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;
import java.util.List;

// 多选题
public class CardMultiChoiceData implements CardBaseQuestionData {
	
	private static final String[] OPTION = {"A", "B", "C", "D", "E", "F"};
	
	public int optionNum = 4;			//选项个数，最多支持六个
	public int checkResult = 0; 			//科目判定结果,0:学生没做，1：学生做对，2：学生做错
	public ArrayList<Boolean> studentAnwserList = new ArrayList<Boolean>(OPTION.length);	//学生答案
	public ArrayList<Boolean> correctAnwserList = new ArrayList<Boolean>(OPTION.length);	//正确答案
	
	public CardMultiChoiceData() {
		for (int i = 0; i < 6; i++) {
			studentAnwserList.add(false);
			correctAnwserList.add(false);
		}
	}
	
	@Override
	public int getType() {
		return MULTICHOICE;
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
	 * Example: ["A","C","C"] yields [true,false,true,false,false,false], since a repeated letter
	 * changes nothing. Null or empty input yields six false flags.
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
	 * Example: with A and C correct and the student choosing only A, the flags differ at index 2,
	 * so the result is 2. Lists that are not exactly six long return 1.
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
	
	/**
	 * Answered once any flag is true, so a freshly built all-false card counts as unanswered.
	 */
	public boolean isAnswered() {
		boolean answered = false;
		for (int i = 0; i < studentAnwserList.size(); i++) {
			if (studentAnwserList.get(i) == true) {
				answered = true;
				break;
			}
		}
		return answered;
	}
	
	public boolean isCorrect() {
		return (checkResult == 1) ? true : false;
	}
	
}
