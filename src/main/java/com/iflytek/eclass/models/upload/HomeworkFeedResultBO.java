package com.iflytek.eclass.models.upload;

import java.io.Serializable;

public class HomeworkFeedResultBO implements Serializable {
	private HomeworkResultBO result;

	public int statusCode;
	public String statusMsg;

	public HomeworkResultBO getResult() {
		return result;
	}
}
