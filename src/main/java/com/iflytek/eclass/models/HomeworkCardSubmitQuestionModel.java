package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

/**
 * One answered question of a submitted answer card. Gson writes the field names as JSON keys.
 */
public class HomeworkCardSubmitQuestionModel implements Serializable {

	public int type;
	public List<String> response;
	private List<SubQuestionAnswer> questionsAnswerList;

	public void setResponse(List<String> response) {
		this.response = response;
	}

	public void setQuestionsAnswerList(List<SubQuestionAnswer> questionsAnswerList) {
		this.questionsAnswerList = questionsAnswerList;
	}

	/** The answer to one sub-question of a complex question. */
	public static class SubQuestionAnswer implements Serializable {
		private int type;
		private List<String> response;

		public void setType(int type) {
			this.type = type;
		}

		public void setResponse(List<String> response) {
			this.response = response;
		}
	}
}
