/*
 * Mutable holder for a homework answer being composed: text, its origin, picked pictures, a voice
 * recording and a video. Every field has a plain getter and setter with no checks, so any field
 * may be null or zero until it is set. Being Serializable, it can be written out and read back
 * whole, which works because PicModel is Serializable too.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkCommitCache implements Serializable {
	private String content;
	private String from;
	/**
	 * A concrete ArrayList, so the stored list is itself Serializable along with its PicModel
	 * items.
	 */
	private ArrayList<PicModel> picList;
	private String recordUrl;
	private String recordImageUrl;
	/**
	 * The recording length is a long while the video length is an int; no unit is fixed here.
	 */
	private long recordLength;
	private String recordSpxName;
	/**
	 * The spx name and path are set separately, and nothing keeps them consistent with each other
	 * or with recordUrl.
	 */
	private String recordSpxPath;
	private String videoUrl;
	private String videoPreviewUrl;
	private int videoLength;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public ArrayList<PicModel> getPicList() {
		return picList;
	}

	/**
	 * Stores the list passed in, not a copy, so the caller's later changes show here.
	 */
	public void setPicList(ArrayList<PicModel> picList) {
		this.picList = picList;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public String getRecordImageUrl() {
		return recordImageUrl;
	}

	public void setRecordImageUrl(String recordImageUrl) {
		this.recordImageUrl = recordImageUrl;
	}

	public long getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(long recordLength) {
		this.recordLength = recordLength;
	}

	public String getRecordSpxName() {
		return recordSpxName;
	}

	public void setRecordSpxName(String recordSpxName) {
		this.recordSpxName = recordSpxName;
	}

	public String getRecordSpxPath() {
		return recordSpxPath;
	}

	public void setRecordSpxPath(String recordSpxPath) {
		this.recordSpxPath = recordSpxPath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoPreviewUrl() {
		return videoPreviewUrl;
	}

	public void setVideoPreviewUrl(String videoPreviewUrl) {
		this.videoPreviewUrl = videoPreviewUrl;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}
}
