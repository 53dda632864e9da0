/*
 * Serializable, read-only record of an appraisal item: its name, numeric type, subject, user name
 * and creation time as a java.sql.Timestamp, with no setters defined here.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.sql.Timestamp;

public class AppraiseItemGetModel implements Serializable {
	private String appraiseItemName;
	private int appraiseItemType;
	private String subjectName;
	private String userName;
	private Timestamp createTime;

	public String getAppraiseItemName() {
		return appraiseItemName;
	}

	public int getAppraiseItemType() {
		return appraiseItemType;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getUserName() {
		return userName;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}
}
