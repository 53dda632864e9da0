/*
 * Read-only record of one student's answer: a user name, an appraisal level and a time cost,
 * exposed only through getters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class HomeWorkAnswerInfo implements Serializable {
	private String userName;
	private int appraiseLevel;
	private int timeCost;

	public String getUserName() {
		return userName;
	}

	public int getAppraiseLevel() {
		return appraiseLevel;
	}

	public int getTimeCost() {
		return timeCost;
	}
}
