/*
 * Composite question that reports COMPLEX and holds child questions of any CardBaseQuestionData
 * kind, plus a question index. getMyChildren hands out the live list and setMyChildren swaps the
 * whole reference, so edits made through either one are shared.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;
import java.util.List;

public class CardComplexData implements CardBaseQuestionData {

	private List<CardBaseQuestionData> myChildren = new ArrayList<CardBaseQuestionData>();

	private int questionIndex;

	public List<CardBaseQuestionData> getMyChildren() {
		return myChildren;
	}

	public void setMyChildren(List<CardBaseQuestionData> myChildren) {
		this.myChildren = myChildren;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	@Override
	public int getType() {
		return COMPLEX;
	}
}
