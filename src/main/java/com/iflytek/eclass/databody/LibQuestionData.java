/*
 * Holds one library question: setters fill it and getters hand the values back unchanged, and its
 * sub-questions sit in a list that starts out empty.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;
import java.util.List;

/**
 * A question from the homework library as shown and answered: type (4 subjective, 5 complex with
 * several sub-questions), position, id, content, analysis and its sub-questions.
 */
public class LibQuestionData {

	private int type;

	private int mIndex;

	private String id;

	private String content;

	private String analysis;

	/**
	 * Starts empty, so a question without sub-questions still gives a list to loop over. The
	 * getter returns this same list, so adding to it changes the question, and the setter swaps in
	 * the caller's list, null included.
	 */
	private List<LibSubQuestionData> subQuestionDataList = new ArrayList<LibSubQuestionData>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public List<LibSubQuestionData> getSubQuestionDataList() {
		return subQuestionDataList;
	}

	public void setSubQuestionDataList(List<LibSubQuestionData> subQuestionDataList) {
		this.subQuestionDataList = subQuestionDataList;
	}
}
