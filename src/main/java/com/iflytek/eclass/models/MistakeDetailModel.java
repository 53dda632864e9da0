/*
 * Read-only mistake statistics: one user ranking by shared mistakes, one by uploaded mistakes, and
 * per-subject mistake counts for the class. The lists are returned as stored.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class MistakeDetailModel implements Serializable {
	private List<MistakeRankModel> shareRanking;
	private List<MistakeRankModel> uploadRanking;
	private List<MistakeSubjNumModel> classMistakeCount;

	public List<MistakeRankModel> getShareRanking() {
		return shareRanking;
	}

	public List<MistakeRankModel> getUploadRanking() {
		return uploadRanking;
	}

	public List<MistakeSubjNumModel> getClassMistakeCount() {
		return classMistakeCount;
	}
}
