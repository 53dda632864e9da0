/*
 * Holds one evaluation as five double scores (accuracy, fluency, speaking speed, total and
 * integrity), along with a sound id, content and a detail string. Each field has a getter and
 * setter.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class EvaluateResult implements Serializable {
	private double accuracyScore;
	private double fluencyScore;
	private double speakingSpeed;
	/**
	 * Stored as given; no method here derives totalScore from the other scores, so callers set it
	 * alongside them.
	 */
	private double totalScore;
	private double integrity;
	private String sndId;
	private String content;
	/**
	 * A plain String; any structure inside it is parsed by callers, not here.
	 */
	private String detail;

	public double getAccuracyScore() {
		return accuracyScore;
	}

	public void setAccuracyScore(double accuracyScore) {
		this.accuracyScore = accuracyScore;
	}

	public double getFluencyScore() {
		return fluencyScore;
	}

	public void setFluencyScore(double fluencyScore) {
		this.fluencyScore = fluencyScore;
	}

	public double getSpeakingSpeed() {
		return speakingSpeed;
	}

	public void setSpeakingSpeed(double speakingSpeed) {
		this.speakingSpeed = speakingSpeed;
	}

	public double getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(double totalScore) {
		this.totalScore = totalScore;
	}

	public double getIntegrity() {
		return integrity;
	}

	public void setIntegrity(double integrity) {
		this.integrity = integrity;
	}

	public String getSndId() {
		return sndId;
	}

	public void setSndId(String sndId) {
		this.sndId = sndId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
