/*
 * True/false task that keeps the student's and the right answer as strings. getCheckResult
 * compares them with equals, and a null student answer is caught and reported as false.
 * getStudentAnswerStrList wraps the single answer, including a null one.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;
import java.util.List;

public class LibTaskJudgementData extends LibTaskBaseData {

	
	public String mRightAnswer;// 正确答案
	
	public String mMyAnswer;	// 学生答案
	public List<String> userAnswers = new ArrayList<String>();
	
	@Override
	public int getType() {
		return JUDGMENT;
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
