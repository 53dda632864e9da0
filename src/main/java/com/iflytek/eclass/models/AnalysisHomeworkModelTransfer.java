/*
 * Carries a list of answer info items and an averaged feedback model together as one Serializable
 * object. Both fields start as null and are only assigned through the setters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 中转模型
 *
 */
public class AnalysisHomeworkModelTransfer implements Serializable {
	
	/**
	 * 附件信息
	 */
	private ArrayList<HomeWorkAnswerInfo> answerInfoList;
	/**
	 * 评价信息
	 */
	private AvgFeedbackModel avgFeedback;
	
	public ArrayList<HomeWorkAnswerInfo> getAnswerInfoList() {
		return answerInfoList;
	}
	public void setAnswerInfoList(ArrayList<HomeWorkAnswerInfo> answerInfoList) {
		this.answerInfoList = answerInfoList;
	}
	public AvgFeedbackModel getAvgFeedback() {
		return avgFeedback;
	}
	public void setAvgFeedback(AvgFeedbackModel avgFeedback) {
		this.avgFeedback = avgFeedback;
	}
}
