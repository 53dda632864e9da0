/*
 * Wraps a TaskDetailModel with a status code and an answer publish time string. The time and the
 * detail can be replaced, while the status code is read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class TaskDetailResultModel implements Serializable {
	private int statusCode;
	private String answerPubTime;
	private TaskDetailModel result;

	public int getStatusCode() {
		return statusCode;
	}

	public String getAnswerPubTime() {
		return answerPubTime;
	}

	public void setAnswerPubTime(String answerPubTime) {
		this.answerPubTime = answerPubTime;
	}

	public TaskDetailModel getResult() {
		return result;
	}

	public void setResult(TaskDetailModel result) {
		this.result = result;
	}
}
