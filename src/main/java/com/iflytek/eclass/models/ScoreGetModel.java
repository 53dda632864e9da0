/*
 * Read-only scores for one subject: its name and the list of score records for it.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class ScoreGetModel implements Serializable {
	private String subjectName;
	private List<ScoreModel> scoreList;

	public String getSubjectName() {
		return subjectName;
	}

	public List<ScoreModel> getScoreList() {
		return scoreList;
	}
}
