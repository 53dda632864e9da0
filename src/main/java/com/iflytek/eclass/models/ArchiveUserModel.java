/*
 * Adds gender, a last view time, a view count and a list of grade entries to the inherited user
 * fields, readable only through getters.
 */
package com.iflytek.eclass.models;

import java.util.List;

public class ArchiveUserModel extends UserModel {
	private int gender;
	private long lastViewTime;
	private int viewCount;
	private List<GradeInfoModel> gradeInfoList;

	public int getGender() {
		return gender;
	}

	public long getLastViewTime() {
		return lastViewTime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public List<GradeInfoModel> getGradeInfoList() {
		return gradeInfoList;
	}
}
